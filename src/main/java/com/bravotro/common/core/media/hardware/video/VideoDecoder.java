/*
 * Decodes H.264 ("video/avc") frames onto a SurfaceHolder's surface using a MediaCodec that lives
 * on its own looper thread. start() launches that thread and waits until run() has created the
 * DecoderHandler. It then posts an init message. pushFrame() posts each frame as a message, so
 * setup, decoding and release all run in order on that one thread, and the private codec methods
 * are called only from the handler. stop() posts release and then quit, so frames already queued
 * are decoded before the codec goes away and the loop ends. The lock object guards running,
 * looperReady and handler during the start()/run() handshake.
 */
package com.bravotro.common.core.media.hardware.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.bravotro.common.core.RdsContext;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoDecoder implements Runnable {
    private static final String TAG = "b";
    private static final int MSG_VIDEO_DECODER_INIT = 0;
    private static final int MSG_VIDEO_DECODER_RELEASE = 1;
    private static final int MSG_VIDEO_FRAME_PUSH = 2;
    private static final int MSG_VIDEO_DECODER_QUIT = 5;
    private MediaCodec codec;
    /**
     * Starts true. initDecoder sets it false once the codec is configured and started, and only a
     * release that completes without an exception sets it back to true.
     */
    private boolean released = true;
    /**
     * Written by the decoder thread in run() and read without the lock by caller threads in
     * pushFrame and stop. Volatile makes the new handler, or its reset to null, visible to those
     * threads.
     */
    private volatile DecoderHandler handler;
    private boolean running;
    private boolean looperReady;
    private Object lock = new Object();
    /**
     * Incremented once per queued input buffer. It is not reset by releaseCodec, so presentation
     * times keep growing across a release and a later init.
     */
    int frameIndex = 0;
    private SurfaceHolder surfaceHolder;
    private int width,height;

    public VideoDecoder(SurfaceHolder surfaceHolder, int width, int height) {
        this.surfaceHolder = surfaceHolder;
        this.width = width;
        this.height = height;

    }

    /**
     * Runs on the decoder thread when it handles the release message. If codec is already null, or
     * stop/release throws, the exception is printed and codec is cleared, but released keeps its
     * old value.
     */
    private void releaseCodec() {
        try {
            codec.stop();
            codec.release();
            codec = null;
            released = true;
        } catch (Exception e) {
            e.printStackTrace();
            codec = null;
        }
    }

    /**
     * Queues one frame, waiting as long as it takes for a free input buffer (timeout -1). It then
     * renders all output that is ready. Returns false if there is no codec or no input index was obtained. The
     * presentation time is frameIndex * 5 µs, so frame 3 gets 15.
     */
    private boolean decodeFrame(byte[] buffer, int offset, int size) {
        boolean result = false;
        if (codec == null) {
            return result;
        }
        // The array returned by getInputBuffers is indexed by the slot number that
        // dequeueInputBuffer returns.
        ByteBuffer[] inputBuffers = codec.getInputBuffers();// 获取输入缓冲区
        int inputBufferIndex = codec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();// The position will be set to zero, the limit
                                // set to the capacity, and the mark
            // discarded.
            inputBuffer.put(buffer, offset, size);
            codec.queueInputBuffer(inputBufferIndex, 0, size, frameIndex * 5, 0);
            frameIndex++;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaCodec codec = this.codec;
            // Drains output after each input. The first dequeue waits up to 100 µs, and later ones
            // use 0 so they do not block. The loop stops at the first negative result, which
            // includes the try-again, format-changed and buffers-changed codes.
            long timeoutUs = 100;
            while (true) {
                int outputBufferIndex = codec.dequeueOutputBuffer(info, timeoutUs);
                if (outputBufferIndex >= 0) {
                    // Passing true renders the buffer onto the Surface that initDecoder gave to
                    // configure, instead of just dropping it.
                    this.codec.releaseOutputBuffer(outputBufferIndex, true);
                } else {
                    break;
                }
                codec = this.codec;
                timeoutUs = 0;
            }
            result = true;
        }
        return result;

    }

    /**
     * Runs on the decoder thread on the init message. If createDecoderByType fails, codec stays
     * null, and decodeFrame then returns false for every frame.
     */
    private void initDecoder() {
        try {
            codec = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
            codec = null;
            return;
        }

        int formatWidth = width;
        int formatHeight = height;
        // 宽高向下取偶数
        if ((formatWidth & 1) == 1) {
            formatWidth += -1;
        }
        if ((formatHeight & 1) == 1) {
            formatHeight += -1;
        }
        RdsContext.logger().e("initDecoder----width=" + width + ",height=" + height + ",formatWidth=" + formatWidth + ",formatHeight=" + formatHeight);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", formatWidth, formatHeight);
        // The Surface is read from the holder at this moment, so it must already exist when the
        // init message is handled.
        codec.configure(mediaFormat, surfaceHolder.getSurface(), null, 0);
        codec.start();
        released = false;

    }

    /**
     * Frames pushed before start() has set the handler, or after the thread has exited, are
     * dropped silently. The message holds a reference to frameData, so the caller should not
     * overwrite that array before the frame is decoded.
     */
    public void pushFrame(byte[] frameData, final int offset, final int frameLength) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_VIDEO_FRAME_PUSH, offset, frameLength, frameData));
        }
    }

    /**
     * Blocks the caller until the decoder thread has its handler. This ensures the init message
     * below goes to a live looper and is queued ahead of any frame pushed afterwards.
     */
    public void start() {
        Log.d(TAG, "Decoder: start decoder");
        synchronized (lock) {
            // A second start() while the thread is running only logs a warning and returns, so it
            // never creates a second codec.
            if (running) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            running = true;
            new Thread(this, "VideoDecoderCore").start();
            // The loop re-checks looperReady after each wake-up, so a spurious wake-up or an
            // ignored interrupt cannot let start() continue before run() has created the handler.
            while (!looperReady) {
                try {
                    lock.wait();
                } catch (final InterruptedException e) {
                    // ignore
                }
            }
        }
        handler.sendMessage(handler.obtainMessage(MSG_VIDEO_DECODER_INIT));
    }

    /**
     * Release must be queued before quit. Otherwise the looper would end with the codec still
     * started.
     */
    public void stop() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_VIDEO_DECODER_RELEASE));
            handler.sendMessage(handler.obtainMessage(MSG_VIDEO_DECODER_QUIT));
        }
    }

    @Override
    public void run() {
        // The Looper has to be prepared before the DecoderHandler is constructed, because a
        // Handler binds to the looper of the thread that creates it.
        Looper.prepare();
        synchronized (lock) {
            handler = new DecoderHandler(this);
            looperReady = true;
            lock.notify();
        }
        Looper.loop();
        Log.d(TAG, "Encoder thread exiting");
        // Clearing these flags after the loop ends lets a later start() launch a new thread.
        synchronized (lock) {
            running = false;
            looperReady = false;
            handler = null;
        }
    }

    /**
     * 静态内部类，以弱引用持有解码器
     */
    private static class DecoderHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the decoder alive. If the decoder
         * has been collected, each message is logged and ignored.
         */
        private WeakReference<VideoDecoder> mWeakEncoder;

        public DecoderHandler(VideoDecoder encoder) {
            mWeakEncoder = new WeakReference<VideoDecoder>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            VideoDecoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }
            byte[] frameData = null;
            switch (what) {
            // 初始化
            case MSG_VIDEO_DECODER_INIT:
                encoder.initDecoder();
                break;
            // 不处理
            case 6:
            case 7:
                break;
            case MSG_VIDEO_FRAME_PUSH:

                frameData = (byte[]) inputMessage.obj;
                encoder.decodeFrame(frameData, inputMessage.arg1, inputMessage.arg2);

                break;
            case MSG_VIDEO_DECODER_RELEASE:
                encoder.releaseCodec();
                break;
            // 结束线程
            case MSG_VIDEO_DECODER_QUIT:

                // Ends the loop on the decoder thread. Any messages still queued behind quit are
                // not handled.
                Looper.myLooper().quit();
                break;
            default:
                throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
