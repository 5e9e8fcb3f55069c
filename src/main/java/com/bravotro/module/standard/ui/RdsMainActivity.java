/*
 * Runs the home screen for push-to-talk channels, calls and messages. initData takes the channel,
 * SIP, call, message, history, version and login services from RdsContext and registers anonymous
 * observers on their observables; initWidget registers one more observer. Those observers update
 * the shared UI state (channel name, speaker text, PTT icon, online icon, badges) and open
 * reminder dialogs. The last channel, call and message events are kept in fields so
 * onActivityResult can replay a reminder once an overlay-permission screen returns with code 1000,
 * 1001 or 1002. onDestroy removes every observer. initData uses circleMenuGroup and
 * mBottomRecycle, which only initView assigns, so initWidget must run first.
 */
package com.bravotro.module.standard.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.events.NgnNetworkEventTypes;
import com.bravotro.common.core.events.NgnRegistrationEventTypes;
import com.bravotro.common.core.events.NgnWsConnectEventType;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnCallEvent;
import com.bravotro.common.core.model.NgnChannelEvent;
import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.model.NgnMessageEvent;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnCallService;
import com.bravotro.common.core.services.INgnChannelService;
import com.bravotro.common.core.services.INgnHistoryService;
import com.bravotro.common.core.services.INgnMeetService;
import com.bravotro.common.core.services.INgnMessageService;
import com.bravotro.common.core.services.INgnSipService;
import com.bravotro.common.core.services.INgnSoundService;
import com.bravotro.common.core.services.INgnVersionService;
import com.bravotro.common.core.services.impl.NgnChannelService;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnSipStack;
import com.bravotro.common.core.utils.NgnActivityLifecycle;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnHttpUtils;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.bean.HomeMenuItem;
import com.bravotro.module.standard.bean.IHomeMenu;
import com.bravotro.module.standard.bean.NgnSwitchPttBean;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.service.BroadcastMonitorService;
import com.bravotro.module.standard.service.FloatVideoWindowService;
import com.bravotro.module.standard.service.KeyCodeManager;
import com.bravotro.module.standard.service.NgnLocationService;
import com.bravotro.module.standard.ui.call.CallActivity;
import com.bravotro.module.standard.ui.login.LoginActivity;
import com.bravotro.module.standard.utils.NotificationHelper;
import com.bravotro.module.standard.utils.PermissionUtil;
import com.bravotro.module.standard.utils.StringUtils;
import com.bravotro.module.standard.widget.CallReminderDialog;
import com.bravotro.module.standard.widget.MarqueTextView;
import com.bravotro.module.standard.widget.circle.CircleMenuAdapter;
import com.bravotro.module.standard.widget.circle.CircleMenuGroup;

import java.io.File;
import java.util.List;
import java.util.Observable;

/**
 * Also serves as the item-click listener for the bottom menu bar. Several protected methods are
 * empty here so a subclass can override them: channelGroupNull, notifyPttSpeakbackground,
 * gaChannelSelect and serviceKill.
 */
public class RdsMainActivity extends BaseMvpActivity<IPresenter> implements BaseQuickAdapter.OnItemClickListener {
    protected INgnChannelService mChannelService;
    /**
     * Text shown as the current channel name. It starts as the no-channel placeholder and is
     * rewritten by currentChannel, switchChannel and the ChannelOut branch.
     */
    protected String channelName = "暂无对讲组";
    protected MarqueTextView tv_Speaking_PPT, tv_current_name_PPT;
    protected RecyclerView mBottomRecycle;
    protected CircleMenuGroup circleMenuGroup;
    protected CircleMenuAdapter circleMenuAdapter;
    protected MainBottomAdapter mAdapter;
    protected INgnMessageService mMessageService;
    protected INgnSipService mSipServer;
    protected INgnCallService mCallService;
    protected INgnMeetService mMeetService;
    protected INgnHistoryService mHistoryService;
    /**
     * Holds the most recent channel event. The channel observer sets it, and showChannelSwitch and
     * onActivityResult (request 1000) read it again.
     */
    protected NgnChannelEvent channelEvent;
    /**
     * Last message event. onActivityResult replays it with request 1002 after the overlay
     * permission screen returns.
     */
    protected NgnMessageEvent messageEvent;
    /**
     * Last call event. InNewCall, switchHatSession and its delayed runnable read this field at the
     * time they run, so a newer event replaces the one they act on.
     */
    protected NgnCallEvent callEvent;
    /**
     * The channel join dialog. showChannelJoinDialog won't build a second one while this one is
     * showing, and switchHatSession dismisses it.
     */
    protected CallReminderDialog mPttReminderDialog;
    protected TextView tv_Name;
    protected ImageView iv_online;
    protected ImageView mIvSos;
    protected IHomeMenu mMenuController;
    protected RelativeLayout rl_home_ppt;
    protected LinearLayout ll_userContent_PPT;
    protected TextView tv_time;
    protected TextView tv_type;
    protected INgnVersionService mVersionService;

    /**
     * The incoming call dialog. It is built in showCallDialog and dismissed when any call ends
     * (TERMINATED).
     */
    protected CallReminderDialog mReminderDialog;
    private static final String TAG = RdsMainActivity.class.getSimpleName();
    /**
     * Channel id from the last ChannelAddUser event whose added users included the current user.
     * The ChannelOut branch does nothing unless this has been set.
     */
    private String addedChannelId;
    /**
     * Written by switchHatSession and read by the runnable it posts. A second call within 500 ms
     * sets it to true, and the pending auto-answer is then skipped.
     */
    private boolean newCallRejected = false;

    /**
     * Status text that goes after the speaker name. currentChannelSpeak resets it on each speaker
     * update.
     */
    private String speakStatus = "";
    /**
     * Request code for the screen that returns a chosen channel. onActivityResult reads its "data"
     * extra as an NgnSwitchPttBean.
     */
    public static final int REQUEST_CODE_PPT = 1003;

    private boolean hasMissedCalls = false;
    @Override
    public int getContentView() {
        return R.layout.main_activity_container;
    }

