package com.bravotro.common.core.media.texture;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture over the whole viewport, transformed by {@link #getMatrix()}. Subclasses
 * change the shaders, the texture target and set their own uniforms before each draw. All calls
 * but the setters run on the thread of the GL context the filter was created in.
 */
public class GlFilter {
    private static final String TAG = "GlFilter";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aCoord;\n" +
            "uniform mat4 uMatrix;\n" +
            "varying vec2 vCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMatrix * aPosition;\n" +
            "    vCoord = aCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vCoord);\n" +
            "}\n";

    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer positionBuffer = toBuffer(POSITIONS);
    private final FloatBuffer coordBuffer = toBuffer(COORDS);
    private final float[] matrix = new float[16];

    protected int program;
    private int positionHandle;
    private int coordHandle;
    private int matrixHandle;
    private int textureHandle;
    private int textureId;
    protected int width;
    protected int height;

    public GlFilter(Resources res) {
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * Builds the program, then lets the subclass look up its own uniforms (onCreate) and set
     * itself up (onInit).
     */
    public final void create() {
        program = createProgram(getVertexShader(), getFragmentShader());
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "aCoord");
        matrixHandle = GLES20.glGetUniformLocation(program, "uMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        onCreate();
        onInit();
    }

    protected String getVertexShader() {
        return VERTEX_SHADER;
    }

    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    protected void onCreate() {
    }

    protected void onInit() {
    }

    protected void onSizeChanged(int width, int height) {
    }

    /**
     * Called in onDraw with the program in use, to set the subclass's uniforms.
     */
    protected void onSetExpandData() {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        onSizeChanged(width, height);
    }

    /**
     * The vertex matrix itself, not a copy: changes to it apply to the next draw.
     */
    public float[] getMatrix() {
        return matrix;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void onDraw() {
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
        onSetExpandData();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "shader compile error: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "program link error: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
