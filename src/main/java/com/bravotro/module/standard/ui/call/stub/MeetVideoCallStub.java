/*
 * Drives the video-conference screen. It inflates one layout holding both a portrait and a
 * landscape control bar, sends every control's clicks to onClick, and places the session's local
 * and remote video views into their containers. An orientation sensor listener flips the activity
 * orientation and the shared flag mCurrenPhoneIsLandScreen, then calls updateLayoutForOrientation
 * to swap the bars, resync button states and reattach the video. Each time the base class reports
 * a new call time, onTimeChange reads video QoS, updates the duration and stats text, decides
 * whether the incoming video is landscape, and resizes the containers. onBindView must run first
 * to find videoContainer, because initVideoLayout does nothing until both that container and an AV
 * session exist.
 */
package com.bravotro.module.standard.ui.call.stub;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.media.NgnCameraProducer;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.widget.CommonTitleBar;

import java.util.ArrayList;

import org.doubango.tinyWRAP.QoS;

/**
 * 视频会议的视图层
 */
public class MeetVideoCallStub extends AbstractCallStub implements View.OnClickListener {
    //竖屏view
    private LinearLayout portraitVideoLayout;
    /**
     * Both containers stay null until initVideoLayout inflates the layout, so every method that
     * touches them checks for null first.
     */
    private FrameLayout remoteVideoContainer;
    private FrameLayout localVideoContainer;
    private ImageView muteButton;
    private ImageView speakerButton;
    private ImageView flipButton;
    private ImageView splitScreenButton;
    private TextView memberText;
    //横屏view
    private LinearLayout landVideoLayout;
    private ImageView muteLandButton;
    private ImageView speakerLandButton;
    private ImageView flipLandButton;
    private ImageView splitScreenLandButton;
    private TextView memberLandText;
    //指示view
    private TextView qualityText;
    private TextView durationText;

    /**
     * Split-screen chooser built once in the constructor and shared by the portrait and landscape
     * split buttons; its four items also send their clicks to onClick.
     */
    private PopupWindow splitPopup;
    /**
     * Measured size of the popup content, used in onClick to place the popup above whichever split
     * button was tapped.
     */
    private int popupWidth;
    private int popupHeight;

    /**
     * Stop-meeting controls, shown only to the user whose phone matches the meeting's opener (see
     * updateStopVisibility).
     */
    private LinearLayout stopLayout;
    private LinearLayout stopLandLayout;

    private CommonTitleBar titleBar;

    private LayoutInflater inflater;
    private FrameLayout videoContainer;

    private boolean isVideoLandscape = false;//当前视频是否是横屏

    /**
     * Target video size in pixels, written by resizeForHeight, resizeForWidth or
     * updateLocalVideoSize and read by updateRemoteVideoSize and the local resize, so those calls
     * must come after the size is computed.
     */
    private int videoWidth, videoHeight;

    /**
     * Fits the video to the full screen height and derives the width from the aspect ratio, using
     * integer division. With a screen height of 1080, landscape video gives 1920x1080 and portrait
     * video gives 1080*9/16 = 607 (rounded down) by 1080.
     */
    private void resizeForHeight() {
        if (isVideoLandscape) {
            videoWidth = NgnDeviceUtil.getScreenHeight() * 16 / 9;
            videoHeight = NgnDeviceUtil.getScreenHeight();

        } else {
            videoWidth = NgnDeviceUtil.getScreenHeight() * 9 / 16;
            videoHeight = NgnDeviceUtil.getScreenHeight();
        }
    }

