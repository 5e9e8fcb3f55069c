/*
 * Base for call screens: it holds one call's id, the caller's display data and a meeting's member
 * list, and connects them to the call and meeting services reached through RdsContext. A subclass
 * calls setup, which stores the call id, fills the display fields, inflates the stub once and then
 * calls onBindView. getAvSession looks the session up by mCallId on every call instead of caching
 * it. A repeating timer sends the elapsed call time to onTimeChange and to the static float-window
 * listener on the main thread. onPause starts the floating window service and onResume or
 * onReStart stops it. Meeting events from the meet service reorder meetMember, mirror it into
 * ngnMeetEntity and then call onMeetStatueListener; getMeetingDetail waits on a latch that
 * setMeeting opens.
 */
package com.bravotro.module.standard.ui.call.stub;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnMeetEvent;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnCallService;
import com.bravotro.common.core.services.INgnMeetService;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.common.core.sip.NgnSipSession;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnListUtils;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnTimer;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.listener.HangUpListener;
import com.bravotro.module.standard.listener.onFloatVidoeWindowListener;
import com.bravotro.module.standard.service.FloatVideoWindowService;
import com.bravotro.module.standard.utils.PermissionUtil;
import com.bravotro.module.standard.utils.SimpleDateTime;
import com.bravotro.module.standard.widget.CallKeyboardDialog;
import com.bravotro.module.standard.widget.xpopup.XPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public abstract class AbstractCallStub implements IKeep {
    protected Activity mContext;
    protected View mRootView;
    protected String mDisplayName;
    protected String mDisplayNumber;
    protected String mUserIcon;
    /**
     * Key for callService.getAvSession. setup and onReStart set it, so every method that reads the
     * session follows the latest id.
     */
    protected long mCallId;
    /**
     * stopCallTimerTask sets this to null, and startCallTimerTask builds a new one when it finds
     * null.
     */
    private NgnTimer callTimer;
    public boolean mCurrenPhoneIsLandScreen = false;
    public static int mLastRotation;
    public boolean isPowerLock = false;
    private INgnCallService callService;

    /**
     * Hook called on the main thread about once a second with the formatted elapsed time. The
     * default does nothing.
     */
    protected void onTimeChange(String callTime) {
    }

    private boolean floating = false;
    /**
     * Static, so one listener is shared by every stub. When it is set, the timer task sends it the
     * display name, the elapsed time and the call type.
     */
    public static onFloatVidoeWindowListener mFloatVidoeWindowListener;
    /**
     * Set by hangUpDirect. onPause checks it through isCallHangup so that an ended call does not
     * start the floating window.
     */
    protected boolean mIsCallHangup = false;
    /**
     * Makes onResume stop the floating service only once per return to the screen. onPause clears
     * it and onReStart sets it.
     */
    protected boolean isLoad = false;
    private ViewStub viewStub;
    /**
     * Holds one of the two TRANSFER_TYPE constants, defaulting to both; setTransferType writes it.
     */
    protected int mTransferType = TRANSFER_TYPE_BOTH;
    public static final int TRANSFER_TYPE_ONLY_LOCAL = 1;
    public static final int TRANSFER_TYPE_BOTH = 2;
    /**
     * The user last passed to setDisplayInfo. It may be null, and then getJob returns the empty
     * value.
     */
    private NgnUserEntity displayEntity;
    /**
     * Chooses the list that showLocation passes on: meetMember when true, singleMemberList
     * otherwise. setMeeting writes it.
     */
    private boolean isMeeting = false;


    /**
     * Registers meetEventObserver with the meet service at once, and onDestroy removes it again,
     * so each stub built should reach onDestroy. meetService is assigned on the line before the
     * registration that uses it.
     */
    public AbstractCallStub(Activity context, ViewStub viewStub) {
        mContext = context;
        this.viewStub = viewStub;
        callService = RdsContext.getCallService();
        callTimer = new NgnTimer();
        meetService = RdsContext.getMeetService();
        meetService.observableMeetEvent().addObserver(meetEventObserver);
    }

    public static void setFloatVidoeWindowListener(onFloatVidoeWindowListener floatVidoeWindowListener) {
        mFloatVidoeWindowListener = floatVidoeWindowListener;
    }

    public void setTransferType(int type) {
        mTransferType = type;
    }

    /**
     * Returns the display user's organisation name, or the empty value when there is no user or
     * the name is null or empty.
     */
    protected String getJob() {
        if (displayEntity == null) {
            return NgnStringUtils.emptyValue();
        }

        if (NgnStringUtils.isNullOrEmpty(displayEntity.getOrgname())) {
            return NgnStringUtils.emptyValue();
        }

        return displayEntity.getOrgname();
    }

    /**
     * Copies the name, number and icon from the user, falling back to a fixed placeholder name
     * when the name is null or empty. With a null user the display fields keep their old values.
     * singleMemberList is still rebuilt to hold exactly this entry, even when it is null, for
     * showLocation in a one-to-one call.
     */
    public void setDisplayInfo(NgnUserEntity userEntity) {
        displayEntity = userEntity;
        if (displayEntity != null) {
            mDisplayName = NgnStringUtils.isNullOrEmpty(displayEntity.getName()) ? "未知号码" : displayEntity.getName();
            mDisplayNumber = displayEntity.getPhorex();
            mUserIcon = displayEntity.getHeadimg();
        }

        singleMemberList.clear();
        singleMemberList.add(displayEntity);
    }


    protected void startCallTimerTask() {
        // Rebuilt here because stopCallTimerTask drops the timer to null. Without this, a restart
        // after a stop would fail.
        if (callTimer == null) {
            callTimer = new NgnTimer();
        }
        // The first tick fires at once and then every 1000 ms. A TimerTask can be scheduled only
        // once, so each start schedules a new task that runs callTimerTask.
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callTimerTask.run();
            }
        }, 0, 1000);
    }

    /**
     * Cancels the timer and drops it, so the next start builds a fresh one. A second call finds
     * null and does nothing.
     */
    public void stopCallTimerTask() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

    /**
     * Never scheduled directly: startCallTimerTask wraps its run in a new TimerTask on each start.
     * It computes the elapsed time on the timer thread, then moves the formatting and the
     * callbacks to the main thread.
     */
    private final TimerTask callTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (getAvSession() != null) {
                // Sessions of type 1 get no time updates, and neither the hook nor the float
                // listener is called for them.
                if (getAvSession().getmSessionType() != 1) {
                    // Elapsed milliseconds since the session start. For example, a start 65000 ms
                    // ago gives 65000, which the main-thread code divides by 1000 into 65 seconds
                    // for calDuration.
                    Date timeDate = new Date(System.currentTimeMillis() - getAvSession().getStartTime());
                    NgnThreadTask.executeOnMainThread(() -> {
                        String callTime = SimpleDateTime.calDuration(timeDate.getTime() / 1000);
                        onTimeChange(callTime);

                        if (mFloatVidoeWindowListener != null) {
                            mFloatVidoeWindowListener.onTimer(mDisplayName, callTime, getCallType());
                        }
                    });
                }
            }
        }
    };

    /**
     * Called at the end of setup, after the root view is inflated and the display fields are
     * filled, so a subclass can find its views and read mDisplayName, mDisplayNumber and
     * mUserIcon.
     */
    protected abstract void onBindView(long callId);

    /**
     * Members who have come in go first, then lower extension status goes first.
     */
    protected static final Comparator<NgnUserEntity> MEMBER_ORDER = (p1, p2) -> p1.isComein() != p2.isComein()
            ? (p1.isComein() ? -1 : 1) : Integer.compare(p1.getNow_extension_status(), p2.getNow_extension_status());

    /**
     * Waits on a background thread, on the call lock, until the current session connects, so
     * whoever connects it must notify on this same lock. The wait happens once. After any wakeup,
     * or an interrupt, layout runs on the main thread without checking again.
     */
    protected void runWhenConnected(Runnable layout) {
        // Runs on a cached-pool thread because wait blocks. Blocking the main thread here would
        // freeze the screen.
        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                synchronized (RdsContext.getCallService().getCallLock()) {
                    try {
                        // Waits only when a current session exists and is not yet connected. With
                        // no session, or one already connected, layout is posted straight away. It
                        // checks the service's current session, not the one found by mCallId.
                        if (RdsContext.getCallService().getCurrentAvSession() != null && !RdsContext.getCallService().getCurrentAvSession().isConnected()) {
                            RdsContext.getCallService().getCallLock().wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posted after the synchronized block ends, so layout runs on the main thread
                // without holding the call lock.
                NgnThreadTask.executeOnMainThreadDelayed(layout, 0);
                return null;
            }
        });
    }


    /**
     * Stores the call id first, because getAvSession and onBindView read it. When no session
     * exists, finish only asks the activity to close, so the steps below still run.
     */
    public void setup(long callID, NgnUserEntity userEntity) {
        this.mCallId = callID;
        if (getAvSession() == null) {
            this.mContext.finish();
        }
        setDisplayInfo(userEntity);
        // A ViewStub can be inflated only once, so later setup calls reuse mRootView.
        if (this.mRootView == null && null != this.viewStub) {
            this.mRootView = this.viewStub.inflate();
        }

        onBindView(callID);
    }

    /**
     * Does nothing when no session exists for mCallId.
     */
    public void acceptCall() {
        NgnAVSession session = getAvSession();
        if (session != null) {
            session.acceptCall();
        }
    }

    /**
     * Passes 0 to the session's volume methods while the call is in progress and 2 otherwise.
     * Raising the volume before the call starts also restarts the ringtone when it is not playing
     * and the current session is still incoming.
     */
    public void changeVolume(boolean up) {
        if (getAvSession() == null) return;

        boolean isCalling = getAvSession().getState() == NgnInviteSession.InviteState.INCALL;

        if (up) {
            if (isCalling) {
                getAvSession().setVolumeUp(0);
            } else {
                if (!RdsContext.getSoundService().isPlayingRing()) {
                    // Reads the service's current session, which may differ from the session for
                    // mCallId.
                    if (RdsContext.getCallService().getCurrentAvSession().getState() == NgnInviteSession.InviteState.INCOMING) {
                        RdsContext.getSoundService().start();
                        RdsContext.getSoundService().startRingTone();
                    }
                }

                getAvSession().setVolumeUp(2);
            }
        } else {
            if (isCalling) {
                getAvSession().setVolumeLow(0);
            } else {
                getAvSession().setVolumeLow(2);
            }
        }
    }

    /**
     * Looks the session up on every call, so a method that calls this several times may see null
     * on a later call. A missing session is logged with the call id.
     */
    public NgnAVSession getAvSession() {
        NgnAVSession session = callService.getAvSession(mCallId);
        if (session == null) {
            RdsContext.logger().i("通话中未找到有效的avSession,mCallId=" + mCallId);
        }
        return session;
    }

    public View getView() {
        return this.mRootView;
    }


    /**
     * The popup is capped at the screen height. The dialog's last argument is 0 when the contact
     * margin constant equals Gravity.BOTTOM and 1 otherwise.
     */
    protected void showKeyboard() {
        new XPopup.Builder(mContext)
                .maxHeight(NgnDeviceUtil.getScreenHeight())
                .asCustom(new CallKeyboardDialog(mContext, true, IMSmanager.ACTION_CONTACT_MARGEN == Gravity.BOTTOM ? 0 : 1))
                .show();
    }

    /**
     * Empty hook for subclasses.
     */
    public void onNotifyUi() {
    }

    /**
     * Empty hook for subclasses.
     */
    public void onScreenDirection() {
    }

    /**
     * onPause runs first: it may start the floating window, and it moves the task to the back.
     * Then the map screen opens with the meeting members during a meeting, or with the single
     * display member otherwise.
     */
    protected void showLocation() {
        onPause();
        RouterManager.startGisActivity(mContext, isMeeting ? meetMember : singleMemberList);
    }

    /**
     * Ends the call and closes the activity. Use hangUpDirect to end the call and keep the screen.
     */
    public void hangUpCall() {
        hangUpDirect();
        this.mContext.finish();
    }

    /**
     * Stops the timer before hanging up so no more ticks are sent. The hang-up flag is set even
     * when no session exists.
     */
    public void hangUpDirect() {
        stopCallTimerTask();
        NgnAVSession session = getAvSession();
        if (session != null) {
            session.hangUpCall();
        }
        mIsCallHangup = true;
    }

    /**
     * After a pause, the first resume stops the floating window. Later resumes do nothing until
     * onPause clears isLoad again.
     */
    public void onResume() {
        RdsContext.logger().e("onResume------");
        if (!isLoad) {
            isLoad = true;
            stopFloatingService();
        }
    }

    /**
     * Starts the floating window only while the call has a session and has not been hung up. It
     * clears isLoad so the next onResume stops the service, and it always moves the task to the
     * back.
     */
    public void onPause() {
        RdsContext.logger().e("wudi----onPause------isCallHangup=" + isCallHangup());
        if (getAvSession() != null && !isCallHangup()) {
            RdsContext.logger().e("wudi---onPause---session is not null");
            startFloatingService();
        }
        isLoad = false;
        this.mContext.moveTaskToBack(true);
    }

    /**
     * Counterpart to the constructor: stops the timer and removes the meet observer.
     */
    public void onDestroy() {
        RdsContext.logger().e("wudi----onDestroy----");
        stopCallTimerTask();
        meetService.observableMeetEvent().deleteObserver(meetEventObserver);
    }

    /**
     * Needs overlay permission; without it nothing starts. The intent carries the session id under
     * the key sessionData and is kept in floatingIntent for stopFloatingService. The static
     * listener given to the service stops the service and then hangs up through hangUpCall, which
     * also finishes the activity.
     */
    public void startFloatingService() {
        RdsContext.logger().e("wudi----startFloatingService-----");
        if (PermissionUtil.canDrawOverlays(mContext)) {
            NgnSipSession session = getAvSession();
            floatingIntent = new Intent(mContext, FloatVideoWindowService.class);
            floatingIntent.putExtra("sessionData", session.getId());
            mContext.startService(floatingIntent);

            FloatVideoWindowService.setHangUpListener(new HangUpListener() {
                @Override
                public void hangUp() {
                    stopFloatingService();
                    hangUpCall();

                }
            });
        }

    }

    /**
     * The last intent used to start the service. It stays null until startFloatingService runs.
     */
    Intent floatingIntent = null;

    /**
     * Stops the service through the saved intent, or through a new intent for the same service
     * class when none was saved. stopService identifies the service by its component, so both
     * paths name the same service.
     */
    public void stopFloatingService() {
        RdsContext.logger().e("wudi-----stop---Service------");
        if (floatingIntent != null) {
            RdsContext.logger().e("wudi---intent  is not null, stopService---");
            mContext.stopService(floatingIntent);
        } else {
            Intent floatingIntent = new Intent(mContext, FloatVideoWindowService.class);
            mContext.stopService(floatingIntent);
        }
    }

    /**
     * Switches to a new call id and stops the floating window as onResume does. Setting isLoad
     * keeps a following onResume from stopping it again.
     */
    public void onReStart(long callId) {
        this.mCallId = callId;
        isLoad = true;
        stopFloatingService();
    }

    public boolean isFloating() {
        return floating;
    }

    public boolean isCallHangup() {
        return mIsCallHangup;
    }

    /**
     * Returns null when no session exists. The timer passes this value to the float listener.
     */
    public CallType getCallType() {
        if (getAvSession() != null) {
            return getAvSession().getMediaType();
        }
        return null;
    }

    /**
     * These record the last state set through the two setters below, and only when an icon was
     * passed.
     */
    public boolean isMute = false;
    public boolean isSpeakon = false;

    /**
     * Updates the icon and flag on the caller's thread, then applies the mute on a cached-pool
     * thread, so the session may change after this returns. With a null icon the flag is left
     * alone, but the session call still runs.
     */
    public void setMicrophoneMute(ImageView microphone, boolean mute) {
        if (microphone != null) {
            microphone.setSelected(mute);
            isMute = mute;
        }

        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                getAvSession().setMicrophoneMute(mute);
                return null;
            }
        });
    }

    /**
     * Same steps as setMicrophoneMute, but the session call runs on the CPU pool.
     */
    public void setSpeakOn(ImageView speaker, boolean speakerOn) {
        if (speaker != null) {
            speaker.setSelected(speakerOn);
            isSpeakon = speakerOn;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                getAvSession().setSpeakerphoneOn(speakerOn);
                return null;
            }
        });
    }

    /**
     * Views passed in by notifyListener and used by the touch listener and the two speak tasks.
     * They are null until notifyListener runs.
     */
    private LinearLayout talkingControlLayout;
    private TextView talkHintText;
    private LinearLayout normalControlLayout;
    private ImageView microphoneImage;
    private ImageView speakerImage;

    /**
     * Stores the talk views and switches between the normal and the push-to-talk layouts. With
     * isSpeak true the talking layout shows and the microphone is muted until the button is held.
     * controlLayout and defaultLayout must not be null; the hint text is reset to its idle prompt.
     */
    public void notifyListener(LinearLayout controlLayout, TextView hintText, LinearLayout defaultLayout, ImageView microphone, ImageView speaker, boolean isSpeak) {
        talkingControlLayout = controlLayout;
        talkHintText = hintText;
        normalControlLayout = defaultLayout;
        microphoneImage = microphone;
        speakerImage = speaker;
        RdsContext.logger().e("notifyListener=" + isSpeak);

        normalControlLayout.setVisibility(isSpeak ? View.GONE : View.VISIBLE);
        talkingControlLayout.setVisibility(isSpeak ? View.VISIBLE : View.GONE);
        if (talkHintText != null) {
            talkHintText.setText("按住说话");
        }

        // isSpeak true mutes the microphone; false unmutes it.
        setMicrophoneMute(microphone, isSpeak);
    }

    /**
     * Push-to-talk on the view with id imb_touch: a press runs speakOffTask, and a release or
     * cancel runs speakOnTask and turns the speaker on. It consumes every event for that view and
     * none for any other view.
     */
    public View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.imb_touch) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        RdsContext.logger().e("mute,ACTION_UP");

                        if (talkHintText != null) {
                            talkHintText.setText("按住说话");
                        }

                        if (microphoneImage != null && speakerImage != null) {
                            // Cancels a press task that may still be pending, so it cannot run
                            // after the release task and leave the microphone open.
                            NgnThreadTask.cancel(speakOffTask);
                            NgnThreadTask.executeByCpu(speakOnTask);
                        }

                        // setSpeakOn also runs its session call on the CPU pool, so it and
                        // speakOnTask both turn the speakerphone on.
                        if (speakerImage != null) {
                            setSpeakOn(speakerImage, true);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        RdsContext.logger().e("mute,ACTION_DOWN");

                        if (talkHintText != null) {
                            talkHintText.setText("讲话中");
                        }

                        if (microphoneImage != null && speakerImage != null) {
                            NgnThreadTask.executeByCpu(speakOffTask);
                        }

                        break;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Runs while the button is held. It clears the selection on both icons on the main thread, and
     * on the worker thread it unmutes the microphone and turns the speakerphone off.
     */
    private NgnThreadTask.SimpleTask speakOffTask = new NgnThreadTask.SimpleTask() {
        @Override
        public Object doInBackground() throws Throwable {
            RdsContext.logger().e("setSpeakOn,b=false");
            NgnThreadTask.executeOnMainThread(() -> {
                if (microphoneImage != null) {
                    microphoneImage.setSelected(false);
                }
                if (speakerImage != null) {
                    speakerImage.setSelected(false);
                }
            });

            getAvSession().setMicrophoneMute(false);
            getAvSession().setSpeakerphoneOn(false);
            return null;
        }
    };

    /**
     * The reverse of speakOffTask, run after release. It selects both icons, turns the
     * speakerphone on and mutes the microphone again.
     */
    private NgnThreadTask.SimpleTask speakOnTask = new NgnThreadTask.SimpleTask() {
        @Override
        public Object doInBackground() throws Throwable {
            RdsContext.logger().e("setMicrophoneMute,speakerOn=true");
            NgnThreadTask.executeOnMainThread(() -> {
                if (microphoneImage != null) {
                    microphoneImage.setSelected(true);
                }

                if (speakerImage != null) {
                    speakerImage.setSelected(true);
                }
            });

            getAvSession().setSpeakerphoneOn(true);
            getAvSession().setMicrophoneMute(true);
            return null;
        }
    };


//=====================会议=======================//

    public boolean mMuteAll = false;
    private INgnMeetService meetService;
    /**
     * Member list ordered with the current user first, then members who have come in, then the
     * rest. setMeeting builds it and meet events reorder it. It stays null until setMeeting gets a
     * non-null meeting.
     */
    public ArrayList<NgnUserEntity> meetMember;
    public onMeetAudioListener onMeetAudioListener;
    public onMeetStatueListener onMeetStatueListener;
    public onMeetVidoListener onMeetVidoListener;
    /**
     * The meeting last passed to setMeeting. After each membership change its member lists are
     * replaced with copies of meetMember.
     */
    public NgnMeetEntity ngnMeetEntity;

    public void setOnMeetAudioListener(onMeetAudioListener onMeetAudioListener) {
        this.onMeetAudioListener = onMeetAudioListener;
    }

    public void setOnMeetVideoListener(onMeetVidoListener onMeetVidoListener) {
        this.onMeetVidoListener = onMeetVidoListener;
    }

    public void setOnMeetStatueListener(onMeetStatueListener onMeetStatueListener) {
        this.onMeetStatueListener = onMeetStatueListener;
    }

    /**
     * The first non-null meeting opens meetReadyLatch, which lets a waiting getMeetingDetail go
     * on; later counts do nothing. Each entry is replaced by the matching local contact when one
     * exists and its org id is not -2; otherwise the entry itself is kept. Speak, mute and deaf
     * always come from the meeting entry, and the current user's contact is marked as come in.
     */
    public void setMeeting(boolean is, NgnMeetEntity ngnMeetEntity) {
        this.isMeeting = is;
        if (ngnMeetEntity != null) {
            meetReadyLatch.countDown();

            meetMember = new ArrayList<>();
            meetMember.clear();
            NgnUserEntity userEntity = null;
            for (NgnUserEntity user : ngnMeetEntity.getMembers()) {
                NgnUserEntity contact = RdsContext.getContactService().getContactByPhoneNumber(user.getPhorex());
                if (contact != null && !NgnStringUtils.equals(contact.getOrgid(), "-2")) {
                    if (NgnStringUtils.equals(contact.getId(), RdsContext.getCurrentUser().getId())) {
                        contact.setComein(true);
                        userEntity = contact;
                    } else {
                        contact.setComein(user.isComein());
                    }
                } else {
                    contact = user;
                }
                contact.setSpeak(user.isSpeak());
                contact.setMute(user.isMute());
                contact.setDeaf(user.isDeaf());

                meetMember.add(contact);
            }

            // Example: A (not in), B (in, status 2) and C (in, status 0) sort to C, B, A.
            Collections.sort(meetMember, MEMBER_ORDER);

            this.ngnMeetEntity = ngnMeetEntity;

            if (NgnListUtils.hasValue(meetMember)) {
                // When no contact matched the current user, this falls back to the current user
                // object, and indexOf then depends on that object's equals.
                if (userEntity == null) {
                    userEntity = RdsContext.getCurrentUser();
                }

                int i = meetMember.indexOf(userEntity);
                RdsContext.logger().e("meetMemberList location i =" + i);
                if (i >= 0 && i < meetMember.size()) {
                    // Moves the current user to the front; for example, [C, B, Me] becomes [Me, C,
                    // B].
                    meetMember.add(0, meetMember.remove(i));
                }

                // Each list gets its own copy, so later edits to meetMember do not reach the
                // entity until the next copy.
                this.ngnMeetEntity.setMembers(new CopyOnWriteArrayList<NgnUserEntity>(meetMember));
                this.ngnMeetEntity.setMembersCopy(new CopyOnWriteArrayList<NgnUserEntity>(meetMember));
            }
        }
    }


    /**
     * Fetches the meeting, copies its start time to the service's current meeting, then on a
     * worker thread waits until setMeeting has run once before merging the online numbers. A null
     * result does nothing.
     */
    public void getMeetingDetail(String meetnum) {
        RdsContext.getMeetService().getMeetingDetail(meetnum, new NgnCallbackFunc<NgnMeetEntity>() {
            @Override
            public void onSuccess(NgnMeetEntity meetEntity, Object[]... ext) {
                RdsContext.logger().e("notifyMeetNum-----in");
                if (meetEntity != null) {
                    if (RdsContext.getMeetService().getCurrentMeeting() != null) {
                        RdsContext.getMeetService().getCurrentMeeting().setStarttime(meetEntity.getStarttime());
                    }
                    NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<Object>() {
                        @Override
                        public Object doInBackground() throws Throwable {
                            try {
                                // Blocks until setMeeting has received a non-null meeting, with no
                                // time limit. An interrupt is only printed and the merge goes on.
                                meetReadyLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);

                            // The current user's number is appended, so the local user always
                            // counts as online.
                            String meetmeberString = meetEntity.getMeetMebers() + "," + RdsContext.getCurrentUser().getPhorex();

                            // Example: "101,102,,101" plus "103" splits to 101, 102, "", 101, 103.
                            // The set drops the second 101 and the removals drop "", leaving 101,
                            // 102 and 103 in set order. A null member string becomes the text
                            // "null", which is also removed.
                            List<String> splits = Arrays.asList(meetmeberString.split(","));
                            HashSet<String> set = new HashSet<>(splits);
                            List<String> splits2 = new ArrayList<>(set);
                            splits2.remove("");
                            splits2.remove("null");
                            splits2.remove(null);

                            RdsContext.logger().e("splits.size=" + splits2.size());

                            NgnMeetEntity entity = ngnMeetEntity;
                            if (entity != null) {
                                entity.setOnlineMember(new HashSet<String>(splits2));
                            }

                            if (RdsContext.getMeetService().getCurrentMeeting() != null) {
                                RdsContext.getMeetService().getCurrentMeeting().setOnlineMember(new HashSet<String>(splits2));
                            }

                            // Marks each member whose number is in the set as come in. Members not
                            // in the set keep their current flag.
                            if (meetMember != null) {
                                for (int i = 0; i < splits2.size(); i++) {
                                    RdsContext.logger().e("abstract,set(" + i + ")=" + splits2.get(i));
                                    for (int j = 0; j < meetMember.size(); j++) {
                                        if (splits2.get(i).equals(meetMember.get(j).getPhorex())) {
                                            meetMember.get(j).setComein(true);
                                        }
                                    }
                                }

                                for (int j = 0; j < meetMember.size(); j++) {
                                    RdsContext.logger().e("come in=" + meetMember.get(j).getComein());
                                }
                            }

                            // The hook runs first. setMeeting then rebuilds meetMember and the
                            // entity lists from the same entity and sorts again with the new
                            // come-in flags.
                            notifyMeetNum(ngnMeetEntity);

                            setMeeting(true, ngnMeetEntity);
                        }
                    });
                }
            }
        });
    }

    /**
     * On success, every object passed in is marked muted locally; on failure a toast shows and the
     * flags are left as they were.
     */
    public void muteMember(String meetNum, ArrayList<NgnUserEntity> members) {
        RdsContext.getMeetService().muteMember(meetNum, members, new NgnCallbackFunc<Boolean>() {
            @Override
            public void onSuccess(Boolean result, Object[]... ext) {
                if (result) {
                    for (NgnUserEntity user : members) {
                        user.setMute(true);
                    }

                } else {
                    NgnToastUtil.show("禁言失败");
                }
            }
        });
    }

    /**
     * Mirrors muteMember: on success it clears mute on every object passed in, and on failure it
     * shows a toast.
     */
    public void unMuteMember(String meetNum, ArrayList<NgnUserEntity> members) {
        RdsContext.getMeetService().unMuteMember(meetNum, members, new NgnCallbackFunc<Boolean>() {
            @Override
            public void onSuccess(Boolean result, Object[]... ext) {
                if (result) {
                    for (NgnUserEntity user : members) {
                        user.setMute(false);
                    }
                } else {
                    NgnToastUtil.show("取消禁言失败");
                }
            }
        });
    }

    /**
     * Ignores every event until a meeting entity, a status listener and a member list all exist.
     * Each case except MeetOff also drops events for another meeting id or with no users. A case
     * finds members by phone number, updates their flags and position, mirrors the changes into
     * the entity and into the current meeting's online set, and then calls the matching listener
     * method.
     */
    private NgnObserver meetEventObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable o, Object arg) {
            NgnMeetEvent event = (NgnMeetEvent) arg;
            if (ngnMeetEntity != null && onMeetStatueListener != null && meetMember != null)
                switch (event.getEventType()) {
                    // An entering user moves to the front when it is the current user and to index
                    // 1 otherwise, behind the current user. Its number joins the online set unless
                    // it is the current user. When mMuteAll is on, the entering users are muted
                    // straight away.
                    case Meetin: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), RdsContext.getMeetService().getCurrentMeetingId())) {
                            return;
                        }

                        if (!NgnListUtils.hasValue(event.getUserInfo()) || !NgnListUtils.hasValue(meetMember)) {
                            return;
                        }

                        for (NgnUserEntity eventUser : event.getUserInfo()) {
                            RdsContext.logger().e("MeetIn---" + eventUser.getName());
                            // Returns the event's own object when no member has that number.
                            // contains is then false, and that object is still inserted.
                            NgnUserEntity currentUser = findMeetMember(eventUser);
                            currentUser.setComein(true);
                            currentUser.setPhorex(currentUser.getPhorex());
                            currentUser.setNow_extension_status(eventUser.getNow_extension_status());
                            currentUser.setNow_extension_state(eventUser.getNow_extension_state());
                            if (meetMember.contains(currentUser)) {
                                meetMember.remove(currentUser);
                            }
                            if (NgnStringUtils.equals(currentUser.getPhorex(), RdsContext.getCurrentUser().getPhorex())) {
                                meetMember.add(0, currentUser);
                            } else {
                                // Index 1 keeps the current user, placed at index 0 by setMeeting,
                                // in first place.
                                meetMember.add(1, currentUser);
                            }


                            if (ngnMeetEntity != null) {
                                ngnMeetEntity.setMembers(new CopyOnWriteArrayList<NgnUserEntity>(meetMember));
                                ngnMeetEntity.setMembersCopy(new CopyOnWriteArrayList<NgnUserEntity>(meetMember));
                            }

                            if (RdsContext.getMeetService().getCurrentMeeting() != null) {
                                if (!NgnStringUtils.equals(eventUser.getPhorex(), RdsContext.getCurrentUser().getPhorex())) {
                                    RdsContext.getMeetService().getCurrentMeeting().getOnlineMember().add(currentUser.getPhorex());
                                }
                            }
                        }

                        // After the loop, the current meeting's online set is copied onto the
                        // entity.
                        if (ngnMeetEntity != null) {
                            if (RdsContext.getMeetService().getCurrentMeeting() != null) {
                                ngnMeetEntity.setOnlineMember(RdsContext.getMeetService().getCurrentMeeting().getOnlineMember());
                            }
                        }

                        RdsContext.logger().e("mMuteAll=" + mMuteAll);

                        if (mMuteAll) {
                            muteMember(event.getMeetNumber(), event.getUserInfo());
                        }


                        onMeetStatueListener.meetIn(event.getMeetNumber(), event.getUserInfo());
                        break;
                    }
                    // Users who leave stay in the list but move to its end with come-in and speak
                    // cleared, and their numbers leave the online set. The entity's member lists
                    // are not copied again in this case.
                    case MeetOut: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), RdsContext.getMeetService().getCurrentMeetingId())) {
                            return;
                        }

                        if (!NgnListUtils.hasValue(event.getUserInfo())) {
                            return;
                        }

                        for (NgnUserEntity eventUser : event.getUserInfo()) {
                            NgnUserEntity currentUser = findMeetMember(eventUser);
                            currentUser.setComein(false);
                            currentUser.setSpeak(false);
                            currentUser.setNow_extension_status(eventUser.getNow_extension_status());
                            currentUser.setNow_extension_state(eventUser.getNow_extension_state());
                            if (meetMember.contains(currentUser)) {
                                meetMember.remove(currentUser);
                                meetMember.add(meetMember.size(), currentUser);
                            }

                            if (RdsContext.getMeetService().getCurrentMeeting() != null) {
                                if (!NgnStringUtils.equals(eventUser.getPhorex(), RdsContext.getCurrentUser().getPhorex())) {
                                    RdsContext.getMeetService().getCurrentMeeting().getOnlineMember().remove(currentUser.getPhorex());
                                }
                            }
                        }

                        if (ngnMeetEntity != null) {
                            if (RdsContext.getMeetService().getCurrentMeeting() != null) {
                                ngnMeetEntity.setOnlineMember(RdsContext.getMeetService().getCurrentMeeting().getOnlineMember());
                            }
                        }

                        if (event.getUserInfo() != null && event.getUserInfo().size() > 0) {
                            onMeetStatueListener.meetOut(event.getMeetNumber(), event.getUserInfo());
                        }
                        break;
                    }

                    // Adds invited users that are not yet in the list, judged by list equality.
                    // They are not marked as come in and do not join the online set.
                    case MeetAdd: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), RdsContext.getMeetService().getCurrentMeetingId())) {
                            return;
                        }

                        if (!NgnListUtils.hasValue(event.getUserInfo())) {
                            return;
                        }

                        for (NgnUserEntity user : event.getUserInfo()) {
                            if (!meetMember.contains(user)) {
                                meetMember.add(user);
                            }
                        }

                        if (ngnMeetEntity != null) {
                            ngnMeetEntity.setMembers(new CopyOnWriteArrayList<NgnUserEntity>(meetMember));
                            ngnMeetEntity.setMembersCopy(new CopyOnWriteArrayList<NgnUserEntity>(meetMember));
                        }

                        onMeetStatueListener.meetAdd(event.getMeetNumber(), event.getUserInfo());
                        break;
                    }

                    // Removes kicked users from the list and, unless a user is the current user,
                    // from the online set, then copies the entity lists again. Only users found in
                    // the list by equals are touched.
                    case MeetKick: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), RdsContext.getMeetService().getCurrentMeetingId())) {
                            return;
                        }

                        if (!NgnListUtils.hasValue(event.getUserInfo())) {
                            return;
                        }

                        for (NgnUserEntity user : event.getUserInfo()) {
                            if (meetMember.contains(user)) {
                                meetMember.remove(user);

                                if (RdsContext.getMeetService().getCurrentMeeting() != null) {
                                    if (!NgnStringUtils.equals(user.getPhorex(), RdsContext.getCurrentUser().getPhorex())) {
                                        RdsContext.getMeetService().getCurrentMeeting().getOnlineMember().remove(user.getPhorex());
                                    }
                                }
                            }
                        }

                        if (ngnMeetEntity != null) {
                            if (RdsContext.getMeetService().getCurrentMeeting() != null) {
                                ngnMeetEntity.setOnlineMember(RdsContext.getMeetService().getCurrentMeeting().getOnlineMember());
                            }
                        }

                        if (ngnMeetEntity != null) {
                            ngnMeetEntity.setMembers(new CopyOnWriteArrayList<NgnUserEntity>(meetMember));
                            ngnMeetEntity.setMembersCopy(new CopyOnWriteArrayList<NgnUserEntity>(meetMember));
                        }

                        onMeetStatueListener.meetKick(event.getMeetNumber(), event.getUserInfo());
                        break;
                    }

                    // Matched against the stored entity's number rather than the current meeting
                    // id. It sets the entity status to 0, clears come-in and speak for every
                    // member, notifies the listener and clears the open user phone on the listed
                    // meeting. The temp file is saved with null for a temporary meeting and with
                    // the meeting number otherwise.
                    case MeetOff: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), ngnMeetEntity.getMeetnum())) {
                            return;
                        }
                        ngnMeetEntity.setStatus(0);

                        for (int i = 0; i < meetMember.size(); i++) {
                            NgnUserEntity user = meetMember.get(i);
                            user.setComein(false);
                            user.setSpeak(false);
                        }

                        onMeetStatueListener.meettOff(event.getMeetNumber());
                        NgnMeetEntity currentMeet = RdsContext.getMeetService().observableMeetList().getMeet(event.getMeetNumber());
                        if (currentMeet != null) {
                            currentMeet.setOpenUserPhone(null);
                        }
                        RdsContext.getMeetService().saveMeetTempFile(ngnMeetEntity.isTemp() ? null : event.getMeetNumber());
                        break;
                    }

                    // Marks the users as come in and not speaking. List order and the online set
                    // are left as they are.
                    case MeetStopTalk: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), RdsContext.getMeetService().getCurrentMeetingId())) {
                            return;
                        }

                        if (!NgnListUtils.hasValue(event.getUserInfo())) {
                            return;
                        }

                        for (NgnUserEntity eventUser : event.getUserInfo()) {
                            NgnUserEntity currentUser = findMeetMember(eventUser);
                            currentUser.setComein(true);
                            currentUser.setSpeak(false);
                            currentUser.setNow_extension_status(eventUser.getNow_extension_status());
                            currentUser.setNow_extension_state(eventUser.getNow_extension_state());
                        }
                        onMeetStatueListener.meetStopTalk(event.getMeetNumber(), event.getUserInfo());
                        break;
                    }

                    // Marks the users as come in and speaking. List order and the online set are
                    // left as they are.
                    case MeetStartTalk: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), RdsContext.getMeetService().getCurrentMeetingId())) {
                            return;
                        }

                        if (!NgnListUtils.hasValue(event.getUserInfo())) {
                            return;
                        }

                        for (NgnUserEntity eventUser : event.getUserInfo()) {
                            NgnUserEntity currentUser = findMeetMember(eventUser);
                            currentUser.setComein(true);
                            currentUser.setSpeak(true);
                            currentUser.setNow_extension_status(eventUser.getNow_extension_status());
                            currentUser.setNow_extension_state(eventUser.getNow_extension_state());
                        }
                        onMeetStatueListener.meetStartTalk(event.getMeetNumber(), event.getUserInfo());
                        break;
                    }

                    // Sets mute on the matched members and copies their extension status and
                    // state. Order and the online set do not change.
                    case MeetMute: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), RdsContext.getMeetService().getCurrentMeetingId())) {
                            return;
                        }

                        if (!NgnListUtils.hasValue(event.getUserInfo())) {
                            return;
                        }

                        for (NgnUserEntity eventUser : event.getUserInfo()) {
                            NgnUserEntity currentUser = findMeetMember(eventUser);
                            currentUser.setMute(true);
                            currentUser.setNow_extension_status(eventUser.getNow_extension_status());
                            currentUser.setNow_extension_state(eventUser.getNow_extension_state());
                        }
                        onMeetStatueListener.meetMute(event.getMeetNumber(), event.getUserInfo());
                        break;
                    }

                    // Clears mute on the matched members and copies their extension status and
                    // state. Order and the online set do not change.
                    case MeetUnMute: {
                        if (!NgnStringUtils.equals(event.getMeetNumber(), RdsContext.getMeetService().getCurrentMeetingId())) {
                            return;
                        }

                        if (!NgnListUtils.hasValue(event.getUserInfo())) {
                            return;
                        }

                        for (NgnUserEntity eventUser : event.getUserInfo()) {
                            NgnUserEntity currentUser = findMeetMember(eventUser);
                            currentUser.setMute(false);
                            currentUser.setNow_extension_status(eventUser.getNow_extension_status());
                            currentUser.setNow_extension_state(eventUser.getNow_extension_state());
                        }
                        onMeetStatueListener.meetUnMute(event.getMeetNumber(), event.getUserInfo());
                        break;
                    }
                }
        }
    };

    /**
     * 根据电话号码在会议成员中查找对应的成员,找不到时返回传入的对象
     */
    public NgnUserEntity findMeetMember(NgnUserEntity userEntity) {
        // Linear scan, and the first match wins, so later entries with the same number are never
        // returned. meetMember must not be null here.
        for (NgnUserEntity member : meetMember) {
            if (NgnStringUtils.equals(member.getPhorex(), userEntity.getPhorex())) {
                return member;
            }
        }
        return userEntity;
    }

    /**
     * Hook called by getMeetingDetail after the online numbers are merged. The default does
     * nothing.
     */
    protected void notifyMeetNum(NgnMeetEntity meetEntity) {

    }

    /**
     * Holds only the display user, for showLocation outside a meeting.
     */
    private ArrayList<NgnUserEntity> singleMemberList = new ArrayList<>();

    /**
     * Count of one: the first setMeeting with a meeting opens it and it is never reset, so later
     * getMeetingDetail calls go straight through.
     */
    private CountDownLatch meetReadyLatch = new CountDownLatch(1);

    public interface onMeetAudioListener extends IKeep {
        void onMeetReturnVideo();

        void onMeetAddMember();
    }

    public interface onMeetVidoListener extends IKeep {
        void onMeetScreenshots();

        void onMeetOpenMember(NgnMeetEntity ngnMeetEntity);
    }

    /**
     * Callbacks that meetEventObserver invokes after updating the member list, one per event type.
     * meetOut is called only when the event carries users.
     */
    public interface onMeetStatueListener extends IKeep {
        void meetIn(String meetNum, ArrayList<NgnUserEntity> arrayList);

        void meetAdd(String meetNum, ArrayList<NgnUserEntity> arrayList);

        void meetKick(String meetNum, ArrayList<NgnUserEntity> arrayList);

        void meettOff(String meetNum);

        void meetStopTalk(String meetNum, ArrayList<NgnUserEntity> arrayList);

        void meetStartTalk(String meetNum, ArrayList<NgnUserEntity> arrayList);

        void meetMute(String meetNum, ArrayList<NgnUserEntity> arrayList);

        void meetUnMute(String meetNum, ArrayList<NgnUserEntity> arrayList);

        void meetOut(String meetNum, ArrayList<NgnUserEntity> arrayList);
    }

    public interface OnMemberHandlerListener extends IKeep {
        void onChasing(NgnUserEntity userEntity);

        void onDelete(NgnUserEntity userEntity);
    }
}
