package com.bravotro.module.standard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.bravotro.common.core.RdsContext;
import com.bravotro.module.standard.listener.BitmapListener;
import com.bravotro.module.standard.listener.CompleteListener;
import com.bravotro.module.standard.listener.MediaProjectionNotificationEngine;

import java.nio.ByteBuffer;

/**
 * Screenshots through MediaProjection: startService asks the user for capture consent (request
 * code 10086); with the granted result, createVirtualDisplay starts the foreground service the
 * projection must run in, and once it runs mirrors the screen into an image reader; capture takes
 * the latest frame.
 */
public class MediaProjectionHelper {

    public static final int REQUEST_CODE = 10086;

    private MediaProjectionNotificationEngine notificationEngine;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pendingResultCode;
    private Intent pendingData;
    private boolean pendingScreenCapture;
    private CompleteListener pendingListener;

    private MediaProjectionHelper() {
    }

    private static class MediaProjectionHelperHolder {
        private static final MediaProjectionHelper INSTANCE = new MediaProjectionHelper();
    }

    public static MediaProjectionHelper getInstance() {
        return MediaProjectionHelperHolder.INSTANCE;
    }

    /**
     * Supplies the notification the projection service shows while it runs.
     */
    public void setNotificationEngine(MediaProjectionNotificationEngine notificationEngine) {
        this.notificationEngine = notificationEngine;
    }

    MediaProjectionNotificationEngine getNotificationEngine() {
        return notificationEngine;
    }

    public void startService(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager != null) {
            activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
        }
    }

    /**
     * Takes the consent result and starts the projection service; the projection itself starts
     * when the service runs in the foreground (Android 14 allows it no earlier), then the listener
     * is told.
     *
     * @param screenCapture true mirrors the screen for capture()
     * @param mediaRecord   recording is not offered; the flag is accepted and unused
     */
    public void createVirtualDisplay(int requestCode, int resultCode, Intent data, boolean screenCapture,
                                     boolean mediaRecord, CompleteListener listener) {
        if (requestCode != REQUEST_CODE || data == null) {
            return;
        }
        pendingResultCode = resultCode;
        pendingData = data;
        pendingScreenCapture = screenCapture;
        pendingListener = listener;
        Context context = RdsContext.getContext();
        Intent service = new Intent(context, MediaProjectionService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    /**
     * Called by the projection service once it runs in the foreground.
     */
    void onServiceForeground(Context context) {
        Intent data = pendingData;
        CompleteListener listener = pendingListener;
        pendingData = null;
        pendingListener = null;
        if (data == null) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            return;
        }
        release();
        mediaProjection = manager.getMediaProjection(pendingResultCode, data);
        if (mediaProjection == null) {
            return;
        }
        final MediaProjection projection = mediaProjection;
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (mediaProjection == projection) {
                    releaseDisplay();
                }
            }
        }, handler);
        if (pendingScreenCapture) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-capture",
                    metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Hands the latest screen frame to onBitmapReady, then onComplete; onFailure when there is no
     * projection or no frame yet.
     */
    public void capture(BitmapListener listener) {
        Image image = imageReader == null ? null : imageReader.acquireLatestImage();
        if (image == null) {
            listener.onFailure();
            return;
        }
        Bitmap bitmap;
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            int rowPadding = plane.getRowStride() - pixelStride * width;
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
        } catch (RuntimeException e) {
            listener.onFailure();
            return;
        } finally {
            image.close();
        }
        listener.onBitmapReady(bitmap);
        listener.onComplete();
    }

    public void stopService(Context context) {
        release();
        context.stopService(new Intent(context, MediaProjectionService.class));
    }

    private void release() {
        releaseDisplay();
        if (mediaProjection != null) {
            MediaProjection projection = mediaProjection;
            mediaProjection = null;
            projection.stop();
        }
    }

    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
