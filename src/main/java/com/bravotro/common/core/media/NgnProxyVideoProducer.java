package com.bravotro.common.core.media;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IGlobalConfiguration;

import java.math.BigInteger;

import org.doubango.tinyWRAP.ProxyVideoProducer;

/**
 * The local video of a call: the subclass captures and encodes the camera and hands the frames
 * to the engine's producer while this one is started. The frame size, frame rate and bit rate
 * (kbit/s) start from the video settings; the engine's prepare replaces size and rate with the
 * negotiated ones. start and stop open and close the capture.
 */
public abstract class NgnProxyVideoProducer {
    protected static final String TAG = NgnProxyVideoProducer.class.getCanonicalName();

    protected final BigInteger mId;
    protected final ProxyVideoProducer mProducer;
    protected boolean mStarted;
    protected int mFrameWidth;
    protected int mFrameHeight;
    protected int mFps;
    protected int mBitRate;

    public NgnProxyVideoProducer(BigInteger id, ProxyVideoProducer producer) {
        mId = id;
        mProducer = producer;
        IGlobalConfiguration config = RdsContext.getSettingService().globalConfig();
        // Sizes are given as "176x144" and so on.
        String[] size = config.getVideoSize().getSize().split("x");
        mFrameWidth = Integer.parseInt(size[0]);
        mFrameHeight = Integer.parseInt(size[1]);
        mFps = config.getVideoFrame();
        // The setting is in Mbit/s.
        mBitRate = (int) (config.getVideoBitRate() * 1000);
    }

    public int prepare(int width, int height, int fps) {
        Log.d(TAG, "prepare(" + width + "," + height + "," + fps + ")");
        mFrameWidth = width;
        mFrameHeight = height;
        mFps = fps;
        return 0;
    }

    public int start() {
        Log.d(TAG, "start()");
        mStarted = true;
        startCameraPreview();
        return 0;
    }

    public int stop() {
        Log.d(TAG, "stop()");
        stopCameraPreview();
        mStarted = false;
        return 0;
    }

    public abstract void setContext(Context context);

    public abstract View startPreview();

    public abstract View startPreview(Context context);

    protected abstract void startCameraPreview();

    protected abstract void stopCameraPreview();

    public abstract void toggleCamera();
}
