package com.bravotro.common.core.media.camera;

import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.bravotro.common.core.media.hardware.gles.EglCore;
import com.bravotro.common.core.media.hardware.video.OnFrameEncodeListener;
import com.bravotro.common.core.media.hardware.video.OnRecordListener;
import com.bravotro.common.core.media.hardware.video.VideoWindowSurface;
import com.bravotro.common.core.media.texture.GlFilter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera texture, turned upright by the display rotation and smoothed by the beauty
 * level, into a frame of the encode size. That frame is shown on the GL view (centre-cropped)
 * and, while recording, drawn again into the input surface of an encoder: a MediaCodec H.264
 * encoder whose output goes to the OnFrameEncodeListener (handler type 1), or a MediaRecorder
 * writing an MP4 file with the microphone's sound to the save path (handler type 2).
 * Every method but the setters, getTexture, getBeautyLevel and switchCamera runs on the GL thread.
 */
public class CameraGLRenderer {
    private static final String TAG = "CameraGLRenderer";
    /**
     * Values accepted by setHandlerType; startRecord treats any value other than 1 as a file
     * recording.
     */
    private static final int HANDLER_ENCODE = 1;
    private static final int HANDLER_RECORD = 2;
    /**
     * Top of the beauty scale; dividing the level by it gives the shader's mix factor from 0 to 1.
     */
    private static final int MAX_BEAUTY_LEVEL = 5;

    private final CameraFilter cameraFilter;
    private final GlFilter displayFilter;
    private SurfaceTexture surfaceTexture;
    /**
     * Single-element arrays because the GLES generate and delete calls work on arrays. A value of
     * 0 marks a name not yet created or already deleted.
     */
    private final int[] cameraTexture = new int[1];
    private final int[] frameBuffer = new int[1];
    private final int[] frameTexture = new int[1];
    /**
     * Size of the current offscreen texture, compared on each frame so the texture is rebuilt only
     * when the target size changes.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * Volatile because the setters write these from other threads while the GL thread reads them.
     */
    private volatile int rotation;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private volatile int beautyLevel;

    /**
     * File recording unless setHandlerType says otherwise.
     */
    private int handlerType = HANDLER_RECORD;
    private int encodeWidth;
    private int encodeHeight;
    private int bitRate;
    private int frameRate;
    private int iFrameInterval;
    private OnFrameEncodeListener frameEncodeListener;
    private OnRecordListener recordListener;
    private String savePath;

