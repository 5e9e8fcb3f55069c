/*
 * Shows the meetings of one kind, audio or video, as chosen by the "messageType" argument, and
 * keeps that list in step with the meet service. A pull-to-refresh only asks the service to load.
 * The service then notifies the list observer, which rebuilds the adapter data from the service's
 * list, filtered by kind and sorted by status. A second observer applies single meeting events
 * straight to the adapter, and falls back to a full refresh when a meeting is unknown. Both
 * observers are registered in initData and removed in onDestroy, and tapping a row either starts a
 * meeting call or returns to the current call screen.
 */
package com.bravotro.module.standard.ui.meet.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnMeetEvent;
import com.bravotro.common.core.model.NgnMeetList;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnMeetService;
import com.bravotro.common.core.utils.NgnListUtils;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.module.standard.app.base.BaseRecyclerViewFragment;
import com.bravotro.module.standard.app.base.mvp.BaseListPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.listener.MeetReFreshListener;
import com.bravotro.module.standard.ui.call.CallActivity;
import com.bravotro.module.standard.ui.meet.MeetingActivity;
import com.bravotro.module.standard.ui.meet.adapter.MeetGroupAdapter;
import com.bravotro.module.standard.utils.SwipeItemLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

/**
 * 会议列表（语音或视频）
 */
public class MeetListFragment extends BaseRecyclerViewFragment<BaseListPresenter, NgnMeetEntity> implements MeetReFreshListener {
    /**
     * Set in initData, and every later use, onDestroy included, expects it to be non-null, so
     * initData must run first.
     */
    private INgnMeetService meetService;

    /**
     * Same object that getAdapter hands to the base class as mAdapter; the event observer uses it
     * directly for MeetGroupAdapter-specific calls.
     */
    private MeetGroupAdapter meetGroupAdapter;
    /**
     * 语音 / 视频 会议类型
     */
    public static final int MESSAGE_TYPE_AUDIO = 0;
    /**
     * Only the video value is tested for, so any other number, an unknown one included, selects
     * audio.
     */
    public static final int MESSAGE_TYPE_VIDEO = 1;

