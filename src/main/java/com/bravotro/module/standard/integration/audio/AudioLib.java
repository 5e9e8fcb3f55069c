package com.bravotro.module.standard.integration.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Voice messages: records one clip at a time from the microphone (AAC) and plays one clip at a
 * time from a path or URL.
 */
public class AudioLib {

    private static final String TAG = "AudioLib";
    /**
     * A recording shorter than this is too short to send.
     */
    private static final long MIN_DURATION_MS = 1000;
    private static final long LEVEL_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRecorder recorder;
    private String recordPath;
    private OnAudioListener audioListener;
    private long recordStart;
    private int currentPeriod;

    private MediaPlayer player;
    private d playListener;

    private AudioLib() {
    }

    private static class AudioLibHolder {
        private static final AudioLib INSTANCE = new AudioLib();
    }

    public static AudioLib getInstance() {
        return AudioLibHolder.INSTANCE;
    }

    /**
     * Reports the microphone level while recording, in dB (about 0 to 90).
     */
    public interface OnAudioListener {
        void onDbChange(double db);
    }

    /**
     * Told when a clip stops playing: true when it played to its end.
     */
    public interface d {
        void onPlayComplete(boolean isComplete);
    }

    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            if (audioListener != null && amplitude > 1) {
                audioListener.onDbChange(20 * Math.log10(amplitude));
            }
            handler.postDelayed(this, LEVEL_INTERVAL_MS);
        }
    };

    /**
     * Starts recording into path; a recording still running is cancelled first.
     */
    public synchronized void start(String path, OnAudioListener listener) {
        cancel();
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        recordPath = path;
        audioListener = listener;
        currentPeriod = 0;
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start recording", e);
            mediaRecorder.release();
            return;
        }
        recorder = mediaRecorder;
        recordStart = SystemClock.elapsedRealtime();
        handler.postDelayed(levelTask, LEVEL_INTERVAL_MS);
    }

    /**
     * Stops the recording and deletes its file.
     */
    public synchronized void cancel() {
        if (recorder == null) {
            return;
        }
        stopRecorder();
        deleteRecord();
    }

    /**
     * Stops the recording and keeps it. Returns its length in seconds, or -1 when it was too
     * short (its file is then deleted) or nothing was recording.
     */
    public synchronized int complete() {
        if (recorder == null) {
            return -1;
        }
        long duration = SystemClock.elapsedRealtime() - recordStart;
        boolean stopped = stopRecorder();
        if (!stopped || duration < MIN_DURATION_MS) {
            deleteRecord();
            return -1;
        }
        currentPeriod = (int) Math.round(duration / 1000.0);
        return currentPeriod;
    }

    /**
     * The length in seconds of the last completed recording.
     */
    public int getCuttentPeriod() {
        return currentPeriod;
    }

    private boolean stopRecorder() {
        handler.removeCallbacks(levelTask);
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured at all.
            stopped = false;
        }
        recorder.release();
        recorder = null;
        audioListener = null;
        return stopped;
    }

    private void deleteRecord() {
        if (recordPath != null) {
            new File(recordPath).delete();
            recordPath = null;
        }
    }

    /**
     * Plays a clip; a clip still playing is stopped first and its listener told false.
     */
    public synchronized void playAudio(String url, d listener) {
        stopPlaying();
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        playListener = listener;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(mp -> finishPlaying(mp, true));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            finishPlaying(mp, false);
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play " + url, e);
            finishPlaying(mediaPlayer, false);
        }
    }

    private synchronized void finishPlaying(MediaPlayer mp, boolean complete) {
        if (mp != player) {
            return;
        }
        d listener = playListener;
        player = null;
        playListener = null;
        mp.release();
        if (listener != null) {
            listener.onPlayComplete(complete);
        }
    }

    private void stopPlaying() {
        if (player != null) {
            MediaPlayer mp = player;
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            finishPlaying(mp, false);
        }
    }
}
