/*
 * One audio or video call, wrapping the engine's call session and tracking its kind, flags and
 * start time. Sessions live in the static sSessions map from construction until releaseSession()
 * or release() removes them, and every access locks on that map. The factory methods set the
 * session's kind, and takeIncomingSession reads it from the INVITE's headers. setState starts the
 * video producer and consumer when the call connects and stops them when it ends. On the end of a
 * 1:1 call it also writes a call-history entry. Audio routing goes through the system
 * AudioManager. The video views come from configurable producer and consumer classes built on
 * first use.
 */
package com.bravotro.common.core.sip;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.media.NgnCameraProducer;
import com.bravotro.common.core.media.NgnProxyVideoConsumer;
import com.bravotro.common.core.media.NgnProxyVideoProducer;
import com.bravotro.common.core.media.NgnProxyVideoProducerGL;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.model.NgnSipHeaderParser;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnPredicate;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnUriUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.doubango.tinyWRAP.CallSession;
import org.doubango.tinyWRAP.MediaSessionMgr;
import org.doubango.tinyWRAP.ProxyVideoProducer;
import org.doubango.tinyWRAP.QoS;
import org.doubango.tinyWRAP.SipMessage;
import org.doubango.tinyWRAP.SipSession;
import org.doubango.tinyWRAP.twrap_media_type_t;

/**
 * An audio or video call (a 1:1 call, a PTT channel or a meeting). Live sessions are kept in a
 * registry by id until they end.
 */
public class NgnAVSession extends NgnInviteSession {
    /**
     * Request headers of an incoming INVITE that carry its kind: X-RDS-EXTEND ("sos" or
     * "broadcast"), X-RDS-CALLINFO ("<token> type=monitor&auto_answer=true", read by
     * NgnSipHeaderParser) and X-RDS-JOINURL (set for meetings).
     */
    private static final String HEADER_EXTEND = "X-RDS-EXTEND";
    private static final String HEADER_CALLINFO = "X-RDS-CALLINFO";
    private static final String HEADER_JOINURL = "X-RDS-JOINURL";
    /**
     * mSessionType of a PTT channel session.
     */
    private static final int SESSION_TYPE_CHANNEL = 1;

    /**
     * Insertion order is creation order, so lookups such as getFirstActiveCallAndNot find the
     * oldest matching session first.
     */
    private static final Map<Long, NgnAVSession> sSessions = new LinkedHashMap<>();

    /**
     * Either the incoming call session or one made for this stack; never replaced afterwards.
     */
    private final CallSession mCallSession;
    private int mSessionType;
    private Context mContext;
    /**
     * 0 until the first move into INCALL; history and getStartTime use 0 to mean "never
     * connected".
     */
    private long mStartTime;
    private boolean mMeeting;
    private boolean mBroadcast;
    private boolean mAutoAnswer;
    private boolean mVideoMonitor;
    private boolean mVideoDispatch;
    private boolean mSos;
    private boolean mStartMeetBySelf;
    /**
     * Starts true, so video is sent unless a caller turns it off.
     */
    private boolean mSendingVideo = true;
    private boolean mMicrophoneMute;
    /**
     * Set only by takeIncomingSession; it chooses between Incoming and Missed in the history
     * entry.
     */
    private boolean mIncoming;
    private int mRotation;
    private int mOrientation;
    /**
     * Both stay null until the matching startVideo…Preview call builds them.
     */
    private NgnProxyVideoProducer mVideoProducer;
    private NgnProxyVideoConsumer mVideoConsumer;

    protected NgnAVSession(NgnSipStack sipStack, CallSession callSession, CallType mediaType) {
        super(sipStack, mediaType);
        // A null callSession marks an outgoing call, for which a new CallSession is made on the
        // stack.
        mCallSession = callSession == null ? new CallSession(sipStack) : callSession;
        // Called after mCallSession is set, so anything init reaches through getSession() sees the
        // call session rather than null.
        super.init();
        synchronized (sSessions) {
            // Registered at construction, so even an outgoing call that fails stays listed until
            // it is released.
            sSessions.put(getId(), this);
        }
    }

    public static NgnAVSession createOutgoingSession(NgnSipStack sipStack, CallType mediaType) {
        return new NgnAVSession(sipStack, null, mediaType);
    }

    /**
     * Session of a number starting "*1*": the dispatcher's video sent back to it.
     */
    public static NgnAVSession createVideoDispatchSession(NgnSipStack sipStack, CallType mediaType) {
        NgnAVSession session = new NgnAVSession(sipStack, null, mediaType);
        session.mVideoDispatch = true;
        return session;
    }

