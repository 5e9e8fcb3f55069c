package com.bravotro.common.core.media;

import android.hardware.Camera;
import android.util.Log;

import com.bravotro.common.core.media.camera.CameraController;
import com.bravotro.common.core.utils.NgnConfigurationEntry;

/**
 * Keeps which camera the video of a call comes from. The camera ids follow the producer view:
 * 0 is the back and 1 the front camera, and toggling swaps them. The instance is of the class set
 * with RdsContext.Builder.setCameraProducer, or of this class.
 */
public class NgnCameraProducer {
    private static final String TAG = NgnCameraProducer.class.getCanonicalName();
    private static NgnCameraProducer instance;

    protected int cameraId;

    protected NgnCameraProducer() {
    }

    public static synchronized NgnCameraProducer getInstance() {
        if (instance == null) {
            Class<?> producerClass = NgnConfigurationEntry.DEFAULT_CAMERA_PRODUCER_CLASS;
            if (producerClass != null) {
                try {
                    instance = (NgnCameraProducer) producerClass.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    Log.e(TAG, "cannot create " + producerClass.getName() + ": " + e);
                }
            }
            if (instance == null) {
                instance = new NgnCameraProducer();
            }
        }
        return instance;
    }

    /**
     * Takes the camera the producer view opens first: the front one when the settings ask for it
     * and the device has more than one camera.
     */
    public void initFrontFaceCamera() {
        cameraId = new CameraController().getAvailableCameraId();
    }

    public boolean isFrontFacingCameraEnabled() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Follows a camera switch of the producer view.
     */
    public void toggleCamera() {
        cameraId = cameraId == 0 ? 1 : 0;
    }
}