    private void initPopupWindow() {
        // Inflated with no parent because the view becomes the PopupWindow's content rather than
        // part of the activity layout.
        View timingView = LayoutInflater.from(mContext).inflate(R.layout.meet_item_popup, null, false);
        TextView oneScreen = (TextView) timingView.findViewById(R.id.tv_oneScreen);
        TextView fourScreen = (TextView) timingView.findViewById(R.id.tv_fourScreen);
        TextView nineScreen = (TextView) timingView.findViewById(R.id.tv_nineScreen);
        TextView sixteenScreen = (TextView) timingView.findViewById(R.id.tv_sixteenScreen);

        oneScreen.setOnClickListener(this);
        fourScreen.setOnClickListener(this);
        nineScreen.setOnClickListener(this);
        sixteenScreen.setOnClickListener(this);

        // The last argument makes the popup focusable, so it takes input while open and is
        // dismissed in setScreenLayout once a choice is made.
        splitPopup = new PopupWindow(timingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Measuring with 0,0 (unspecified specs) gives the wrap-content size before the popup is
        // ever shown, which is needed to compute its position.
        timingView.measure(0, 0);
        popupHeight = timingView.getMeasuredHeight();
        popupWidth = timingView.getMeasuredWidth();
        splitPopup.setAnimationStyle(R.anim.common_res_enter_top);
        splitPopup.setTouchable(true);
        // The interceptor returns false, so touches are never consumed here and go through the
        // popup's normal handling.
        splitPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A transparent background drawable is set on the popup window.
        splitPopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Fits the video to the full screen width and derives the height. With a screen width of 1080,
     * landscape video gives 1080x607 (1080*9/16 rounded down) and portrait video gives 1080x1920.
     */
    private void resizeForWidth() {
        if (isVideoLandscape) {
            videoWidth = NgnDeviceUtil.getScreenWidth();
            videoHeight = NgnDeviceUtil.getScreenWidth() * 9 / 16;

        } else {
            videoWidth = NgnDeviceUtil.getScreenWidth();
            videoHeight = NgnDeviceUtil.getScreenWidth() * 16 / 9;
        }
    }


    private OrientationEventListener orientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
        @Override
        public void onOrientationChanged(int orientation) {

            // Only readings within 15 degrees of 0, 90, 180 or 270 are acted on. The bands in
            // between act as dead zones, so a phone held near 45 degrees does not flicker between
            // layouts. For example, 100 switches to landscape, 10 switches to portrait, and 50 is
            // ignored.
            if (orientation > 345 || orientation < 15 || ((orientation > 75) && (orientation < 105))
                    || ((orientation > 165) && (orientation < 195)) || ((orientation > 255) && (orientation < 285))) {
                try {
                    // Near 90 or 270 means the phone is held sideways. The flag check makes the
                    // switch happen once per transition rather than on every sensor event.
                    if ((orientation > 75 && orientation < 105) || ((orientation > 255) && (orientation < 285))) {
                        if (!mCurrenPhoneIsLandScreen) {
                            mCurrenPhoneIsLandScreen = true;
                            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            updateLayoutForOrientation();
                        }
                    }
                    // The -1 test excludes OrientationEventListener.ORIENTATION_UNKNOWN (a phone
                    // lying flat). Even without it, -1 could not pass the later range checks.
                    if ((orientation != -1 && (orientation > 345 || orientation < 15)) || (orientation > 165 && orientation < 195)) {
                        if (mCurrenPhoneIsLandScreen) {
                            mCurrenPhoneIsLandScreen = false;
                            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            updateLayoutForOrientation();
                        }
                    }

                    NgnAVSession avSession = getAvSession();
                    if (avSession == null) {
                        return;
                    }

                    Configuration config = mContext.getResources().getConfiguration();
                    // The camera rotation is recomputed on every accepted reading but is pushed to
                    // the session only when it differs from mLastRotation. Because the constructor
                    // seeds mLastRotation with -1, the first reading is applied unless it is
                    // itself -1.
                    int rot = avSession.compensCamRotation(true);
                    if (rot != mLastRotation) {
                        avSession.setRotation(rot, config.orientation);
                        mLastRotation = rot;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Order matters here: mLastRotation and the landscape flag are reset before the listener is
     * enabled, so the first sensor event starts from portrait with no rotation applied yet.
     */
    public MeetVideoCallStub(Activity context, ViewStub mRootViewStub) {
        super(context, mRootViewStub);
        mLastRotation = -1;
        inflater = LayoutInflater.from(context);
        initPopupWindow();
        mCurrenPhoneIsLandScreen = false;
        // On devices without an orientation sensor the listener is never enabled, and the screen
        // stays in whatever orientation the methods below request.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        setOnMeetStatueListener(meetStatusListener);
    }

    /**
     * Only join and leave events change what this screen shows (the online counts). All other
     * meeting events are accepted and ignored here.
     */
    AbstractCallStub.onMeetStatueListener meetStatusListener = new AbstractCallStub.onMeetStatueListener() {
        @Override
        public void meetIn(String num, ArrayList<NgnUserEntity> ngnUserEntities) {
            refreshMemberTitle();
        }

        @Override
        public void meetOut(String num, ArrayList<NgnUserEntity> ngnUserEntities) {
            refreshMemberTitle();
        }

        @Override
        public void meetAdd(String num, ArrayList<NgnUserEntity> ngnUserEntities) {
        }

        @Override
        public void meetKick(String num, ArrayList<NgnUserEntity> ngnUserEntities) {
        }

        @Override
        public void meetMute(String num, ArrayList<NgnUserEntity> ngnUserEntities) {
        }

        @Override
        public void meetUnMute(String num, ArrayList<NgnUserEntity> ngnUserEntities) {
        }

        @Override
        public void meetStartTalk(String num, ArrayList<NgnUserEntity> ngnUserEntities) {

        }

        @Override
        public void meetStopTalk(String num, ArrayList<NgnUserEntity> ngnUserEntities) {

        }

        @Override
        public void meettOff(String num) {

        }
    };

    /**
     * Rebuilds the whole conference UI from scratch. It does nothing until both the container and
     * the AV session exist, so callers can invoke it repeatedly without checks.
     */
    private void initVideoLayout() {
        if (videoContainer == null) {
            return;
        }
        if (getAvSession() == null) {
            return;
        }
        // Clearing first means a rebuild (on restart, resume or rotation) replaces the old views
        // instead of stacking a second copy of the layout.
        videoContainer.removeAllViews();
        //加载视频
        View contentView = inflater.inflate(R.layout.meet_layout_video, videoContainer, true);
        titleBar = contentView.findViewById(R.id.meet_toolbar);
        durationText = contentView.findViewById(R.id.tv_Call_Duration);
        qualityText = contentView.findViewById(R.id.tv_quare);
        remoteVideoContainer = contentView.findViewById(R.id.ll_remoting_video_container);
        localVideoContainer = contentView.findViewById(R.id.ll_local_video_container);
        portraitVideoLayout = contentView.findViewById(R.id.ll_meet_video_pro);
        landVideoLayout = contentView.findViewById(R.id.ll_meet_video_land);
        stopLayout = contentView.findViewById(R.id.ll_meet_stop);
        stopLandLayout = contentView.findViewById(R.id.ll_meet_stop_land);
        // Portrait and landscape controls carry separate ids, but both sets send their clicks to
        // the same onClick, which maps each pair to the same action.
        contentView.findViewById(R.id.ll_meet_mute).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_out).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_flip).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_splitScreen).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_camera).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_member).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_quit).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_stop).setOnClickListener(this);

