/*
 * Plays one video whose URI comes from the videoPath extra, choosing a DASH, SmoothStreaming, HLS
 * or progressive/RTMP source from the path's extension and scheme. A new SimpleExoPlayer is built
 * on every onResume and released on every onPause, so a player exists only while the screen is in
 * the foreground. The main-looper handler carries delayed error retries and is cleared before the
 * pause-time release. PlayerEventListener maps playback states to the visibility of the loading
 * bar and the play button, and tapping the play button toggles playWhenReady. preparePlayer uses
 * the views, data source factory and videoPath that initWidget sets, so initWidget must run before
 * onResume.
 */
package com.bravotro.module.standard.ui.chat;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.bravotro.common.core.RdsContext;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;

/**
 * 流媒体视频播放
 */
public class StreamingPlayerActivity extends BaseMvpActivity<IPresenter> {

    PlayerView playerView;
    ProgressBar loadingBar;
    ImageView playButton;

    String videoPath;

    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    /**
     * Static meter shared by all instances. It reaches a data source only when
     * createDataSourceFactory is called with true.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private DefaultTrackSelector trackSelector;
    /**
     * Per-activity meter given to the player builder and, as a transfer listener, to
     * dataSourceFactory, so it sees the bytes that factory's sources download.
     */
    private BandwidthMeter meter;

    /**
     * Bound to the main looper so retry runnables run on the thread that uses the player.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public int getContentView() {
        return R.layout.chat_stramingplayer_activity;
    }

    @Override
    public void initWidget(Bundle rootView) {
        super.initWidget(rootView);
        playerView = findViewById(R.id.player_view);
        loadingBar = findViewById(R.id.loadingProgressBar);
        playButton = findViewById(R.id.icon_video_play);

        meter = new DefaultBandwidthMeter();
        // The cast works because DefaultBandwidthMeter implements TransferListener.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) meter);

        videoPath = getIntent().getStringExtra("videoPath");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releasePlayer returns at once when player is already null, so calling it after onPause's
        // release does nothing more.
        releasePlayer();
        if (handler != null) {
            // Drops any queued retry before the reference is cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing queued retries before the release keeps a pending player.prepare() from running
        // once player has been set to null.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a fresh player each time the screen returns to the foreground. Playback starts
        // again from the source's default position because the released player's position is not
        // kept.
        preparePlayer();
    }

    /**
     * 初始化播放器
     */
    private void preparePlayer() {
        // Releases any leftover player first so two players never exist at once.
        releasePlayer();
        playerView.requestFocus();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setTrackSelector(trackSelector);
        builder.setBandwidthMeter(meter);
        player = builder.build();
        // Playback begins by itself as soon as the player is ready.
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playButton.setOnClickListener(StreamingPlayerActivity.this::togglePlayback);
        MediaSource mediaSource = buildMediaSource(Uri.parse(videoPath), null);
        player.setMediaSource(mediaSource);
        player.prepare();
        // A non-positive timeout keeps the controls visible until the user hides them.
        playerView.setControllerShowTimeoutMs(-1);
        // State changes arrive later through the looper, so a listener added just after prepare()
        // still receives the buffering and ready transitions.
        player.addListener(new PlayerEventListener());
    }


    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // With false, a null meter is passed, so DASH and SmoothStreaming manifest loads do not
        // feed bandwidth estimation.
        return createDefaultDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Builds the HTTP layer with an ExoVideoView user agent. createDefaultDataSourceFactory wraps
     * it so file, asset and content URIs work as well.
     */
    HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(
                Util.getUserAgent(getApplicationContext(), "ExoVideoView"), bandwidthMeter);
    }

    /**
     * Seeks to the default position and pauses. In READY with playWhenReady false the play button
     * stays shown, so tapping it starts playback again from that position.
     */
    private void onPlaybackEnded() {
        playButton.setVisibility(View.VISIBLE);
        player.seekToDefaultPosition();
        player.setPlayWhenReady(false);
    }

    /**
     * 播放器事件监听
     */
    private final class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    setLoadingVisible(true);
                    break;
                case Player.STATE_ENDED:
                    setLoadingVisible(false);
                    onPlaybackEnded();
                    break;
                case Player.STATE_READY:
                    setLoadingVisible(false);
                    // In READY the play button shows only while paused: playWhenReady true hides
                    // it and false shows it.
                    setPlayButtonVisible(playWhenReady);
                    break;
                // IDLE also shows the spinner, for example after an error while the one-second
                // retry is pending.
                case Player.STATE_IDLE:
                    setLoadingVisible(true);
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            RdsContext.logger().e("video play error: " + e.getMessage());
            // Re-prepares the same source after 1000 ms on the main thread. There is no attempt
            // limit, so a source that keeps failing is retried every second while the screen stays
            // resumed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.prepare();
                }
            }, 1000);

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Release frees the player together with its listener and media source; preparePlayer
            // builds all of them again.
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private void togglePlayback(View view) {
        // Flipping playWhenReady pauses or resumes playback, and the state callback that follows
        // shows or hides the play button.
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        } else {
            player.setPlayWhenReady(true);
        }
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // A non-empty override extension takes precedence; otherwise the URI's last path segment
        // is matched. For example, "index.m3u8" gives TYPE_HLS and "manifest.mpd" gives TYPE_DASH.
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:

                // Media chunks load through the metered dataSourceFactory, and the manifest loads
                // through a fresh factory with no meter.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));

            case C.TYPE_SS:

                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));

            case C.TYPE_HLS:

                // HLS uses the metered factory for both playlists and segments.
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

            // Other URIs are read through the RTMP data source when the scheme is rtmp, otherwise
            // through the default data source (http(s), plain file paths and so on).
            case C.TYPE_OTHER:
                DataSource.Factory otherDataSourceFactory = "rtmp".equalsIgnoreCase(uri.getScheme())
                        ? new RtmpDataSourceFactory() : dataSourceFactory;
                return new ProgressiveMediaSource.Factory(otherDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            default: {
                // Types without a case here throw from onResume.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Combines the given meter, which may be null, with the HTTP factory from
     * createHttpDataSourceFactory.
     */
    DataSource.Factory createDefaultDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(
                getApplicationContext(), bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    private void setLoadingVisible(boolean b) {
        if (b) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }


    /**
     * The flag is inverted: true hides the button, so passing playWhenReady shows it only while
     * paused.
     */
    private void setPlayButtonVisible(boolean b) {
        if (b) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }
}
