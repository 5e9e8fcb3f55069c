/*
 * Streams camera video through an OpenGL view: NgnProxyVideoProducerGL creates one
 * NgnGLSurfaceView on the first startPreview, gives it the producer's frame size, bit rate and
 * frame rate, and switches it to encode mode with frameListener. The view opens the camera when
 * its GL surface is created, feeds the camera's SurfaceTexture into CameraGLRenderer, and draws
 * only when a camera frame arrives. Encoded H.264 output returns through onFormatChange and
 * onEncoded, which copy it into direct buffers and push it to the native producer without
 * re-encoding. Most renderer work is queued onto the GL thread with queueEvent, and paramsSet
 * gates drawing, resume and teardown.
 */
package com.bravotro.common.core.media;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.media.camera.CameraController;
import com.bravotro.common.core.media.camera.CameraGLRenderer;
import com.bravotro.common.core.media.camera.ICamera;
import com.bravotro.common.core.media.camera.Rotation;
import com.bravotro.common.core.media.hardware.video.OnFrameEncodeListener;
import com.bravotro.common.core.media.hardware.video.OnRecordListener;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.doubango.tinyWRAP.ProxyVideoProducer;

public class NgnProxyVideoProducerGL extends NgnProxyVideoProducer {
    private Context appContext;
    private NgnGLSurfaceView glView;
    private ProxyVideoProducer producer;

    /**
     * Receives the encoder's output; sendFrame drops any data while the producer is not started or
     * no view exists.
     */
    private final OnFrameEncodeListener frameListener = new OnFrameEncodeListener() {
        // Set by onFormatChange; onEncoded reads both arrays whenever it builds a key-frame
        // packet, so onFormatChange must run before the first key frame.
        private byte[] spsBytes;
        private byte[] ppsBytes;

        private void sendFrame(byte[] arr) {
            if (arr == null || !NgnProxyVideoProducerGL.this.mStarted || glView == null) {
                return;
            }

            // Copies into a direct buffer for the native push; flip sets position 0 and limit to
            // the array length, so a 1200-byte frame is read as bytes 0 to 1199.
            ByteBuffer buffer = ByteBuffer.allocateDirect(arr.length);
            buffer.put(arr);
            buffer.flip();
            producer.pushNoEncode(buffer, arr.length);
            Log.d(TAG, "send frame to server,length=" + arr.length);
        }

        @Override
        public void onEncoded(ByteBuffer buffer, long longValue) {
            if (buffer == null) {
                return;
            }

            // Copies only the remaining bytes, from position to limit; get then advances the
            // buffer's position to its limit.
            byte[] byteArray = new byte[buffer.limit() - buffer.position()];
            buffer.get(byteArray);
            // Reads the byte after a 4-byte start code (00 00 00 01) and keeps its low five bits,
            // the NAL unit type; 0x65 & 31 = 5 marks an IDR frame, while 0x41 & 31 = 1 takes the
            // else branch.
            if ((byteArray[4] & 31) == 5) {
                // Key frame: prepend the SPS and PPS NAL units
                byte[] packet = new byte[spsBytes.length + ppsBytes.length + byteArray.length];
                System.arraycopy(spsBytes, 0, packet, 0, spsBytes.length);
                System.arraycopy(ppsBytes, 0, packet, spsBytes.length, ppsBytes.length);
                System.arraycopy(byteArray, 0, packet, spsBytes.length + ppsBytes.length, byteArray.length);

                sendFrame(packet);
            } else {
                sendFrame(byteArray);
            }
        }

        @Override
        public void onFormatChange(MediaFormat mediaFormat) {
            if (mediaFormat == null) {
                return;
            }
            // The codec config buffers must be array-backed, since array() is read directly.
            spsBytes = mediaFormat.getByteBuffer("csd-0").array();
            ppsBytes = mediaFormat.getByteBuffer("csd-1").array();

            // The parameter sets are sent once on their own here, then again ahead of every key
            // frame in onEncoded.
            if (spsBytes != null && spsBytes.length > 0) {
                sendFrame(spsBytes);
                Log.d(TAG, "send sps frame,length=" + spsBytes.length);
            }
            if (ppsBytes != null && ppsBytes.length > 0) {
                sendFrame(ppsBytes);
                Log.d(TAG, "send pps frame,length=" + ppsBytes.length);
            }
        }
    };