        contentView.findViewById(R.id.ll_meet_mute_land).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_out_land).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_flip_land).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_splitScreen_land).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_camera_land).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_member_land).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_quit_land).setOnClickListener(this);
        contentView.findViewById(R.id.ll_meet_stop_land).setOnClickListener(this);
        muteButton = contentView.findViewById(R.id.imb_meet_mute);
        speakerButton = contentView.findViewById(R.id.imb_meet_out);
        flipButton = contentView.findViewById(R.id.imb_meet_flip);
        splitScreenButton = contentView.findViewById(R.id.imb_meet_splitScreen);
        memberText = contentView.findViewById(R.id.tv_meet_member);

        muteLandButton = contentView.findViewById(R.id.imb_meet_mute_land);
        speakerLandButton = contentView.findViewById(R.id.imb_meet_out_land);
        flipLandButton = contentView.findViewById(R.id.imb_meet_flip_land);
        splitScreenLandButton = contentView.findViewById(R.id.imb_meet_splitScreen_land);
        memberLandText = contentView.findViewById(R.id.tv_meet_member_land);

        // The refreshes read the fields just bound. updateLayoutForOrientation runs last because
        // it also attaches the video views into the new containers.
        refreshMemberTitle();
        refreshButtonStates();
        updateStopVisibility();
        updateLayoutForOrientation();
    }


    /**
     * When mTransferType is 2, the remote container is resized from the detected video
     * orientation. Otherwise the local container is sized at 4:3. With the phone in landscape and
     * a screen height of 1080, that gives 1440x1080; in portrait with a width of 1080, it gives
     * 1080x1440.
     */
    private void updateLocalVideoSize() {
        if (mTransferType == 2) {
            if (mCurrenPhoneIsLandScreen) {
                // Which resize to use follows the phone's orientation: in landscape the video
                // fills the height, in portrait it fills the width.
                resizeForHeight();
            } else {
                resizeForWidth();
            }

            updateRemoteVideoSize();
        } else {
            if (localVideoContainer == null) {
                return;
            }
            localVideoContainer.setVisibility(View.VISIBLE);
            if (mCurrenPhoneIsLandScreen) {
                videoWidth = NgnDeviceUtil.getScreenHeight() * 4 / 3;
                videoHeight = NgnDeviceUtil.getScreenHeight();
            } else {
                videoWidth = NgnDeviceUtil.getScreenWidth();
                videoHeight = NgnDeviceUtil.getScreenWidth() * 4 / 3;
            }

            if (localVideoContainer == null) {
                return;
            }
            // Layout params change only when the measured size differs, which avoids a relayout on
            // every time update when nothing has changed.
            if (localVideoContainer.getWidth() != videoWidth || localVideoContainer.getHeight() != videoHeight) {
                ViewGroup.LayoutParams layoutParams = localVideoContainer.getLayoutParams();
                layoutParams.width = videoWidth;
                layoutParams.height = videoHeight;
                localVideoContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 更新会议室停止按钮的显示和隐藏
     */
    private void updateStopVisibility() {
        if (ngnMeetEntity == null || stopLayout == null || stopLandLayout == null) {
            return;
        }

        // Only the user whose phone number equals the meeting opener's number sees the stop
        // controls; everyone else has them removed from the layout (GONE).
        if (NgnStringUtils.equals(ngnMeetEntity.getOpenUserPhone(), RdsContext.getCurrentUser().getPhorex())) {
            stopLayout.setVisibility(View.VISIBLE);
            stopLandLayout.setVisibility(View.VISIBLE);
        } else {
            stopLayout.setVisibility(View.GONE);
            stopLandLayout.setVisibility(View.GONE);
        }
    }

    //刷新按钮状态
    private void refreshButtonStates() {
        // Button selection mirrors the live session state rather than local flags, so the buttons
        // recover correct states after a rebuild or a notifyUi call.
        final NgnAVSession avSession = getAvSession();
        if (avSession == null) {
            return;
        }

        // All six buttons must be bound, which happens only after initVideoLayout; before that the
        // method silently does nothing.
        if (muteButton == null || speakerButton == null || flipButton == null || muteLandButton == null || speakerLandButton == null || flipLandButton == null) {
            return;
        }
        muteButton.setSelected(avSession.isMicrophoneMute());
        speakerButton.setSelected(avSession.isSpeakerOn());
        flipButton.setSelected(NgnCameraProducer.getInstance().isFrontFacingCameraEnabled());
        muteLandButton.setSelected(avSession.isMicrophoneMute());
        speakerLandButton.setSelected(avSession.isSpeakerOn());
        flipLandButton.setSelected(NgnCameraProducer.getInstance().isFrontFacingCameraEnabled());
    }

    //更新横竖屏
    private void updateLayoutForOrientation() {
        // Exactly one control bar is visible at a time, chosen by mCurrenPhoneIsLandScreen.
        if (portraitVideoLayout != null && landVideoLayout != null) {
            portraitVideoLayout.setVisibility(mCurrenPhoneIsLandScreen ? View.GONE : View.VISIBLE);
            landVideoLayout.setVisibility(mCurrenPhoneIsLandScreen ? View.VISIBLE : View.GONE);
        }

        refreshButtonStates();
        if (getAvSession() == null) {
            return;
        }
        // The activity context is passed to the session again before the video views are
        // reattached.
        getAvSession().setContext(mContext);
        attachVideoViews();
    }

    //标题栏显示的人数与在线人数
    private void refreshMemberTitle() {
        if (titleBar != null && titleBar.getCenterTextView() != null && ngnMeetEntity != null) {
            // The title shows name(online/total). For example, with 3 of 5 members online it shows
            // "Team(3/5)". A null online list counts as 0.
            titleBar.getCenterTextView().setText(mDisplayName + "(" + (ngnMeetEntity.getOnlineMember() == null ? 0 : ngnMeetEntity.getOnlineMember().size()) + "/" + ngnMeetEntity.getMembers().size() + ")");
        }

        if (memberText != null && ngnMeetEntity != null && memberLandText != null) {
            int onlineCount = ngnMeetEntity.getOnlineMember() == null ? 0 : ngnMeetEntity.getOnlineMember().size();
            // Both member labels show the online count only, not the total.
            memberText.setText("管理成员(" + onlineCount + ")");
            memberLandText.setText("管理成员(" + onlineCount + ")");
        }
    }

    /**
     * Disables the sensor listener only when the IMSmanager.ACTION_ENABLELISTENER flag is set.
     * disableMeetListener below does the same thing without checking the flag.
     */
    public void disableListener() {
        if (IMSmanager.ACTION_ENABLELISTENER) {
            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                orientationListener.disable();
            }
        }
    }

    public void disableMeetListener() {
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
    }

    /**
     * The counterpart of disableListener, gated by the same flag, so the two calls pair up.
     */
    public void enableListener() {
        if (IMSmanager.ACTION_ENABLELISTENER) {
            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    @Override
    protected void onTimeChange(String timeStr) {
        super.onTimeChange(timeStr);

        if (getAvSession() == null) {
            return;
        }
        // The QoS snapshot is read once and used both for the stats text and for detecting the
        // incoming video's orientation.
        QoS mQualityVideo = getAvSession().getQoSVideo();

        if (durationText != null) {
            durationText.setText(mContext.getResources().getString(R.string.string_incalling) + "  " + timeStr);
        }

        if (mQualityVideo != null) {
            if (RdsContext.getSettingService().globalConfig().isShowVideoParamer()) {
                if (qualityText != null) {
                    qualityText.setVisibility(View.VISIBLE);
                    // The average quality is scaled to a percentage and truncated, so 0.876 is
                    // shown as 87%.
                    qualityText.setText("Quality: \t\t" + (int) (mQualityVideo.getQavg() * 100) + "%"
                            + "\nReceiving:\t\t"
                            + mQualityVideo.getBandwidthDownKbps() + "Kbps"
                            + "\nSending:\t\t" + mQualityVideo.getBandwidthUpKbps() + "Kbps"
                            + "\nSize in:\t    " + mQualityVideo.getVideoInWidth() + "x" + mQualityVideo.getVideoInHeight()
                            + "\nSize out:\t\t" + mQualityVideo.getVideoOutWidth() + "x" + mQualityVideo.getVideoOutHeight()
                            + "\nFps in:        " + mQualityVideo.getVideoInAvgFps()
                            + "\nEncode time:   " + mQualityVideo.getVideoEncAvgTime() + "ms / frame"
                            + "\nDecode time:   " + mQualityVideo.getVideoDecAvgTime() + "ms / frame"
                            + "\n");
                }
            } else {
                if (qualityText != null) {
                    qualityText.setVisibility(View.GONE);
                }
            }


            // Incoming frames wider than they are tall count as landscape, so 1280x720 is
            // landscape. A square frame is treated as portrait.
            if (mQualityVideo.getVideoInWidth() > mQualityVideo.getVideoInHeight()) {
                isVideoLandscape = true;
            } else {
                isVideoLandscape = false;
            }

            RdsContext.logger().i("videoCall qos,inWidth=" + mQualityVideo.getVideoInWidth() + ",inHeight=" + mQualityVideo.getVideoInHeight() + ",outWidth=" + mQualityVideo.getVideoOutWidth() + ",outHeight=" + mQualityVideo.getVideoOutHeight());
            // The size is recomputed on each QoS update, so the containers follow the stream's
            // shape as it changes.
            updateLocalVideoSize();
        }
    }

    @Override
    public void onNotifyUi() {
        super.onNotifyUi();
        refreshButtonStates();
    }

    @Override
    protected void onBindView(long callId) {
        // The container must be found here, before initVideoLayout can run, because that method
        // returns early while videoContainer is null.
        videoContainer = mRootView.findViewById(R.id.fl_meet_video_container);
        //开启计时器
        startCallTimerTask();

        if (getAvSession() != null) {
            getAvSession().setContext(mContext);
        }
        // Building the layout is handed to runWhenConnected rather than done right away.
        runWhenConnected(this::initVideoLayout);
    }

    @Override
    public void onClick(View view) {
        int viewResId = view.getId();
        // With no session, every click is ignored, including the split-screen popup items.
        if (getAvSession() == null) {
            return;
        }
        if (viewResId == R.id.ll_meet_mute) {//静音
            // The mute state is toggled from the session's current value, and the tapped button is
            // passed on to be updated.
            setMicrophoneMute(muteButton, !getAvSession().isMicrophoneMute());
        } else if (viewResId == R.id.ll_meet_mute_land) {
            setMicrophoneMute(muteLandButton, !getAvSession().isMicrophoneMute());
        } else if (viewResId == R.id.ll_meet_out) {//听筒
            setSpeakOn(speakerButton, !getAvSession().isSpeakerOn());
        } else if (viewResId == R.id.ll_meet_out_land) {
            setSpeakOn(speakerLandButton, !getAvSession().isSpeakerOn());
        } else if (viewResId == R.id.ll_meet_flip) {
            //切换前后摄像头
            if (flipButton != null) {
                // The button is updated right away to the opposite of the current front-camera
                // state. The camera switch itself runs off the UI thread and happens only while
                // the session is INCALL.
                flipButton.setSelected(!NgnCameraProducer.getInstance().isFrontFacingCameraEnabled());
            }
            NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    if (getAvSession().getState() == NgnInviteSession.InviteState.INCALL) {
                        getAvSession().toggleCamera();
                    }
                    return null;
                }
            });
        } else if (viewResId == R.id.ll_meet_flip_land) {
            if (flipLandButton != null) {
                flipLandButton.setSelected(!NgnCameraProducer.getInstance().isFrontFacingCameraEnabled());
            }
            NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    if (getAvSession().getState() == NgnInviteSession.InviteState.INCALL) {
                        getAvSession().toggleCamera();
                    }
                    return null;
                }
            });
        } else if (viewResId == R.id.ll_meet_splitScreen) {//分屏
            int[] location = new int[2];
            splitScreenButton.getLocationOnScreen(location);
            // The popup is placed above the button: shifted left by half its width and up by its
            // full height. With the button at (500,1800) and a 300x400 popup, it opens at
            // (350,1400).
            splitPopup.showAtLocation(splitScreenButton, Gravity.NO_GRAVITY, location[0] - popupWidth / 2,
                    location[1] - popupHeight);

        } else if (viewResId == R.id.ll_meet_splitScreen_land) {//分屏
            int[] location = new int[2];
            splitScreenLandButton.getLocationOnScreen(location);
            splitPopup.showAtLocation(splitScreenLandButton, Gravity.NO_GRAVITY, location[0] - popupWidth / 2,
                    location[1] - popupHeight);
        } else if (viewResId == R.id.ll_meet_camera || viewResId == R.id.ll_meet_camera_land) {//截屏
            if (onMeetVidoListener != null) {
                onMeetVidoListener.onMeetScreenshots();
            }
        } else if (viewResId == R.id.ll_meet_member || viewResId == R.id.ll_meet_member_land) {
            if (onMeetVidoListener != null) {
                onMeetVidoListener.onMeetOpenMember(ngnMeetEntity);
            }
        } else if (viewResId == R.id.ll_meet_quit || viewResId == R.id.ll_meet_quit_land) {//退出
            hangUpCall();
            stopCallTimerTask();
        } else if (viewResId == R.id.ll_meet_stop || viewResId == R.id.ll_meet_stop_land) {//停止会议
            // Without a meeting number there is nothing to stop on the server, so the tap falls
            // back to simply leaving the call.
            if (ngnMeetEntity == null || NgnStringUtils.isNullOrEmpty(ngnMeetEntity.getMeetnum())) {
                hangUpCall();
                stopCallTimerTask();
                return;
            }
            //停止会议
            RdsContext.getMeetService().stopMeeting(ngnMeetEntity.getMeetnum(), null);
        } else if (viewResId == R.id.tv_oneScreen) {
            // Each popup item maps to an icon and a grid string of the form "NxN" sent to the
            // meeting service.
            setScreenLayout(R.mipmap.meet_icon_one_screen, "1x1");
        } else if (viewResId == R.id.tv_fourScreen) {
            setScreenLayout(R.mipmap.meet_icon_four_screen, "2x2");
        } else if (viewResId == R.id.tv_nineScreen) {
            setScreenLayout(R.mipmap.meet_icon_eight_screen, "3x3");
        } else if (viewResId == R.id.tv_sixteenScreen) {
            setScreenLayout(R.mipmap.meet_icon_sixteen_screen, "4x4");
        }
    }

    /**
     * The icons on both split buttons change even when there is no meeting entity; the layout
     * request is sent only when one exists.
     */
    private void setScreenLayout(int screenRid, String screenStyle) {
        if (splitScreenButton != null) {
            splitScreenButton.setImageResource(screenRid);
        }
        if (splitScreenLandButton != null) {
            splitScreenLandButton.setImageResource(screenRid);
        }
        if (splitPopup != null) {
            splitPopup.dismiss();
        }
        if (ngnMeetEntity == null) {
            return;
        }
        RdsContext.getMeetService().setVideoLayout(ngnMeetEntity.getMeetnum(), screenStyle, null);
    }

    @Override
    public void onReStart(long remoteId) {
        super.onReStart(remoteId);
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        mCurrenPhoneIsLandScreen = false;
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initVideoLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        //已经加载过布局了之后就不再加载布局了界面resume的时候
        if (!isLoad) {
            initVideoLayout();
        }
    }

    @Override
    public void onScreenDirection() {
        super.onScreenDirection();
        initVideoLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
        if (mContext != null) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCurrenPhoneIsLandScreen = false;
        }
    }


    @Override
    public void setDisplayInfo(NgnUserEntity user) {
        super.setDisplayInfo(user);
        if (titleBar != null && titleBar.getCenterTextView() != null) {
            titleBar.getCenterTextView().setText(mDisplayName);
        }
    }

    /**
     * Callers must make sure the session is not null, since it is used here without a check. The
     * method returns early until both containers are bound.
     */
    private void attachVideoViews() {
        if (localVideoContainer == null || remoteVideoContainer == null) {
            return;
        }
        View producerView = getAvSession().startVideoProducerPreview();//本机
        View consumerView = getAvSession().startVideoConsumerPreview();//对方
        remoteVideoContainer.removeAllViews();
        localVideoContainer.removeAllViews();
        remoteVideoContainer.setVisibility(View.VISIBLE);
        localVideoContainer.setVisibility(View.VISIBLE);
        // A View can have only one parent, and addView throws if it already has one, so each
        // preview is detached from wherever it was attached before.
        ViewParent localParent = producerView.getParent();
        ViewParent remoteParent = consumerView.getParent();
        if (localParent instanceof ViewGroup) {
            ViewGroup localGroup = (ViewGroup) localParent;
            localGroup.removeView(producerView);
        }
        if (remoteParent instanceof ViewGroup) {
            ViewGroup remoteGroup = (ViewGroup) remoteParent;
            remoteGroup.removeView(consumerView);
        }
        ViewGroup.LayoutParams remoteParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The local preview view is given a fixed 1x1 layout size in its container, while the
        // remote view fills its container.
        ViewGroup.LayoutParams localParams = new ViewGroup.LayoutParams(1, 1);
        consumerView.setLayoutParams(remoteParams);
        producerView.setLayoutParams(localParams);
        localVideoContainer.addView(producerView);
        remoteVideoContainer.addView(consumerView);
        if (consumerView instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) consumerView;
            surfaceView.setZOrderOnTop(false);
            surfaceView.setZOrderMediaOverlay(false);
        }
        // The remote surface goes behind other windows and the local surface goes on top as a
        // media overlay, so the local preview is drawn over the remote video.
        if (producerView instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) producerView;
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Uses videoWidth and videoHeight as computed by resizeForHeight or resizeForWidth, and
     * changes layout params only when the current size differs.
     */
    private void updateRemoteVideoSize() {
        if (remoteVideoContainer == null) {
            return;
        }
        if (remoteVideoContainer.getWidth() != videoWidth || remoteVideoContainer.getHeight() != videoHeight) {
            RdsContext.logger().e("视频宽高发生变化，newWidth=" + videoWidth + ",newHeight=" + videoHeight);
            ViewGroup.LayoutParams layoutParams = remoteVideoContainer.getLayoutParams();
            layoutParams.width = videoWidth;
            layoutParams.height = videoHeight;
            remoteVideoContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void notifyMeetNum(NgnMeetEntity meetNum) {
        super.notifyMeetNum(meetNum);
        refreshMemberTitle();
    }

    @Override
    public void setMeeting(boolean isMeeting, NgnMeetEntity meetNum) {
        super.setMeeting(isMeeting, meetNum);
        refreshMemberTitle();
        updateStopVisibility();
    }
}
