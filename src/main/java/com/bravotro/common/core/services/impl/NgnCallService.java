/*
 * Places, accepts, tracks and ends SIP audio and video calls, and turns invite events into screen
 * launches, audio routing and call-state notifications. Outgoing calls go through placeCall, which
 * checks the network, self-calls, busy state and the SIP stack, then creates a session, opens the
 * call screen and sends the INVITE. makeDirectCall does a reduced version of this without the
 * screen. Incoming invite intents enter broadcastInviteEvent, which hands each event first to the
 * registered listeners and then to the built-in listener, whose handlers set ringing, echo
 * cancellation and speaker state and publish states through the NgnCallEvent returned by
 * observableCallEvent. The currentCallId field is shared by these paths and decides which session
 * getCurrentAvSession returns and which termination resets the audio route; start() must run
 * before the other methods, since it sets the logger, event object and channel service they use.
 */
package com.bravotro.common.core.services.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.events.NgnEventArgs;
import com.bravotro.common.core.events.NgnInviteEventArgs;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.integration.interf.InviteEventListener;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.media.HeadsetPlugReceiver;
import com.bravotro.common.core.media.NgnCameraProducer;
import com.bravotro.common.core.model.NgnCallEvent;
import com.bravotro.common.core.model.NgnCallEventArgs;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnCallService;
import com.bravotro.common.core.services.INgnChannelService;
import com.bravotro.common.core.services.INgnPrinterService;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession.InviteState;
import com.bravotro.common.core.sip.NgnSipSession;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnNetUtils;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.common.core.utils.NgnUriUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.doubango.tinyWRAP.MediaSessionMgr;
import org.doubango.tinyWRAP.SipStack;

public class NgnCallService implements INgnCallService {

