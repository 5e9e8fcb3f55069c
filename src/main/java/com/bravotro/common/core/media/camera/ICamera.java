package com.bravotro.common.core.media.camera;

import android.graphics.Point;
import android.graphics.SurfaceTexture;

import com.bravotro.common.core.integration.interf.IKeep;

public interface ICamera extends IKeep {

    void open(int cameraId);

    boolean close();

    void preview();

    void setConfig(Config config);

    void setPreviewTexture(SurfaceTexture surfaceTexture);

    void setCameraPreviewSize(int width, int height);

    /**
     * Sizes are in display orientation: for a rotation of 90 or 270 width and height are swapped.
     */
    Point getPreviewSize();

    Point getPictureSize();

    void setAutoFocus(boolean enable);

    void setFlash(int flash);

    void setFps(int fps);

    void setPixFormat(int pixFormat);

    boolean isCameraOpen();

    void onResume();

    void onPause();

    int getAvailableCameraId();

    int getTerminalRotation();

    int computeCamRotation(int faceId);

    void takePicture(TakePictureCallBack callback);

    void onFocus(Point point, AutoFocusCallback callback);

    void setOnPreviewFrameCallback(PreviewFrameCallback callback);

    void setCameraStatusCallBack(IStateCallback callback);

    /**
     * What the camera is opened with: the smallest preview height wanted, the picture size asked
     * for (the nearest supported one is taken) and the display rotation in degrees. The preview
     * is chosen with the aspect ratio {@link #rate}.
     */
    class Config {
        public float rate = 16f / 9f;
        public int minPreviewWidth;
        public int pictureWidth;
        public int pictureHeight;
        public int rotation;

        public Config(int minPreviewWidth, int pictureWidth, int pictureHeight, int rotation) {
            this.minPreviewWidth = minPreviewWidth;
            this.pictureWidth = pictureWidth;
            this.pictureHeight = pictureHeight;
            this.rotation = rotation;
        }
    }

    interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    interface TakePictureCallBack {
        void onPictureTaken(byte[] data);
    }

    interface PreviewFrameCallback {
        void onPreviewFrame(byte[] data, int format, int width, int height);
    }

    interface IStateCallback {
    }
}
