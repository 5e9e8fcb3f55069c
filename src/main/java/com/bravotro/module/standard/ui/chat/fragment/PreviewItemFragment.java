/*
 * Shows one media item on a preview page: images and GIFs go into a zoomable TouchImageView, and
 * videos play in an ExoPlayer inside a PlayerView. newInstance packs the item, cover URL and
 * auto-play flag into the arguments bundle, and initData reads them back and builds the views.
 * initData needs container, playButton and thumbView to have been looked up by initWidget. The
 * player is created in startPlayer and released when playback ends, when the fragment detaches or
 * before a restart. The detached flag stops late callbacks from touching views after detach.
 */
package com.bravotro.module.standard.ui.chat.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.bravotro.common.core.imageloader.ImageConfigImpl;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpFragment;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.album.internal.entity.MediaItem;
import com.bravotro.module.standard.integration.album.internal.utils.MediaStoreCompat;
import com.bravotro.module.standard.integration.album.internal.utils.PhotoMetadataUtils;
import com.bravotro.module.standard.ui.chat.adapter.MediaPagerAdapter;
import com.bravotro.module.standard.widget.TouchImageView;

public class PreviewItemFragment extends BaseMvpFragment<IPresenter> implements View.OnClickListener {
    private MediaItem item;
    private String videoCover;
    private boolean autoPlay = true;
    /**
     * Set once in onDetach and never cleared. The playback-end listener and the posted image load
     * check it before touching views.
     */
    private boolean detached = false;
    private PlayerView playerView;
    FrameLayout container;
    ImageView playButton;

    ImageView thumbView;

    TouchImageView touchImage;

    /**
     * Non-null only between startPlayer and releasePlayer; onPause and onResume skip it when it is
     * null.
     */
    private SimpleExoPlayer player;
    MediaSource mediaSource;

    /**
     * Can be called any number of times. Clearing both fields lets the next startPlayer build a
     * fresh player and source.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
        }
    }

    /**
     * Passes an empty cover, so initData falls back to a thumbnail taken from the item's content
     * URI.
     */
    public static PreviewItemFragment newInstance(MediaItem item, boolean autoPlay) {
        return newInstance(item, "", autoPlay);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_fragment_preview_item;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // These keys must match the ones written in newInstance.
        item = getArguments().getParcelable("args_item");
        autoPlay = getArguments().getBoolean("args_auto_play");
        videoCover = getArguments().getString("args_video_cover");
        // With no item, the container stays empty.
        if (item == null) return;
        if (item.isImage() || item.isGif()) {
            showImage();
        } else if (item.isVideo()) {
            // The PlayerView is added even when playback waits for a tap, so startPlayer can
            // attach a player to it later. The built-in controls are hidden.
            playerView = new PlayerView(getContext());
            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            playerView.setLayoutParams(pp);
            playerView.setUseController(false);

            container.addView(playerView);
            if (autoPlay) {
                startPlayer();
            } else {
                playButton.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(videoCover)) {
                    ImageLoader.loadImage(getContext(), ImageConfigImpl.builder()
                            .imageView(thumbView)
                            .url(videoCover)
                            .errorPic(R.mipmap.error)
                            .isFitCenter(true)
                            .isCenterCrop(true)
                            .build());
                } else {
                    // With no cover URL, the still comes from the local content URI.
                    Bitmap videoThumb = MediaStoreCompat.getVideoThumb(getContext(), item.getContentUri());
                    thumbView.setImageBitmap(videoThumb);
                }
                playButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        container = findView(R.id.fl_container);
        playButton = findView(R.id.video_play_button);
        thumbView = findView(R.id.iv_video_thumb);
        // A tap on the play button reaches the non-TouchImageView branch of onClick and starts
        // playback.
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Image taps go to the adapter's static listener, if one is set. Any other clicked view
        // here is the play button.
        if (v instanceof TouchImageView) {
            if (MediaPagerAdapter.clickListener != null)
                MediaPagerAdapter.clickListener.onClick();
        } else {
            startPlayer();
        }
    }

    private class PlayerListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // When playback ends, the cover and play button come back and the player is freed, so
            // the next tap rebuilds it and plays from the start. The detached check keeps this
            // from touching views after detach.
            if (playbackState == Player.STATE_ENDED && !detached) {
                playButton.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(PreviewItemFragment.this);
                releasePlayer();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            // Pausing only clears playWhenReady and keeps the player, so onResume continues from
            // the same position.
            playerView.onPause();
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.onResume();
        }
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Runs on the serial background executor. It loads the remote bitmap once to read its width
     * and height, turns those into a target size, then posts the real load into touchImage on the
     * UI thread. If that first load returns null or the fragment has no activity, nothing is
     * shown.
     */
    private void loadFileImage() {
        Bitmap loadImage = ImageLoader.loadImage(mContext, item.fileUrl, 0, 0);
        final Activity activity = getActivity();
        if (loadImage != null && activity != null) {
            Point bitmapSize = PhotoMetadataUtils.getBitmapSize(activity, loadImage.getWidth(), loadImage.getHeight());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The runnable may run after the fragment has detached, and then touchImage
                    // must not be loaded.
                    if (detached) return;
                    ImageLoader.loadImage(getContext(), ImageConfigImpl.builder()
                            .imageView(touchImage)
                            .url(item.fileUrl)
                            .errorPic(R.mipmap.error)
                            .resizeX(bitmapSize.x)
                            .resizeY(bitmapSize.y)
                            .build());
                }
            });
        }
    }


    private void showImage() {
        Uri contentUri = item.getContentUri();
        FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        touchImage = new TouchImageView(getContext());
        touchImage.setLayoutParams(pp);
        touchImage.setOnClickListener(this);
        container.addView(touchImage);
        // A local content URI wins over fileUrl, and its size is read straight from the URI. With
        // neither one present, touchImage stays blank.
        if (contentUri != null) {
            Point bitmapSize = PhotoMetadataUtils.getBitmapSize(contentUri, getActivity());
            ImageLoader.loadImage(getContext(), ImageConfigImpl.builder()
                    .imageView(touchImage)
                    .uri(contentUri)
                    .errorPic(R.mipmap.error)
                    .resizeX(bitmapSize.x)
                    .resizeY(bitmapSize.y)
                    .build());
        } else if (!NgnStringUtils.isNullOrEmpty(item.fileUrl)) {
            // Decoding the remote image blocks, so it runs off the UI thread
            AsyncTask.SERIAL_EXECUTOR.execute(() -> loadFileImage());
        }
    }

    /**
     * Releases any current player first, so the null check always passes and each call starts over
     * with a new player and source. It hides the cover, builds a player with adaptive track
     * selection, binds it to playerView, prepares a progressive source and starts playing.
     */
    private void startPlayer() {
        releasePlayer();
        if (player == null) {
            playButton.setVisibility(View.GONE);
            thumbView.setVisibility(View.GONE);
            ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();
            player.addListener(new PlayerListener());
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

            Uri contentUri = item.getContentUri();
            // A non-empty fileUrl overrides the content URI, so remote videos stream from that
            // URL.
            if (!TextUtils.isEmpty(item.fileUrl)) {
                contentUri = Uri.parse(item.fileUrl);
            }
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                    getContext(), Util.getUserAgent(getContext(), getContext().getApplicationInfo().name), null);
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }

    public static PreviewItemFragment newInstance(MediaItem item, String videoCover, boolean autoPlay) {
        PreviewItemFragment fragment = new PreviewItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_item", item);
        args.putBoolean("args_auto_play", autoPlay);
        args.putString("args_video_cover", videoCover);
        fragment.setArguments(args);
        return fragment;
    }
}
