/*
 * Runs the full-screen screen for one active call and at most one waiting second call, from
 * ringing to hang-up, including meeting and broadcast calls. It picks one of several view stubs
 * (reminder, audio, video, meeting audio, meeting video) and keeps it in currentCallStub. The
 * activity lifecycle drives that stub through setup, resume, pause and destroy. Call-state events
 * arrive through callEventObserver, which routes them to handlers that swap stubs, switch to the
 * waiting call or finish. Headset broadcasts, hardware keys and a confirm dialog decide whether
 * the waiting call is accepted or rejected. Meeting details and members are fetched asynchronously
 * into meetEntity, and a screen-projection helper takes meeting screenshots.
 */
package com.bravotro.module.standard.ui.call;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravotro.common.core.BroastCastHeadSet;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.integration.db.NgnDbHelper;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnCallEvent;
import com.bravotro.common.core.model.NgnCallEventArgs;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnCallService;
import com.bravotro.common.core.services.INgnSoundService;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnFileUtil;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.common.core.utils.NgnUriUtils;
import com.bravotro.common.core.utils.SaveBitmapCallback;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.StandardGlobalConfigure;
import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.app.base.BaseActivity;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.listener.MediaProjectionNotificationEngine;
import com.bravotro.module.standard.listener.MeetReFreshListener;
import com.bravotro.module.standard.listener.BitmapListener;
import com.bravotro.module.standard.listener.CompleteListener;
import com.bravotro.module.standard.service.KeyCodeManager;
import com.bravotro.module.standard.ui.call.stub.AbstractCallStub;
import com.bravotro.module.standard.ui.call.stub.AudioCallStub;
import com.bravotro.module.standard.ui.call.stub.MeetAudioCallStub;
import com.bravotro.module.standard.ui.call.stub.MeetVideoCallStub;
import com.bravotro.module.standard.ui.call.stub.ReminderStub;
import com.bravotro.module.standard.ui.call.stub.VideoCallStub;
import com.bravotro.module.standard.utils.MediaProjectionHelper;
import com.bravotro.module.standard.utils.NotificationHelper;
import com.bravotro.module.standard.utils.PermissionUtil;
import com.bravotro.module.standard.utils.StatusBarUtils;
import com.bravotro.module.standard.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own click listener for the scale button and as the listener for the meeting stubs'
 * add-member, open-member, return-to-video and screenshot requests.
 */
public class CallActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener, AbstractCallStub.onMeetAudioListener, AbstractCallStub.onMeetVidoListener {
    private static final String TAG = "CallActivity";
    /**
     * Static, so it is shared by every instance and outlives any single call screen; TERMINATED
     * events call it whenever it is set.
     */
    private static MeetReFreshListener meetRefreshListener;

    /**
     * Stores the listener in the static field; passing null stops the meeting-list refresh on call
     * termination.
     */
    public static void setMeetRefreshListener(MeetReFreshListener listener) {
        meetRefreshListener = listener;
    }