    public static NgnAVSession createChannelSession(NgnSipStack sipStack, CallType mediaType) {
        NgnAVSession session = new NgnAVSession(sipStack, null, mediaType);
        session.mSessionType = SESSION_TYPE_CHANNEL;
        return session;
    }

    /**
     * Session of an INVITE that arrived; its kind comes from the request's headers.
     */
    public static NgnAVSession takeIncomingSession(NgnSipStack sipStack, CallSession callSession, CallType mediaType, SipMessage invite) {
        NgnAVSession session = new NgnAVSession(sipStack, callSession, mediaType);
        session.mIncoming = true;
        if (invite != null) {
            String from = invite.getSipHeaderValue("f");
            // "f" is SIP's compact form of From. The tag parameter is stripped, so
            // "<sip:1001@h>;tag=x9" becomes "<sip:1001@h>".
            session.setRemotePartyUri(from == null ? null : from.replaceAll(";\\s*tag=[^;]*", "").trim());
            String extend = invite.getSipHeaderValue(HEADER_EXTEND);
            // Exact matches only: "sos" sets mSos, "broadcast" sets mBroadcast, and any other
            // value or a missing header leaves both false.
            session.mSos = NgnStringUtils.equals(extend, "sos");
            session.mBroadcast = NgnStringUtils.equals(extend, "broadcast");
            NgnSipHeaderParser parser = new NgnSipHeaderParser(invite.getSipHeaderValue(HEADER_CALLINFO), invite.getSipHeaderValue(HEADER_JOINURL));
            session.mMeeting = parser.isMeeting();
            session.mVideoMonitor = parser.isVideoMonitor();
            session.mAutoAnswer = parser.isAutoAnswer();
        }
        session.setState(InviteState.INCOMING);
        return session;
    }

    public static NgnAVSession getSession(long id) {
        synchronized (sSessions) {
            return sSessions.get(id);
        }
    }