    /**
     * Passes history changes on to historyEvent, which refreshes the missed-call badge.
     */
    private NgnObserver historyObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            historyEvent(data);
        }
    };

    /**
     * Passes the current speaker (null when nobody speaks) to currentChannelSpeak.
     */
    private NgnObserver speakerObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            currentChannelSpeak(data);
        }
    };
    /**
     * Passes the current channel info (null when there is none) to currentChannel.
     */
    private NgnObserver currentChannelObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            currentChannel(data);
        }
    };
    /**
     * Registered in initWidget on the same connection observable as connectionObserver. It reacts
     * only to registration results, and both outcomes refresh the online icon.
     */
    private NgnObserver registrationObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            // Logs every update, including null ones, before it filters them.
            RdsContext.logger().e("main:");
            if (data == null) {
                return;
            }
            if (data instanceof NgnRegistrationEventTypes) {
                NgnRegistrationEventTypes registrationEventTypes = (NgnRegistrationEventTypes) data;
                switch (registrationEventTypes) {
                    case REGISTRATION_OK:
                        RdsContext.logger().e("main:sip register ok");
                        break;
                    case REGISTRATION_NOK:
                        RdsContext.logger().e("main:sip register fail");
                        break;
                }
                notifyStatue();
            }
        }
    };
    /**
     * Handles all channel events. The event is stored in channelEvent before the switch, so a
     * later permission result can replay the join reminder. data is cast without a check, so it
     * must be a non-null NgnChannelEvent.
     */
    private NgnObserver channelEventObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            boolean canClose;
            channelEvent = (NgnChannelEvent) data;
            RdsContext.logger().e("main对讲组事件监听=" + channelEvent.getEventType());
            List<NgnChannelInfo> list = null;
            switch (channelEvent.getEventType()) {
                case ChannelIn:
                    // A channel invitation opens the join reminder in two cases: when any call
                    // session is active, or when the event is for a channel other than the current
                    // one and the current channel is hung up.
                    if (mCallService.callActiveSession() > 0) {
                        RdsContext.logger().e("已经存在一路语音,弹提示ptt");
                        showChannelSwitch();
                    } else if (!channelEvent.isCurrentChannel() && mChannelService.isChannelHangUp()) {
                        showChannelSwitch();
                    }
                    break;
                case ChannelGet:
                    // Ignored while a current AV session exists whose session type isn't 1. It is
                    // also ignored while video is being recorded.
                    if (mCallService.getCurrentAvSession() != null
                            && mCallService.getCurrentAvSession().getmSessionType() != 1) {
                        return;
                    }
                    if (RdsContext.getMessageService().isRecordVideo()) {
                        return;
                    }
                    if (channelEvent.isCurrentChannel()) {
                        RdsContext.logger().e("发送channelGet");
                        // Passing false shows the pressed center image, because the floor was
                        // acquired.
                        notifyPttIcon(false);
                        currentChannel(channelEvent.getChannelInfo());
                        NotificationHelper.showPttNotice(mContext, 2000, NgnDeviceUtil.getAppName(RdsContext.getContext(),
                                        RdsContext.getApplication().getPackageName()), "对讲中"
                                , R.mipmap.bt_voice_logo);
                        notifyPttSpeakbackground(true);
                        // Rebuilds the channel media if needed. A hung-up channel is entered
                        // again. A session that exists but never connected is first hung up and
                        // then entered, so the new entry doesn't run alongside the stale session.
                        if (mChannelService.isChannelHangUp()) {
                            RdsContext.logger().e("ChannelGet, 对讲组已经挂断==null");
                            mChannelService.enterChannel(mChannelService.getCurrentChannel().getChannel_id());
                        } else if (!mChannelService.getChannelAvSession().isConnected()) {
                            RdsContext.logger().e("ChannelGet, 对讲组通话未建立成功,挂断对讲组,重新进入");
                            mChannelService.hangUpChannel();
                            mChannelService.enterChannel(mChannelService.getCurrentChannel().getChannel_id());
                        }
                    }
                    break;
                // Floor released on the current channel: the idle PTT icon comes back and the
                // background hook is told the talk ended.
                case ChannelRelease:
                    if (RdsContext.getMessageService().isRecordVideo()) {
                        return;
                    }
                    if (channelEvent.isCurrentChannel()) {
                        currentChannel(channelEvent.getChannelInfo());
                        notifyPttIcon(true);
                        notifyPttSpeakbackground(false);
                    }
                    break;
                case ChannelOut:
                    // Acts only when the user who left is the current user and the channel is the
                    // current one.
                    if (channelEvent.isCurrentChannel() && channelEvent.getUserInfo() != null
                            && NgnStringUtils.equals(channelEvent.getUserInfo().getAccount(), RdsContext.getCurrentUser().getAccount())) {
                        NotificationHelper.cancelChannelNotif(mContext);
                        if (addedChannelId != null) {
                            // With no default channel, a replacement is picked from the channel
                            // list. With a default channel, the code switches straight to it.
                            if (StringUtils.isEmpty(mChannelService.getDefaultChannel())) {
                                list = mChannelService.observableChannelList().getList();
                                if (list == null || list.size() == 0) {
                                    channelName = "暂无对讲组";
                                    setCurrentChannelName(channelName);
                                    if (mChannelService instanceof NgnChannelService) {
                                        ((NgnChannelService) mChannelService).setCurrentChannelId(null);
                                    }
                                } else {
                                    // Removes the entry for addedChannelId and then picks the
                                    // first channel left. For example, with [A, B] and
                                    // addedChannelId A, it switches to B. With [A] only, the list
                                    // becomes empty and the placeholder name is shown.
                                    for (int i = 0; i < list.size(); i++) {
                                        if (StringUtils.equals(list.get(i).getChannel_id(), addedChannelId)) {
                                            list.remove(i);
                                            break;
                                        }
                                    }
                                    if (list.size() == 0) {
                                        // The list emptied after the removal, so notifyChannel
                                        // runs and the current channel id is cleared so that no
                                        // channel stays selected.
                                        mChannelService.notifyChannel();
                                        channelName = "暂无对讲组";
                                        setCurrentChannelName(channelName);
                                        if (mChannelService instanceof NgnChannelService) {
                                            ((NgnChannelService) mChannelService).setCurrentChannelId(null);
                                        }
                                    } else {
                                        currentChannel(list.get(0));
                                        mChannelService.switchChannel(list.get(0).getChannel_id());
                                    }
                                }
                            } else {
                                mChannelService.switchChannel(mChannelService.getDefaultChannel());
                            }
                        }
                    }
                    break;
                // The current channel was hung up: the icon and speaker text are reset and the
                // channel notification is cancelled.
                case ChannelHangUp:
                    if (channelEvent.isCurrentChannel()) {
                        notifyPttIcon(true);
                        currentChannel(channelEvent.getChannelInfo());
                        notifyPttSpeakUI("", "");
                        NotificationHelper.cancelChannelNotif(mContext);
                        notifyPttSpeakbackground(false);
                    }
                    break;
                case ChannelAddUser:
                    if (RdsContext.getMessageService().isRecordVideo()) {
                        return;
                    }
                    // Compares the added users with the current user by id. On a match, the
                    // event's channel id is remembered for a later ChannelOut.
                    if (channelEvent.getmAddUserInfo() != null) {
                        canClose = false;
                        for (int i = 0; i < channelEvent.getmAddUserInfo().size(); i++) {
                            if (NgnStringUtils.equals(((NgnUserEntity) channelEvent.getmAddUserInfo().get(i)).getId(), RdsContext.getCurrentUser().getId())) {
                                canClose = true;
                                break;
                            }
                        }
                        if (canClose && channelEvent.getChannelInfo() != null) {
                            addedChannelId = channelEvent.getChannelInfo().getChannel_id();
                        }
                    }
                    // Without a channel session, the code joins the channel at once. When a
                    // session exists it asks first, and only if the current user is in the added
                    // list (checked with equals) and the overlay check with request code 1000
                    // passes.
                    if (RdsContext.getChannelService().getChannelAvSession() == null) {
                        if (channelEvent.getChannelInfo() != null) {
                            mChannelService.switchChannel(channelEvent.getChannelInfo().getChannel_id());
                        }
                    } else {
                        if (channelEvent.getmAddUserInfo().contains(RdsContext.getCurrentUser()) && PermissionUtil.canDrawOverlays(RdsMainActivity.this, 1000))
                            showChannelReminder(channelEvent);
                    }
                    break;
                case ChannelDeleteUser:
                    if (RdsContext.getMessageService().isRecordVideo()) {
                        return;
                    }
                    // Runs only when the current user was removed from the channel that is
                    // current. The channel display is cleared only if no channels remain in the
                    // list.
                    if (channelEvent.getDeteleUserInfo().contains(RdsContext.getCurrentUser())
                            && channelEvent.getChannelInfo() != null && mChannelService.getCurrentChannel() != null
                            && NgnStringUtils.equals(channelEvent.getChannelInfo().getChannel_id(), mChannelService.getCurrentChannel().getChannel_id())) {
                        RdsContext.logger().e("删除成员中有自己");
                        if (mChannelService.observableChannelList().getList() == null || mChannelService.observableChannelList().getList().size() == 0) {
                            currentChannel(null);
                        }
                    }
                    break;
                case ChannelSelect:
                    gaChannelSelect();
                    break;
            }
        }
    };
    /**
     * Reacts to both network and websocket connection events. Every update, whatever its type,
     * ends with notifyStatue so the online icon stays up to date.
     */
    private NgnObserver connectionObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            if (data instanceof NgnNetworkEventTypes) {
                NgnNetworkEventTypes eventTypes = (NgnNetworkEventTypes) data;
                if (eventTypes == NgnNetworkEventTypes.CONNECTED) {
                    NgnToastUtil.show("网络已经连接");
                    AppActivityManager.getActivityManager().finishActivity(NetChangeActivity.class);
                } else if (eventTypes == NgnNetworkEventTypes.DISCONNECTED) {
                    // Handled only while the app is in the foreground. The SIP stack is stopped
                    // unless it is already stopped, the network-change screen opens and the PTT UI
                    // goes back to idle.
                    if (!NgnActivityLifecycle.isBackground()) {
                        RdsContext.logger().e("----------网络断开-----------");
                        if (RdsContext.getSipService().getSipStack() != null
                                && RdsContext.getSipService().getSipStack().getState() != NgnSipStack.STACK_STATE.STOPPED) {
                            RdsContext.getSipService().stopStack();
                        }
                        RouterManager.startNetworkChangeActivity(mContext);
                        notifyPttStatue();
                    }
                }
            } else if (data instanceof NgnWsConnectEventType) {
                NgnWsConnectEventType eventTypes = (NgnWsConnectEventType) data;
                // A user-out event restarts the app through reLoginApp, except in AAR_MODEL.
                if (eventTypes == NgnWsConnectEventType.USEROUT) {
                    if (!IMSmanager.AAR_MODEL) {
                        reLoginApp();
                    }
                } else if (eventTypes == NgnWsConnectEventType.KickOut) {
                    // A kick-out tears everything down: logout, background services, all
                    // activities and every notification. Outside AAR_MODEL the login screen then
                    // opens.
                    RdsContext.logger().e("logout,注销服务,回到登录");
                    NgnToastUtil.show("您的账户已被其他人登录，您将从当前设备退出!");
                    RdsContext.getLoginServer().exitApp();
                    stopService();
                    AppActivityManager.getActivityManager().finishAllActivity();
                    NotificationHelper.cancelWinNotif(RdsContext.getContext());
                    NotificationHelper.cancelCallNotif(RdsContext.getContext());
                    NotificationHelper.cancelChannelNotif(RdsContext.getContext());
                    if (!IMSmanager.AAR_MODEL) {
                        changeLogin(RdsMainActivity.this);
                    }
                } else if (eventTypes == NgnWsConnectEventType.SerivceKill) {
                    serviceKill();
                }
            }
            notifyStatue();
        }
    };

    /**
     * Handles the call life cycle. The event is stored in callEvent first, because InNewCall and
     * switchHatSession read the field rather than a parameter.
     */
    private NgnObserver callEventObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            callEvent = (NgnCallEvent) data;
            switch (callEvent.getInviteState()) {
                case INCALL_NEWCALL:
                    InNewCall();
                    break;
                case TERMINATED:
                    RdsContext.logger().e("挂断通话");
                    // Counts the sessions that are still active. The float window, CallActivity
                    // and the call service are torn down only when the count reaches 0, so ending
                    // one of two calls keeps the call UI.
                    int activeSessionsCount = NgnAVSession.getSize(session -> isActiveSession(session));
                    // isTop is only written to the log.
                    boolean isTop = AppActivityManager.getActivityManager().isActivityTop(CallActivity.class, RdsMainActivity.this);
                    Log.e(TAG, "onUpdate: activeSessionsCount=" + activeSessionsCount + " ,istop = " + isTop);
                    if (activeSessionsCount == 0) {
                        RdsContext.logger().e("finish------------");
                        stopService(new Intent(RdsMainActivity.this, FloatVideoWindowService.class));
                        AppActivityManager.getActivityManager().finishActivity(CallActivity.class);
                        // 需要将初始化的相关资源重置
                        RdsContext.getCallService().setDestroy(true);
                    }
                    // Any ended call closes an incoming call dialog that is still open.
                    if (mReminderDialog != null && mReminderDialog.isShowing())
                        mReminderDialog.dismiss();


                    break;
                case TERMINATEDCHANNEL:
                    RdsContext.logger().e("挂断对讲组");
                    break;
                case CONNECTED:
                    // On connect the audio mode is set on the channel session, not on the call's
                    // own session, and setAudioMode does nothing when that session is null.
                    setAudioMode(RdsContext.getChannelService().getChannelAvSession());
                    break;
            }
        }

        // Null-safe filter for NgnAVSession.getSize.
        private boolean isActiveSession(NgnAVSession session) {
            return session != null && session.isActive();
        }
    };

    /**
     * Any non-null version info opens the version update screen.
     */
    private NgnObserver versionObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {

            if (data != null) {
                RouterManager.startVersionUpdateActivity(RdsMainActivity.this);
            }

        }
    };

    /**
     * Any non-null user update rewrites the name label.
     */
    private NgnObserver userInfoObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {

            if (data != null) {
                updateUserName();
            }

        }
    };

    private NgnObserver messageObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            messageEvent = (NgnMessageEvent) data;
            // Saving a message or changing its read state recalculates the badge. Dispatch call
            // and video messages open a reminder once the overlay check with request code 1002
            // passes.
            switch (messageEvent.getEvent()) {
                case SaveMessage:
                    showBadge();
                    break;
                case updateMessageReadState:
                    showBadge();
                    break;
                case DispatchCall:
                case DispatchVideo:
                    if (PermissionUtil.canDrawOverlays(RdsMainActivity.this, 1002)) {
                        showMessageReminder(messageEvent);
                    }
                    break;
            }
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Sends the hardware volume keys to the voice-call stream while this activity is in the
        // foreground.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // The menu controller must exist before the circle adapter and loadBottomMenu, because
        // both read their items from it.
        mMenuController = obtainMenuController();
        circleMenuAdapter = new CircleMenuAdapter(mMenuController.obtainCircleMenuItem());
        circleMenuGroup.setAdapter(circleMenuAdapter);
        loadBottomMenu();
        mMessageService = RdsContext.getMessageService();
        mChannelService = RdsContext.getChannelService();
        mSipServer = RdsContext.getSipService();
        mCallService = RdsContext.getCallService();
        mHistoryService = RdsContext.getHistoryService();
        mMeetService = RdsContext.getMeetService();
        mVersionService = RdsContext.getVersionService();
        // Observers are added before the load calls below, so any update those loads publish
        // reaches them.
        mChannelService.observableChannelEvent().addObserver(channelEventObserver);
        mChannelService.observableSpeaker().addObserver(speakerObserver);
        mChannelService.observableCurrentChannel().addObserver(currentChannelObserver);
        mSipServer.observableConnection().addObserver(connectionObserver);
        mCallService.observableCallEvent().addObserver(callEventObserver);
        mMessageService.observableMessageEvent().addObserver(messageObserver);
        mHistoryService.observableEventChange().addObserver(historyObserver);
        mVersionService.observableVersionInfo().addObserver(versionObserver);
        RdsContext.getLoginServer().observableUserEntityInfo().addObserver(userInfoObserver);
        mMeetService.load();
        mHistoryService.loadLastMissedEvent();
        loadCaCrtFile();
        // An IdleHandler that returns false is removed after one run, so the contact, version and
        // message loads happen once, the first time the main queue is idle.
        Looper.myQueue().addIdleHandler(() -> loadDataOnIdle());
        mChannelService.load();
        // Asks for camera, microphone and Bluetooth permissions. Only full success goes on to the
        // overlay check; both kinds of failure just show a toast.
        PermissionUtil.requestPermission(new PermissionUtil.OnRequestPermission() {
            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                NgnToastUtil.show("请授予权限");
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                NgnToastUtil.show("请授予权限");
            }

            @Override
            public void onRequestPermissionSuccess() {
                PermissionUtil.canDrawOverlays(RdsMainActivity.this);
            }
        }, this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH);
    }

    /**
     * Finds the views that the observers and menus write to. The back area ends this activity.
     */
    protected void initView() {
        tv_Name = (TextView) findViewById(R.id.tv_name);
        circleMenuGroup = (CircleMenuGroup) findViewById(R.id.circlemenu);
        mBottomRecycle = (RecyclerView) findViewById(R.id.bottom_recycle);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ll_userContent_PPT = findViewById(R.id.ll_userContent_PPT);
        tv_current_name_PPT = (MarqueTextView) findViewById(R.id.tv_current_name_PPT);
        tv_Speaking_PPT = (MarqueTextView) findViewById(R.id.tv_Speaking_PPT);
        iv_online = (ImageView) findViewById(R.id.iv_online);
        mIvSos = findViewById(R.id.iv_sos);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        initView();
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        notifyStatue();
        RdsContext.getSipService().observableConnection().addObserver(registrationObserver);
        // The center view of the circle menu acts as the push-to-talk button. It shares
        // touchListener with the SOS icon, and the listener tells them apart by view id, so the
        // center view is handled only if its id is rl_center_container.
        View view = LayoutInflater.from(this).inflate(R.layout.main_circle_menu_item_center, null, false);
        rl_home_ppt = view.findViewById(R.id.rl_home_ppt);
        view.setOnTouchListener(this.touchListener);
        mIvSos.setOnTouchListener(this.touchListener);
        circleMenuGroup.setCenterView(view);
        circleMenuGroup.setOnMenuItemClickListener(this.menuItemClickListener);
        updateUserName();
    }

    /**
     * Called with true whenever the channel data is null. It does nothing here.
     */
    protected void channelGroupNull(boolean canCloseChannelReport) {

    }

    protected void changeLogin(Activity activity) {
        RouterManager.startLoginActivity(activity, true);
    }

    /**
     * Works out the label in three steps. It starts with a generic channel text. If the channel
     * list is not empty and a current channel id is set, it uses that channel's name from the
     * list. A non-null data argument then overrides that name. For example, with data null and
     * current id X named "Ops" in the list, "Ops" is shown.
     */
    protected void currentChannel(Object data) {
        channelName = "对讲组";
        if (mChannelService.observableChannelList() != null && mChannelService.observableChannelList().getList() != null
                && mChannelService.observableChannelList().getList().size() > 0 && mChannelService.getCurrentChannel() != null
                && !NgnStringUtils.isNullOrEmpty(mChannelService.getCurrentChannel().getChannel_id())) {
            channelName = mChannelService.observableChannelList().getChannel(mChannelService.getCurrentChannel().getChannel_id()).getChannel_name();
        }
        if (data != null) {
            channelName = ((NgnChannelInfo) data).getChannel_name();
        } else {
            channelGroupNull(true);
        }
        RdsContext.logger().e("当前对讲组变化监听=" + channelName);
        setCurrentChannelName(channelName);
    }

    /**
     * Builds the speaker line. With no current channel the status is empty. With a channel but no
     * speaker it is the "nobody speaking" text. With a speaker it is the speaker's name and the
     * "speaking" text.
     */
    protected void currentChannelSpeak(Object data) {
        String speaker = "";
        speakStatus = "暂无发言";
        Object o = mChannelService.observableCurrentChannel().getData();
        if (o == null) {
            speakStatus = "";
        }
        if (data != null) {
            NgnUserEntity ngnUserEntity = (NgnUserEntity) data;
            speaker = ngnUserEntity.getName();
            speakStatus = "正在说话";

            // When the speaker is the current user, the entity is saved as the logged-in user and
            // the name label is redrawn from it.
            if (NgnStringUtils.equals(ngnUserEntity.getAccount(), RdsContext.getCurrentUser().getAccount())) {
                RdsContext.getLoginServer().saveUser(ngnUserEntity);
                if (tv_Name != null) {
                    tv_Name.setText(ngnUserEntity.getName() + "(" + ngnUserEntity.getPhorex() + ")");
                }
            }
            notifyPttIcon(false);
        }
        notifyPttSpeakUI(speaker, speakStatus);
    }

    /**
     * Last step of onDestroy. It asks the activity manager to finish other activities, with
     * LoginActivity given as the exception.
     */
    protected void finistActivity() {
        AppActivityManager.getActivityManager().finishOtherActivity(LoginActivity.class);
    }

    protected void gaChannelSelect() {
    }

    /**
     * Only missed events matter. The badge shows when the event is not a channel event, started no
     * more than 86,400,000 ms (24 h) ago and is unread. For example, an unread missed call from 25
     * h ago hides the badge. Each missed event overwrites the previous state.
     */
    protected void historyEvent(Object data) {
        if (data != null) {
            NgnHistoryEvent message = (NgnHistoryEvent) data;
            if (message.getStatus() == NgnHistoryEvent.StatusType.Missed) {
                boolean showUnread = message.getEventType() != NgnHistoryEvent.EventType.Channel &&
                        System.currentTimeMillis() - message.getStartTime() <= 24 * 60 * 60 * 1000 &&
                        message.getRead() == 0;
                hasMissedCalls = showUnread;
                updateMissedCallsBadge(showUnread);
            }
        }
    }

    /**
     * The bar is hidden when the controller has no bottom items. In that case mAdapter stays null
     * and updateMissedCallsBadge does nothing.
     */
    protected void loadBottomMenu() {
        List<HomeMenuItem> list = mMenuController.obtainBottomMenuItem();
        mBottomRecycle.setVisibility(View.VISIBLE);

        if (list == null || list.size() == 0) {
            mBottomRecycle.setVisibility(View.GONE);
            return;
        }
        mAdapter = new MainBottomAdapter(list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBottomRecycle.setLayoutManager(manager);
        mBottomRecycle.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.bindToRecyclerView(mBottomRecycle);
    }

    /**
     * Only an existing certificate file is used. It is applied to both image loading and HTTP, and
     * nothing changes when the file is missing.
     */
    protected void loadCaCrtFile() {
        RdsContext.getLoginServer().loadCaCrtFile(new NgnCallbackFunc<File>() {
            @Override
            public void onSuccess(File caCrtFile, Object[]... objects) {
                if (caCrtFile != null && caCrtFile.exists()) {
                    //图片加载使用该CA证书
                    ImageLoader.setCaCrtFile(caCrtFile);
                    //设置NgnHttpUtils中的安全证书工厂
                    NgnHttpUtils.initSSlFactory(caCrtFile);
                }
            }
        });
    }

    /**
     * true is passed on release, hang-up or reset and shows the idle center image. false is passed
     * when the floor is taken or someone speaks, and shows the pressed image.
     */
    protected void notifyPttIcon(boolean isPttIcon) {
        if (rl_home_ppt != null) {
            rl_home_ppt.setPressed(isPttIcon);
            rl_home_ppt.setBackgroundResource(isPttIcon ? R.mipmap.main_icon_center : R.mipmap.main_icon_center_press);
        }
    }

    /**
     * Colours only the speaker part white. For example, a 2-character name followed by the status
     * text gets a span over characters 0 to 2, and an empty speaker leaves the text uncoloured.
     */
    protected void notifyPttSpeakUI(String speaker, String speakStatus) {
        if (tv_Speaking_PPT != null) {
            SpannableString spanString = new SpannableString(speaker + speakStatus);
            if (!NgnStringUtils.isNullOrEmpty(speaker)) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ffffff"));
                spanString.setSpan(foregroundColorSpan, 0, speaker.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_Speaking_PPT.setText(spanString);
        }
    }

    protected void notifyPttSpeakbackground(boolean isConnected) {

    }

    /**
     * Puts the PTT display back to idle: icon, speaker text and background hook.
     */
    protected void notifyPttStatue() {
        notifyPttIcon(true);
        notifyPttSpeakUI("", "");
        notifyPttSpeakbackground(false);
    }

    /**
     * Chooses the online or offline icon from the connection observable. It does nothing before
     * initView has found the icon.
     */
    protected void notifyStatue() {
        if (iv_online != null) {
            iv_online.setBackgroundResource(RdsContext.getSipService().observableConnection().isOnline() ? R.mipmap.ic_common_origin_online : R.mipmap.ic_common_origin_off);
        }
    }
    /**
     * A subclass can return its own IHomeMenu. initData calls this before any menu is used.
     */
    protected IHomeMenu obtainMenuController() {
        return new HomeMenuController();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1000 and 1002 replay the channel or message reminder stored before the
        // permission screen opened. 1001 (incoming call) is left alone. REQUEST_CODE_PPT applies
        // the selected channel when the "data" extra exists. resultCode is not checked.
        if (requestCode == 1000 && channelEvent != null) {
            showChannelReminder(channelEvent);
        } else if (requestCode == 1001 && callEvent != null) {
            // 来电悬浮窗权限返回后不做处理
        } else if (requestCode == 1002 && messageEvent != null) {
            showMessageReminder(messageEvent);
        } else if (requestCode == REQUEST_CODE_PPT && data != null && data.hasExtra("data")) {
            switchChannel((NgnSwitchPttBean) data.getSerializableExtra("data"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RdsContext.logger().e("main," +
                "onDestroy");
        NotificationHelper.cancelChannelNotif(this);
        NotificationHelper.cancelCallNotif(this);
        NotificationHelper.cancelWinNotif(this);
        // Removes every observer added in initData and initWidget. Each observable except the
        // login one is null-checked first.
        if (mChannelService.observableChannelEvent() != null) {
            mChannelService.observableChannelEvent().deleteObserver(channelEventObserver);
        }
        if (mChannelService.observableSpeaker() != null) {
            mChannelService.observableSpeaker().deleteObserver(speakerObserver);
        }
        if (mChannelService.observableCurrentChannel() != null) {
            mChannelService.observableCurrentChannel().deleteObserver(currentChannelObserver);
        }
        if (mSipServer.observableConnection() != null) {
            mSipServer.observableConnection().deleteObserver(connectionObserver);
        }
        if (mCallService.observableCallEvent() != null) {
            mCallService.observableCallEvent().deleteObserver(callEventObserver);
        }
        if (mMessageService.observableMessageEvent() != null) {
            mMessageService.observableMessageEvent().deleteObserver(messageObserver);
        }
        if (mHistoryService.observableEventChange() != null) {
            mHistoryService.observableEventChange().deleteObserver(historyObserver);
        }
        if (RdsContext.getSipService().observableConnection() != null) {
            RdsContext.getSipService().observableConnection().deleteObserver(registrationObserver);
        }
        if (mVersionService.observableVersionInfo() != null) {
            mVersionService.observableVersionInfo().deleteObserver(versionObserver);
        }
        RdsContext.getLoginServer().observableUserEntityInfo().deleteObserver(userInfoObserver);

        // Outside AAR_MODEL, destroying the home screen logs out and stops the background
        // services.
        if (!IMSmanager.AAR_MODEL) {
            RdsContext.getLoginServer().exitApp();
            stopService();
        }
        finish();
        finistActivity();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        HomeMenuItem item = (HomeMenuItem) adapter.getData().get(position);
        // Item id 20 opens bottom menu 0. Item id 4 opens bottom menu 1 and clears the missed-call
        // badge. Other ids do nothing.
        if (item.getItemId() == 20) {
            mMenuController.onHomeMenuClick(RdsMainActivity.this, 0,
                    mMenuController.getBottomMenu(0));
        } else if (item.getItemId() == 4) {
            Log.e("RdsDebug", "onItemClick: ");
            mMenuController.onHomeMenuClick(RdsMainActivity.this, 1,
                    mMenuController.getBottomMenu(1));
            updateMissedCallsBadge(false); // Clear red dot when clicked
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed. In AAR_MODEL it finishes at once. Otherwise a second press
        // within 2000 ms of the first finishes the screen. For example, presses at t and t+1500
        // exit, while t+2500 shows the toast again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (IMSmanager.AAR_MODEL) {
                finish();
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }

            return true;
        }
        // All other keys go to KeyCodeManager before the default handling. Key-up events are
        // routed the same way.
        KeyCodeManager.onKeyDown(this, event);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyCodeManager.onKeyUp(this, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notifyStatue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SOS visibility follows the global setting, except on one device model where it is left
        // as is. INVISIBLE keeps the layout space.
        if (!NgnDeviceUtil.getDeviceModel().equals("Z115-E")) {
            mIvSos.setVisibility(RdsContext.getSettingService().globalConfig().isSosEnable() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void reLoginApp() {
        RdsContext.logger().e("重新打开");
        // Remembers the current channel as a temporary channel before logging out. The app then
        // tears down and relaunches through its launch intent, with autoLoginIn set to 1 and
        // CLEAR_TOP.
        if (mChannelService != null && mChannelService.getCurrentChannel() != null) {
            mChannelService.setTemporaryChannel(mChannelService.getCurrentChannel().getChannel_id());
        }
        RdsContext.getLoginServer().exitApp();
        stopService();
        AppActivityManager.getActivityManager().finishAllActivity();
        NotificationHelper.cancelWinNotif(this);
        NotificationHelper.cancelCallNotif(this);
        NotificationHelper.cancelChannelNotif(this);
        Intent intent = mContext.getPackageManager().
                getLaunchIntentForPackage(mContext.getPackageName());
        intent.putExtra("autoLoginIn", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    protected void showBadge() {
        // A negative position means the message item is not in the circle menu, so no badge is
        // shown. Otherwise the count from checkReadState shows the badge, and 0 hides it.
        int index = mMenuController.getCircleMenuPosition(1);
        if (index >= 0) {
            int showNumber = mMessageService.checkReadState();
            if (showNumber > 0) {
                circleMenuGroup.showBadge(index, showNumber);
            } else {
                circleMenuGroup.hideBadge(index);
            }
        }
    }

    /**
     * Opens the join reminder only when the overlay check with request 1000 passes and PTT
     * reminders are enabled in the global config.
     */
    protected void showChannelSwitch() {
        if (PermissionUtil.canDrawOverlays(this, 1000)) {
            if (!RdsContext.getSettingService().globalConfig().isPttRemindEnable()) {
                return;
            }
            showChannelReminder(channelEvent);
        }
    }

    /**
     * Forwards a key code to the handler of bottom menu 0.
     */
    public void showKeyboard(int keyCode) {
        if (mMenuController != null) {
            mMenuController.onHomeMenuClick(RdsMainActivity.this, 0,
                    mMenuController.getBottomMenu(0),keyCode);
        }
    }
    /**
     * Starts talking only with microphone permission and only if not already speaking. When
     * permission has just been granted, nothing starts, so the button must be pressed again.
     */
    public void startChannel() {
        if (PermissionUtil.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
            if (!mChannelService.isSpeaking()) {
                mChannelService.startSpeaking();
            }
        } else {
            PermissionUtil.recordAudio(mContext, new PermissionUtil.OnRequestPermission() {
                @Override
                public void onRequestPermissionFailure(List<String> permissions) {
                    NgnToastUtil.show("请授予应用录音权限");
                }

                @Override
                public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                    NgnToastUtil.show("请授予应用录音权限");
                }

                @Override
                public void onRequestPermissionSuccess() {

                }
            });
        }
    }


    public void stopChannel() {
        if (mChannelService.isSpeaking()) {
            mChannelService.stopSpeaking();
        }
    }

    /**
     * Stops the location work and the location and broadcast-monitor services. Login exit,
     * kick-out and onDestroy all use it.
     */
    public void stopService() {
        NgnLocationService.stopWork(RdsContext.getContext());
        RdsContext.getContext().stopService(new Intent(RdsContext.getContext(), NgnLocationService.class));
        RdsContext.getContext().stopService(new Intent(RdsContext.getContext(), BroadcastMonitorService.class));
    }

    /**
     * Like currentChannel, but takes the name from the returned bean. It also resets the speaker
     * text and the icon, because the new channel has no speaker yet.
     */
    public void switchChannel(NgnSwitchPttBean bean) {
        RdsContext.logger().e("main,ptt 切换");
        channelName = "对讲组";
        if (bean != null) {
            channelName = bean.getInfo().getChannel_name();
        } else {
            channelGroupNull(true);
        }
        RdsContext.logger().e("main,当前对讲组变化监听=" + channelName);
        setCurrentChannelName(channelName);
        notifyPttSpeakUI("", "");
        notifyPttIcon(true);
    }

    /**
     * Uses a 500 ms debounce on exitTime, which the back key also writes. A call more than 500 ms
     * after the last one plans an auto-answer 500 ms later. A call within that window sets
     * newCallRejected and hangs up callEvent's call. For example, calls at t=0 and t=300 reject at
     * t=300, and the runnable at t=500 then skips its answer.
     */
    public void switchHatSession() {
        RdsContext.logger().e("安全帽适配有新的语音呼入");
        if (mPttReminderDialog != null && mPttReminderDialog.isShowing()) {
            mPttReminderDialog.dismiss();
        }
        if ((System.currentTimeMillis() - exitTime) > 500) {
            RdsContext.logger().e("准备接听...");
            exitTime = System.currentTimeMillis();
            newCallRejected = false;
            // new Handler() is bound to the calling thread's Looper, so this method must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!newCallRejected) {
                        RdsContext.getSoundService().stopSound();
                        // The channel is hung up before the call session is looked up and
                        // answered, so push-to-talk audio doesn't continue during the call.
                        mChannelService.hangUpChannel();
                        NgnAVSession ngnAVSession = RdsContext.getCallService()
                                .getAvSession(callEvent.getCallId());
                        if (null == ngnAVSession) {
                            NgnToastUtil.show("接听失败");
                            return;
                        }
                        ngnAVSession.setAutoAnswer(true);
                        RdsContext.getCallService().startCallReminder(ngnAVSession);
                    }
                }
            }, 500);
        } else {
            newCallRejected = true;
            RdsContext.logger().e("拒接新语音");
            RdsContext.getSoundService().stopSound();
            mCallService.hangUpCall(callEvent.getCallId());
        }
    }
    /**
     * The dialog is not shown while CallActivity is on top. Request code 1001 marks the overlay
     * check, and its result is ignored.
     */
    protected void InNewCall() {
        if (PermissionUtil.canDrawOverlays(RdsMainActivity.this, 1001)) {
            if (!AppActivityManager.getActivityManager().isActivityTop(CallActivity.class, RdsMainActivity.this)) {
                showCallReminder(callEvent);
            }
        }
    }

    protected void serviceKill() {
    }

    private void updateUserName() {
        if (tv_Name != null) {
            tv_Name.setText(RdsContext.getCurrentUser().getName() + "(" + RdsContext.getCurrentUser().getPhorex() + ")");
        }
    }

    /**
     * Static, so it holds no reference to the activity. Returning false removes the idle handler
     * after one run.
     */
    private static boolean loadDataOnIdle() {
        RdsContext.getContactService().load();
        RdsContext.getVersionService().load();
        RdsContext.getMessageService().load();
        return false;
    }

    /**
     * The menu controller is updated only when mAdapter exists, so with an empty bottom bar
     * neither badge state changes.
     */
    private void updateMissedCallsBadge(boolean shouldShow) {
        if (mAdapter != null) {
            mAdapter.setHasMissedCalls(shouldShow);
            
            // Also update the menu controller
            if (mMenuController != null && mMenuController instanceof HomeMenuController) {
                ((HomeMenuController) mMenuController).setHasMissedCalls(shouldShow);
            }
        }
    }

    private void setCurrentChannelName(String channelName) {
        if (tv_current_name_PPT != null)
            tv_current_name_PPT.setText("" + channelName);
    }

    /**
     * Only acts on a non-null session.
     */
    private void setAudioMode(NgnAVSession channelAvSession) {
        if (channelAvSession != null) {
            channelAvSession.setAudioTrackMode(3);
        }
    }

    /**
     * The reminder sound starts before the dialog and is stopped by each button handler.
     */
    private void showMessageReminder(NgnMessageEvent messageEvent) {
        RdsContext.getSoundService().startSound(INgnSoundService.Sound.OutgoingCall, -1);
        CallReminderDialog.builder()
                .title(messageEvent.getMessage().getContent())
                .btnCancel("取消", (dialog -> {
                    dismissReminder(dialog);
                }))
                .btnSure("接听", (dialog -> {
                    acceptMessageReminder(messageEvent, dialog);
                }))
                .build(mContext).show();
    }

    /**
     * runOnUiThread makes the dialog code run on the UI thread, whichever thread calls this.
     */
    private void showChannelReminder(NgnChannelEvent channelEvent) {
        RdsContext.getSoundService().startSound(INgnSoundService.Sound.OutgoingCall, -1);
        runOnUiThread(() -> showChannelJoinDialog(channelEvent));
    }

    private static void dismissChannelReminder(CallReminderDialog dialog) {
        RdsContext.getSoundService().stopSound();
        dialog.dismiss();
    }

    /**
     * The sound starts on every device, but the dialog is skipped on one device model.
     */
    private void showCallReminder(NgnCallEvent callEvent) {
        RdsContext.getSoundService().startSound(INgnSoundService.Sound.OutgoingCall, -1);
        if (!NgnStringUtils.equals(NgnDeviceUtil.getDeviceModel(), "WK-N2")) {
            runOnUiThread(() -> showCallDialog(callEvent));
        }
    }

    /**
     * Hangs up the channel before answering. A session that has gone away shows a toast and closes
     * the dialog. Otherwise auto-answer is set and the call reminder flow takes over.
     */
    private void acceptCall(NgnCallEvent callEvent, CallReminderDialog dialog) {
        RdsContext.getSoundService().stopSound();
        mChannelService.hangUpChannel();
        NgnAVSession ngnAVSession = RdsContext.getCallService()
                .getAvSession(callEvent.getCallId());
        if (null == ngnAVSession) {
            NgnToastUtil.show("接听失败");
            dialog.dismiss();
            return;
        }
        ngnAVSession.setAutoAnswer(true);
        RdsContext.getCallService().startCallReminder(ngnAVSession);
        dialog.dismiss();
    }

    private static void dismissReminder(CallReminderDialog dialog) {
        RdsContext.getSoundService().stopSound();
        dialog.dismiss();
    }

    private void acceptMessageReminder(NgnMessageEvent messageEvent, CallReminderDialog dialog) {
        RdsContext.getSoundService().stopSound();
        // A dispatch call dials a video call to the target's phorex with the "*1*" prefix. A
        // dispatch video opens the stream player, but only when the target has an RTMP URL.
        if (messageEvent.getEvent() == NgnMessageEvent.MessageEvent.DispatchCall) {
            mCallService.makeVideoCall("*1*" + messageEvent.getMessage().getIsTarget().getPhorex());
        } else if (!StringUtils.isEmpty(messageEvent.getMessage().getIsTarget().getRtmpUrl())) {
            RouterManager.startStreamingPlayerActivity(mContext, messageEvent.getMessage().getIsTarget().getRtmpUrl());
        }
        dialog.dismiss();
    }

    private void showChannelJoinDialog(NgnChannelEvent channelEvent) {
        // Only one join dialog at a time. A later invitation is dropped while one is showing, even
        // though the sound has already started.
        if (mPttReminderDialog != null && mPttReminderDialog.isShowing()) {
            return;
        }
        CallReminderDialog.Builder dialogBuilder = CallReminderDialog.builder();
        StringBuilder channelTitleBuilder = new StringBuilder();

        // 拼接字符串
        if (NgnStringUtils.isNullOrEmpty(channelEvent.getChannelInfo().getChannel_createtime())) {
            channelTitleBuilder.append(channelEvent.getChannelInfo().getChannel_name())
                    .append("对讲组正在邀请您加入?");
        } else {
            channelTitleBuilder.append(channelEvent.getChannelInfo().getChannel_name()).
                    append("对讲组已开启,是否加入?");
        }
        // Built on the top activity, not on this one, so it can show over other screens.
        // stayDuration(10) sets how long it stays.
        mPttReminderDialog = dialogBuilder.title(channelTitleBuilder.toString())
                .stayDuration(10)
                .btnSure("加入", (dialog -> {
                    joinChannel(channelEvent, dialog);
                }))
                .btnCancel("取消", (dialog -> {
                    dismissChannelReminder(dialog);
                }))
                .build(AppActivityManager.getActivityManager().currentActivity());
        // Stops the reminder sound when the dialog is cancelled outside the buttons as well.
        mPttReminderDialog.setOnCancelListener(dialog -> {
            onReminderCancelled(dialog);
        });
        mPttReminderDialog.show();
    }

    /**
     * Stops the sound and switches to the invited channel.
     */
    private void joinChannel(NgnChannelEvent channelEvent, CallReminderDialog dialog) {
        RdsContext.getSoundService().stopSound();
        mChannelService.switchChannel(channelEvent.getChannelInfo().getChannel_id());
        dialog.dismiss();
    }

    private static void onReminderCancelled(DialogInterface dialog) {
        // 关闭音频资源
        RdsContext.getSoundService().stopSound();
    }

    /**
     * Skips the dialog when one is already showing. When the call session has already gone, it
     * stops the sound and returns.
     */
    private void showCallDialog(NgnCallEvent callEvent) {
        //如果已经在展示则无法进行操作
        if (mReminderDialog != null && mReminderDialog.isShowing()) {
            return;
        }
        if (mCallService.getAvSession(callEvent.getCallId()) == null) {
            RdsContext.getSoundService().stopSound();
            return;
        }
        // The call id is recorded in the call service before the dialog is built.
        RdsContext.getCallService().setNewCallId(callEvent.getCallId());
        NgnUserEntity ngnUserEntity = mCallService.getRemoteDisplayInfo(callEvent.getCallId());
        // For a meeting call the caller name is replaced with the meeting name, found by the
        // remote phorex in the meet list.
        if (mCallService.getAvSession(callEvent.getCallId()).isMeeting()
                && RdsContext.getMeetService().observableMeetList() != null && RdsContext.getMeetService().observableMeetList().getMeet(ngnUserEntity.getPhorex()) != null) {
            ngnUserEntity.setName(RdsContext.getMeetService().observableMeetList().getMeet(ngnUserEntity.getPhorex()).getMeetname());
        }
        String content = ngnUserEntity.getName() + "正在" + (CallType.isVideoType(callEvent.getCallType()) ? "视频" : "语音") + "呼叫,是否接听？";
        SpannableString spanString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#26A0D6"));
        // Colours only the caller name. The span ends at the name length, for example at 4 for a
        // 4-character name.
        spanString.setSpan(foregroundColorSpan, 0, ngnUserEntity.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mReminderDialog = CallReminderDialog.builder()
                .title(spanString)
                .stayDuration(60)
                .btnCancel("挂断", (dialog -> {
                    rejectCall(callEvent, dialog);
                }))
                .btnSure("接听", (dialog -> {
                    acceptCall(callEvent, dialog);
                }))
                .build(AppActivityManager.getActivityManager().currentActivity());
        mReminderDialog.show();
    }

    /**
     * Stops the sound, hangs up the incoming call and closes the dialog.
     */
    private void rejectCall(NgnCallEvent callEvent, CallReminderDialog dialog) {
        RdsContext.getSoundService().stopSound();
        mCallService.hangUpCall(callEvent.getCallId());
        dialog.dismiss();
    }

    /**
     * Maps a tap on a circle menu position to the controller entry at that position.
     */
    private CircleMenuGroup.OnMenuItemClickListener menuItemClickListener = new CircleMenuGroup.OnMenuItemClickListener() {
        @Override
        public void itemClick(View subView, String menuTxt, int position) {
            mMenuController.onHomeMenuClick(RdsMainActivity.this, position,
                    mMenuController.getCircleMenu(position));
        }
    };
    /**
     * Returns true for both buttons so the gesture is consumed and ACTION_UP or ACTION_CANCEL are
     * delivered. Without that, talking or the SOS call would not end when the finger lifts.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.rl_center_container) {
                // Push-to-talk is held: press starts speaking, and lift or cancel stops it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startChannel();
                        break;
                    //当手指松开时
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopChannel();
                        break;
                }
                return true;
            }
            if (id == R.id.iv_sos) {
                // Pressing calls makeSoS(false) and lifting the finger or a cancelled gesture
                // calls makeSoS(true), the cancel path.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        RdsContext.getCallService().makeSoS(false);
                        break;
                    //当手指松开时
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        RdsContext.logger().e("取消sos呼叫");
                        RdsContext.getCallService().makeSoS(true);
                }
                return true;
            }
            return false;
        }
    };

    // 上次按下返回键的时间
    protected long exitTime = 0;

}