    public NgnProxyVideoProducerGL(BigInteger id, ProxyVideoProducer pProducer) {
        super(id, pProducer);

        // Kept so sendFrame can call pushNoEncode on the same native producer.
        this.producer = pProducer;
    }

    @Override
    public void setContext(Context context) {
        appContext = context;
    }

    @Override
    protected void startCameraPreview() {
        // Only logs; the camera is opened by the GL view's surface callbacks, not here.
        if (mStarted && glView != null) {
            Log.d(TAG, "native startCameraPreview");
            return;
        }
        Log.w(TAG, "Someone requested to start camera preview but producer not ready ...delaying");
    }


    @Override
    public View startPreview() {
        return startPreview(appContext);
    }

    @Override
    public View startPreview(Context context) {
        // A null argument falls back to the stored context, and the stored context is updated so
        // later no-argument calls reuse it.
        if (context == null) {
            context = appContext;
        }
        appContext = context;

        // The view is built once and reused; startStreaming must run before the GL surface is
        // created so that onSurfaceCreated sees handlerType 1 and starts encoding. The final 5 is
        // the key-frame interval.
        if (glView == null && appContext != null) {
            Log.e(TAG, "create video producer view,mFrameWidth=" + mFrameWidth + ",mFrameHeight=" + mFrameHeight);

            glView = new NgnGLSurfaceView(context);
            glView.setDefaultEncodeParam(mFrameWidth, mFrameHeight, mBitRate, mFps, 5);
            glView.startStreaming(frameListener);
        }

        if (glView != null) {
            glView.setVisibility(View.VISIBLE);
            // Makes the surface follow the layout size instead of any fixed size set earlier.
            glView.getHolder().setSizeFromLayout();
            glView.bringToFront();
        }

        return glView;
    }