    public static int getSize(NgnPredicate<NgnAVSession> predicate) {
        int count = 0;
        // Iterates a copy, so the predicate runs without holding the map's lock.
        for (NgnAVSession session : sessions()) {
            if (predicate.apply(session)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first active session other than the given one, or null.
     */
    public static NgnAVSession getFirstActiveCallAndNot(long id) {
        for (NgnAVSession session : sessions()) {
            // Skips the given id; with two other active calls, the one created first is returned.
            if (session.getId() != id && session.isActive()) {
                return session;
            }
        }
        return null;
    }

    /**
     * Drops every session that has ended; one still being placed (state NONE) stays.
     */
    public static void releaseSession() {
        synchronized (sSessions) {
            Iterator<NgnAVSession> it = sSessions.values().iterator();
            while (it.hasNext()) {
                NgnAVSession session = it.next();
                // Reads mState directly; sessions in NONE, INCOMING, INCALL and the like stay.
                if (session.mState == InviteState.TERMINATING || session.mState == InviteState.TERMINATED) {
                    it.remove();
                }
            }
        }
    }

    private static List<NgnAVSession> sessions() {
        synchronized (sSessions) {
            // Copied under the lock so callers can iterate while other threads add or remove
            // sessions.
            return new ArrayList<>(sSessions.values());
        }
    }

    @Override
    protected SipSession getSession() {
        return mCallSession;
    }

    @Override
    protected void release() {
        // An active session stays listed; only one that is no longer active is removed by id.
        if (!isActive()) {
            synchronized (sSessions) {
                sSessions.remove(getId());
            }
        }
    }

    /**
     * The video producer and consumer run while the call is connected, as the engine starts and
     * stops them.
     */
    @Override
    public void setState(InviteState state) {
        // Only the first move into INCALL counts, so a repeated INCALL neither resets the start
        // time nor restarts video.
        if (state == InviteState.INCALL && mState != InviteState.INCALL) {
            mStartTime = System.currentTimeMillis();
            if (mVideoProducer != null) {
                mVideoProducer.start();
            }
            if (mVideoConsumer != null) {
                mVideoConsumer.start();
            }
        } else if (state == InviteState.TERMINATED && mState != InviteState.TERMINATED) {
            if (mVideoProducer != null) {
                mVideoProducer.stop();
            }
            if (mVideoConsumer != null) {
                mVideoConsumer.stop();
            }
            // a 1:1 call ends in the call history; channels and meetings keep their own entries
            if (mSessionType != SESSION_TYPE_CHANNEL && !mMeeting && RdsContext.getCurrentUser() != null) {
                // History is written only while a user is logged in.
                NgnHistoryEvent event = new NgnHistoryEvent.AvCallEvent(CallType.isVideoType(mMediaType), getRemotePartyUri());
                // A call that never connected gets a start equal to its end, so it lasted nothing.
                event.setStartTime(mStartTime > 0 ? mStartTime : System.currentTimeMillis());
                event.setEndTime(System.currentTimeMillis());
                // Outgoing calls are always Outgoing. An incoming call that connected (mStartTime
                // > 0) is Incoming, and one that never connected is Missed.
                event.setStatus(!mIncoming ? NgnHistoryEvent.StatusType.Outgoing
                        : mStartTime > 0 ? NgnHistoryEvent.StatusType.Incoming : NgnHistoryEvent.StatusType.Missed);
                event.setDisplayName(RdsContext.getCallService().getRemoteDisplayInfo(getId()).getName());
                event.setmDisplayAccount(RdsContext.getCurrentUser().getAccount());
                RdsContext.getHistoryService().addEvent(event);
            }
        }
        // The parent is updated last, so the checks above compare against the old state.
        super.setState(state);
    }

    public boolean makeCall(String remoteUri) {
        // The stack's X-RDS-EXTEND header marks the outgoing call as SOS when it equals "sos".
        mSos = mSipStack != null && NgnStringUtils.equals(mSipStack.getHeader(HEADER_EXTEND), "sos");
        setState(InviteState.INPROGRESS);
        // A call the engine refuses goes straight to TERMINATED, which stops video and still
        // records an Outgoing history entry.
        if (!mCallSession.call(remoteUri, mediaOf(mMediaType))) {
            setState(InviteState.TERMINATED);
            return false;
        }
        return true;
    }

    public boolean acceptCall() {
        return mCallSession.accept();
    }

    public boolean rejectCall() {
        return mCallSession.reject();
    }

    public boolean hangUpCall() {
        return mCallSession.hangup();
    }

    public boolean holdCall() {
        return mCallSession.hold();
    }

    private static twrap_media_type_t mediaOf(CallType type) {
        // Audio and any other CallType fall through to audio.
        switch (type) {
            case Video:
                return twrap_media_type_t.twrap_media_video;
            case AudioVideo:
                return twrap_media_type_t.twrap_media_audiovideo;
            default:
                return twrap_media_type_t.twrap_media_audio;
        }
    }

    public String getRemotePartyDisplayName() {
        return NgnUriUtils.getDisplayName(getRemotePartyUri());
    }

    /**
     * 1 for a PTT channel session, 0 otherwise.
     */
    public int getmSessionType() {
        return mSessionType;
    }

    /**
     * When the call connected; a call not connected yet has lasted nothing, so this is now.
     */
    public long getStartTime() {
        // Example: a call still ringing gives now, so now minus getStartTime() shows a duration of
        // 0.
        return mStartTime > 0 ? mStartTime : System.currentTimeMillis();
    }

    public void setContext(Context context) {
        // Passed on to producers and consumers that already exist; ones built later take it
        // through context().
        mContext = context;
        if (mVideoProducer != null) {
            mVideoProducer.setContext(context);
        }
        if (mVideoConsumer != null) {
            mVideoConsumer.setContext(context);
        }
    }

    public boolean isMeeting() {
        return mMeeting;
    }

    public void setMeeting(boolean meeting) {
        mMeeting = meeting;
    }

    public boolean isBroadcast() {
        return mBroadcast;
    }

    public boolean isAutoAnswer() {
        return mAutoAnswer;
    }

    public void setAutoAnswer(boolean autoAnswer) {
        mAutoAnswer = autoAnswer;
    }

    public boolean isVideoMonitor() {
        return mVideoMonitor;
    }

    public boolean isVideoDispatch() {
        return mVideoDispatch;
    }

    public boolean isSos() {
        return mSos;
    }

    public void setStartMeetBySelf(boolean startMeetBySelf) {
        mStartMeetBySelf = startMeetBySelf;
    }

    public boolean isSendingVideo() {
        return mSendingVideo;
    }

    public void setSendingVideo(boolean sendingVideo) {
        mSendingVideo = sendingVideo;
    }

    public boolean isMicrophoneMute() {
        return mMicrophoneMute;
    }

    public boolean isOnMute() {
        // Same flag as isMicrophoneMute.
        return mMicrophoneMute;
    }

    /**
     * Mutes what this session sends; the device microphone itself is left alone.
     */
    public void setMicrophoneMute(boolean mute) {
        mMicrophoneMute = mute;
    }

    public boolean isSpeakerOn() {
        return NgnDeviceUtil.getAudioManager().isSpeakerphoneOn();
    }

    public void setSpeakerphoneOn(boolean on) {
        NgnDeviceUtil.getAudioManager().setSpeakerphoneOn(on);
    }

    /**
     * Routes the current call to the loudspeaker (true) or the earpiece/headset (false).
     */
    public void setSpeakCurrentOn(boolean on) {
        AudioManager audioManager = NgnDeviceUtil.getAudioManager();
        // Unlike setSpeakerphoneOn, this first puts audio into communication mode before choosing
        // the speaker.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(on);
    }

    public void setAECEnabled(boolean enabled) {
        // A static MediaSessionMgr call, so nothing on this session's own call session is changed.
        MediaSessionMgr.defaultsSetEchoSuppEnabled(enabled);
    }

    /**
     * @param mode an AudioManager mode (3 is MODE_IN_COMMUNICATION)
     */
    public void setAudioTrackMode(int mode) {
        NgnDeviceUtil.getAudioManager().setMode(mode);
    }

    /**
     * @param streamType an AudioManager stream (0 voice call, 2 ring, 3 music)
     */
    public void setVolumeUp(int streamType) {
        // FLAG_SHOW_UI makes the system show its volume panel as the stream changes.
        NgnDeviceUtil.getAudioManager().adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void setVolumeLow(int streamType) {
        NgnDeviceUtil.getAudioManager().adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The camera view of this call, from the configured video producer class (the GL producer
     * when none is set).
     */
    public View startVideoProducerPreview() {
        if (mVideoProducer == null) {
            // The class must have a (BigInteger, ProxyVideoProducer) constructor. Otherwise the
            // reflective error is logged, null is returned and the producer stays null, so the
            // next call tries again.
            Class<?> producerClass = NgnConfigurationEntry.DEFAULT_VIDEO_PRODUCER_CLASS == null
                    ? NgnProxyVideoProducerGL.class : NgnConfigurationEntry.DEFAULT_VIDEO_PRODUCER_CLASS;
            try {
                mVideoProducer = (NgnProxyVideoProducer) producerClass
                        .getConstructor(BigInteger.class, ProxyVideoProducer.class)
                        .newInstance(BigInteger.valueOf(getId()), new ProxyVideoProducer());
            } catch (ReflectiveOperationException e) {
                RdsContext.logger().e("cannot create the video producer: " + e);
                return null;
            }
            mVideoProducer.setContext(context());
            // A producer made while already in a call is started here, because the INCALL move in
            // setState has already passed.
            if (mState == InviteState.INCALL) {
                mVideoProducer.start();
            }
        }
        // Later calls reuse the same producer and only ask it for a preview again.
        return mVideoProducer.startPreview(context());
    }

    /**
     * The view the remote video is drawn on, from the configured video consumer class. The SIP
     * engine carries no media, so nothing is drawn.
     */
    public View startVideoConsumerPreview() {
        if (mVideoConsumer == null) {
            Class<?> consumerClass = NgnConfigurationEntry.DEFAULT_VIDEO_CONSUMER_CLASS == null
                    ? NgnProxyVideoConsumer.class : NgnConfigurationEntry.DEFAULT_VIDEO_CONSUMER_CLASS;
            try {
                // The consumer class needs a constructor taking only the session id as a
                // BigInteger.
                mVideoConsumer = (NgnProxyVideoConsumer) consumerClass.getConstructor(BigInteger.class)
                        .newInstance(BigInteger.valueOf(getId()));
            } catch (ReflectiveOperationException e) {
                RdsContext.logger().e("cannot create the video consumer: " + e);
                return null;
            }
            mVideoConsumer.setContext(context());
            if (mState == InviteState.INCALL) {
                mVideoConsumer.start();
            }
        }
        return mVideoConsumer.startPreview(context());
    }

    public void toggleCamera() {
        if (mVideoProducer != null) {
            mVideoProducer.toggleCamera();
        }
        // The shared camera producer is toggled as well, even when this session has no producer.
        NgnCameraProducer.getInstance().toggleCamera();
    }

    /**
     * Rotation that makes up for the display's rotation, in degrees.
     */
    public int compensCamRotation(boolean preview) {
        // getRotation returns a quarter-turn count: ROTATION_90 (1) gives 90 and a result of 270,
        // while ROTATION_0 gives 0 because of the modulo.
        int degrees = NgnDeviceUtil.getDefaultDisplay().getRotation() * 90;
        return (360 - degrees) % 360;
    }

    public void setRotation(int rotation, int orientation) {
        mRotation = rotation;
        mOrientation = orientation;
    }

    public QoS getQoSVideo() {
        return mCallSession.getVideoQoS();
    }

    private Context context() {
        // Without a context from setContext, the app-wide one is used.
        return mContext != null ? mContext : RdsContext.getContext();
    }
}