    /**
     * Filter key shared by both observers: a meeting belongs here only when its isVideo flag
     * equals this value.
     */
    private boolean isVideo = false;

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Keeps the adapter in a typed field as well as returning it, so event handling can call
        // MeetOn and MeetOff on it.
        meetGroupAdapter = new MeetGroupAdapter();
        return meetGroupAdapter;
    }


    /**
     * The argument is read back in initData; for example, newInstance(MESSAGE_TYPE_VIDEO) ends
     * with isVideo set to true.
     */
    public static Fragment newInstance(int messageType) {
        Fragment fragment = new MeetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("messageType", messageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        meetService = RdsContext.getMeetService();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key defaults to 0, which means audio.
            isVideo = (bundle.getInt("messageType", 0) == MESSAGE_TYPE_VIDEO);
        }
        mRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext())); //添加触摸监听器

        // isVideo is set above before these registrations, because both observers filter on it as
        // soon as they fire.
        meetService.observableMeetList().addObserver(meetListObserver);
        meetService.observableMeetEvent().addObserver(meetEventObserver);
        // Lets the call screen trigger refreshMeetList on this fragment.
        CallActivity.setMeetRefreshListener(this);//刷新会议触发

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observers stops service callbacks from reaching a destroyed fragment; the
        // null checks cover a service that returns no observable.
        if (meetService.observableMeetList() != null) {
            meetService.observableMeetList().deleteObserver(meetListObserver);
        }
        if (meetService.observableMeetEvent() != null) {
            meetService.observableMeetEvent().deleteObserver(meetEventObserver);
        }
    }

    @Override
    protected void onRefreshing(Map<String, Object> params) {
        super.onRefreshing(params);
        // Does not fill the list itself; the results arrive later through meetListObserver, which
        // calls onRefreshSuccess.
        RdsContext.getMeetService().load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MeetingActivity; the refresh is skipped while a meeting
        // group is being created.
        if (!((MeetingActivity) getActivity()).isCreateMeetGroup) {//判断是否是在创建会议
            onRefresh();
        }
    }

    /**
     * 刷新会议列表
     */
    @Override
    public void refreshMeetList() {
        RdsContext.logger().e("刷新会议-----");
        onRefresh();
    }

    /**
     * Rebuilds the whole list on every update and ignores arg, so any change in the service list
     * shows up in full.
     */
    private NgnObserver meetListObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable o, Object arg) {
            NgnMeetList meetList = meetService.observableMeetList();
            List<NgnMeetEntity> localMeetList = mAdapter.getData();
            // Clears and refills the adapter's own backing list in place, then passes that same
            // list to onRefreshSuccess.
            localMeetList.clear();
            for (NgnMeetEntity meetEntity : meetList.getList()) {
                if (isVideo == meetEntity.isVideo()) {
                    localMeetList.add(meetEntity);
                }
            }
            Collections.sort(localMeetList, new Comparator<NgnMeetEntity>() {
                @Override
                public int compare(NgnMeetEntity o1, NgnMeetEntity o2) {
                    // Sorts by descending status, so a status of 1 comes before 0; the sort is
                    // stable, so equal statuses keep the service order.
                    return o2.getStatus() - o1.getStatus();
                }
            });
            onRefreshSuccess(localMeetList);
        }
    };


    @Override
    protected void onItemClick(NgnMeetEntity ngnMeetEntity, int position) {
        // A call starts only when there is no current AV session or the current one is not a
        // meeting.
        if (!(RdsContext.getCallService().getCurrentAvSession() != null && RdsContext.getCallService().getCurrentAvSession().isMeeting())) {

            if (RdsContext.getChannelService().getChannelAvSession() != null) {
                // The channel session is hung up first, so the meeting call does not run beside
                // it.
                RdsContext.getChannelService().getChannelAvSession().hangUpCall();//在会议内的时 频道的会话也挂断
            }

            RdsContext.getCallService().startCallReminder(ngnMeetEntity, isVideo);

        } else {//已在会议中，回到通话界面
            // Already in a meeting, so the existing call screen is brought forward; NEW_TASK is
            // needed because the start goes through the application context.
            Intent intent = new Intent(IMSmanager.ACTION_SIP_CALL_UI);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            RdsContext.getContext().startActivity(intent);
        }
    }

    private NgnObserver meetEventObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable o, Object arg) {
            NgnMeetEvent meetEvent = (NgnMeetEvent) arg;
            // Events without a NgnMeetEvent payload are ignored.
            if (meetEvent == null) return;

            NgnMeetList meetList = meetService.observableMeetList();
            NgnMeetEntity meetEntity = meetList.getMeet(meetEvent.getMeetNumber());
            // Events for meetings of the other kind are dropped; an unknown meeting (null) passes
            // on so the cases below can react.
            if (meetEntity != null && meetEntity.isVideo() != isVideo) return;

            switch (meetEvent.getEventType()) {
                case MeetOn:
                    if (!NgnStringUtils.isNullOrEmpty(meetEvent.getMeetNumber())) {
                        meetGroupAdapter.MeetOn(meetEvent.getMeetNumber());
                    }
                    break;
                case MeetOff:
                    if (!NgnStringUtils.isNullOrEmpty(meetEvent.getMeetNumber())) {
                        meetGroupAdapter.MeetOff(meetEvent.getMeetNumber());
                        meetGroupAdapter.notifyDataSetChanged();
                        // After the meeting is marked off, a full reload from the service runs 500
                        // ms later on a cached background thread.
                        NgnThreadTask.executeByCachedWithDelay(new NgnThreadTask.SimpleTask<String>() {
                            @Override
                            public String doInBackground() throws Throwable {
                                onRefresh();
                                return null;
                            }
                        },500,TimeUnit.MILLISECONDS);

                    }
                    break;
                case Meetin:
                    // Join and leave only redraw, and only when the event names at least one user;
                    // no member list is changed here.
                    if (meetEvent.getUserInfo() != null && meetEvent.getUserInfo().size() > 0) {
                        meetGroupAdapter.notifyDataSetChanged();//更新会议人员的显示
                    }
                    break;
                case MeetOut:
                    if (meetEvent.getUserInfo() != null && meetEvent.getUserInfo().size() > 0) {
                        meetGroupAdapter.notifyDataSetChanged();//更新会议人员的显示
                    }
                    break;
                case MeetKick:
                    // If the current user is among the kicked users, the meeting row is removed
                    // and the loop stops; otherwise each kicked user is removed from both member
                    // lists. With users [B, me], B is removed from the members and then the row
                    // goes.
                    if (!NgnListUtils.hasValue(meetEvent.getUserInfo())) return;
                    if (meetGroupAdapter == null) return;

                    meetEntity = meetService.observableMeetList().getMeet(meetEvent.getMeetNumber());

                    // The meeting is not in the service list, so a full refresh replaces the
                    // incremental update.
                    if (meetEntity == null) {
                        onRefresh();
                        return;
                    }
                    for (NgnUserEntity userEntity : meetEvent.getUserInfo()) {
                        if (NgnStringUtils.equals(userEntity.getAccount(), RdsContext.getCurrentUser().getAccount())) {
                            for (int i = 0; i < meetGroupAdapter.getData().size(); i++) {
                                if (NgnStringUtils.equals(meetEntity.getMeetnum(), meetGroupAdapter.getData().get(i).getMeetnum())) {
                                    meetGroupAdapter.getData().remove(i);
                                    break;
                                }
                            }
                            meetGroupAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            // Removal depends on how NgnUserEntity defines equality.
                            meetEntity.getMembers().remove(userEntity);
                            meetEntity.getMembersCopy().remove(userEntity);
                        }
                    }
                    meetGroupAdapter.notifyDataSetChanged();//更新会议人员的显示

                    break;
                case MeetAdd:
                    if (!NgnListUtils.hasValue(meetEvent.getUserInfo())) return;
                    if (meetGroupAdapter == null) return;
                    meetEntity = meetService.observableMeetList().getMeet(meetEvent.getMeetNumber());
                    // A full refresh is used when the meeting is unknown or is not among this
                    // tab's rows.
                    if (meetEntity == null || !meetGroupAdapter.getData().contains(meetEntity)) {
                        onRefresh();
                        return;
                    }
                    for (NgnUserEntity userEntity : meetEvent.getUserInfo()) {
                        if (NgnStringUtils.equals(userEntity.getAccount(), RdsContext.getCurrentUser().getAccount())) {
                            for (int i = 0; i < meetGroupAdapter.getData().size(); i++) {
                                // When the current user is added, that meeting's row moves to
                                // index 0; rows [A, B, C] with B matched become [B, A, C].
                                if (meetGroupAdapter.getData().get(i).getMeetnum().equals(meetEvent.getMeetNumber())) {//将该会议排到首行
                                    meetGroupAdapter.getData().add(0, meetGroupAdapter.getData().remove(i));
                                    break;
                                }
                            }
                            meetGroupAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    meetGroupAdapter.notifyDataSetChanged();
                    break;
            }
        }

    };


    @Override
    protected boolean openPullRefresh() {
        // Pull-to-refresh is on and load-more is off, so the whole list comes from a single load.
        return true;
    }

    @Override
    protected boolean openLoadMore() {
        return false;
    }

}