    //将主hat设置的方法，提出来
    private void switchHatSession() {
        // Handles a hat or headset key press while a second call is waiting, debouncing on
        // lastAnswerTime. A first press schedules acceptNewCall one second later; a second press
        // within 1000 ms flags the call as rejected and hangs it up. Example: press at t=0 stores
        // lastAnswerTime=0 and queues the accept for t=1000; press at t=600 gives 600, not above
        // 1000, so newCallRejected becomes true and the queued runnable skips the accept.
        RdsContext.logger().d("安全帽适配有新的语音呼入");
        RdsContext.getSoundService().stopSound();
        dismissCallAlerts();
        // The rejecting branch leaves lastAnswerTime unchanged, so the window is still measured
        // from the press that scheduled the accept.
        if ((System.currentTimeMillis() - lastAnswerTime) > 1000) {
            RdsContext.logger().d("准备接听...");
            lastAnswerTime = System.currentTimeMillis();
            newCallRejected = false;
            // The delayed runnable reads newCallRejected when it runs, not when it is posted,
            // which lets a later press cancel it.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!newCallRejected) {
                        acceptNewCall();
                    }
                }
            }, 1000);
        } else {
            newCallRejected = true;
            RdsContext.logger().d("拒接新语音");
            hangUpNewCall();
        }
    }


    /**
     * The stub on screen. Lifecycle callbacks, volume keys and meeting updates go only to this
     * stub; the others stay inflated or uninflated but idle.
     */
    private AbstractCallStub currentCallStub;
    private boolean videoCall;//是否是视频呼叫 true-视频 ，false-语音
    private boolean videoMonitor;//是否是视频监控
    private boolean autoAnswerEnabled;//是否是自动接听

    protected INgnCallService mCallServer;
    /**
     * -1 means no call is bound yet. After acceptNewCall or switchToIncall it holds the waiting
     * call's id.
     */
    protected long mCallId = -1;
    /**
     * Id of the second call that arrived during the current one; set by InNewCall and reset to -1
     * by hangUpNewCall.
     */
    private long newCallId = -1;//取自呼叫中的来电话
    private String remoteNumber; //号码
    private String remoteName;//名字
    private boolean isBroadcast;//是否是广播呼叫
    private KeyguardManager.KeyguardLock keyguardLock;
    private ConfirmDialog confirmDialog;
    /**
     * Set on termination or destroy so that onPause no longer pauses the stub.
     */
    private boolean callEnded = false;
    private NgnUserEntity remoteUser;
    private NgnCallEventArgs callEventArgs;

    protected AbstractCallStub mAudioCallStub, mReminderStub;
    private AbstractCallStub videoCallStub, meetAudioCallStub, meetVideoCallStub;

    /**
     * Time of the last accept attempt from a hat key or the key-code-F5 path; used for the 1000 ms
     * double-press reject window.
     */
    private long lastAnswerTime = 0;
    private Handler handler = new Handler();
    private BroadcastReceiver headsetReceiver;

    private boolean isMeeting = false;
    private NgnMeetEntity meetEntity = null;

    private boolean fromFloatWindow = false;//是不是从悬浮窗过来的 true -是
    /**
     * True while the contact picker or screen capture is in front. onPause and onResume then leave
     * the stub alone, so the call view is not paused for these in-app detours.
     */
    private boolean meetActionInProgress;
    /**
     * Shared between the delayed accept runnable, acceptTask and the reject branches; a true value
     * makes a pending accept do nothing.
     */
    private boolean newCallRejected;

    private boolean sosCall = false;

    /**
     * Result of starting a meeting from joinMeeting. A null or false result hangs up and closes
     * the screen, and only null also shows a toast. On success the current user's number is
     * recorded as the opener on the local entity and on the service's list copy. The meeting is
     * then written to the temp file that joinMeeting and acceptNewCall later read or delete.
     */
    NgnCallbackFunc<Boolean> meetStartCallback = new NgnCallbackFunc<Boolean>() {
        @Override
        public void onError(NgnResult ngnResult) {
            super.onError(ngnResult);
            NgnToastUtil.show("会议开启失败");
            hangUpCurrentCall();
            finish();
        }

        @Override
        public void onSuccess(Boolean a, Object[]... ext) {
            if (a == null) {
                NgnToastUtil.show("会议开启失败");
                hangUpCurrentCall();
                finish();
                return;
            }
            if (!a) {
                hangUpCurrentCall();
                finish();
            } else {
                if (meetEntity != null) {
                    meetEntity.setOpenUserPhone(RdsContext.getCurrentUser().getPhorex());
                    if (RdsContext.getMeetService().observableMeetList().getMeet(meetEntity.getMeetnum()) != null) {
                        RdsContext.getMeetService().observableMeetList().getMeet(meetEntity.getMeetnum()).setOpenUserPhone(RdsContext.getCurrentUser().getPhorex());
                    }
                    RdsContext.getMeetService().saveMeetTempFile(meetEntity.getMeetnum());
                }
            }
        }

    };

    /**
     * Handles an INCALL event by making the event's call current and showing the matching stub. It
     * returns early without changing the stub when no session exists, the id is -1 or the session
     * type is 1, though mCallId has already been overwritten.
     */
    protected void InCall(NgnCallEvent e) {
        mCallId = e.getCallId();
        NgnAVSession session = mCallServer.getAvSession(e.getCallId());
        if (session == null || mCallId == -1 || session.getmSessionType() == 1) {
            RdsContext.logger().e("获取session失败，callId:" + e.getCallId());
            return;
        }

        videoMonitor = session.isVideoMonitor();
        videoCall = CallType.isVideoType(e.getCallType());

        // The reminder (ringing) stub is hidden and destroyed once the call is answered, so it
        // cannot stay under the in-call view.
        if (mReminderStub != null && mReminderStub != null && mReminderStub.getView() != null) {
            mReminderStub.getView().setVisibility(View.GONE);
            mReminderStub.onDestroy();
        }

        // The stub comes from showCallStub's meeting/video table. A previous stub that differs is
        // hidden and its call timer stopped, so two timers never run at once.
        AbstractCallStub callStub = showCallStub(e);
        if (callStub != currentCallStub && currentCallStub != null && currentCallStub.getView() != null) {
            currentCallStub.getView().setVisibility(View.GONE);
            currentCallStub.stopCallTimerTask();
        }
        currentCallStub = callStub;
        // By operator precedence this reads (audio stub AND (configured speaker OR IMS flag)) OR
        // global speaker setting. The global setting therefore turns the speaker on for video
        // stubs too.
        if ((currentCallStub == mAudioCallStub || currentCallStub == meetAudioCallStub) && (StandardGlobalConfigure.isOpenSpeakOn() || IMSmanager.ACTION_TURNON_SPEAKER) || RdsContext.getSettingService().globalConfig().isSpeakerOn())
            session.setSpeakerphoneOn(true);

        // Display info is refreshed only when the answered call is the waiting second call,
        // because the first call's info was already set up in initData.
        if (e.getCallId() == newCallId) {
            remoteUser = getRemoteUserInfo(session.isMeeting(), NgnUriUtils.getValidPhoneNumber(session.getRemotePartyUri()), session.getRemotePartyDisplayName(), session.isBroadcast());
            currentCallStub.setDisplayInfo(remoteUser);
        }
        // Transfer type 1 marks a video-monitor session and 2 any other; the same mapping is used
        // in initData and switchToIncall.
        if (session.isVideoMonitor()) {
            currentCallStub.setTransferType(1);
        } else {
            currentCallStub.setTransferType(2);
        }
        if (currentCallStub != null) currentCallStub.onResume();
        // An already inflated stub is shown and restarted with the new id; otherwise setup
        // inflates it for this call.
        if (currentCallStub.getView() != null) {
            currentCallStub.getView().setVisibility(View.VISIBLE);
            currentCallStub.onReStart(mCallId);
        } else {
            currentCallStub.setup(mCallId, remoteUser);
        }
        RdsContext.logger().d("incall-----");
        if (isMeeting && currentCallStub != null) currentCallStub.getMeetingDetail(remoteNumber);
        currentCallStub.setMeeting(session.isMeeting(), meetEntity == null ? null : meetEntity);
        // Cancels the earlier notice and reposts under id 2000, so only one ongoing-call
        // notification exists.
        NotificationHelper.cancelCallNotif(mContext);
        NotificationHelper.showCallNotice(mContext, 2000, NgnDeviceUtil.getAppName(RdsContext.getContext(), RdsContext.getApplication().getPackageName()), getString(R.string.string_incalling), Long.toString(mCallId), R.mipmap.bt_voice_logo);
    }

    protected void InNewCall(NgnCallEvent e) {
        // Publishes the waiting call id to the call service as well, so code outside this screen
        // sees the same pending call.
        newCallId = e.getCallId();
        RdsContext.getCallService().setNewCallId(newCallId);
        NgnUserEntity callerInfo = mCallServer.getRemoteDisplayInfo(e.getCallId());
        dismissCallAlerts();
        // Clears any earlier sound or dialog first, so one prompt sound and one dialog show per
        // waiting call.
        RdsContext.getSoundService().startSound(INgnSoundService.Sound.OutgoingCall, -1);
        confirmDialog.setContent("新的呼入 " + callerInfo.getName() + " 请求，是否同意？").setSure_Double("接听").setCancel("挂断").setVisibleDouble(true);
        confirmDialog.show();
        // Returning true consumes every key, including Back, so the dialog can only be closed
        // through its buttons, dismissCallAlerts or a termination.
        confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

    }

    /**
     * 自动接听
     */
    protected void autoAnswer() {
        // Used when the call arguments ask for auto answer; no stub is chosen here, so
        // currentCallStub stays null until the INCALL event reaches InCall.
        mCallServer.acceptCall(mCallId);
    }


    @Override
    public int getContentView() {
        return R.layout.call_activity_main;
    }

    /**
     * Resolves the display entity for a number and sets isMeeting as a side effect; isBroadcast is
     * changed only on the meeting or broadcast branch. Meeting and broadcast numbers go to
     * fetchMeetingUser, which returns the existing remoteUser field and fills it in later. Callers
     * must therefore have remoteUser non-null before this branch.
     */
    public NgnUserEntity getRemoteUserInfo(boolean meeting, String phorex, String name, boolean broadcast) {
        this.isMeeting = meeting;
        if (meeting || broadcast) {
            this.isBroadcast = broadcast;
            return fetchMeetingUser(phorex);
        }
        NgnUserEntity user = RdsContext.getContactService().getContactByPhoneNumber(phorex);
        // An unknown number gets a placeholder contact marked as external, with org id -2 and
        // scope 0, owned by the current user's account.
        if (user == null) {
            user = new NgnUserEntity();
            user.setName(NgnUriUtils.getDisplayName(name));
            user.setPhorex(NgnUriUtils.getValidPhoneNumber(phorex));
            user.setAccount(NgnUriUtils.getValidPhoneNumber(phorex));//设置account
            user.setOrgname("外部号码");
            user.setOrgid("-2");
            user.setScope(0);
            user.setId(RdsContext.getCurrentUser().getAccount());
            // Inserted into the local user table, so the next call from the same number is found
            // by the contact lookup above.
            NgnDbHelper.getInstance().getUserTable().insert(user);
        }
        return user;
    }

    /**
     * Runs only after the camera and microphone permissions are granted. It builds the stubs, then
     * restores state either from a live session (reopened from the floating window) or from the
     * launch intent. Finally it registers the call-event observer and the headset receivers. Every
     * early finish() returns before those registrations, so onDestroy's null checks cover that
     * case.
     */
    public void initData() {
        mCallServer = RdsContext.getCallService();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        mReminderStub= new ReminderStub(this, (ViewStub) findViewById(R.id.vs_call_reminder));
        setCallStub();
        videoCallStub = new VideoCallStub(this, (ViewStub) findViewById(R.id.vs_call_video));
        meetVideoCallStub = new MeetVideoCallStub(this, (ViewStub) findViewById(R.id.vs_call_meet_video));
        meetAudioCallStub = new MeetAudioCallStub(this, (ViewStub) findViewById(R.id.vs_call_meet_audio));
        meetAudioCallStub.setOnMeetAudioListener(this);
        meetVideoCallStub.setOnMeetVideoListener(this);
        RdsContext.logger().e(TAG, "initData----------------mFloatService=" + fromFloatWindow);
        // fromFloatWindow is true when initWidget found a sessionId extra, so all call state is
        // read back from that session instead of from the intent.
        if (fromFloatWindow) {
            RdsContext.logger().e("wudi----悬浮窗口重新打开----");
            NgnAVSession session = NgnAVSession.getSession(mCallId);
            if (session == null) {
                finish();
                return;
            }
            RdsContext.logger().d("isMeeting=" + isMeeting);

            remoteUser = RdsContext.getCallService().getRemoteDisplayInfo(session.getId());
            isMeeting = session.isMeeting();
            isBroadcast = session.isBroadcast();
            videoCall = CallType.isVideoType(session.getMediaType());
            videoMonitor = session.isVideoMonitor();

            if (remoteUser == null) {
                RdsContext.logger().d("initData----userDetails is null");
                remoteUser = new NgnUserEntity();
                remoteUser.setPhorex(NgnUriUtils.getValidPhoneNumber(session.getRemotePartyUri()));
                remoteUser.setName(session.getRemotePartyDisplayName());
            }
            RdsContext.logger().d("Number=" + remoteUser.getPhorex() + ",name=" + remoteUser.getName());
            remoteNumber = remoteUser.getPhorex();
            remoteName = remoteUser.getName();
            // A leading "*1*" prefix is stripped before lookup, e.g. "*1*8001" becomes "8001".
            if (remoteNumber != null && remoteNumber.startsWith("*1*")) {
                remoteNumber = remoteNumber.substring(3);
            }
            remoteUser = getRemoteUserInfo(isMeeting, remoteNumber, remoteName, isBroadcast);
            // Picks the stub from the meeting and video flags: meeting audio, meeting video, plain
            // audio or plain video. The meeting stubs also start loading meeting details for the
            // number.
            if (isMeeting && !videoCall) {
                currentCallStub = meetAudioCallStub;
                currentCallStub.getMeetingDetail(remoteNumber);
            } else if (isMeeting && videoCall) {
                currentCallStub = meetVideoCallStub;
                currentCallStub.getMeetingDetail(remoteNumber);
            } else if (!videoCall) {
                currentCallStub = mAudioCallStub;
            } else if (videoCall) {
                currentCallStub = videoCallStub;
            } else {
                currentCallStub = mReminderStub;
                session.hangUpCall();
                currentCallStub.onDestroy();
                currentCallStub.stopFloatingService();
                finish();
            }
            currentCallStub.setDisplayInfo(remoteUser);
            currentCallStub.setup(mCallId, remoteUser);
            if (videoMonitor) {
                currentCallStub.setTransferType(1);
            } else {
                currentCallStub.setTransferType(2);
            }
            if (currentCallStub != null) currentCallStub.onResume();
        } else {
            //获取入参
            Intent intent = getIntent();
            // A fresh launch needs both the bundle and its parcelable call arguments; if either is
            // missing the screen closes immediately.
            Bundle bundle = intent.getBundleExtra("com.bravotro.call.bundle");
            if (bundle == null) {
                finish();
                return;
            }
            callEventArgs = bundle.getParcelable("com.bravotro.call.args");
            if (callEventArgs == null) {
                finish();
                return;
            }
            this.sosCall = callEventArgs.isSosCall();
            // A meetBean extra means this user is opening or rejoining a meeting, so the meeting
            // number becomes the remote number and joinMeeting starts the call. The meetType extra
            // supplies the video flag.
            meetEntity = (NgnMeetEntity) intent.getSerializableExtra("meetBean");
            videoCall = intent.getBooleanExtra("meetType", false);
            remoteUser = new NgnUserEntity();
            if (meetEntity != null) {
                remoteNumber = meetEntity.getMeetnum();
                remoteName = meetEntity.getMeetname();
                isMeeting = true;
                //使用会议号码参加会议
                joinMeeting(meetEntity, videoCall);
            } else if (callEventArgs != null) {
                remoteNumber = callEventArgs.getRemoteDisplayNumber();
                remoteName = callEventArgs.getRemoteDisplayName();
                isMeeting = callEventArgs.isMeeting();
                isBroadcast = callEventArgs.isBroadcast();
                mCallId = callEventArgs.getCallId();
                videoMonitor = callEventArgs.isVideoMonitor();
                autoAnswerEnabled = callEventArgs.isAutoAnswer();
            }
            remoteUser = getRemoteUserInfo(isMeeting, remoteNumber, remoteName, isBroadcast);

            // A video-dispatch session goes straight to the video stub. Otherwise auto answer is
            // tried, and else the reminder stub is shown, but only when a real call id exists.
            boolean hasAvSession = mCallServer.getAvSession(mCallId) != null;
            if (hasAvSession && mCallServer.getAvSession(mCallId).isVideoDispatch()) {
                videoCallStub.setTransferType(videoMonitor ? 1 : 2);
                videoCallStub.setup(mCallId, remoteUser);
                currentCallStub = videoCallStub;
            } else if (autoAnswerEnabled) {
                //自动接听
                autoAnswer();
            } else {
                mReminderStub.setTransferType(videoMonitor ? 1 : 2);
                if (mCallId != -1) {
                    mReminderStub.setup(mCallId, remoteUser);
                    currentCallStub = mReminderStub;
                }
            }
        }

        // Registered after the stub is chosen, so the first event already finds currentCallStub or
        // mReminderStub prepared.
        mCallServer.observableCallEvent().addObserver(callEventObserver);
        NotificationHelper.showCallNotice(mContext, 2000, NgnDeviceUtil.getAppName(RdsContext.getContext(), RdsContext.getApplication().getPackageName()), getString(R.string.string_incall), Long.toString(mCallId), R.mipmap.bt_voice_logo);
        initProjectionNotification();
        // One receiver serves both registrations. Key-down actions act only while a waiting call
        // exists; the app's accept and hang-up actions go directly to acceptNewCall or
        // hangUpNewCall.
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.intent.action.SWITCH_KEY_DOWN") || intent.getAction().equals("android.intent.action.PTT_KEY_DOWN")) {
                    if (RdsContext.getCallService().getNewAvSession() != null)
                        switchHatSession();
                } else if (intent.getAction().equals("com.bravotro.rdsapp.headset.accept.new.session")) {
                    acceptNewCall();
                } else if (intent.getAction().equals("com.bravotro.rdsapp.headset.hungup.new.session")) {
                    hangUpNewCall();
                }
            }
        };
        // The key-down actions are registered with the system, since they come from outside this
        // app.
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction("android.intent.action.SWITCH_KEY_DOWN");
        headsetFilter.addAction("android.intent.action.PTT_KEY_DOWN");
        registerReceiver(headsetReceiver, headsetFilter);
        // The headset's accept and hang-up of a new call come from this app alone, so they are heard in-process only.
        IntentFilter newSessionFilter = new IntentFilter(BroastCastHeadSet.HEADSET_ACCEPTNEWSESSION);
        newSessionFilter.addAction(BroastCastHeadSet.HEADSET_HUNGUPNEWSESSION);
        LocalBroadcastManager.getInstance(this).registerReceiver(headsetReceiver, newSessionFilter);
    }

    /**
     * Decides between the floating-window and fresh-launch paths from the sessionId extra. It sets
     * window flags so the call shows over the lock screen and keeps the screen on. It then
     * requests the camera and microphone permissions and calls initData on success or finishes on
     * any refusal. The confirm dialog is created here, before initData, because InNewCall uses it.
     */
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        mCallId = getIntent().getLongExtra("sessionId", -1);
        RdsContext.getCallService().setDestroy(false);
        if (mCallId == -1) {
            fromFloatWindow = false;
        } else {
            fromFloatWindow = true;
        }
        RdsContext.logger().e("--------------sessionId=" + mCallId);
        initScaleButton();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED

                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        confirmDialog = new ConfirmDialog(CallActivity.this, confirmCallback);
        StatusBarUtils.transparentStatusBar(getWindow());
        PermissionUtil.requestPermission(new PermissionUtil.OnRequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                initData();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                finish();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                finish();
            }
        }, this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    }

    /**
     * Handles the returns from the contact picker and the screen-projection permission. On OK from
     * the picker, meetActionInProgress is cleared at once, so the following onResume resumes the
     * stub.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (resultCode == RESULT_OK && requestCode == MeetAudioCallStub.REQUEST_MEET_SELECT_USER) {
            meetActionInProgress = false;
            // Each selected id is looked up. Members not yet in the stub's list are collected for
            // adding, while members already present get their extension state and status updated
            // and are passed to onChasing. That cast assumes the current stub is the meeting audio
            // stub.
            ArrayList<String> list = (ArrayList<String>) data.getSerializableExtra("SELECT_RESULT");
            if (list != null && list.size() > 0) {
                ArrayList<NgnUserEntity> memberList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    NgnUserEntity user = RdsContext.getContactService().getContactById(list.get(i));

                    if (!currentCallStub.meetMember.contains(user)) {
                        memberList.add(user);
                    } else {
                        int index = currentCallStub.meetMember.indexOf(user);
                        currentCallStub.meetMember.get(index).setNow_extension_state(user.getNow_extension_state());
                        currentCallStub.meetMember.get(index).setNow_extension_status(user.getNow_extension_status());
                        ((MeetAudioCallStub) currentCallStub).onChasing(currentCallStub.meetMember.get(index));
                    }
                }
                // When every selection was already a member, no add request is sent.
                if (memberList.size() == 0) {
                    return;
                }
                // Only a true result refreshes the stub's meeting view; null and false both show
                // the same failure toast.
                RdsContext.getMeetService().addMember(meetEntity.getMeetnum(), meetEntity.isVideo(), memberList, new NgnCallbackFunc<Boolean>() {
                    @Override
                    public void onSuccess(Boolean a, Object[]... ext) {
                        if (a == null) {
                            NgnToastUtil.show("添加成员失败");
                        } else {
                            if (!a) {
                                NgnToastUtil.show("添加成员失败");
                            } else {
                                if (currentCallStub != null) {
                                    currentCallStub.setMeeting(isMeeting, meetEntity);
                                }
                            }
                        }
                    }
                });
            }

        } else if (resultCode == RESULT_OK && requestCode == MediaProjectionHelper.REQUEST_CODE) {
            // After the virtual display exists, handleProjectionResult(true) takes the screenshot.
            MediaProjectionHelper.getInstance().createVirtualDisplay(requestCode, resultCode, data, true, true, new CompleteListener() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    handleProjectionResult(true);
                }
            });
        } else if ((resultCode == RESULT_CANCELED) && (requestCode == MediaProjectionHelper.REQUEST_CODE)) {
            // The projection permission was refused, so the projection service is stopped after
            // the same 300 ms delay.
            handleProjectionResult(false);
        } else if (resultCode == RESULT_CANCELED && requestCode == MeetAudioCallStub.REQUEST_MEET_SELECT_USER) {
            // The flag is cleared 300 ms later. Because onActivityResult runs before onResume, the
            // resume right after a cancelled picker still sees the flag and skips the stub.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    meetActionInProgress = false;
                }
            }, 300);
        }
    }


    /**
     * The scale button moves the whole task to the background instead of finishing, so the call
     * and this activity keep running.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_scale) {
            moveTaskToBack(true);
        }
    }

    /**
     * Tears down everything initData and the stubs set up. The headset receiver is unregistered
     * only if the TERMINATED branch has not already done so and set it to null, which avoids
     * unregistering it twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RdsContext.logger().e("call----onDestroy----");
        if (mCallServer != null) mCallServer.observableCallEvent().deleteObserver(callEventObserver);
        callEnded = true;
        RdsContext.getCallService().setDestroy(true);
        RdsContext.getSoundService().stopRingTone();
        RdsContext.getSoundService().stopSound();
        if (currentCallStub != null) currentCallStub.onDestroy();
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
        dismissCallAlerts();
        stopProjectionService();
        NotificationHelper.cancelCallNotif(CallActivity.this);
        // Orientation is restored to the shared base value except on one device model.
        if (!NgnDeviceUtil.getDeviceModel().equals("ZX")) {
            setRequestedOrientation(BaseActivity.screenOrientation);
        }
        AppActivityManager.getActivityManager().finishActivity(CallActivity.class);
        finish();
    }

    /**
     * Always returns true, so every key is consumed and Back never reaches the default finish.
     * Back moves the task to the background only while a non-reminder call is still up. Volume
     * keys go to the stub, and on one device model F4 and F5 drive SOS and answer or hang-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (currentCallStub != null) {
                currentCallStub.changeVolume(false);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (currentCallStub != null) {
                currentCallStub.changeVolume(true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!(currentCallStub instanceof ReminderStub) && currentCallStub != null && !currentCallStub.isCallHangup()) {
                moveTaskToBack(true);
            }
        } else if (NgnStringUtils.equals(NgnDeviceUtil.getDeviceModel(), "WK-N2")) {
            // F4 key-down calls makeSoS(false) and the matching key-up in onKeyUp calls
            // makeSoS(true).
            if (keyCode == KeyEvent.KEYCODE_F4) {
                RdsContext.getCallService().makeSoS(false);
            } else if (keyCode == KeyEvent.KEYCODE_F5) {
                // With no waiting call, F5 hangs up a connected call. Otherwise it answers or
                // rejects the ringing one with the same 1000 ms double-press rule as
                // switchHatSession. Example: press at t=0 queues acceptTask for t=300 ms; a second
                // press at t=200 sets newCallRejected, cancels the task and rejects the call.
                if (RdsContext.getCallService().getNewAvSession() == null) {
                    RdsContext.logger().d("getNewAvSession==null");
                    if (RdsContext.getCallService().getCurrentAvSession() != null && RdsContext.getCallService().getCurrentAvSession().isConnected()) {
                        RdsContext.logger().d("W21挂断");
                        hangUpCurrentCall();
                    } else {
                        RdsContext.getSoundService().stopRingTone();
                        if ((System.currentTimeMillis() - lastAnswerTime) > 1000) {
                            RdsContext.logger().d("w21准备接听...");
                            lastAnswerTime = System.currentTimeMillis();
                            newCallRejected = false;
                            //使用任务解决
                            NgnThreadTask.executeByCpuWithDelay(acceptTask, 300, TimeUnit.MILLISECONDS);
                        } else {
                            newCallRejected = true;
                            RdsContext.logger().d("w21拒接");
                            NgnThreadTask.cancel(acceptTask);
                            rejectCurrentCall();
                        }
                    }

                } else {
                    // With a waiting call present, F5 behaves like the hat key.
                    switchHatSession();
                }
            }
        }

        // Every key is also handed to KeyCodeManager, whatever branch ran above.
        KeyCodeManager.onKeyDown(this, event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (NgnStringUtils.equals(NgnDeviceUtil.getDeviceModel(), "WK-N2")) {
            if (keyCode == KeyEvent.KEYCODE_F4) {
                RdsContext.getCallService().makeSoS(true);
            }
        }
        KeyCodeManager.onKeyUp(this, event);
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Sets meetActionInProgress before opening the contact picker, so the pause and resume around
     * it leave the stub running; onActivityResult clears it.
     */
    @Override
    public void onMeetAddMember() {
        meetActionInProgress = true;
        RouterManager.startContentActivity(CallActivity.this, MeetAudioCallStub.REQUEST_MEET_SELECT_USER);
    }

    /**
     * Swaps from the meeting video view to the meeting audio (member list) stub and gives it the
     * selected meeting entity.
     */
    @Override
    public void onMeetOpenMember(NgnMeetEntity item) {
        currentCallStub.getView().setVisibility(View.GONE);
        currentCallStub = meetAudioCallStub;
        if (currentCallStub.getView() != null) {
            currentCallStub.getView().setVisibility(View.VISIBLE);
        }
        currentCallStub.setup(mCallId, remoteUser);
        currentCallStub.setMeeting(isMeeting, item);
        ((MeetAudioCallStub) currentCallStub).onNotifyUi();
    }

    /**
     * Swaps back to the meeting video stub and re-enables its listener, which the member view
     * presumably does not need while it is hidden.
     */
    @Override
    public void onMeetReturnVideo() {
        currentCallStub.getView().setVisibility(View.GONE);
        currentCallStub = meetVideoCallStub;
        if (currentCallStub.getView() != null) {
            currentCallStub.getView().setVisibility(View.VISIBLE);
        }
        currentCallStub.setup(mCallId, remoteUser);
        ((MeetVideoCallStub) currentCallStub).enableListener();
        ((MeetVideoCallStub) currentCallStub).onNotifyUi();
    }

    /**
     * The flag stays set until handleProjectionResult clears it after the projection result
     * arrives.
     */
    @Override
    public void onMeetScreenshots() {
        meetActionInProgress = true;
        startProjectionService();
    }

    /**
     * Does nothing while no call is bound (mCallId is -1). Otherwise it releases the power lock
     * and posts the call-out notice under the same id 2000.
     */
    @Override
    protected void onPause() {
        super.onPause();

        RdsContext.logger().d("onPause=" + mCallId);
        if (mCallId == -1) {
            return;
        }
        NgnDeviceUtil.releasePowerLock();
        NotificationHelper.showCallOutNotice(this, 2000, NgnDeviceUtil.getAppName(RdsContext.getContext(), RdsContext.getApplication().getPackageName()), getString(R.string.string_incalling), mCallId + "", R.mipmap.bt_voice_logo);
        Log.e(TAG, "onPause: ");
        // The stub is not paused for the reminder stub, after the call ended, or during a meeting
        // action.
        if (currentCallStub != null && !(currentCallStub instanceof ReminderStub) && !callEnded && !meetActionInProgress) {

            currentCallStub.onPause();
            Log.e(TAG, "mCurrentStub.onPause() ");
        }
    }

    /**
     * Restarts the stub with the current id; skipped when no call is bound.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "onRestart: " + mCallId);
        if (mCallId == -1) {
            return;
        }
        if (currentCallStub != null) {
            currentCallStub.onReStart(mCallId);
        }
    }

    /**
     * Skipped during a meeting action, so the stub is not resumed while the picker or capture is
     * still in front or about to close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: " + mCallId);
        if (currentCallStub != null && !meetActionInProgress) {
            currentCallStub.onResume();
        }
    }

    /**
     * Marks the call service as not stopped and, only when the keyguard is showing, disables it
     * through a lock that is created once and reused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: " + mCallId);
        RdsContext.getCallService().setStop(false);
        final KeyguardManager km = NgnDeviceUtil.getKeyguardManager();
        if (km != null) {
            if (keyguardLock == null) {
                keyguardLock = km.newKeyguardLock(TAG);
            }
            // The keyguard is disabled only while it is actually showing; onStop re-enables it
            // with the same lock object.
            if (km.inKeyguardRestrictedInputMode()) {
                keyguardLock.disableKeyguard();
            }
        }
    }

    /**
     * Reverses onStart: marks the call service stopped and re-enables the keyguard when a lock was
     * created.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
        RdsContext.getCallService().setStop(true);
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * Receives call-service events and dispatches on invite state. The cast assumes every
     * notification argument is an NgnCallEvent.
     */
    private NgnObserver callEventObserver = new NgnObserver() {
        public void onUpdate(Observable o, Object arg) {
            NgnCallEvent e = (NgnCallEvent) arg;

            switch (e.getInviteState()) {
                case INCALL_NEWCALL:
                    InNewCall(e);
                    break;

                // CONNECTED has no break, so after setting the audio mode it also runs the
                // EARLY_MEDIA step.
                case CONNECTED:
                    setAudioMode(mCallServer.getCurrentAvSession());
                // The reminder stub is set up again only if its view has been inflated.
                case EARLY_MEDIA: {
                    if (null != mReminderStub && mReminderStub.getView() != null) {
                        mReminderStub.setup(mCallId, remoteUser);
                    }
                    break;
                }

                case INCALL:
                    InCall(e);
                    break;

                case TERMINATED:
                    RdsContext.logger().e("terminated,call id:" + e.getCallId() + ",mNewCallId=" + newCallId + ",mCallId=" + mCallId);
                    // Alerts are dismissed when either the current or the waiting call ends; the
                    // meeting list refresh runs for every termination.
                    if (e.getCallId() == newCallId || e.getCallId() == mCallId) {
                        dismissCallAlerts();
                    }
                    if (meetRefreshListener != null) {
                        meetRefreshListener.refreshMeetList();
                    }
                    // Only termination of the current call changes the screen. If the waiting call
                    // still has an active session, it rings and becomes current through
                    // switchToIncall; otherwise the screen is torn down and finished.
                    if (e.getCallId() == mCallId) {
                        if (newCallId != -1 && NgnAVSession.getSession(newCallId) != null && NgnAVSession.getSession(newCallId).isActive()) {
                            RdsContext.getSoundService().startRingTone();
                            mCallServer.setCurrentCallId(newCallId);
                            switchToIncall();
                        } else {
                            // Tear-down mirrors onDestroy, and headsetReceiver is set to null so
                            // onDestroy does not unregister it again.
                            NgnDeviceUtil.releasePowerLock();
                            callEnded = true;
                            RdsContext.logger().e("----TERMINATED--------");
                            if (currentCallStub != null) {
                                currentCallStub.stopFloatingService();
                                currentCallStub.onDestroy();
                            }
                            if (headsetReceiver != null) {
                                unregisterReceiver(headsetReceiver);
                                LocalBroadcastManager.getInstance(CallActivity.this).unregisterReceiver(headsetReceiver);
                                headsetReceiver = null;

                            }
                            mCallServer.setCurrentCallId(-1);
                            dismissCallAlerts();
                            stopProjectionService();
                            NotificationHelper.cancelCallNotif(CallActivity.this);
                            finish();
                            RdsContext.logger().e("finish,call id:" + e.getCallId());
                        }
                    }
                    break;

                default:
                    break;

            }
        }
    };
    /**
     * Flag 1 accepts the waiting call and flag 0 hangs it up; any flag also stops the sound and
     * closes the dialog.
     */
    private ConfirmDialog.Callback confirmCallback = new ConfirmDialog.Callback() {
        @Override
        public void callback(int flag) {
            if (flag == 1) {
                acceptNewCall();//接听新来电
            } else if (flag == 0) {
                hangUpNewCall();//挂断新来电
            }
            dismissCallAlerts();

        }
    };

    /**
     * Protected so a subclass can supply a different audio stub; initData calls it between the
     * reminder and video stubs.
     */
    protected void setCallStub() {
        mAudioCallStub = new AudioCallStub(this, (ViewStub) findViewById(R.id.vs_call_audio));
    }

    /**
     * Two-by-two choice on the isMeeting field and the event's call type; e.g. a meeting with a
     * video call type gives meetVideoCallStub.
     */
    protected AbstractCallStub showCallStub(NgnCallEvent e) {
        if (isMeeting) {
            return CallType.isVideoType(e.getCallType()) ? meetVideoCallStub : meetAudioCallStub;
        } else {
            return CallType.isVideoType(e.getCallType()) ? videoCallStub : mAudioCallStub;
        }

    }

    /**
     * Captures one frame through the projection helper and saves it under "Screenshot". A failed
     * capture only logs, and the projection service keeps running.
     */
    private void captureScreen() {
        MediaProjectionHelper.getInstance().capture(new BitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                super.onBitmapReady(bitmap);
                RdsContext.logger().e("ScreenCapture onSuccess");
                saveScreenshot(bitmap, "Screenshot");
            }

            @Override
            public void onFailure() {
                super.onFailure();
                RdsContext.logger().e("ScreenCapture onFail");
            }
        });
    }

    private void startProjectionService() {
        // Starts the helper's projection service bound to this activity; stopProjectionService
        // below is its counterpart.
        MediaProjectionHelper.getInstance().startService(this);
    }

    private void stopProjectionService() {
        MediaProjectionHelper.getInstance().stopService(this);
    }

    /**
     * Runs on a background CPU thread, so the hang-up does not block the UI thread; without a
     * current session it does nothing.
     */
    private void hangUpCurrentCall() {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                if (RdsContext.getCallService().getCurrentAvSession() != null)
                    RdsContext.getCallService().getCurrentAvSession().hangUpCall();
                return null;
            }
        });
    }

    /**
     * Resetting newCallId to -1 means a later termination of the current call will not try to
     * switch to this call.
     */
    private void hangUpNewCall() {
        mCallServer.hangUpCall(newCallId);
        newCallId = -1;
    }


    private void initScaleButton() {
        findViewById(R.id.rl_scale).setOnClickListener(this);
    }

    /**
     * Gives the projection helper a builder for its ongoing notification, built only when the
     * helper asks. On Android 10 and newer it also logs whether legacy external storage is in
     * effect.
     */
    private void initProjectionNotification() {
        MediaProjectionHelper.getInstance().setNotificationEngine(new MediaProjectionNotificationEngine() {
            @Override
            public Notification getNotification() {
                String appName = NgnDeviceUtil.getAppName(RdsContext.getContext(), RdsContext.getApplication().getPackageName());
                return NotificationHelper.getInstance().createSystem()
                        .setOngoing(true)
                        .setTicker(appName)
                        .setContentText("截屏成功")
                        .setDefaults(Notification.DEFAULT_ALL).build();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android10的分区存用问题
            RdsContext.logger().e("Environment.isExternalStorageLegacy: " + Environment.isExternalStorageLegacy());
            //isExternalStorageLegacy=true表示应用不会使用“分区存用”
            //isExternalStorageLegacy=false表明应用将使用“分区存用”
        }
    }

    /**
     * Rejects the current ringing session on a background CPU thread; used by the F5 double-press
     * branch.
     */
    private void rejectCurrentCall() {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                if (RdsContext.getCallService().getCurrentAvSession() != null)
                    RdsContext.getCallService().getCurrentAvSession().rejectCall();
                return null;
            }
        });

    }

    /**
     * Makes the waiting call current after the first call ended. It reloads all flags, display
     * info and mCallId from that session and shows it in the reminder stub. The screen closes if
     * the session no longer exists. newCallId is left unchanged.
     */
    private void switchToIncall() {
        NgnAVSession session = NgnAVSession.getSession(newCallId);
        if (session == null) {
            finish();
            return;
        }

        this.videoCall = CallType.isVideoType(session.getMediaType());
        this.videoMonitor = session.isVideoMonitor();
        this.isMeeting = session.isMeeting();
        this.autoAnswerEnabled = session.isAutoAnswer();
        this.isBroadcast = session.isBroadcast();
        this.sosCall = session.isSos();
        NgnUserEntity newCallerInfo = RdsContext.getCallService().getRemoteDisplayInfo(session.getId());
        remoteUser = getRemoteUserInfo(isMeeting, newCallerInfo.getPhorex(), newCallerInfo.getName(), isBroadcast);
        mCallId = session.getId();
        mReminderStub.setTransferType(videoMonitor ? 1 : 2);
        if (mCallId != -1) {
            mReminderStub.setup(mCallId, remoteUser);
            if (currentCallStub != null && currentCallStub.getView() != null) {
                currentCallStub.getView().setVisibility(View.GONE);
                currentCallStub.stopCallTimerTask();
            }
            currentCallStub = mReminderStub;
        }
        if (currentCallStub != null) currentCallStub.onResume();
        if (currentCallStub.getView() != null) {
            currentCallStub.getView().setVisibility(View.VISIBLE);
            currentCallStub.onReStart(mCallId);
        } else {
            currentCallStub.setup(mCallId, remoteUser);
        }
        RdsContext.logger().d("showincall-----");
    }

    /**
     * Stops any prompt sound and closes the dialog if showing; safe to call before the dialog
     * exists because of the null check.
     */
    private void dismissCallAlerts() {
        RdsContext.getSoundService().stopSound();
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
    }

    /**
     * 拉取会议信息
     */
    private NgnUserEntity fetchMeetingUser(String meetId) {
        // The callback overwrites meetEntity and remoteUser in place and updates the stub. A
        // meeting keeps the opener number from the previous entity and then loads members. A
        // broadcast only updates display fields. A null result falls back to the id for name and
        // number.
        RdsContext.getMeetService().getMeetingDetail(meetId, new NgnCallbackFunc<NgnMeetEntity>() {
            @Override
            public void onError(NgnResult ngnResult) {
                super.onError(ngnResult);
            }

            @Override
            public void onSuccess(NgnMeetEntity meet, Object[]... ext) {
                if (isMeeting) {
                    if (meetEntity != null && meet != null) {
                        meet.setOpenUserPhone(meetEntity.getOpenUserPhone());
                    }
                    meetEntity = meet;
                    remoteUser.setName(meet != null ? meet.getMeetname() : meetId);
                    remoteUser.setPhorex(meet != null ? meet.getMeetnum() : meetId);
                    remoteUser.setOrgname("会议");
                    loadMeetingMembers(meetId);
                } else if (isBroadcast) {
                    remoteUser.setName(meet != null ? meet.getMeetname() : meetId);
                    remoteUser.setPhorex(meet != null ? meet.getMeetnum() : meetId);
                    remoteUser.setOrgname("广播");
                }
                if (currentCallStub != null)
                    currentCallStub.setDisplayInfo(remoteUser);
            }
        });
        return remoteUser;
    }

    /**
     * Status 1 with no current session means the meeting is already running, so the current user
     * is added back as a member instead of starting it again.
     */
    private void joinMeeting(NgnMeetEntity meetEntity, boolean isVideo) {
        if (meetEntity.getStatus() == 1 && RdsContext.getCallService().getCurrentAvSession() == null) {
            RdsContext.logger().e("会议正在进行，重新加入会议");
            ArrayList<NgnUserEntity> memberList = new ArrayList<>();
            memberList.add(RdsContext.getCurrentUser());
            RdsContext.getMeetService().addMember(meetEntity.getMeetnum(), isVideo, memberList, new NgnCallbackFunc<Boolean>() {
                @Override
                public void onSuccess(Boolean a, Object[]... ext) {
                    if (a == null) {
                        NgnToastUtil.show("重新入会失败");
                        hangUpCurrentCall();
                        finish();
                    } else {
                        if (!a) {
                            hangUpCurrentCall();
                            finish();
                        } else {
                            // After rejoining, the opener number is restored from the temp file
                            // written when the meeting was started, or cleared if none exists.
                            NgnMeetEntity tempMeet = RdsContext.getMeetService().readMeetTempFile();
                            CallActivity.this.meetEntity.setOpenUserPhone(tempMeet != null ? tempMeet.getOpenUserPhone() : null);
                        }
                    }
                }
            });

        } else {
            RdsContext.logger().e("临时会议:" + meetEntity.isTemp());
            RdsContext.getMeetService().startMeeting(meetEntity.getMeetnum(), isVideo, meetStartCallback);
        }
    }

    /**
     * Waits 300 ms, then clears meetActionInProgress and either captures or stops projection; the
     * delay lets the permission dialog leave the screen first.
     */
    private void handleProjectionResult(final boolean secondRequest) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                meetActionInProgress = false;
                if (secondRequest) {
                    captureScreen();
                } else {
                    stopProjectionService();
                }
            }
        }, 300);
    }

    /**
     * Deletes the meeting temp file and takes isMeeting from the waiting session. It hangs up the
     * current call, then accepts the waiting one and makes it mCallId, so its INCALL and
     * TERMINATED events are handled as the current call.
     */
    private void acceptNewCall() {
        RdsContext.getMeetService().deleteMeetTempFile();
        NgnAVSession newSession = mCallServer.getAvSession(newCallId);
        if (newSession != null) isMeeting = newSession.isMeeting();
        mCallServer.hangUpCall(mCallId);
        mCallServer.acceptCall(newCallId);
        mCallId = newCallId;
    }

    /**
     * Null-safe; applied when the call reaches CONNECTED.
     */
    private void setAudioMode(NgnAVSession session) {
        if (session != null) session.setAudioTrackMode(IMSmanager.ACTION_CALL_MODE);
    }

    /**
     * Marks members online by device and stores the result on meetEntity, then swaps it into the
     * service's observable meeting list. The online string is split on commas, deduplicated
     * through a HashSet and stripped of "", "null" and null entries. Example: "101,102,,101,null"
     * becomes the set {101, 102}.
     */
    private void loadMeetingMembers(String meetId) {
        RdsContext.getMeetService().getMeetingMemberDetail(meetId, new NgnCallbackFunc<List<NgnUserEntity>>() {

            @Override
            public void onSuccess(List<NgnUserEntity> memberList, Object[]... ext) {
                if (meetEntity != null) {
                    if (!NgnStringUtils.isNullOrEmpty(meetEntity.getMeetMebers())) {
                        String[] onlineMembers = meetEntity.getMeetMebers().split(",");
                        List<String> splits = Arrays.asList(onlineMembers);
                        HashSet<String> set = new HashSet(splits);
                        List<String> nowMembers = new ArrayList<>(set);
                        nowMembers.remove("");
                        nowMembers.remove("null");
                        nowMembers.remove(null);
                        RdsContext.logger().d("splits.size=" + nowMembers.size());
                        if (memberList != null) {
                            for (int i = 0; i < nowMembers.size(); i++) {
                                RdsContext.logger().d("callabstract,set(" + i + ")=" + nowMembers.get(i));
                                for (int j = 0; j < memberList.size(); j++) {

                                    // Matching is by device, compared with each online entry, so a
                                    // member counts as joined only when its device appears in the
                                    // list.
                                    if (nowMembers.get(i).equals(memberList.get(j).getDevice())) {
                                        memberList.get(j).setComein(true);
                                    }
                                }
                            }
                            meetEntity.setOnlineMember(new HashSet<>(nowMembers));
                            if (RdsContext.getMeetService().getCurrentMeeting() != null)
                                RdsContext.getMeetService().getCurrentMeeting().setOnlineMember(new HashSet<>(nowMembers));
                        }
                    }
                    if (memberList != null) {
                        // Members and their copy are held in separate CopyOnWriteArrayList
                        // instances, so changes to one list do not show in the other.
                        meetEntity.setMembers(new CopyOnWriteArrayList<>(memberList));
                        meetEntity.setMembersCopy(new CopyOnWriteArrayList<>(memberList));
                    }
                    // The meeting is removed and re-added, so the observable list holds a single
                    // entry for this number with the fresh data.
                    if (RdsContext.getMeetService().observableMeetList() != null)
                        RdsContext.getMeetService().observableMeetList().removeMeet(meetEntity.getMeetnum());
                    CopyOnWriteArrayList<NgnMeetEntity> meetList = new CopyOnWriteArrayList<>();
                    meetList.add(meetEntity);
                    RdsContext.getMeetService().observableMeetList().addMeet(meetList);
                }
                if (currentCallStub != null) {
                    currentCallStub.setMeeting(true, meetEntity);
                }
            }
        });
    }

    /**
     * Both outcomes stop the projection service; on success the file is also handed to the media
     * scanner and its path shown.
     */
    private void saveScreenshot(Bitmap bitmap, String filename) {

        NgnFileUtil.saveBitmapToFile(this, bitmap, filename, new SaveBitmapCallback() {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                NgnToastUtil.show("截图失败,请重试!");
                RdsContext.logger().e("Save onError");
                stopProjectionService();
                e.printStackTrace();
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                scanMediaFile(file);
                RdsContext.logger().e("Save onSuccess: " + file.getAbsolutePath());
                NgnToastUtil.show(getString(R.string.content_save_bitmap_result, file.getAbsolutePath()));
                stopProjectionService();
            }
        });
    }

    /**
     * Broadcasts a media-scanner request for the saved file so it appears in the device's media
     * index.
     */
    private void scanMediaFile(File file) {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));
        sendBroadcast(scannerIntent);
    }

    /**
     * Runs 300 ms after the F5 press on a CPU thread. It checks newCallRejected when it runs, so a
     * second press that sets the flag suppresses the accept even if the cancel comes too late.
     */
    private NgnThreadTask.SimpleTask<Object> acceptTask = new NgnThreadTask.SimpleTask<Object>() {
        @Override
        public Object doInBackground() throws Throwable {
            if (!newCallRejected) {
                RdsContext.logger().d("接听");
                if (RdsContext.getCallService().getCurrentAvSession() != null)
                    RdsContext.getCallService().getCurrentAvSession().acceptCall();
            }
            return null;
        }
    };

}
