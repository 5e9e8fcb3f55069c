/*
 * Wraps the legacy android.hardware.Camera API behind ICamera. open() picks preview and picture
 * sizes, sets orientation, flash and focus on a cached Camera.Parameters, pushes them once, then
 * records the sizes the driver accepted, swapped when the display is rotated 90 or 270. Flash and
 * focus choices made before open are kept in fields and applied inside open; after open, setFlash
 * and setAutoFocus edit the cached parameters and push them only when something changed. Still
 * capture goes through takePicture, optionally after an autofocus pass, with an atomic flag
 * allowing one capture at a time. Tap-to-focus maps screen coordinates into the camera's
 * -1000..1000 area space and reports back through onAutoFocus.
 */
package com.bravotro.common.core.media.camera;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.util.SparseArray;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnDeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraController implements ICamera, Camera.AutoFocusCallback {
    private static final String FLASH_MODE_OFF = "off";
    private static final String FLASH_MODE_ON = "on";
    private static final String FLASH_MODE_TORCH = "torch";
    private static final String FLASH_MODE_AUTO = "auto";
    private static final String FLASH_MODE_RED_EYE = "red-eye";
    /**
     * Maps the CameraConfig flash constants 0..4 to Camera API mode strings and is filled by the
     * static block at the end; an unknown key yields null, which no supported-mode list contains.
     */
    private static final SparseArray<String> FLASH_MODE_NAMES = new SparseArray<>();
    private volatile Camera camera;
    private Point previewSize;
    private Point pictureSize;
    /**
     * Last requested flash constant, stored even before open so that open can apply it.
     */
    private int flashMode;
    private boolean autoFocusEnabled;
    /**
     * Set while a capture is pending; cleared when the JPEG arrives, when takePicture throws, or
     * on close.
     */
    private final AtomicBoolean takingPicture = new AtomicBoolean(false);
    private final Object lock = new Object();
    /**
     * Copy read once in open; later setters modify this copy and push the whole of it with
     * setParameters.
     */
    private Camera.Parameters cameraParameters;
    private Comparator<Camera.Size> sizeComparator;
    private ICamera.AutoFocusCallback focusCallback;
    private ICamera.Config config;

    public CameraController() {
        // Orders sizes by height only, ascending; equal heights compare as 0, and because
        // Collections.sort is stable they keep their original relative order.
        this.sizeComparator = new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                if (lhs.height == rhs.height) {
                    return 0;
                }
                return lhs.height > rhs.height ? 1 : -1;
            }
        };
        // Default used until setConfig replaces it; open reads its rate, minPreviewWidth,
        // pictureWidth, pictureHeight and rotation.
        this.config = new ICamera.Config(640, 1280, 720, 0);
    }

    @Override
    public void setConfig(Config config) {
        this.config = config;
    }

    @Override
    public synchronized void open(int id) {
        // Camera.open throws a RuntimeException when the camera cannot be opened; a null result
        // skips all setup and leaves the sizes unset.
        this.camera = Camera.open(id);
        if (this.camera != null) {
            this.cameraParameters = this.camera.getParameters();
            // rate is a width/height ratio checked by matchesAspectRatio, while minPreviewWidth is
            // compared against each size's height.
            Camera.Size previewSize = this.findPreviewSize(config.rate, config.minPreviewWidth);
            Camera.Size pictureSize = this.findPictureSize(this.config.pictureWidth, this.config.pictureHeight);
            this.cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            this.cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            int terminalRotation = this.getTerminalRotation();
            // camRotation is only logged; the display orientation below comes from config.rotation
            // instead.
            int camRotation = this.computeCamRotation(id);
            RdsContext.logger().e("terminalRotation=" + terminalRotation + ",cameraId=" + id + ",camRotation=" + camRotation);
            // Portrait is sent whenever getTerminalRotation returns 90, that is, whenever the app
            // configuration is portrait.
            this.cameraParameters.set("orientation", terminalRotation == 0 ? "landscape" : "portrait");
            this.camera.setDisplayOrientation(config.rotation);
            // Re-applies the flash and focus choices made before open, so calls made while closed
            // still take effect.
            this.applyFlashMode(this.flashMode);
            if (this.autoFocusEnabled) {
                this.applyAutoFocus(true);
            }
            // One push for everything; the sizes are read back afterwards rather than reusing the
            // requested ones.
            this.camera.setParameters(this.cameraParameters);
            Camera.Size adjustedPreviewSize = this.cameraParameters.getPreviewSize();
            Camera.Size adjustedPictureSize = this.cameraParameters.getPictureSize();
            int rotation = this.config.rotation;
            // Any rotation other than 0 or 180 swaps width and height, e.g. an accepted preview of
            // 1280x720 with rotation 90 is stored as Point(720, 1280).
            if (rotation != 0 && rotation != 180) {
                this.pictureSize = new Point(adjustedPictureSize.height, adjustedPictureSize.width);
                this.previewSize = new Point(adjustedPreviewSize.height, adjustedPreviewSize.width);
            } else {
                this.pictureSize = new Point(adjustedPictureSize.width, adjustedPictureSize.height);
                this.previewSize = new Point(adjustedPreviewSize.width, adjustedPreviewSize.height);
            }
        }
    }

    /**
     * Walks sizes in ascending height and takes the first whose height is at least width and whose
     * ratio is within 0.03 of rate, e.g. rate 1.777 and width 720 skip 640x480 (1.333) and take
     * 1280x720; with no match it falls back to the smallest-height size.
     */
    private Camera.Size findPreviewSize(float rate, int width) {
        int index = 0;
        Camera.Parameters cameraParameters = this.camera.getParameters();
        List<Camera.Size> supportSizes = cameraParameters.getSupportedPreviewSizes();
        Collections.sort(supportSizes, this.sizeComparator);
        Iterator iterator = supportSizes.iterator();
        while (iterator.hasNext()) {
            Camera.Size size = (Camera.Size) iterator.next();
            if (size.height >= width && matchesAspectRatio(size, rate)) {
                break;
            }
            ++index;
        }
        // index reaches the list size only when the loop ran out without a break.
        if (index == supportSizes.size()) {
            index = 0;
        }
        return supportSizes.get(index);
    }

    /**
     * Picks the supported size with the smallest sum of width and height differences, e.g. for
     * 1280x720 the size 1280x960 (sum 240) beats 1920x1080 (sum 1000); ties keep the earlier size
     * because the test is strict, and the result is null only when the list is empty.
     */
    private Camera.Size findPictureSize(int width, int height) {
        Camera.Parameters parameters = this.camera.getParameters();
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size resultSize = null;
        int range = Integer.MAX_VALUE;

        for (Camera.Size size : supportedPictureSizes) {
            int deltaSum = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (range > deltaSum) {
                range = deltaSum;
                resultSize = size;
            }
        }
        return resultSize;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean isCameraOpen() {
        return this.camera != null;
    }

    @Override
    public void setCameraPreviewSize(int width, int height) {
    }

    @Override
    public void setFlash(int flash) {
        // When the camera is closed applyFlashMode only records the value and returns false, so
        // setParameters is not reached.
        if (flash != this.flashMode) {
            if (this.applyFlashMode(flash)) {
                this.camera.setParameters(this.cameraParameters);
            }
        }
    }

    /**
     * Returns true only when the cached parameters were changed and need pushing. An unsupported
     * request keeps the current mode if that one is supported (false); otherwise flash is forced
     * to off and flashMode to 0 (true), e.g. asking for torch when getSupportedFlashModes returns
     * null.
     */
    private boolean applyFlashMode(int flashMode) {
        if (this.camera != null) {
            List<String> modes = this.cameraParameters.getSupportedFlashModes();
            String mode = FLASH_MODE_NAMES.get(flashMode);
            if (modes != null && modes.contains(mode)) {
                this.cameraParameters.setFlashMode(mode);
                this.flashMode = flashMode;
                return true;
            } else {
                String currentMode = FLASH_MODE_NAMES.get(this.flashMode);
                if (modes != null && modes.contains(currentMode)) {
                    return false;
                } else {
                    this.cameraParameters.setFlashMode("off");
                    this.flashMode = 0;
                    return true;
                }
            }
        } else {
            this.flashMode = flashMode;
            return false;
        }
    }

    @Override
    public void setOnPreviewFrameCallback(final PreviewFrameCallback callback) {
        if (this.camera != null) {
            // The size is captured once at registration; 17 is the value of ImageFormat.NV21, the
            // default preview format.
            final Camera.Size frameSize = this.cameraParameters.getPreviewSize();
            this.camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    callback.onPreviewFrame(data, 17, frameSize.width, frameSize.height);
                }
            });
        }

    }

    @Override
    public void setPixFormat(int pixformat) {
    }

    @Override
    public void setFps(int targetFps) {
    }

    @Override
    public Point getPreviewSize() {
        return this.previewSize;
    }

    @Override
    public Point getPictureSize() {
        return this.pictureSize;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (this.camera != null) {
            try {
                Log.e("hero","----setPreviewTexture");
                this.camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean close() {
        synchronized (this.lock) {
            if (this.camera != null) {
                // Autofocus and the frame callback are stopped before stopPreview and release;
                // nulling the field makes every other method treat the camera as closed.
                this.camera.cancelAutoFocus();
                this.camera.setPreviewCallback((Camera.PreviewCallback) null);
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
            // Reset even with no camera so a capture cut short by close cannot block the next one.
            this.takingPicture.set(false);

            return true;
        }
    }

    @Override
    public void preview() {
        if (this.camera != null) {
            this.camera.startPreview();
        }

    }

    @Override
    public void takePicture(final TakePictureCallBack callback) {
        if (this.camera == null) {
            throw new IllegalStateException("Camera is not ready. Call start() before takePicture().");
        } else {
            // getAutoFocus is true for continuous modes; then a one-shot autofocus runs first and
            // the capture starts in its callback whether focusing succeeded or not.
            if (this.getAutoFocus()) {
                this.camera.cancelAutoFocus();
                this.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        CameraController.this.takePictureInternal(callback);
                    }
                });
            } else {
                this.takePictureInternal(callback);
            }

        }
    }

    void takePictureInternal(final TakePictureCallBack callback) {
        // getAndSet makes a call while a capture is pending a no-op, and its callback is never
        // invoked.
        if (!this.takingPicture.getAndSet(true)) {
            try {
            // Only the JPEG callback is given; shutter and raw callbacks are null.
            this.camera.takePicture((Camera.ShutterCallback) null, (Camera.PictureCallback) null, (Camera.PictureCallback) null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    CameraController.this.takingPicture.set(false);
                    if (callback != null) {
                        callback.onPictureTaken(data);
                    }
                    camera.cancelAutoFocus();
                    // Preview stops after takePicture, so it is restarted here once the JPEG has
                    // been delivered.
                    camera.startPreview();
                }
            });
            } catch (RuntimeException e) {
                // Clears the flag so later captures are not blocked, then rethrows to the caller.
                this.takingPicture.set(false);
                throw e;
            }

        }
    }

    @Override
    public void setAutoFocus(boolean enable) {
        // While closed, applyAutoFocus only stores the flag and returns false, so nothing is
        // pushed.
        if (this.applyAutoFocus(enable)) {
            this.camera.setParameters(this.cameraParameters);
        }
    }

    /**
     * After open the answer comes from the actual focus mode, not the stored flag, so a camera
     * with only fixed focus reports false even after setAutoFocus(true).
     */
    public boolean getAutoFocus() {
        if (this.camera == null) {
            return this.autoFocusEnabled;
        } else {
            String focusMode = this.cameraParameters.getFocusMode();
            return focusMode != null && focusMode.contains("continuous");
        }
    }

    /**
     * Uses continuous-video when enabled and supported; otherwise fixed or infinity if either
     * exists, preferring fixed, else the first listed mode. Returns false when the device lists no
     * focus modes.
     */
    private boolean applyAutoFocus(boolean autoFocus) {
        this.autoFocusEnabled = autoFocus;
        if (this.camera == null) {
            return false;
        } else {
            List<String> modes = this.cameraParameters.getSupportedFocusModes();
            if (modes != null && modes.size() != 0) {
                if (autoFocus && modes.contains("continuous-video")) {
                    this.cameraParameters.setFocusMode("continuous-video");
                } else if (!modes.contains("fixed") && !modes.contains("infinity")) {
                    this.cameraParameters.setFocusMode((String) modes.get(0));
                } else {
                    String mode = modes.contains("fixed") ? "fixed" : "infinity";
                    this.cameraParameters.setFocusMode(mode);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Tolerance is 0.03 on width/height: 1280x720 gives 1.778 and matches 16/9 (1.777), while
     * 1280x960 gives 1.333 and does not.
     */
    private static boolean matchesAspectRatio(Camera.Size size, float rate) {
        float ratio = (float) size.width / size.height;
        return Math.abs(ratio - rate) <= 0.03;
    }

    @Override
    public int getAvailableCameraId() {
        // The stored setting is kept only when there are two or more cameras; one camera, a zero
        // count or a failing query all yield 0.
        int cameraDirection = RdsContext
                .getSettingService()
                .globalConfig()
                .getCameraDirection();
        try {
            int cameraNum = Camera.getNumberOfCameras();
            if (cameraNum == 1) {
                cameraDirection = 0;
            } else if (cameraNum > 1) {

            } else {
                cameraDirection = 0;
            }
        } catch (Exception e) {
            cameraDirection = 0;
        }
        return cameraDirection;
    }

    @Override
    public int getTerminalRotation() {
        // Uses the app configuration rather than the display rotation: 90 in portrait, 0 for
        // landscape or undefined.
        Resources res = RdsContext.getContext().getResources();
        Configuration conf = res.getConfiguration();
        boolean isPortrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
        int rotation = isPortrait ? 90 : 0;
        return rotation;
    }

    @Override
    public int computeCamRotation(int faceId) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(faceId, info);
            // Sensor mount angle in degrees; 0 is returned if the query throws.
            return info.orientation;
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public void setCameraStatusCallBack(final ICamera.IStateCallback callback) {

    }

    @Override
    public void onFocus(Point point, AutoFocusCallback autoFocusCallback) {
        // Stored even when the camera is closed, but it is only invoked after autoFocus below has
        // been started.
        focusCallback = autoFocusCallback;
        if (camera == null) {
            return;
        }
        // Reads fresh parameters, so the focus and metering areas are pushed without being written
        // into the cached copy.
        Camera.Parameters parameter = camera.getParameters();
        boolean fouceFlag = (parameter.getMaxNumFocusAreas() > 0);
        boolean meterFlag = (parameter.getMaxNumMeteringAreas() > 0);
        List<Camera.Area> meterAreas = new ArrayList<>();
        List<Camera.Area> areas = new ArrayList<>();

        // 将屏幕坐标映射到相机区域坐标系 [-1000, 1000]
        point.x = (int) ((float) point.x / (float) NgnDeviceUtil.getScreenWidth() * 2000 - 1000);
        // The caller's Point is changed in place; e.g. on a 1080-wide screen x=540 becomes 0 and
        // x=0 becomes -1000.
        point.y = (int) ((float) point.y / (float) NgnDeviceUtil.getScreenHeight() * 2000 - 1000);

        // A 600x600 box centred on the tap, clipped to the valid range, so near an edge it
        // shrinks, e.g. x=-900 gives left -1000 and right -600.
        int left = point.x - 300;
        int top = point.y - 300;
        int right = point.x + 300;
        int bottom = point.y + 300;

        if (left < -1000) {
            left = -1000;
        }
        if (top < -1000) {
            top = -1000;
        }
        if (right > 1000) {
            right = 1000;
        }
        if (bottom > 1000) {
            bottom = 1000;
        }

        // Weight 100 sits inside the Camera.Area range of 1..1000; focus and metering use separate
        // lists with the same rectangle.
        areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
        meterAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));

        if (fouceFlag) {
            parameter.setFocusAreas(areas);
        }

        if (meterFlag) {
            parameter.setMeteringAreas(meterAreas);
        }

        try {
            camera.setParameters(parameter);
            // Passing this routes the result to onAutoFocus below, which forwards it to the stored
            // focusCallback.
            camera.autoFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (null != focusCallback) {
            focusCallback.onAutoFocus(success);
        }
    }

    static {
        // Keys match the CameraConfig FLASH_* values, with off at 0.
        FLASH_MODE_NAMES.put(0, FLASH_MODE_OFF);
        FLASH_MODE_NAMES.put(1, FLASH_MODE_ON);
        FLASH_MODE_NAMES.put(2, FLASH_MODE_TORCH);
        FLASH_MODE_NAMES.put(3, FLASH_MODE_AUTO);
        FLASH_MODE_NAMES.put(4, FLASH_MODE_RED_EYE);
    }
}
