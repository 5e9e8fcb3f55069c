/*
 * Shows one or more media items in a swipeable pager and hands the selection back to the caller as
 * an activity result. startPreviewActivity packs a single item into the bundle layout that
 * initWidget reads and that SelectedItemCollection restores from. A preview type of 0 shows the
 * back button and bottom toolbar; any other type hides them, and a tap on the page closes the
 * screen. The back key, the back button, the apply button and, for non-zero types, a page tap all
 * call sendBackResult, which sets RESULT_OK and uses EXTRA_RESULT_APPLY to tell apply from cancel.
 */
package com.bravotro.module.standard.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.album.internal.entity.MediaItem;
import com.bravotro.module.standard.integration.album.internal.model.SelectedItemCollection;
import com.bravotro.module.standard.ui.chat.adapter.MediaPagerAdapter;

import java.util.ArrayList;

public class MediaPreviewActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {
    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    public static final String EXTRA_MEDIA_ITEM = "extra_media_item";

    private MediaPagerAdapter previewAdapter;
    /**
     * Holds the selection; it is seeded from the intent bundle on first creation and from saved
     * state after recreation.
     */
    protected final SelectedItemCollection mSelectedCollection = new SelectedItemCollection(this);
    protected boolean mOriginalEnable;

    /**
     * Starting page index, replaced in initWidget by "args_current_index" (0 when that extra is
     * absent).
     */
    protected int mPreviousPos = -1;
    ImageView backButton;
    FrameLayout bottomToolbar;
    TextView applyButton;
    ViewPager pager;
    private ArrayList<MediaItem> mediaItems;
    private int previewType;

    private void initView() {
        pager = findViewById(R.id.pager);
        backButton = findViewById(R.id.iv_back);
        bottomToolbar = findViewById(R.id.bottom_toolbar);
        applyButton = findViewById(R.id.button_apply);

        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    /**
     * 预览一张图片或者视频
     */
    public static void startPreviewActivity(Activity activity, MediaItem item, int code, int keyType) {
        ArrayList<MediaItem> list = new ArrayList<>();
        list.add(item);
        Intent intent = new Intent(activity, MediaPreviewActivity.class);
        Bundle bundle = new Bundle();
        // The "state_selection" key is read by initWidget as the pager items and by the selection
        // collection's onCreate.
        bundle.putParcelableArrayList("state_selection", new ArrayList<MediaItem>(list));
        bundle.putInt("state_collection_type", 1);
        intent.putExtra(EXTRA_DEFAULT_BUNDLE, bundle);
        intent.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
        // Only one item is packed, so the pager opens at index 0.
        intent.putExtra("args_current_index", 0);
        // Read back as previewType; passing 0 keeps the toolbar and back button visible.
        intent.putExtra("default_keys_type", keyType);
        activity.startActivityForResult(intent, code);
    }

    @Override
    public int getContentView() {
        return R.layout.chat_activity_media_preview;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        initView();

        mediaItems = getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE).getParcelableArrayList("state_selection");
        onlyPreview = getIntent().getBooleanExtra("args_only_preview", false);
        mPreviousPos = getIntent().getIntExtra("args_current_index", 0);
        previewType = getIntent().getIntExtra("default_keys_type", 0);
        // A missing or empty list fails at once instead of opening an empty pager.
        if (mediaItems == null || mediaItems.size() == 0) {
            throw new IllegalArgumentException("参数错误");
        }
        // After recreation, the selection comes from the state written in onSaveInstanceState
        // rather than from the intent.
        if (savedInstanceState == null) {
            mSelectedCollection.onCreate(getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE));
        } else {
            mSelectedCollection.onCreate(savedInstanceState);
        }

        bottomToolbar.setVisibility(previewType == 0 ? View.VISIBLE : View.GONE);
        backButton.setVisibility(previewType == 0 ? View.VISIBLE : View.GONE);

        previewAdapter = new MediaPagerAdapter(getSupportFragmentManager(), null);
        pager.setAdapter(previewAdapter);
        // Items are added before setCurrentItem so that the requested index exists in the adapter.
        previewAdapter.addItems(mediaItems);
        previewAdapter.notifyDataSetChanged();
        pager.setCurrentItem(mPreviousPos);
        previewAdapter.setClickListener(new MediaPagerAdapter.OnPreviewClickListener() {
            @Override
            public void onClick() {
                // In type 0 a tap on the page is ignored, and the buttons handle leaving the
                // screen.
                if (previewType != 0) {
                    sendBackResult(false);
                    finish();
                }
            }
        });
    }

    private boolean onlyPreview = false;

    @Override
    public void onBackPressed() {
        // The back key still returns RESULT_OK, with apply set to false to mark it as a cancel.
        sendBackResult(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            sendBackResult(false);
            finish();
        } else if (v.getId() == R.id.button_apply) {
            sendBackResult(true);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mSelectedCollection.onSaveInstanceState(outState);
        outState.putBoolean("checkState", mOriginalEnable);
        super.onSaveInstanceState(outState);
    }

    /**
     * Packs the current selection bundle together with the apply flag and mOriginalEnable; it only
     * sets the result, so each caller finishes the activity itself.
     */
    protected void sendBackResult(boolean apply) {
        Intent intent = new Intent();
        intent.putExtra("extra_result_bundle", mSelectedCollection.getDataWithBundle());
        intent.putExtra(EXTRA_RESULT_APPLY, apply);
        intent.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, mOriginalEnable);
        setResult(Activity.RESULT_OK, intent);
    }

}
