/*
 * Shows a two-page screen of meeting lists, voice on page 0 and video on page 1, and starts
 * temporary meetings from a contact selection. initWidget binds the views, requires a logged-in
 * user and wires the ViewPager to the TabLayout. Tab selection keeps videoMode in step with the
 * visible page and may refuse the video page. The title-bar button of type 4 opens a picker with
 * request code 10001. onActivityResult turns the returned ids into members, builds a temporary
 * meeting of the current videoMode type and asks the meeting service to create it.
 */
package com.bravotro.module.standard.ui.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.ApiConstants;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.chat.adapter.TabPagerAdapter;
import com.bravotro.module.standard.ui.meet.fragment.MeetListFragment;
import com.bravotro.module.standard.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会议界面的主界面
 * 负责展示语音会议和视频会议的列表
 * 包含顶部导航栏和Tab切换功能
 */
public class MeetingActivity extends BaseMvpActivity<IPresenter> implements CommonTitleBar.OnTitleBarClickListener, View.OnClickListener {
    CommonTitleBar titleBar;
    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView homeIcon;

    
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    private String[] tabTitles = new String[]{"语音会议", "视频会议"};
    /**
     * True while the video page is selected; it is read only when a temporary meeting is built, so
     * it decides whether the new meeting is video.
     */
    private boolean videoMode = false;
    /**
     * Set when a picker result arrives and cleared in the create callback; it is public, so code
     * outside this class can read it.
     */
    public boolean isCreateMeetGroup = false;
    private NgnUserEntity currentUser;


    @Override
    public int getContentView() {
        return R.layout.meet_activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bindViews();
        titleBar.setListener(this);

        currentUser = RdsContext.getCurrentUser();
        // Precondition: a current user with a non-empty id must exist, or setup stops with an
        // exception, since buildTempMeet and the create callback read this user.
        if (currentUser == null || NgnStringUtils.isNullOrEmpty(currentUser.getId())) {
            throw new IllegalArgumentException("user info is null");
        }

        //init fragment
        fragments = new ArrayList<Fragment>(2);
        // Page order must match tabTitles and the position checks below: index 0 is the voice list
        // and index 1 the video list.
        fragments.add(MeetListFragment.newInstance(0)); //语音会议列表
        fragments.add(MeetListFragment.newInstance(1)); //视频会议列表

        pagerAdapter = new TabPagerAdapter(RdsContext.getContext(), getSupportFragmentManager(), fragments, tabTitles);

        // With only two pages, a limit of 1 keeps both fragments alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(1);
        TabLayout.TabLayoutOnPageChangeListener mTabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(mTabLayoutOnPageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        // Must come after setAdapter and before the custom tab views below, because it creates the
        // tabs from the adapter's pages and replaces any views set earlier.
        tabLayout.setupWithViewPager(viewPager);

        //tab btn
        tabLayout.getTabAt(0).setCustomView(pagerAdapter.createFirstTabView());
        tabLayout.getTabAt(1).setCustomView(pagerAdapter.createSecondTabView());
        viewPager.setCurrentItem(0);


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The video page needs permission: with the cached flag off, the login server is
                // asked with code 1. If tab 1 is selected while the flag is true, this block is
                // skipped and videoMode becomes true.
                if (!ApiConstants.mVideoControlInfo && tab.getPosition() == 1) {
                    if (!RdsContext.getLoginServer().notifyControlPermission(1)) {

                        // On refusal videoMode is left unchanged; the move back to page 0 after
                        // 100 ms reselects tab 0, which runs this listener again and sets
                        // videoMode to false.
                        NgnToastUtil.show("暂无视频会议许可,请联系管理员!");
                        NgnThreadTask.executeOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(0);
                            }
                        }, 100);
                    } else {
                        videoMode = tab.getPosition() != 0;
                    }
                    return;
                }

                videoMode = tab.getPosition() != 0;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a confirmed result from the picker that onTitleClicked starts with the same
        // request code 10001.
        if (Activity.RESULT_OK == resultCode && 10001 == requestCode) {

            isCreateMeetGroup = true;

            // The picker returns the selected contact ids as an ArrayList under SELECT_RESULT; a
            // missing or empty list returns here and leaves isCreateMeetGroup true.
            List<String> result = (ArrayList<String>) data.getSerializableExtra("SELECT_RESULT");
            if (result == null || result.size() <= 0) return;
            List<NgnUserEntity> users = new ArrayList<>();
            for (String id : result) {
                users.add(RdsContext.getContactService().getContactById(id));

            }
            // The current videoMode chooses voice or video, so the meeting type follows the page
            // shown when the picker returned.
            final NgnMeetEntity meetEntity = buildTempMeet(videoMode, (ArrayList<NgnUserEntity>) users);

            RdsContext.getMeetService().createMeeting(meetEntity.getMeetname(), meetEntity.isVideo(), meetEntity.isTemp()
                    , meetEntity.getMembers(), new NgnCallbackFunc<String>() {
                        @Override
                        public void onSuccess(String meetnum, Object[]... objArrays) {
                            // A non-empty meetnum means success, and it is stored on the local
                            // entity with the current user's phorex; in both cases the creation
                            // flag is cleared.
                            if (!NgnStringUtils.isNullOrEmpty(meetnum)) {
                                meetEntity.setMeetnum(meetnum);
                                meetEntity.setOpenUserPhone(RdsContext.getCurrentUser().getPhorex());
                            } else {
                                NgnToastUtil.show("会议创建失败");
                            }
                            isCreateMeetGroup = false;
                        }
                    });

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_home) {
            finish();
        }
    }

    @Override
    public void onTitleClicked(View v, int btnType, String btnDesc) {
        switch (btnType) {
            case 4: {
                // Button type 4 opens the contact picker, and its result comes back through
                // onActivityResult with request code 10001.
                RouterManager.startContentActivity(this, 10001);
                break;
            }
        }
    }

    private void bindViews() {
        titleBar = findViewById(R.id.common_title_bar);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        homeIcon = findViewById(R.id.iv_home);
        homeIcon.setOnClickListener(this);
    }

    private NgnMeetEntity buildTempMeet(boolean isVideo, ArrayList<NgnUserEntity> users) {
        NgnMeetEntity meetEntity = new NgnMeetEntity();
        meetEntity.setVideo(isVideo);

        // Adds the current user when absent, as judged by the entity's equals; this also changes
        // the caller's list.
        if (!users.contains(RdsContext.getCurrentUser())) {
            users.add(RdsContext.getCurrentUser());
        }

        // Members and the members copy get two separate lists that hold the same user objects, so
        // adding to or removing from one list leaves the other unchanged.
        meetEntity.setMembers(new CopyOnWriteArrayList<NgnUserEntity>(users));
        meetEntity.setMembersCopy(new CopyOnWriteArrayList<NgnUserEntity>(users));
        // The name is the current user's name followed by 临时会议; for example, user A gives A临时会议.
        meetEntity.setMeetname(RdsContext.getCurrentUser().getName() + "临时会议");
        meetEntity.setTemp(true);
        return meetEntity;
    }
}
