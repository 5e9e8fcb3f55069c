/*
 * Draws a bitmap over the output of the parent GlFilter by uploading it to a GL texture and
 * rendering it through an inner GlFilter into a sub-viewport with blending enabled. onInit creates
 * the inner filter and uploads the texture, so the bitmap must be set before initialization to be
 * uploaded. onDraw runs the parent pass, then the overlay, then restores the full viewport from
 * the size recorded in onSizeChanged.
 */
package com.bravotro.common.core.media.texture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.bravotro.common.core.media.hardware.gles.MatrixUtils;

public class BitmapOverlayFilter extends GlFilter {
    private int[] textureIds = new int[1];
    private GlFilter baseFilter;

    public BitmapOverlayFilter(Resources res) {
        super(res);
        baseFilter = new GlFilter(res) {
            @Override
            protected void onCreate() {
            }
        };
    }

    private Bitmap bitmap;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;


    private void uploadTexture() {
        if (bitmap != null) {
            //生成纹理
            GLES20.glGenTextures(1, textureIds, 0);
            //绑定纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            //根据以上指定的参数，生成一个2D纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // Android bitmaps store rows top-down while GL texture coordinates start at the
            // bottom, so the inner filter's matrix is flipped vertically.
            MatrixUtils.flip(baseFilter.getMatrix(), false, true);
            baseFilter.setTextureId(textureIds[0]);
        }
    }

    private int outputWidth;
    private int outputHeight;

    @Override
    protected void onSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        baseFilter.setSize(width, height);
    }

    public void setViewport(int x, int y, int w, int h) {
        this.viewportX = x;
        this.viewportY = y;
        this.viewportWidth = w;
        this.viewportHeight = h;

    }

    /**
     * The previous bitmap is recycled, so a caller must not keep using it after replacing it; the
     * new bitmap is not uploaded here.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
    }

    @Override
    public void onDraw() {
        super.onDraw();

        // With no bitmap the viewport has zero size, so the overlay pass draws nothing.
        if (bitmap == null) {
            GLES20.glViewport(viewportX, viewportY, 0, 0);
        } else {
            // A width or height of 0 falls back to the bitmap's own size, e.g. setViewport(10, 10,
            // 0, 0) with a 200x100 bitmap draws a 200x100 area at (10, 10).
            GLES20.glViewport(viewportX, viewportY, viewportWidth == 0 ? bitmap.getWidth() : viewportWidth, viewportHeight == 0 ? bitmap.getHeight() : viewportHeight);
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_COLOR, GLES20.GL_DST_ALPHA);
        baseFilter.onDraw();
        GLES20.glDisable(GLES20.GL_BLEND);
        // Restores the full output viewport for later passes, which relies on onSizeChanged having
        // run.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
    }

    @Override
    protected void onInit() {
        super.onInit();
        baseFilter.create();
        uploadTexture();
    }
}