    /**
     * Volatile because switchCamera reads it off the GL thread. Readers copy it to a local first,
     * since releaseEncoding can clear it.
     */
    private volatile MediaCodec encoder;
    private MediaRecorder recorder;
    /**
     * savePath as it was when recording started, so a later setSavePath does not change which file
     * stopRecord reports or deletes.
     */
    private String recordPath;
    private EglCore eglCore;
    private VideoWindowSurface encodeSurface;
    private boolean recordPaused;
    /**
     * Reused by every drainEncoder pass, so nothing is allocated per frame.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public CameraGLRenderer(Resources res) {
        cameraFilter = new CameraFilter(res);
        displayFilter = new GlFilter(res);
    }

    /**
     * Must run before any draw or getTexture use. The camera writes into the external texture made
     * here through the SurfaceTexture made here.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glGenTextures(1, cameraTexture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External OES textures allow only clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        surfaceTexture = new SurfaceTexture(cameraTexture[0]);
        cameraFilter.create();
        cameraFilter.setTextureId(cameraTexture[0]);
        displayFilter.create();
    }

    /**
     * Only the view size is kept; the next onDrawFrame works out the offscreen frame and the crop
     * from it.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void onDrawFrame(GL10 gl) {
        // Nothing to draw before onSurfaceCreated or after onDestroy.
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera image into the external texture. This needs the GL context to
        // be current, hence the GL thread.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(cameraFilter.texMatrix);

        // The frame has the encode size; before that is known the preview or the view size.
        int width = encodeWidth > 0 ? encodeWidth : (previewWidth > 0 ? previewWidth : surfaceWidth);
        int height = encodeHeight > 0 ? encodeHeight : (previewHeight > 0 ? previewHeight : surfaceHeight);
        // E.g. with no encode config and a 640x480 preview the frame is 640x480; with no size
        // known yet the frame is skipped.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Allocates or resizes the offscreen target only when the size differs from the last
        // frame.
        prepareFrameBuffer(width, height);

        float[] m = cameraFilter.getMatrix();
        // Rebuilt from identity on each frame, so the crop and rotation never accumulate. rotateM
        // multiplies on the right, so the quad is rotated before the crop scales it.
        Matrix.setIdentityM(m, 0);
        if (previewWidth > 0 && previewHeight > 0) {
            cropTo(m, (float) previewWidth / previewHeight, (float) width / height);
        }
        // The camera image is turned clockwise by the rotation; GL turns counter-clockwise.
        Matrix.rotateM(m, 0, -rotation, 0f, 0f, 1f);
        // E.g. beauty level 3 gives a mix factor of 0.6.
        cameraFilter.level = (float) beautyLevel / MAX_BEAUTY_LEVEL;
        // One texel of the offscreen frame, so the shader's offsets of 2 and 4 step by that many
        // frame pixels.
        cameraFilter.stepX = 1f / width;
        cameraFilter.stepY = 1f / height;
        // First pass: the camera texture is drawn into the offscreen frame texture at the frame
        // size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        cameraFilter.onDraw();
        // Binding 0 sends the second pass to the view's own surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        displayFilter.setTextureId(frameTexture[0]);
        float[] d = displayFilter.getMatrix();
        Matrix.setIdentityM(d, 0);
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            // Centre-crops the frame into the view. A 1280x720 frame (1.78) in a 1080x1920 view
            // (0.56) is stretched 3.16 times in x, which cuts off the sides.
            cropTo(d, (float) width / height, (float) surfaceWidth / surfaceHeight);
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        displayFilter.onDraw();

        // The third pass runs only while a recording surface exists and is not paused, so frames
        // drawn during a pause never reach the encoder. The SurfaceTexture timestamp is in
        // nanoseconds.
        if (encodeSurface != null && !recordPaused) {
            drawToEncoder(width, height, surfaceTexture.getTimestamp());
        }
    }

    /**
     * Scales a full-viewport quad of aspect ratio {@code source} so that it fills a viewport of
     * aspect ratio {@code target}, cutting off what overhangs.
     */
    private static void cropTo(float[] m, float source, float target) {
        // The quad is enlarged on the axis where the target is relatively longer. Source 1.33 into
        // target 1.78 scales y by 1.33, so the top and bottom overhang and are clipped.
        if (source > target) {
            Matrix.scaleM(m, 0, source / target, 1f, 1f);
        } else {
            Matrix.scaleM(m, 0, 1f, target / source, 1f);
        }
    }

    private void prepareFrameBuffer(int width, int height) {
        if (frameBuffer[0] != 0 && width == frameWidth && height == frameHeight) {
            return;
        }
        // A size change deletes the old framebuffer and texture before new ones are made, so no GL
        // objects are left behind.
        releaseFrameBuffer();
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        // Null data allocates RGBA storage of the frame size without uploading pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // Attaches the texture as the colour target, so the first pass draws into frameTexture,
        // which the display and encoder passes then sample.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        frameWidth = width;
        frameHeight = height;
    }