    private INgnPrinterService printer;
    private NgnCallEvent callEvent;
    private INgnChannelService channelService;
    /**
     * Id of the session treated as the current call, read by getCurrentAvSession and by the
     * termination handler. It starts at 0 and is rewritten by acceptCall, placeCall,
     * makeDirectCall, setCurrentCallId and the incoming and ringing handlers.
     */
    private long currentCallId;
    /**
     * Changed only through setNewCallId; until then getNewAvSession looks up session id -1.
     */
    private long newCallId=-1;
    /**
     * External listeners, kept free of duplicates by addInviteListener and called in insertion
     * order before the built-in listener.
     */
    private final List<InviteEventListener> inviteListeners = new ArrayList<>();
    /**
     * Written by makeSoS and read by sosTask when it runs, so the task acts on the latest value
     * rather than the value at scheduling time.
     */
    private boolean sosActive = false;
    /**
     * Monitor that the connected handler notifies for audio-video calls; exposed through
     * getCallLock so other code can wait on it.
     */
    private final Object callLock = new Object();
    private boolean callStop = false;
    /**
     * Starts true; changed only via setDestroy and read via isCallDestroy.
     */
    private boolean destroy = true;
    /**
     * Intent extra keys for the meeting entity and the cancel-timer flag that the meeting variant
     * of startCallReminder adds to the call screen intent.
     */
    public static final String MEET_KEY_BEAN = "meetBean";
    public static final String MEET_KEY_TYPE = "meetType";
    /**
     * Set by the meeting variant of startCallReminder; while true, onInComing does not start the
     * ring tone.
     */
    private boolean callMeetSelfing;
    private final Object callMeetSelfLock = new Object();
    /**
     * Runs the emergency call: if SOS is not active when the task runs, it ends the current call
     * and the channel, waits 300 ms, then dials the user's SOS number as a video or audio SOS call
     * depending on isSosType(). Without a configured number it shows a toast instead, posted to
     * the main looper so it runs on the UI thread.
     */
    private NgnThreadTask.SimpleTask sosTask = new NgnThreadTask.SimpleTask() {
        @Override
        public Object doInBackground() throws Throwable {
            if (!sosActive) {
                if (RdsContext.getCallService().getCurrentAvSession()!=null) {
                    RdsContext.getCallService().getCurrentAvSession().hangUpCall();
                }
                // The channel is hung up only if it is not already hung up.
                if(!RdsContext.getChannelService().isChannelHangUp()){
                    RdsContext.getChannelService().hangUpChannel();
                }
                RdsContext.logger().e("sos呼出");
                Thread.sleep(300);
                if (!NgnStringUtils.isNullOrEmpty(RdsContext.getCurrentUser().getSosPhone())) {
                    if (RdsContext.getCurrentUser().isSosType()) {
                        RdsContext.getCallService().makeVideoCall(RdsContext.getCurrentUser().getSosPhone(), true);
                    } else {
                        RdsContext.getCallService().makeAudioCall(RdsContext.getCurrentUser().getSosPhone(), true);
                    }
                }else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            NgnToastUtil.show("请先配置紧急号码");
                        }
                    });
                }
            }
            return null;
        }
    };
    /**
     * Opens the call screen in meeting mode for a meeting this user starts. It refuses when the
     * network is down or when a non-meeting call is in progress; an existing meeting session does
     * not block it. With a SIP stack present, it marks the meeting as self-started in both this
     * service and the meeting service before launching the screen.
     */
    @Override
    public NgnResult startCallReminder(NgnMeetEntity meetEntity,boolean isCancelTimer) {
        if (!NgnNetUtils.isNetworkAvailable(RdsContext.getContext())) {
            return NgnResult.makeErrorAndTip("网络无连接");
        }
        if (getCurrentAvSession()!=null &&!getCurrentAvSession().isMeeting()) {
            return NgnResult.makeErrorAndTip("正在通话中,不能发起会议");
        }
        if (RdsContext.getSipService().getSipStack() != null) {
            setCallMeetSelfing(true);
            RdsContext.getMeetService().setStartBylf(true);
            // These args carry only the meeting flag; no call id is set, unlike in the session
            // variant below.
            NgnCallEventArgs args=new NgnCallEventArgs();
            args.setMeeting(true);
            Bundle bundle=new Bundle();
            bundle.putParcelable("com.bravotro.call.args",args);
            Intent intent = new Intent(IMSmanager.ACTION_SIP_CALL_UI);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("com.bravotro.call.bundle",bundle);
            intent.putExtra(MEET_KEY_BEAN,meetEntity);
            intent.putExtra(MEET_KEY_TYPE,isCancelTimer);
            // resolveActivity guards startActivity, which would throw ActivityNotFoundException if
            // no activity handles the action.
            if (intent.resolveActivity(RdsContext.getApplication().getPackageManager()) != null) {
                RdsContext.getContext().startActivity(intent);
            }
            return NgnResult.makeSuccess();
        } else {
            return NgnResult.makeErrorAndTip("sip异常");
        }
    }
    /**
     * Must be called before any call is placed or any invite is broadcast: placeCall and
     * makeDirectCall use channelService, the built-in listener logs through printer, and
     * observableCallEvent returns callEvent, all of which are null until now.
     */
    @Override
    public boolean start() {
        printer= RdsContext.logger();
        callEvent=new NgnCallEvent();
        channelService = RdsContext.getChannelService();
        return true;
    }

    /**
     * Nothing to release; always reports success.
     */
    @Override
    public boolean stop() {
        return true;
    }
    @Override
    public NgnAVSession getAvSession(long callId) {
        return NgnAVSession.getSession(callId);
    }
    @Override
    public long getNewCallId() {
        return newCallId;
    }
    @Override
    public NgnAVSession getNewAvSession() {
        return getAvSession(newCallId);
    }
    @Override
    public void setNewCallId(long callId) {
        newCallId=callId;
    }
    /**
     * Returns 1 when the call service registered in RdsContext has a current session, else 0.
     */
    @Override
    public int callActiveSession() {
        return RdsContext.getCallService().getCurrentAvSession()==null?0:1;
    }
    @Override
    public NgnAVSession getCurrentAvSession() {
        return getAvSession(currentCallId);
    }
    /**
     * currentCallId is set even when no session exists for callId; in that case no accept is sent.
     */
    @Override
    public void acceptCall(long callId) {
        NgnAVSession session = NgnAVSession.getSession(callId);
        currentCallId=callId;
        RdsContext.logger().e("mCurrentCallId="+ currentCallId);
        if (session != null) {
            session.acceptCall();
        }
    }
    @Override
    public NgnCallEvent observableCallEvent() {
        return callEvent;
    }
    /**
     * Detaches the context and drops this service's reference before sending the hang-up; an
     * unknown id is ignored.
     */
    @Override
    public void hangUpCall(long callId) {
        NgnAVSession session = NgnAVSession.getSession(callId);
        if (session != null) {
            session.setContext(null);
            session.decRef();
            session.hangUpCall();
        }
    }
    @Override
    public void setCurrentCallId(long callId) {
        this.currentCallId=callId;
    }
    /**
     * Resolution order: with no session, an entity whose name and number are both Unknown;
     * otherwise a contact matched by the remote URI; otherwise a name and number parsed from that
     * URI.
     */
    @Override
    public NgnUserEntity getRemoteDisplayInfo(long callId) {
        final NgnSipSession session = getAvSession(callId);
        if (session == null) {
            NgnUserEntity displayInfo = new NgnUserEntity();
            displayInfo.setName("Unknown");
            displayInfo.setPhorex("Unknown");
            return displayInfo;
        }
        NgnUserEntity displayInfo = RdsContext.getContactService().getContactByUri(session.getRemotePartyUri());
        if (displayInfo == null) {
            final String remoteDisplayName = NgnUriUtils.getDisplayName(session.getRemotePartyUri());
            final String remotePhoneNumber = NgnUriUtils.getValidPhoneNumber(session.getRemotePartyUri());

            displayInfo = new NgnUserEntity();
            displayInfo.setName(remoteDisplayName);
            displayInfo.setPhorex(remotePhoneNumber);
        }
        return displayInfo;
    }
    @Override
    public NgnResult makeAudioCall(String number) {
        return placeCall(CallType.Audio,number,false);
    }
    @Override
    public NgnResult makeAudioCall(String number, boolean isSos) {
        return placeCall(CallType.Audio,number,isSos);
    }
    @Override
    public NgnResult makeVideoCall(String number) {
        return placeCall(CallType.AudioVideo, number,false);
    }
    @Override
    public NgnResult makeVideoCall(String number, boolean isSos) {
        return placeCall(CallType.AudioVideo, number,isSos);
    }
    /**
     * Common path for all four make*Call overloads. The checks run in this order: network, calling
     * oneself, busy state, empty number, SIP stack, URI validity. Each failure returns an error
     * result with a tip, and nothing is sent. On success the new session becomes the current call,
     * the call screen opens, any other active call is put on hold and the INVITE goes out.
     */
    private NgnResult placeCall(CallType callType,String number,boolean isSos) {
        if (!NgnNetUtils.isNetworkAvailable(RdsContext.getContext())) {
            return NgnResult.makeErrorAndTip("网络无连接");
        }
        if(NgnStringUtils.equals(number,RdsContext.getCurrentUser().getPhorex())){
            return NgnResult.makeErrorAndTip("不支持呼叫自己");
        }
        // The busy check weighs the current session against the channel session. Current session
        // present and no channel gives 1 - 0 = 1, so the call is refused. Current session and
        // channel both present gives 1 - 1 = 0, so all sessions are released via releaseSession
        // and the call continues. The same release happens when isCalling is true but there is no
        // current session.
        if (isCalling(false)) {
            int callsSession=RdsContext.getCallService().getCurrentAvSession()==null?0:1;
            int channelsSession=RdsContext.getChannelService().getChannelAvSession()==null?0:1;
            RdsContext.logger().e("callsSession="+callsSession+",channelsSession="+channelsSession);
            if(callsSession-channelsSession>0) {
                return NgnResult.makeErrorAndTip("正在通话中,不能发起通话");
            }else{
               NgnAVSession.releaseSession();
            }
        }
        if (NgnStringUtils.equals(RdsContext.getCurrentUser().getPhorex(),number)){
            return NgnResult.makeErrorAndTip("无法对自己发起通话");
        }
        if (NgnStringUtils.isNullOrEmpty(number)) {
            return NgnResult.makeErrorAndTip("电话号码不正确");
        }
        SipStack sipStack = RdsContext.getSipService().getSipStack();
        if(sipStack == null) {
            return NgnResult.makeErrorAndTip("sip异常");
        }
        // Headers live on the shared stack, so the SOS marker is removed for ordinary calls;
        // otherwise one added for an earlier SOS call would still be sent.
        sipStack.addHeader("User-Agent","RdsApp");
        if(isSos){
            sipStack.addHeader("X-RDS-EXTEND","sos");
        }else{
            sipStack.removeHeader("X-RDS-EXTEND");
        }
        // Any channel session is ended before the new call is created.
        channelService.hangUpChannel();
        String validNumber = NgnUriUtils.makeValidSipUri(number);
        if(validNumber == null){
            return NgnResult.makeErrorAndTip("电话号码不正确");
        }
        String validUri = resolveSipUri(validNumber);
        NgnAVSession session=null;
        // Numbers with the *1* prefix get a video dispatch session instead of a plain outgoing
        // one; both use the same call type.
        if(number.startsWith("*1*")){
           session = NgnAVSession.createVideoDispatchSession(RdsContext.getSipService().getSipStack(),callType);
        }else{
           session = NgnAVSession.createOutgoingSession(RdsContext.getSipService().getSipStack(),callType);
        }
        session.incRef();
        session.setAutoAnswer(false);
        session.setContext(RdsContext.getContext());
        // The remote URI must be set before startCallReminder, which resolves the displayed name
        // and number from it through getRemoteDisplayInfo.
        session.setRemotePartyUri(validUri);
        startCallReminder(session);
        currentCallId=session.getId();
        // Any other active session, excluding the new one, is put on hold before the INVITE is
        // sent.
        NgnAVSession otherActiveSession = NgnAVSession.getFirstActiveCallAndNot(session.getId());
        if (otherActiveSession != null) {
            otherActiveSession.holdCall(); //保持通话
        }
        session.makeCall(validUri);
        return NgnResult.makeSuccess();
    }
    /**
     * Only tel: URIs are rewritten: the phone number is looked up through DNS ENUM with the
     * E2U+SIP service under the configured ENUM domain, which defaults to e164.org. If no number
     * can be extracted or the lookup returns null, the input comes back unchanged, so a sip: URI
     * passes straight through.
     */
    private String resolveSipUri(final String number) {
        String sipUri = number;
        if (NgnStringUtils.startsWith(number, "tel:", true)) {
            String tell = NgnUriUtils.getValidPhoneNumber(number);
            if (tell != null) {
                final String enumDomain = RdsContext.getConfigurationService().getString(NgnConfigurationEntry.GENERAL_ENUM_DOMAIN, "e164.org");
                String e164e2u =  RdsContext.getSipService().getSipStack().dnsENUM("E2U+SIP", tell, enumDomain);
                if(e164e2u != null){
                    sipUri = e164e2u;
                }
            }
        }
        return sipUri;
    }
    /**
     * A session counts as active only if it exists and reports isActive(); this serves as the
     * filter for NgnAVSession.getSize.
     */
    private static boolean isActiveSession(NgnAVSession session) {
        return session != null && session.isActive();
    }
    @Override
    public boolean isCallDestroy() {
        return destroy;
    }
    @Override
    public void setDestroy(boolean isDestroy) {
        this.destroy= isDestroy;
    }
    @Override
    public boolean isCallMeetSelfing() {
        return callMeetSelfing;
    }
    @Override
    public void setCallMeetSelfing(boolean selfing) {
        this.callMeetSelfing=selfing;
    }
    /**
     * Lock object handed out to callers that coordinate on the self-started meeting state; this
     * class never locks it.
     */
    @Override
    public Object getCallMeetSelfLock() {
        return callMeetSelfLock;
    }
    @Override
    public boolean isCallStop() {
        return callStop;
    }
    @Override
    public void setStop(boolean stop) {
        this.callStop=stop;
    }
    @Override
    public Object getCallLock() {
        return callLock;
    }
    /**
     * true cancels any pending SOS task, and false schedules it to run after one second. Because
     * the task rechecks sosActive when it runs, a true that follows a false within that second
     * stops the SOS call both through the cancel and through the task's own check.
     */
    @Override
    public void makeSoS(boolean isOpen) {
        sosActive=isOpen;
        if(isOpen){
            NgnThreadTask.cancel(sosTask);
        }else{
            NgnThreadTask.executeByCpuWithDelay(sosTask,1, TimeUnit.SECONDS);
        }
    }
    /**
     * Opens the call screen for a session; null sessions are ignored. The audio gain defaults are
     * reset to 0 first. The args then carry the session id, the remote name and number from
     * getRemoteDisplayInfo, and the session's monitor, meeting, broadcast and auto-answer flags.
     */
    @Override
    public void startCallReminder(final NgnAVSession avSession) {
        if (avSession == null) {
            return;
        }
        MediaSessionMgr.defaultsSetAudioGain(0, 0);
        NgnUserEntity remoteInfo = getRemoteDisplayInfo(avSession.getId());
        NgnCallEventArgs intentArgs = new NgnCallEventArgs();
        intentArgs.setCallId(avSession.getId());
        intentArgs.setRemoteDisplayName(remoteInfo.getName());
        intentArgs.setRemoteDisplayNumber(remoteInfo.getPhorex());
        intentArgs.setVideoMonitor(avSession.isVideoMonitor());//判断视频监控类型

        intentArgs.setMeeting(avSession.isMeeting());
        intentArgs.setIsBroadcast(avSession.isBroadcast());
        intentArgs.setAutoAnswer(avSession.isAutoAnswer());
        RdsContext.logger().e("startCallReminder,args.isMeeting()="+intentArgs.isMeeting());
        Bundle bundle = new Bundle();
        // The UI reads the args from this key inside the "com.bravotro.call.bundle" extra.
        bundle.putParcelable("com.bravotro.call.args", intentArgs);

        final Intent uiIntent = new Intent(IMSmanager.ACTION_SIP_CALL_UI);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context; SINGLE_TOP delivers the intent to an existing top instance instead of stacking
        // a new screen.
        uiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        uiIntent.putExtra("com.bravotro.call.bundle", bundle);
        if (uiIntent.resolveActivity(RdsContext.getApplication().getPackageManager()) != null) {
            RdsContext.getContext().startActivity(uiIntent);
        }
    }
    /**
     * Duplicates are ignored via contains, which compares with equals.
     */
    @Override
    public void addInviteListener(InviteEventListener listener) {
        if (!inviteListeners.contains(listener)) {
            inviteListeners.add(listener);
        }
    }
    /**
     * Built-in reactions to invite events, always run after the external listeners. Each handler
     * looks up the session by eventArgs.c() and publishes a state through callEvent.
     */
    private InviteEventListener builtInInviteListener = new InviteEventListener() {

        @Override
        public void onConnected(Intent intent, CallType callType, NgnInviteEventArgs eventArgs) {
            printer.d("connected");
            NgnAVSession avSession = NgnAVSession.getSession(eventArgs.c());
            // A session id of 0 or below is treated like a missing session: no media setup is done
            // and no CONNECTED event is published.
            if (avSession != null && avSession.getId() > 0) {
                // session type 1 is a channel session
                if(avSession.getmSessionType()==1) {
                    avSession.setMicrophoneMute(true);//关闭麦克风
                    disableEchoCancel();
                } else {
                    // For audio calls, the speaker is used only when checkSpeakerPhone reports no
                    // headset (0) and the app's RDS_PRODUCT_CODE meta-data matches one specific
                    // value; in every other case the speaker is turned off.
                    if (avSession.getMediaType() == CallType.Audio) {
                        enableEchoCancel();
                        if (checkSpeakerPhone() == 0
                                && NgnStringUtils.equals(NgnDeviceUtil.getMetaData(RdsContext.getContext(), "RDS_PRODUCT_CODE"), "RDSAPPmini")) {
                            avSession.setSpeakCurrentOn(true);
                        } else {
                            avSession.setSpeakCurrentOn(false);
                        }
                    } else if (avSession.getMediaType() == CallType.AudioVideo) {
                        // Wakes one thread waiting on the call lock. notify needs the monitor to
                        // be held, hence the synchronized block; without it notify throws
                        // IllegalMonitorStateException.
                        synchronized (RdsContext.getCallService().getCallLock()) {
                            RdsContext.getCallService().getCallLock().notify();
                        }
                        enableEchoCancel();
                        NgnCameraProducer.getInstance().initFrontFaceCamera();//默认启用前置摄像头初始化
                        // With no Bluetooth or wired headset, the speaker is turned on unless
                        // HeadsetPlugReceiver.hasHeadset is set, and video dispatch sessions keep
                        // their current setting. Any detected headset turns the speaker off.
                        if (checkSpeakerPhone() == 0) {
                            if (!avSession.isVideoDispatch()) {
                                avSession.setSpeakCurrentOn(HeadsetPlugReceiver.hasHeadset ? false : true);
                            }
                        } else {
                            avSession.setSpeakCurrentOn(false);
                        }
                    }
                }
                observableCallEvent().notifyEventChange(eventArgs, InviteState.CONNECTED);
            }
        }

        @Override
        public void onEarlyMedia(Intent intent, CallType callType, NgnInviteEventArgs eventArgs) {
            NgnAVSession avSession = NgnAVSession.getSession(eventArgs.c());
            if (avSession != null && avSession.getId() > 0) {
                // The channel's own session has AEC turned off.
                if (channelService.getChannelAvSession()!=null
                        && avSession.getId() == channelService.getChannelAvSession().getId()) {
                    channelService.getChannelAvSession().setAECEnabled(false);
                }
                if (CallType.isAudioVideoType(callType)) {
                    // Call status.
                    if (avSession.getState() == InviteState.INCALL) {
                        observableCallEvent().notifyEventChange(eventArgs, InviteState.INCALL);
                    } else {
                        // Before INCALL, early media is played through the speakerphone.
                        avSession.setSpeakerphoneOn(true);
                        observableCallEvent().notifyEventChange(eventArgs, InviteState.EARLY_MEDIA);
                    }
                }
                // The ring tone stops for every known session with a positive id, whatever the
                // call type.
                RdsContext.getSoundService().stopRingTone();//关闭响铃
            } else {
                printer.d("avSession == null");
            }

        }
        // Same check as the outer static helper, used by the lambda below.
        private boolean isActiveSession(NgnAVSession session) {
            return session != null && session.isActive();
        }
        @Override
        public void onInComing(Intent intent, CallType callType, NgnInviteEventArgs eventArgs) {
            if (CallType.isAudioVideoType(callType)) {
                observableCallEvent().notifyEventChange(eventArgs, InviteState.IMACTIVITYINCOMING);
                NgnAVSession avSession = NgnAVSession.getSession(eventArgs.c());
                if (avSession == null) {
                    return;
                }
                NgnDeviceUtil.acquirePowerLock(10); //10 secs timeout
                avSession.incRef();
                // reject the call when too many sessions are already active
                int activeSessionsCount = NgnAVSession.getSize(session -> {
                    return isActiveSession(session);
                });
                // The call is rejected only when the count exceeds MAX_CALL_COUNT; a count equal
                // to it is accepted.
                if (activeSessionsCount > NgnConfigurationEntry.MAX_CALL_COUNT) {
                    printer.d( "onReceive: activeSessionsCount="+activeSessionsCount+",reject call");
                    avSession.rejectCall();
                    return;
                }
                // Busy case: if isCalling(true) counts another call or any channel session exists,
                // observers get INCALL_NEWCALL, and the session is not made current, shown or
                // rung.
                int count = RdsContext.getCallService().isCalling(true) ? 1 : 0;
                if (count > 0 || RdsContext.getChannelService().getChannelAvSession() != null) {
                    observableCallEvent().notifyEventChange(eventArgs, InviteState.INCALL_NEWCALL);
                    return;
                }
                // Otherwise the call becomes current, takes the global auto-answer setting and
                // opens the call screen.
                currentCallId=avSession.getId();
                avSession.setAutoAnswer(RdsContext.getSettingService().globalConfig().isAutoAnswer());
                startCallReminder(avSession);
                // The ring tone is skipped for auto-answer calls and while a self-started meeting
                // is being set up, as flagged by either the meeting service or callMeetSelfing.
                if (!avSession.isAutoAnswer() && !RdsContext.getMeetService().isStartBySelf()&& !RdsContext.getCallService().isCallMeetSelfing()) {
                    RdsContext.getSoundService().startRingTone();
                }
                observableCallEvent().notifyEventChange(eventArgs, InviteState.INCOMING);
            }
        }

        @Override
        public void onCallInProgress(Intent intent, CallType callType, NgnInviteEventArgs eventArgs) {
            if (CallType.isAudioVideoType(callType)) {
                observableCallEvent().notifyEventChange(eventArgs, InviteState.INPROGRESS);
            }
        }

        @Override
        public void onRinging(Intent intent ,CallType callType, NgnInviteEventArgs eventArgs) {
            if(CallType.isAudioVideoType(callType)){
                currentCallId=eventArgs.c();
                if(!RdsContext.getSettingService().globalConfig().isAutoAnswer()){
                    RdsContext.getSoundService().startRingTone();
                }
                observableCallEvent().notifyEventChange(eventArgs, InviteState.REMOTE_RINGING);
            }
        }




        @Override
        public void onTerminated(Intent intent ,CallType callType, NgnInviteEventArgs eventArgs) {
            if (CallType.isAudioVideoType(callType)) {
                NgnAVSession avSession = NgnAVSession.getSession(eventArgs.c());
                if (avSession != null) {
                    if(avSession.getmSessionType()==1) {
                        observableCallEvent().notifyEventChange(eventArgs, InviteState.TERMINATEDCHANNEL);
                    } else {
                        observableCallEvent().notifyEventChange(eventArgs, InviteState.TERMINATED);
                        if(avSession.getId() == currentCallId) {
                            RdsContext.getSoundService().stopRingTone();
                            RdsContext.getSoundService().stopSound();
                        }
                    }
                } else {
                    RdsContext.getSoundService().stopRingTone();
                    RdsContext.getSoundService().stopSound();
                }
            }
            // Runs for every call type: if the ended call is the current one, the audio mode
            // returns to normal and output goes back to the loudspeaker.
            if(currentCallId==eventArgs.c()) {
                NgnDeviceUtil.getAudioManager().setMode(AudioManager.MODE_NORMAL);
                NgnDeviceUtil.getAudioManager().setSpeakerphoneOn(true);
                HeadsetPlugReceiver.loudSpeaker();
            }
        }

        @Override
        public void onTerminateWait(Intent intent ,CallType callType, NgnInviteEventArgs eventArgs) {
            observableCallEvent().notifyEventChange(eventArgs, InviteState.TERMINATING);
        }
    };

    @Override
    public void broadcastInviteEvent(Intent intent) {
        NgnInviteEventArgs eventArgs = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
        if (eventArgs == null) {
            return;
        }
        CallType callType = eventArgs.b();
        switch (eventArgs.a()) {
            case INCOMING:
                for (InviteEventListener listener : inviteListeners) {
                    listener.onInComing(intent, callType, eventArgs);
                }
                builtInInviteListener.onInComing(intent, callType, eventArgs);
                break;
            case INPROGRESS:
                for (InviteEventListener listener : inviteListeners) {
                    listener.onCallInProgress(intent, callType, eventArgs);
                }
                builtInInviteListener.onCallInProgress(intent, callType, eventArgs);
                break;
            case RINGING:
                for (InviteEventListener listener : inviteListeners) {
                    listener.onRinging(intent, callType, eventArgs);
                }
                builtInInviteListener.onRinging(intent, callType, eventArgs);
                break;
            // A CONNECTED event reaches each listener twice: first through onConnected, then
            // through onEarlyMedia.
            case CONNECTED:
                for (InviteEventListener listener : inviteListeners) {
                    listener.onConnected(intent, callType, eventArgs);
                }
                builtInInviteListener.onConnected(intent, callType, eventArgs);
                // falls through to the early media handling
            case EARLY_MEDIA:
                for (InviteEventListener listener : inviteListeners) {
                    listener.onEarlyMedia(intent, callType, eventArgs);
                }
                builtInInviteListener.onEarlyMedia(intent, callType, eventArgs);
                break;
            case TERMINATED:
                for (InviteEventListener listener : inviteListeners) {
                    listener.onTerminated(intent, callType, eventArgs);
                }
                builtInInviteListener.onTerminated(intent, callType, eventArgs);
                break;
            case TERMWAIT:
                for (InviteEventListener listener : inviteListeners) {
                    listener.onTerminateWait(intent, callType, eventArgs);
                }
                builtInInviteListener.onTerminateWait(intent, callType, eventArgs);
                break;
            default:
                break;
        }
    }
    @Override
    public long makeDirectCall(String phone,boolean isVideoCall) {
        if (!NgnNetUtils.isNetworkAvailable(RdsContext.getContext())) {
            NgnToastUtil.show("网络无连接");
            return -1;
        }
        if(NgnStringUtils.equals(phone,RdsContext.getCurrentUser().getPhorex())){
            NgnToastUtil.show("不支持呼叫自己");
            return -1;
        }
        if (NgnStringUtils.isNullOrEmpty(phone)) {
            NgnToastUtil.show("电话号码不正确");
            return -1;
        }
        if(RdsContext.getSipService().getSipStack() == null) {
            return -1;
        }
        RdsContext.getSipService().getSipStack().removeHeader("X-RDS-EXTEND");

        channelService.hangUpChannel();
        String validNumber = NgnUriUtils.makeValidSipUri(phone);
        if(validNumber == null){
            return -1;
        }
        String validUri = resolveSipUri(validNumber);
        NgnAVSession session = NgnAVSession.createOutgoingSession(RdsContext.getSipService().getSipStack(),
                isVideoCall? CallType.AudioVideo  : CallType.Audio);
        session.incRef();
        session.setAutoAnswer(false);
        session.setMeeting(false);
        session.setContext(RdsContext.getContext());
        session.setRemotePartyUri(validUri);
        session.makeCall(validUri);

        // currentCallId is set only after makeCall, whereas placeCall sets it before the INVITE is
        // sent.
        currentCallId=session.getId();
        return session.getId();
    }

    @Override
    public int checkSpeakerPhone() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_CONNECTED){
            RdsContext.logger().e("onConnected,蓝牙设备已连接，声音内放，从蓝牙设备输出");
            return 2;
        }
        if (NgnDeviceUtil.getAudioManager().isWiredHeadsetOn()){
            RdsContext.logger().e("onConnected,有线耳机已连接，声音内放，从耳机输出");
            return 1;
        }
        RdsContext.logger().e("onConnected,有线耳机未连接，声音外放，");
        return 0;
    }
    /**
     * Turns echo suppression off in the media defaults with a zero tail and stores the AEC setting
     * as false.
     */
    private void disableEchoCancel() {
        MediaSessionMgr.defaultsSetEchoSuppEnabled(false);
        MediaSessionMgr.defaultsSetEchoTail(0);
        RdsContext.getConfigurationService().putBoolean(NgnConfigurationEntry.GENERAL_AEC, false, true);
    }
    /**
     * Turns echo suppression on, takes the echo tail from configuration (100 if unset), sets the
     * skew to zero and stores the AEC setting as true.
     */
    private void enableEchoCancel() {
        MediaSessionMgr.defaultsSetEchoSuppEnabled(true);
        MediaSessionMgr.defaultsSetEchoTail(RdsContext.getConfigurationService().getInt(NgnConfigurationEntry.GENERAL_ECHO_TAIL,
                100));
        MediaSessionMgr.defaultsSetEchoSkew(0);
        RdsContext.getConfigurationService().putBoolean(NgnConfigurationEntry.GENERAL_AEC, true, true);
    }
    @Override
    public boolean isCalling(boolean isIgnoreChannelSession) {
        int size = NgnAVSession.getSize(session -> {
            return isActiveSession(session);
        });
        if(isIgnoreChannelSession){
            size=size-(RdsContext.getChannelService().getChannelAvSession()==null?0:1);
            return size>1;
        }
        return (size-(RdsContext.getChannelService().getChannelAvSession()==null?0:1))>0;
    }
}