    @Override
    protected void stopCameraPreview() {
        Log.d(TAG, "native stopCameraPreview");
        // glView is not cleared, so a later startPreview returns the same view; destroy itself
        // does nothing unless the camera was set up.
        if (glView != null) {
            try {
                glView.destroy();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void toggleCamera() {
        if (glView != null) {
            glView.switchCamera();
        }
    }

    /**
     * Acts as its own GLSurfaceView.Renderer and as the listener for camera frames, so camera
     * state, encode settings and the renderer all live in one object.
     */
    public final static class NgnGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, IKeep {
        private ICamera camera;
        private CameraGLRenderer renderer;
        private int flash;
        private int encodeWidth = 0;
        private int encodeHeight = 0;
        private int previewWidth;
        private int previewHeight;
        private int bitRate;
        private int frameRate;

        private int keyFrameInterval;
        /**
         * paramsSet turns true once the camera opened with a positive picture size; isDestroyed
         * tells the next onSurfaceCreated to release a renderer that destroy left behind.
         */
        private volatile boolean paramsSet = false;
        private volatile boolean isDestroyed = false;
        private int handlerType = 2; // 1 => hardware encode,  2 = disk record
        private OnFrameEncodeListener frameEncodeListener;
        /**
         * Toggled between 0 and 1 by switchCamera.
         */
        private int cameraId = 0;

        public NgnGLSurfaceView(Context context) {
            this(context, null);
        }

        public NgnGLSurfaceView(Context context, AttributeSet attr) {
            super(context, attr);
            init();
        }

        private void init() {
            setEGLContextClientVersion(2);
            setRenderer(this);
            // With on-demand rendering, a frame is drawn only when onFrameAvailable calls
            // requestRender, so drawing follows the camera's frame rate.
            setRenderMode(RENDERMODE_WHEN_DIRTY);
            setCameraDistance(100);

            camera = new CameraController();
            cameraId = camera.getAvailableCameraId();
        }

        private void applyBeautyLevel(int level) {
            if (renderer != null) {
                renderer.changeBeautyLevel(level);
            }
        }

        private void startRecordWith(String path, OnRecordListener listener) {
            renderer.setSavePath(path);
            renderer.setRecordListener(listener);
            renderer.setHandlerType(2);
            renderer.startRecord();
        }

        private void pauseRenderer(boolean clear) {
            renderer.onPause(clear);
        }

        private void releaseRenderer() {
            Log.d(TAG, "gl thread mCameraGLRenderer=" + renderer);
            if (renderer != null) {
                renderer.stopRecord();
                renderer.onDestroy();
                // Cleared after a release so onSurfaceCreated does not destroy the same renderer a
                // second time.
                isDestroyed = false;
            }
        }

        private void resumeRenderer(boolean re) {
            renderer.onResume(re);
        }

        private static void showOpenCameraError() {
            NgnToastUtil.show("打开摄像头失败");
        }

        private void stopRecordInternal() {
            renderer.stopRecord();
        }

        private void markParamsSet() {
            // Sets the flag at most once; if open failed, the sizes stay 0 and paramsSet stays
            // false, so onDrawFrame draws nothing.
            if (!paramsSet && encodeWidth > 0 && encodeHeight > 0) {
                paramsSet = true;
            }
        }

        private void open(int target) {
            try {
                if (camera == null) {
                    camera = new CameraController();
                }

                // Releases any device already held, so a camera switch reopens cleanly.
                camera.close();

                int rotation = camera.computeCamRotation(target);
                int display = camera.getTerminalRotation();
                RdsContext.logger().e("cameraRotation=" + rotation + ",terminalRotation=" + display);

                // With a 270-degree camera rotation, a terminal rotation of 90 becomes 270 and any
                // other value becomes NORMAL; for example, terminal 0 gives NORMAL.
                if (rotation == Rotation.ROTATION_270.asInt()) {
                    display = display == 90 ? Rotation.ROTATION_270.asInt() : Rotation.NORMAL.asInt();
                }
                renderer.setRotation(display);

                camera.setConfig(new ICamera.Config(640, previewWidth, previewHeight, display));
                camera.open(target);
                camera.setAutoFocus(true);

                // The picture size becomes the encode size that markParamsSet checks and
                // setEncodeConfig uses.
                Point encodePoint = camera.getPictureSize();
                encodeWidth = encodePoint.x;
                encodeHeight = encodePoint.y;

                SurfaceTexture texture = renderer.getTexture();
                // Ties each new camera frame to requestRender through onFrameAvailable.
                texture.setOnFrameAvailableListener(this);
                camera.setPreviewTexture(texture);
                camera.preview();
                changeBeautyLevel(5);
                Log.d(TAG, "has open camera,cameraId:" + target);
            } catch (Exception exp) {
                // open can run off the main thread, on the GL thread or in a queued event, so the
                // toast is posted to the main thread.
                NgnThreadTask.executeOnMainThread(() -> showOpenCameraError());
                Log.e(TAG, "open camera error,ex:" + exp.toString());
            }
        }


        public void changeBeautyLevel(int level) {
            queueEvent(() -> applyBeautyLevel(level));
        }


        public void destroy() {
            // Guarded by paramsSet, so the second call from stopCameraPreview or surfaceDestroyed
            // does nothing.
            if (paramsSet) {
                Log.d(TAG, "destroy,stop streaming");
                isDestroyed = true;
                if (camera != null) {
                    camera.close();
                    camera = null;
                }
                paramsSet = false;
                // The renderer owns GL resources, so its release is queued onto the GL thread.
                queueEvent(() -> releaseRenderer());
            }
        }

        public int getBeautyLevel() {
            return renderer.getBeautyLevel();
        }

        public int getCameraId() {
            return cameraId;
        }

        public int getFlash() {
            return flash;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Skips drawing until the camera is open and the encode size is known.
            if (paramsSet) {
                renderer.onDrawFrame(gl);
            }
        }

        public void onFocus(Point point, ICamera.AutoFocusCallback callback) {
            if (camera != null) {
                camera.onFocus(point, callback);
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            requestRender();
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.d(TAG, "onPause");
        }


        @Override
        public void onResume() {
            super.onResume();

            // Reopens the camera only after an earlier setup; the first open, and any open after
            // destroy, happens in onSurfaceCreated.
            if (paramsSet) {
                Log.d(TAG, "onResume open camera,cameraId:" + cameraId);
                open(cameraId);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (renderer != null) {
                renderer.onSurfaceChanged(gl, width, height);
            }
            if (camera != null) {
                camera.setCameraPreviewSize(width, height);
            }
        }


        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            RdsContext.logger().e("----onSurfaceCreated----isDestroy=" + isDestroyed);
            // Each surface creation gets a new GL context, so a renderer flagged by destroy but
            // not yet released is released here before a new one is built.
            if (isDestroyed && renderer != null) {
                RdsContext.logger().e("----------stop-------restart-----");
                renderer.stopRecord();
                renderer.onDestroy();
            }
            renderer = new CameraGLRenderer(getResources());
            renderer.setHandlerType(handlerType);
            renderer.onSurfaceCreated(gl, config);
            // Opens the camera only on the first creation or after destroy has cleared paramsSet;
            // otherwise the existing encode size is reused.
            if (!paramsSet) {
                open(cameraId);
                markParamsSet();
            }
            // bitRate is multiplied by 1000 before it reaches the encoder, so a setting of 512 is
            // passed as 512000.
            renderer.setEncodeConfig(encodeWidth, encodeHeight, bitRate * 1000, frameRate, keyFrameInterval);
            Log.e(TAG, (String.format("encode param width:%s,height:%s,frameRate:%s,bitRate:%s", encodeWidth, encodeHeight, frameRate, bitRate)));
            Point previewSize = camera.getPreviewSize();
            // Falls back to the screen size when the camera reports no preview size.
            if (previewSize == null) {
                previewSize = new Point(NgnDeviceUtil.getScreenWidth(), NgnDeviceUtil.getScreenHeight());
            }
            renderer.setPreviewSize(previewSize.x, previewSize.y);
            Log.d(TAG, String.format("preview size width:%s,height:%s,mHandlerType:%s", previewSize.x, previewSize.y, handlerType));
            // Only in encode mode are the listener attached and encoding started; otherwise
            // recording waits for startRecord.
            if (handlerType == 1) {
                renderer.setFrameEncodeListener(frameEncodeListener);
                renderer.startRecord();
            }
        }

        public void pause(boolean clear) {
            queueEvent(() -> pauseRenderer(clear));
        }

        public void resume(boolean re) {
            queueEvent(() -> resumeRenderer(re));
        }

        public void setDefaultEncodeParam(int width, int height, int rate, int fps, int iframeInterval) {
            previewWidth = width;
            previewHeight = height;
            bitRate = rate;
            frameRate = fps;
            keyFrameInterval = iframeInterval;
        }

        public void setFlash(int flash) {
            this.flash = flash;
            // Applied to the camera directly on the calling thread, unlike the queued renderer
            // calls.
            this.camera.setFlash(flash);
        }

        public void setRecordListener(OnRecordListener recordListener) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (renderer != null) {
                        renderer.setRecordListener(recordListener);
                    }
                }
            });
        }

        public void startRecord(String path, OnRecordListener recordListener) {
            queueEvent(() -> startRecordWith(path, recordListener));
        }

        public void startStreaming(OnFrameEncodeListener frameEncodeListener) {
            handlerType = 1;
            this.frameEncodeListener = frameEncodeListener;
        }

        public void stopRecord() {
            queueEvent(() -> stopRecordInternal());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            super.surfaceDestroyed(holder);

            Log.d(TAG, "surfaceDestroyed begin stop stream,isSetParam=" + paramsSet);
            // Losing the surface tears down the camera and the renderer through the same guarded
            // path as stopCameraPreview.
            destroy();
        }

        public void switchCamera() {
            // Flips 0 to 1 and 1 to 0; target captures the new value so the queued open uses the
            // id chosen at this call.
            cameraId = (cameraId == 0) ? 1 : 0;

            final int target = cameraId;
            queueEvent(() -> {
                if (renderer != null) {
                    renderer.switchCamera();
                    open(target);
                }
            });
        }

        public void takePicture(ICamera.TakePictureCallBack callBack) {
            camera.takePicture(callBack);
        }
    }
}