    private void releaseFrameBuffer() {
        // Both names are reset to 0 so prepareFrameBuffer rebuilds them on the next frame.
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
            frameBuffer[0] = 0;
            frameTexture[0] = 0;
        }
    }

    /**
     * Draws the frame once more into the encoder's surface (its context shares the frame texture
     * with the view's), then makes the view's surface current again.
     */
    private void drawToEncoder(int width, int height, long timestampNs) {
        // Saves the view's EGL state, because making the encoder surface current replaces it.
        // Without the restore the next frame would draw into the encoder.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();

        encodeSurface.makeCurrent();
        // The frame already has the encode size, so it is drawn one to one with no crop. The
        // display matrix this overwrites is reset again on the next frame.
        Matrix.setIdentityM(displayFilter.getMatrix(), 0);
        GLES20.glViewport(0, 0, width, height);
        displayFilter.onDraw();
        // Uses the camera timestamp, so the encoder sees capture timing rather than draw timing.
        encodeSurface.setPresentationTime(timestampNs);
        encodeSurface.swapBuffers();
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);

        // Only the MediaCodec path is drained here; a MediaRecorder consumes its input surface
        // itself.
        if (encoder != null) {
            drainEncoder();
        }
    }

    private void drainEncoder() {
        MediaCodec codec = encoder;
        while (true) {
            // A timeout of 0 never blocks the GL thread. The loop takes every ready output and
            // stops at the first INFO_TRY_AGAIN_LATER; other negative results are ignored and
            // polled again.
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (frameEncodeListener != null) {
                    // The listener has to take the stream's setup from this format.
                    frameEncodeListener.onFormatChange(codec.getOutputFormat());
                }
            } else if (index >= 0) {
                // SPS and PPS come with the format change, so the codec config buffer is skipped.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0
                        && frameEncodeListener != null) {
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    // position and limit mark just this frame's bytes. The buffer goes back to the
                    // codec right after onEncoded, so the listener must copy what it keeps.
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    frameEncodeListener.onEncoded(buffer, bufferInfo.presentationTimeUs);
                }
                // Every dequeued buffer is returned, delivered or not; otherwise the codec runs
                // out of output buffers and stalls.
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    public SurfaceTexture getTexture() {
        return surfaceTexture;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setEncodeConfig(int width, int height, int bitRate, int frameRate, int iFrameInterval) {
        encodeWidth = width;
        encodeHeight = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
    }

    /**
     * 1 streams H.264 to the frame encode listener, 2 records an MP4 file to the save path.
     */
    public void setHandlerType(int handlerType) {
        this.handlerType = handlerType;
    }

    public void setFrameEncodeListener(OnFrameEncodeListener listener) {
        frameEncodeListener = listener;
    }

    public void setRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    public void startRecord() {
        // Ignored while a recording already runs.
        if (encodeSurface != null) {
            return;
        }
        try {
            Surface input;
            if (handlerType == HANDLER_ENCODE) {
                input = startEncoder();
            } else {
                input = startRecorder();
            }
            // Shares the current context, so startRecord has to run on the GL thread. On a thread
            // with no current context the encoder surface could not sample the frame texture.
            eglCore = new EglCore(EGL14.eglGetCurrentContext());
            encodeSurface = new VideoWindowSurface(eglCore, input, handlerType == HANDLER_ENCODE);
            recordPaused = false;
            if (handlerType == HANDLER_RECORD && recordListener != null) {
                recordListener.onStart();
            }
        } catch (Exception e) {
            Log.e(TAG, "start encoding failed: " + e);
            releaseEncoding();
            if (handlerType == HANDLER_RECORD && recordListener != null) {
                recordListener.onError();
            }
        }
    }

    private Surface startEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, encodeWidth, encodeHeight);
        // Input comes from a Surface, not from buffers the app fills.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        // Stored before configure so that releaseEncoding frees the codec if configure throws.
        encoder = codec;
        // An unset encode size of 0 makes configure fail, and startRecord catches the failure.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface is only allowed between configure and start.
        Surface surface = codec.createInputSurface();
        codec.start();
        return surface;
    }

    private Surface startRecorder() throws IOException {
        // A null save path makes new File throw, and startRecord catches the exception.
        recordPath = savePath;
        File parent = new File(recordPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        // Stored at once, so a failure in any later step still gets the recorder released.
        recorder = mediaRecorder;
        // MediaRecorder needs this order: sources, then the output format, then the file, encoders
        // and sizes, then prepare. The input surface exists only after prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(recordPath);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(encodeWidth, encodeHeight);
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.prepare();
        Surface surface = mediaRecorder.getSurface();
        mediaRecorder.start();
        return surface;
    }

    /**
     * Ends the stream or closes the file; for a file the record listener is told its path, or of
     * the error when nothing could be written.
     */
    public void stopRecord() {
        if (encodeSurface == null) {
            return;
        }
        // Copied first because releaseEncoding clears recorder, and stop has to come before
        // release.
        MediaRecorder mediaRecorder = recorder;
        String path = recordPath;
        boolean written = true;
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws when no valid data was recorded, e.g. when stopped
                // right after starting. The unusable file is then deleted and the listener gets
                // onError.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop record failed: " + e);
                written = false;
                new File(path).delete();
            }
        }
        releaseEncoding();
        // A MediaCodec stream has nothing to report here.
        if (mediaRecorder != null && recordListener != null) {
            if (written) {
                recordListener.onStop(path);
            } else {
                recordListener.onError();
            }
        }
    }

    private void releaseEncoding() {
        // The EGL surface on the encoder input is released before the EglCore that owns it, and
        // both before the codec or recorder behind that input.
        if (encodeSurface != null) {
            encodeSurface.release();
            encodeSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        MediaCodec codec = encoder;
        // Cleared before stopping, so later reads from other threads find no codec.
        encoder = null;
        if (codec != null) {
            try {
                // stop throws IllegalStateException when the codec never started, e.g. after a
                // failed configure; the codec is released either way.
                codec.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop encoder failed: " + e);
            }
            codec.release();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stops feeding frames to the encoder; a file recording is paused where the system allows.
     */
    public void onPause(boolean pauseRecord) {
        if (pauseRecord && encodeSurface != null) {
            // For a MediaCodec stream only the frames stop. A MediaRecorder below Android N has no
            // pause and keeps running without new frames.
            recordPaused = true;
            if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.pause();
            }
        }
    }

    public void onResume(boolean resumeRecord) {
        // Does nothing unless a pause is in effect, so a resume without a pause leaves the
        // recorder untouched.
        if (resumeRecord && recordPaused) {
            recordPaused = false;
            if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.resume();
            }
        }
    }

    public void onDestroy() {
        // Must run on the GL thread with the context current, because it deletes GL objects.
        // Encoding is released first, since its surface shares that context.
        releaseEncoding();
        releaseFrameBuffer();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (cameraTexture[0] != 0) {
            GLES20.glDeleteTextures(1, cameraTexture, 0);
            cameraTexture[0] = 0;
        }
        cameraFilter.release();
        displayFilter.release();
    }

    /**
     * After the other camera opens the stream asks for a key frame, so receivers get a whole
     * picture of the new camera at once.
     */
    public void switchCamera() {
        // Read once into a local because releaseEncoding on the GL thread may clear the field
        // meanwhile. A file recording has no codec and is left alone.
        MediaCodec codec = encoder;
        if (codec != null) {
            Bundle params = new Bundle();
            // The value 0 is the form this request takes; it asks for a sync frame soon, not at
            // once.
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                // Throws when the codec was stopped concurrently, and the request is then dropped.
                codec.setParameters(params);
            } catch (IllegalStateException e) {
                Log.e(TAG, "request key frame failed: " + e);
            }
        }
    }

    /**
     * 0 draws the camera as it is, 5 smooths most.
     */
    public void changeBeautyLevel(int level) {
        // Clamped to 0–5: 7 becomes 5 and -1 becomes 0.
        beautyLevel = Math.max(0, Math.min(MAX_BEAUTY_LEVEL, level));
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    /**
     * Draws the camera's external texture through its transform matrix, smoothing skin-like
     * flat areas: each pixel is mixed with the neighbours close to it in colour, edges stay.
     */
    private static final class CameraFilter extends GlFilter {
        /**
         * Positions the quad by uMatrix and maps texture coordinates through uTexMatrix, which
         * receives the SurfaceTexture transform.
         */
        private static final String VERTEX_SHADER =
                "attribute vec4 aPosition;\n" +
                "attribute vec2 aCoord;\n" +
                "uniform mat4 uMatrix;\n" +
                "uniform mat4 uTexMatrix;\n" +
                "varying vec2 vCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMatrix * aPosition;\n" +
                "    vCoord = (uTexMatrix * vec4(aCoord, 0.0, 1.0)).xy;\n" +
                "}\n";

        /**
         * Each of the 12 neighbours at 2 and 4 texels gets weight 1 minus 4 times its colour
         * distance, floored at 0: a neighbour 0.1 away weighs 0.6, one 0.25 or more away weighs 0.
         * The centre weighs 1, and uLevel mixes the weighted average with the original; level 0
         * returns the original directly.
         */
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vCoord;\n" +
                "uniform samplerExternalOES uTexture;\n" +
                "uniform vec2 uStep;\n" +
                "uniform float uLevel;\n" +
                "vec3 centre;\n" +
                "vec3 sum;\n" +
                "float weights;\n" +
                "void take(vec2 offset) {\n" +
                "    vec3 c = texture2D(uTexture, vCoord + offset * uStep).rgb;\n" +
                "    float w = 1.0 - min(distance(c, centre) * 4.0, 1.0);\n" +
                "    sum += c * w;\n" +
                "    weights += w;\n" +
                "}\n" +
                "void main() {\n" +
                "    centre = texture2D(uTexture, vCoord).rgb;\n" +
                "    if (uLevel <= 0.0) {\n" +
                "        gl_FragColor = vec4(centre, 1.0);\n" +
                "        return;\n" +
                "    }\n" +
                "    sum = centre;\n" +
                "    weights = 1.0;\n" +
                "    take(vec2(-2.0, 0.0)); take(vec2(2.0, 0.0)); take(vec2(0.0, -2.0)); take(vec2(0.0, 2.0));\n" +
                "    take(vec2(-2.0, -2.0)); take(vec2(2.0, 2.0)); take(vec2(-2.0, 2.0)); take(vec2(2.0, -2.0));\n" +
                "    take(vec2(-4.0, 0.0)); take(vec2(4.0, 0.0)); take(vec2(0.0, -4.0)); take(vec2(0.0, 4.0));\n" +
                "    gl_FragColor = vec4(mix(centre, sum / weights, uLevel), 1.0);\n" +
                "}\n";

        /**
         * onDrawFrame fills this with the SurfaceTexture transform on each frame and sets level
         * and the steps there before drawing.
         */
        final float[] texMatrix = new float[16];
        float level;
        float stepX;
        float stepY;
        private int texMatrixHandle;
        private int stepHandle;
        private int levelHandle;

        CameraFilter(Resources res) {
            super(res);
            Matrix.setIdentityM(texMatrix, 0);
        }

        @Override
        protected String getVertexShader() {
            return VERTEX_SHADER;
        }

        @Override
        protected String getFragmentShader() {
            return FRAGMENT_SHADER;
        }

        /**
         * The camera texture is external, which matches the samplerExternalOES in the fragment
         * shader.
         */
        @Override
        protected int getTextureTarget() {
            return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }

        @Override
        protected void onCreate() {
            // Looked up once after the program is built. A name the shader lacks gives -1, and GL
            // ignores uploads to it.
            texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
            stepHandle = GLES20.glGetUniformLocation(program, "uStep");
            levelHandle = GLES20.glGetUniformLocation(program, "uLevel");
        }

        @Override
        protected void onSetExpandData() {
            // Uploads the transform, texel step and level that onDrawFrame set on this filter.
            GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
            GLES20.glUniform2f(stepHandle, stepX, stepY);
            GLES20.glUniform1f(levelHandle, level);
        }
    }
}
