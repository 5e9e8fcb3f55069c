package com.bravotro.common.core.media;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bravotro.common.core.media.hardware.video.VideoDecoder;

import java.math.BigInteger;

/**
 * The remote video of a call: H.264 frames given to {@link #consume} while started are decoded
 * onto the preview's surface at the prepared size. The decoder runs while the surface exists and
 * the size is known.
 */
public class NgnProxyVideoConsumer implements SurfaceHolder.Callback {
    protected static final String TAG = NgnProxyVideoConsumer.class.getCanonicalName();

    protected final BigInteger mId;
    protected Context mContext;
    protected boolean mStarted;
    protected int mWidth;
    protected int mHeight;
    protected int mFps;
    private SurfaceView mPreview;
    private SurfaceHolder mHolder;
    private VideoDecoder mDecoder;

    public NgnProxyVideoConsumer(BigInteger id) {
        mId = id;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public synchronized int prepare(int width, int height, int fps) {
        Log.d(TAG, "prepare(" + width + "," + height + "," + fps + ")");
        mWidth = width;
        mHeight = height;
        mFps = fps;
        startDecoder();
        return 0;
    }

    public int start() {
        mStarted = true;
        return 0;
    }

    public synchronized int stop() {
        mStarted = false;
        stopDecoder();
        return 0;
    }

    public View startPreview() {
        return startPreview(mContext);
    }

    /**
     * The view is made once; later calls return it again.
     */
    public View startPreview(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (mPreview == null && mContext != null) {
            mPreview = new SurfaceView(mContext);
            mPreview.getHolder().addCallback(this);
        }
        return mPreview;
    }

    /**
     * One encoded frame (Annex B) from the engine; the array is decoded later and must not be
     * reused by the caller.
     */
    public synchronized void consume(byte[] frame, int length) {
        if (mStarted && mDecoder != null) {
            mDecoder.pushFrame(frame, 0, length);
        }
    }

    private void startDecoder() {
        if (mDecoder == null && mHolder != null && mWidth > 0 && mHeight > 0) {
            mDecoder = new VideoDecoder(mHolder, mWidth, mHeight);
            mDecoder.start();
        }
    }

    private void stopDecoder() {
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder = null;
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startDecoder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        stopDecoder();
        mHolder = null;
    }
}
