/*
 * Drives the video-call screen: it inflates a layout into the stub's video container, puts the
 * session's local camera preview and remote video views into two frame containers, and handles the
 * call buttons. refreshVideoLayout picks the layout. Video-dispatch sessions and transfer type 2
 * get the two-view in-call layout. Monitor sessions get a layout with only a local container. A
 * sensor orientation listener switches the requested screen orientation, rebinds the views and
 * pushes camera rotation to the session. Each timer tick in onTimeChange refreshes the time and
 * QoS text, reads the incoming video shape and resizes the containers. The flag videosSwapped is
 * shared by binding, sizing and camera toggling.
 */
package com.bravotro.module.standard.ui.call.stub;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.media.NgnCameraProducer;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.StandardGlobalConfigure;
import com.bravotro.module.standard.widget.MarqueTextView;

import org.doubango.tinyWRAP.QoS;

public class VideoCallStub extends AbstractCallStub implements View.OnClickListener {

    /**
     * Milliseconds to wait after a camera flip before rebinding the video views, used only on the
     * "V1" device model.
     */
    private static final int RADIO_MODE_DELAY_TIME = 1000;


    /**
     * Parent frame from the stub's root view; each inflate clears it and fills it with a fresh
     * layout.
     */
    private FrameLayout videoContainer;
    /**
     * When videosSwapped is false this holds the remote stream view; when true it holds the local
     * camera preview instead.
     */
    private FrameLayout remoteVideoContainer;
    /**
     * The small overlay container; it holds the local preview unless videosSwapped, in which case
     * it holds the remote stream.
     */
    private FrameLayout localVideoContainer;
    private TextView qualityText;
    private TextView timeText;
    private MarqueTextView nameText;

    private ImageView hangButton;
    private ImageView muteButton;
    private ImageView speakerButton;
    private ImageView flipButton;
    private ImageView cameraButton;
    private ImageView localButton;
    private ImageView hangupButton;


    private LinearLayout functionLayout1;
    private LinearLayout functionLayout2;

    //sd60
    private LinearLayout touchLayout;
    private ImageView touchButton;
    private TextView touchText;
    private LinearLayout muteLayout;

    /**
     * True when the incoming video's width exceeds its height, as last reported by QoS in
     * onTimeChange; it drives the aspect ratios in the size calculations.
     */
    private boolean isLandscapeVideo = false;

    private LayoutInflater inflater;
    /**
     * Target container sizes in pixels, written by updateSizesByHeight/updateSizesByWidth or
     * updateVideoSizes and applied by updateRemoteSize/updateLocalSize.
     */
    private int remoteWidth, remoteHeight;
    private int localWidth, localHeight;
    /**
     * Tracks whether the overlay controls are shown; flipped by tapping the remote video.
     */
    private boolean controlsVisible = true;
    /**
     * When true the local preview is shown large and the remote video small; toggled by tapping
     * the local container outside dispatch mode.
     */
    private boolean videosSwapped = false;

    public VideoCallStub(Activity context, ViewStub viewStub) {
        super(context, viewStub);
        // -1 makes the first computed camera rotation get pushed to the session, unless the
        // computed rotation is itself -1.
        mLastRotation = -1;
        inflater = LayoutInflater.from(context);
        mCurrenPhoneIsLandScreen = false;
        // The listener field is initialised after super() returns and before this body runs, so it
        // already exists here.
        if(orientationListener.canDetectOrientation()){
            orientationListener.enable();
        }
    }

    /**
     * Field initializer that uses mContext, so it relies on the superclass constructor having run
     * first.
     */
    private OrientationEventListener orientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
        @Override
        public void onOrientationChanged(int orientation) {
            // Acts only within 15 degrees of 0, 90, 180 or 270. Readings in between, such as 40,
            // are ignored, so the screen does not flip back and forth near a boundary.
            // ORIENTATION_UNKNOWN (-1) also passes because -1 < 15.
            if (orientation > 345 || orientation < 15 || (orientation > 75 && orientation < 105) || (orientation > 165 && orientation < 195) || (orientation > 255 && orientation < 285)) {
                try {
                    // Near 90 or 270 (e.g. 95), landscape is requested once, and the views are
                    // rebound to the reattached surfaces. Both sides request plain LANDSCAPE, not
                    // the reverse variant.
                    if ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285))
                        if (!mCurrenPhoneIsLandScreen) {
                            mCurrenPhoneIsLandScreen = true;
                            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            rebindVideoViews();
                        }

                    // Near 0 or 180 (e.g. 350), portrait is forced back, except on devices
                    // configured as landscape. The != -1 guard keeps an unknown reading from
                    // counting as upright.
                    if ((orientation != -1 && (orientation > 345 || orientation < 15) || (orientation > 165 && orientation < 195)) && (!StandardGlobalConfigure.isLandscapeDevice())) {
                        if (mCurrenPhoneIsLandScreen) {
                            mCurrenPhoneIsLandScreen = false;
                            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            rebindVideoViews();
                        }
                    }


                    NgnAVSession avSession = getAvSession();
                    if (avSession == null) {
                        return;
                    }


                    Configuration configuration = mContext.getResources().getConfiguration();
                    // Camera rotation is recomputed on every accepted reading but only sent to the
                    // session when it differs from the last value sent. This avoids repeated
                    // setRotation calls.
                    int rotation = avSession.compensCamRotation(true);
                    if (rotation != mLastRotation) {
                        avSession.setRotation(rotation, configuration.orientation);
                        mLastRotation = rotation;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Starts or stops sending local video and shows or hides the preview. The container is chosen
     * by videosSwapped, because when swapped the local preview lives in remoteVideoContainer.
     */
    private void setVideoSending(boolean enable) {
        getAvSession().setSendingVideo(enable);
        // Disabling hides the preview's container and empties it, so a frozen frame is not left on
        // screen.
        if (!enable) {
            if (videosSwapped) {
                if (remoteVideoContainer == null) {
                    return;
                }
                remoteVideoContainer.setVisibility(View.GONE);
                remoteVideoContainer.removeAllViews();
            } else {
                if (localVideoContainer == null) {
                    return;
                }
                localVideoContainer.setVisibility(View.GONE);
                localVideoContainer.removeAllViews();
            }
        } else {
            // Enabling fetches the producer preview view and places it as the only child of the
            // container that holds the local side.
            View previewView = getAvSession().startVideoProducerPreview();
            if (videosSwapped) {
                if (remoteVideoContainer == null) {
                    return;
                }
                remoteVideoContainer.setVisibility(View.VISIBLE);
                remoteVideoContainer.removeAllViews();
                remoteVideoContainer.addView(previewView);
            } else {
                if (localVideoContainer == null) {
                    return;
                }
                localVideoContainer.setVisibility(View.VISIBLE);
                localVideoContainer.removeAllViews();
                localVideoContainer.addView(previewView);
            }
        }
    }

    /**
     * Flips controlsVisible and applies it to the time, name and quality text and to the button
     * rows.
     */
    private void toggleControls() {
        controlsVisible = !controlsVisible;
        int visibility = controlsVisible ? View.VISIBLE : View.GONE;
        timeText.setVisibility(visibility);
        // In a video-dispatch session with ACTION_DISPATCH_AUDIO false, both function rows stay
        // hidden and only the single hang button follows the toggle. In every other case the rows
        // follow it and the hang button stays hidden.
        if (getAvSession() != null && getAvSession().isVideoDispatch()) {
            if(IMSmanager.ACTION_DISPATCH_AUDIO) {
                setControlsVisibility(visibility, visibility, View.GONE);
            }else{
                setControlsVisibility(View.GONE, View.GONE, visibility);
            }
        } else {
            setControlsVisibility(visibility, visibility, View.GONE);
        }
        nameText.setVisibility(visibility);
        qualityText.setVisibility(visibility);

    }

    /**
     * Sizes used when the screen is landscape (transfer type 2). Example with height 720:
     * landscape video gives remote 960x720; portrait video gives remote 540x720; unswapped local
     * is 240x180. Integer division truncates.
     */
    private void updateSizesByHeight() {
        if (isLandscapeVideo) {
            remoteWidth = NgnDeviceUtil.getScreenHeight() * 4 / 3;
            remoteHeight = NgnDeviceUtil.getScreenHeight();
        } else {
            remoteWidth = NgnDeviceUtil.getScreenHeight() * 3 / 4;
            remoteHeight = NgnDeviceUtil.getScreenHeight();
        }
        // When swapped, the remote container holds the local camera, so it always takes the
        // 4:3-wide shape (960x720 for height 720). The small one takes the incoming video's
        // orientation: 240x180 for landscape, 180x240 for portrait.
        if (videosSwapped) {
            remoteWidth = NgnDeviceUtil.getScreenHeight() * 4 / 3;
            remoteHeight = NgnDeviceUtil.getScreenHeight();
            if (isLandscapeVideo) {
                localWidth = NgnDeviceUtil.getScreenHeight() / 3;
                localHeight = NgnDeviceUtil.getScreenHeight() / 4;
            } else {
                localWidth = NgnDeviceUtil.getScreenHeight() / 4;
                localHeight = NgnDeviceUtil.getScreenHeight() / 3;
            }
        } else {
            localWidth = NgnDeviceUtil.getScreenHeight() / 3;
            localHeight = NgnDeviceUtil.getScreenHeight() / 4;
        }
    }

    /**
     * Chooses the layout from the session type. A session that is neither dispatch, transfer type
     * 2 nor monitor gets no layout inflated here, and nothing happens without a session.
     */
    private void refreshVideoLayout() {
        NgnAVSession avSession = getAvSession();
        if (avSession == null) {
            return;
        }
        if (avSession.isVideoDispatch() || mTransferType == 2) {
            inflateInCallLayout();
        } else {
            if (avSession.isVideoMonitor()) {
                inflateMonitorLayout();
            }
        }
    }

    /**
     * Portrait-screen sizes scaled from screen width. Example with width 720: landscape video
     * gives remote 720x540; portrait video gives 720x960; unswapped local is 180x240.
     */
    private void updateSizesByWidth() {
        if (isLandscapeVideo) {
            remoteWidth = NgnDeviceUtil.getScreenWidth();
            remoteHeight = NgnDeviceUtil.getScreenWidth() * 3 / 4;
        } else {
            remoteWidth = NgnDeviceUtil.getScreenWidth();
            remoteHeight = NgnDeviceUtil.getScreenWidth() * 4 / 3;
        }
        // Swapped case mirrors updateSizesByHeight: the large container is 720x960 for width 720,
        // and the small one follows the incoming video's orientation.
        if (videosSwapped) {
            remoteWidth = NgnDeviceUtil.getScreenWidth();
            remoteHeight = NgnDeviceUtil.getScreenWidth() * 4 / 3;
            if (isLandscapeVideo) {
                localWidth = NgnDeviceUtil.getScreenWidth() / 3;
                localHeight = NgnDeviceUtil.getScreenWidth() / 4;
            } else {
                localWidth = NgnDeviceUtil.getScreenWidth() / 4;
                localHeight = NgnDeviceUtil.getScreenWidth() / 3;
            }
        } else {
            localWidth = NgnDeviceUtil.getScreenWidth() / 4;
            localHeight = NgnDeviceUtil.getScreenWidth() / 3;
        }
    }


    /**
     * Builds the two-view layout, looks up its widgets, seeds button states from the session and
     * then binds the video views. Both the container and the session must exist, otherwise nothing
     * changes.
     */
    private void inflateInCallLayout() {
        if (videoContainer == null) {
            return;
        }
        NgnAVSession avSession = getAvSession();
        if (avSession == null) {
            return;
        }
        // Old children are cleared first so findViewById below resolves only the newly inflated
        // widgets.
        videoContainer.removeAllViews();
        // With attachToRoot true, inflate returns videoContainer itself, so the lookups search the
        // container that now holds the new layout.
        View layout = inflater.inflate(R.layout.call_layout_incall_videos, videoContainer, true);

        remoteVideoContainer = (FrameLayout) layout.findViewById(R.id.remote_video);
        localVideoContainer = (FrameLayout) layout.findViewById(R.id.local_video);

        qualityText = (TextView) layout.findViewById(R.id.tv_quare);
        nameText = (MarqueTextView) layout.findViewById(R.id.tv_name);
        timeText = (TextView) layout.findViewById(R.id.tv_time);
        touchLayout = (LinearLayout) layout.findViewById(R.id.ll_video_touch);
        touchButton = (ImageView) layout.findViewById(R.id.imb_video_touch);
        touchText = (TextView) layout.findViewById(R.id.tv_video_touch);
        functionLayout1 = (LinearLayout) layout.findViewById(R.id.ll_function1);
        functionLayout2 = (LinearLayout) layout.findViewById(R.id.ll_function2);
        muteLayout = (LinearLayout) layout.findViewById(R.id.ll_video_mute);

        muteButton = (ImageView) layout.findViewById(R.id.imb_video_mute);
        speakerButton = (ImageView) layout.findViewById(R.id.imb_video_out);
        flipButton = (ImageView) layout.findViewById(R.id.imb_video_flip);
        cameraButton = (ImageView) layout.findViewById(R.id.imb_video_camera);
        localButton = (ImageView) layout.findViewById(R.id.imb_video_local);
        hangupButton = (ImageView) layout.findViewById(R.id.imb_vidoe_hung);

        hangButton = (ImageView) layout.findViewById(R.id.iv_Hang);
        //触摸按钮
        touchButton.setOnTouchListener(mTouchListener);

        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        localButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        hangButton.setOnClickListener(this);

        // Both video containers are clickable: the remote one toggles controls and the local one
        // swaps views (see onClick).
        remoteVideoContainer.setOnClickListener(this);
        localVideoContainer.setOnClickListener(this);


        // The superclass flags isMute/isSpeakon are reloaded from the session so later toggles in
        // onClick start from the real state.
        isMute = avSession.isMicrophoneMute();
        isSpeakon = avSession.isSpeakerOn();
        muteButton.setSelected(isMute);
        speakerButton.setSelected(isSpeakon);

        flipButton.setSelected(NgnCameraProducer.getInstance().isFrontFacingCameraEnabled());
        cameraButton.setSelected(avSession.isSendingVideo());

        nameText.setText(mDisplayName);

        // Binding happens after all lookups, because bindVideoViews needs both containers
        // assigned.
        rebindVideoViews();


        // Initial control visibility follows the same dispatch rule as toggleControls, starting
        // from the visible state.
        if (getAvSession() != null && getAvSession().isVideoDispatch()) {
            if(IMSmanager.ACTION_DISPATCH_AUDIO) {
                setControlsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            }else{
                setControlsVisibility(View.GONE, View.GONE, View.VISIBLE);
            }
        } else {
            setControlsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
        }

        // Only on the "SD60" model, the touch/mute widgets are updated via notifyListener with the
        // current speaker state.
        if(NgnDeviceUtil.getDeviceModel().equals("SD60")){
            notifyListener(touchLayout,touchText,muteLayout,muteButton,speakerButton,avSession.isSpeakerOn());
        }
    }

    /**
     * Builds the monitor layout, which has only a local container filled with the camera preview.
     * The view-swap logic is not used here, and no remote view is bound by this method.
     */
    private void inflateMonitorLayout() {
        if (videoContainer == null) {
            return;
        }
        NgnAVSession avSession = getAvSession();
        if (avSession == null) {
            return;
        }
        avSession.setContext(mContext);
        videoContainer.removeAllViews();
        View layout = inflater.inflate(R.layout.call_layout_incall_videos_moniter, videoContainer, true);
        localVideoContainer = (FrameLayout) layout.findViewById(R.id.local_video);
        qualityText = (TextView) layout.findViewById(R.id.tv_quare);
        nameText = (MarqueTextView) layout.findViewById(R.id.tv_name);
        timeText = (TextView) layout.findViewById(R.id.tv_time);
        functionLayout1 = (LinearLayout) layout.findViewById(R.id.ll_function1);
        cameraButton = (ImageView) layout.findViewById(R.id.imb_video_camera);
        flipButton = (ImageView) layout.findViewById(R.id.imb_video_flip);
        localButton = (ImageView) layout.findViewById(R.id.imb_video_local);
        hangupButton = (ImageView) layout.findViewById(R.id.imb_vidoe_hung);
        nameText.setText(mDisplayName);
        flipButton.setSelected(NgnCameraProducer.getInstance().isFrontFacingCameraEnabled());
        cameraButton.setSelected(avSession.isSendingVideo());
        localVideoContainer.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        localButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        View localPreviewView = avSession.startVideoProducerPreview();

        localVideoContainer.removeAllViews();
        localVideoContainer.setVisibility(View.VISIBLE);
        // The preview view may still be attached to a previous container. A View can have only one
        // parent, and addView throws IllegalStateException if it already has one, so it is
        // detached first.
        ViewParent viewParent = localPreviewView.getParent();
        if (viewParent instanceof ViewGroup)
            ((ViewGroup) viewParent).removeView(localPreviewView);
        // -1 is MATCH_PARENT, so the preview fills the local container.
        localPreviewView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        localVideoContainer.addView(localPreviewView);

    }

    /**
     * Called on each timer tick. For transfer type 2 it computes sizes for the current screen
     * orientation and applies both containers. Otherwise the local container is sized as the main
     * view.
     */
    private void updateVideoSizes() {
        if (mTransferType == 2) {
            if (mCurrenPhoneIsLandScreen) {
                updateSizesByHeight();
            } else {
                updateSizesByWidth();
            }
            updateRemoteSize();
            updateLocalSize();
        } else {
            //Local
            if (localVideoContainer == null) {
                return;
            }
            // Re-shows the local container while video is being sent, in case it was hidden
            // earlier.
            if (getAvSession() != null && getAvSession().isSendingVideo()) {
                localVideoContainer.setVisibility(View.VISIBLE);
            }
            // Landscape screen example, height 720: the container becomes 960x720. Portrait
            // screen, width 720: it becomes 720x960.
            if (mCurrenPhoneIsLandScreen) {
                remoteWidth = NgnDeviceUtil.getScreenHeight() * 4 / 3;
                remoteHeight = NgnDeviceUtil.getScreenHeight();
            } else {
                remoteWidth = NgnDeviceUtil.getScreenWidth();
                remoteHeight = NgnDeviceUtil.getScreenWidth() * 4 / 3;
            }
            // Layout params change only when the measured size differs. This avoids a relayout on
            // every tick. Before the first layout pass, getWidth() is 0, so the first call always
            // applies.
            if (localVideoContainer.getWidth() != remoteWidth || localVideoContainer.getHeight() != remoteHeight) {
                ViewGroup.LayoutParams layoutParams = localVideoContainer.getLayoutParams();
                layoutParams.width = remoteWidth;
                layoutParams.height = remoteHeight;
                localVideoContainer.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * The session's context is refreshed before the previews are rebound in the current swap
     * arrangement. This runs after orientation changes and layout inflation.
     */
    private void rebindVideoViews() {
        NgnAVSession avSession = getAvSession();
        if (avSession == null) {
            return;
        }
        avSession.setContext(mContext);
        bindVideoViews(videosSwapped);
    }


    /**
     * The layout is refreshed on the main thread once the current session connects, without
     * blocking the UI thread while it waits (see runWhenConnected).
     */
    @Override
    protected void onBindView(long callId) {
        // The container must be looked up before refreshVideoLayout runs, since both inflate
        // methods return early when it is null.
        videoContainer = (FrameLayout) mRootView.findViewById(R.id.fl_video_container);
        startCallTimerTask();
        if (getAvSession() != null) {
            getAvSession().setContext(mContext);
        }
        runWhenConnected(this::refreshVideoLayout);

    }


    /**
     * Every action needs a live session, so clicks are ignored once getAvSession() returns null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (getAvSession() == null) {
            return;
        }
        if (id == R.id.imb_video_mute) {
            // The superclass helper gets the opposite of the cached flag and the button to update.
            setMicrophoneMute(muteButton, !isMute);
        } else if (id == R.id.imb_video_out) {
            // On "SD60", the touch/mute widgets are updated with the speaker state that is about
            // to be set, read from the session before the toggle.
            if(NgnDeviceUtil.getDeviceModel().equals("SD60")){
                notifyListener(touchLayout, touchText, muteLayout, muteButton, speakerButton, !getAvSession().isSpeakerOn());
            }
            setSpeakOn(speakerButton, !isSpeakon);
        } else if (id == R.id.imb_video_camera) {
            // Both lines read isSendingVideo before it changes, so the button shows the new state
            // and setVideoSending gets the inverse of the current state.
            cameraButton.setSelected(!getAvSession().isSendingVideo());
            setVideoSending(!getAvSession().isSendingVideo());
        } else if (id == R.id.imb_video_flip) {
            // The button state is predicted before the camera actually switches, because the
            // switch runs asynchronously.
            if (flipButton != null)
                flipButton.setSelected(!NgnCameraProducer.getInstance().isFrontFacingCameraEnabled());
            // The camera toggle runs on a background task and is skipped unless the call is in the
            // INCALL state.
            NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {

                @Override
                public String doInBackground() throws Throwable {
                    if (getAvSession().getState() == NgnInviteSession.InviteState.INCALL)
                        getAvSession().toggleCamera();
                    return null;
                }
            });
            // On "V1", the views are rebound on the main thread after RADIO_MODE_DELAY_TIME (1000
            // ms), giving the flipped camera time to produce its new preview.
            if (NgnDeviceUtil.getDeviceModel().equals("V1")) {
                NgnThreadTask.executeOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rebindVideoViews();
                    }
                }, RADIO_MODE_DELAY_TIME);
            }
        } else if (id == R.id.imb_video_local) {
            showLocation();
        } else if (id == R.id.imb_vidoe_hung || id == R.id.iv_Hang) {
            // The call timer is stopped after hang-up so onTimeChange stops updating the UI.
            hangUpCall();
            stopCallTimerTask();
        } else if (id == R.id.remote_video) {
            toggleControls();
        } else if (id == R.id.local_video) {
            // Swapping is disabled for dispatch sessions, where the local preview is reduced to
            // 1x1 in bindVideoViews.
            if (!getAvSession().isVideoDispatch()) {
                videosSwapped = !videosSwapped;
                bindVideoViews(videosSwapped);
            }
        }
    }

    /**
     * Sensor rotation stops while paused and portrait is forced, so the screen does not rotate in
     * the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(orientationListener!=null&&orientationListener.canDetectOrientation()){
            orientationListener.disable();
        }
        if(mContext!=null)
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onReStart(long callTime) {
        super.onReStart(callTime);
        // The landscape flag is reset to match the forced portrait request. This lets the listener
        // detect a fresh landscape turn once it is enabled again.
        mCurrenPhoneIsLandScreen = false;
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(orientationListener!=null&&orientationListener.canDetectOrientation()){
            orientationListener.enable();
        }
        refreshVideoLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is refreshed on resume only when the superclass isLoad flag is false.
        if (!isLoad) {
            refreshVideoLayout();
        }

    }

    /**
     * Runs on each timer tick with the formatted call time. It updates the time text, shows or
     * hides the QoS statistics, records the incoming video orientation and resizes the containers.
     */
    @Override
    protected void onTimeChange(String timeStr) {
        super.onTimeChange(timeStr);
        if (getAvSession() == null) {
            return;
        }
        QoS qosVideo = getAvSession().getQoSVideo();

        if (timeText != null) {
            timeText.setText(mContext.getResources().getString(R.string.string_incalling) + "  " + timeStr);
        }

        if (qosVideo != null) {
            // The statistics panel appears only when the global setting enables video parameters;
            // otherwise it is hidden.
            if (RdsContext.getSettingService().globalConfig().isShowVideoParamer()) {
                if (qualityText != null) {
                    qualityText.setVisibility(View.VISIBLE);
                    // Average quality is a fraction scaled to a whole percent by truncation, e.g.
                    // 0.876 becomes 87%.
                    qualityText.setText("Quality: \t\t" + (int) (qosVideo.getQavg() * 100.0F) + "%" + "\n"
                            + "Receiving:\t\t" + qosVideo.getBandwidthDownKbps() + "Kbps\n"
                            + "Sending:\t\t" + qosVideo.getBandwidthUpKbps() + "Kbps"
                            + "\n" + "Size in:\t    " + qosVideo.getVideoInWidth() + "x" + qosVideo.getVideoInHeight() + "\n"
                            + "Size out:\t\t" + qosVideo.getVideoOutWidth() + "x" + qosVideo.getVideoOutHeight() + "\n"
                            + "Fps in:        " + qosVideo.getVideoInAvgFps()
                            + "\n" + "Encode time:   " + qosVideo.getVideoEncAvgTime() + "ms / frame" + "\n"
                            + "Decode time:   " + qosVideo.getVideoDecAvgTime() + "ms / frame" + "\n");
                }
            } else {
                if (qualityText != null) {
                    qualityText.setVisibility(View.GONE);
                }
            }


            // Example: 640x480 incoming counts as landscape and 480x640 as portrait. Equal sides,
            // including 0x0 before any video arrives, count as portrait.
            if (qosVideo.getVideoInWidth() > qosVideo.getVideoInHeight()) {
                isLandscapeVideo = true;
            } else {
                isLandscapeVideo = false;
            }
			RdsContext.logger().i("videoCall qos,inWidth=" + qosVideo.getVideoInWidth() + ",inHeight=" + qosVideo.getVideoInHeight() +
					",outWidth=" + qosVideo.getVideoOutWidth() + ",outHeight=" + qosVideo.getVideoOutHeight());
            // Sizes are recomputed only when QoS data exists, so container sizes stay as inflated
            // until the session reports statistics.
            updateVideoSizes();
        }

    }

    @Override
    public void setDisplayInfo(NgnUserEntity userEntity) {
        // nameText is null until a layout is inflated. In that case the name is applied later,
        // when the inflate methods set it from mDisplayName.
        super.setDisplayInfo(userEntity);
        if (nameText != null) {
            nameText.setText(mDisplayName);
        }
    }

    /**
     * Null checks are needed because the monitor layout does not look up functionLayout2 or
     * hangButton. These may be unset if the in-call layout was never inflated.
     */
    private void setControlsVisibility(int function1, int function2, int hung) {
        if (functionLayout1 != null) {
            functionLayout1.setVisibility(function1);
        }
        if (functionLayout2 != null) {
            functionLayout2.setVisibility(function2);
        }
        if (hangButton != null) {
            hangButton.setVisibility(hung);
        }
    }


    /**
     * Places the producer (local) and consumer (remote) preview views into the two containers
     * according to swapped. Both containers must exist, otherwise nothing is bound.
     */
    private void bindVideoViews(boolean swapped) {
        if (localVideoContainer == null || remoteVideoContainer == null) {
            return;
        }
        View localPreviewView = getAvSession().startVideoProducerPreview();
        View remotePreviewView = getAvSession().startVideoConsumerPreview();
        remoteVideoContainer.removeAllViews();
        localVideoContainer.removeAllViews();
        remoteVideoContainer.setVisibility(View.VISIBLE);
        localVideoContainer.setVisibility(View.VISIBLE);
        // Each preview view is detached from any earlier parent, since a View added to a second
        // parent throws IllegalStateException.
        ViewParent localParent = localPreviewView.getParent();
        ViewParent remoteParent = remotePreviewView.getParent();
        if (localParent instanceof ViewGroup) {
            ((ViewGroup) localParent).removeView(localPreviewView);
        }
        if (remoteParent instanceof ViewGroup) {
            ((ViewGroup) remoteParent).removeView(remotePreviewView);
        }
        ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(-1, -1);
        localPreviewView.setLayoutParams(fillParams);
        // In dispatch mode the local preview is kept attached but shrunk to 1x1 pixel. Its
        // container is made unclickable so taps cannot swap views.
        if (getAvSession().isVideoDispatch()) {
            localPreviewView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            localVideoContainer.setClickable(false);
        }
        remotePreviewView.setLayoutParams(fillParams);
        // Swapped: the camera goes in the large container and the remote stream in the small one.
        // If video is not being sent, the large container holding the camera is hidden and
        // emptied.
        if (swapped) {
            remoteVideoContainer.addView(localPreviewView);
            localVideoContainer.addView(remotePreviewView);
            if (!getAvSession().isSendingVideo()) {
                remoteVideoContainer.setVisibility(View.GONE);
                remoteVideoContainer.removeAllViews();
            }
            // The SurfaceView in the small overlay container is put on top in Z-order so it draws
            // over the other surface. The large one is pushed back; without this the overlapping
            // surfaces could hide the small view.
            if (remotePreviewView instanceof SurfaceView) {
                ((SurfaceView) remotePreviewView).setZOrderOnTop(true);
                ((SurfaceView) remotePreviewView).setZOrderMediaOverlay(true);
            }
            if (localPreviewView instanceof SurfaceView) {
                ((SurfaceView) localPreviewView).setZOrderOnTop(false);
                ((SurfaceView) localPreviewView).setZOrderMediaOverlay(false);
            }
        } else {
            // Normal arrangement: local camera small, remote stream large. The small container is
            // hidden and emptied when video is not being sent.
            localVideoContainer.addView(localPreviewView);
            remoteVideoContainer.addView(remotePreviewView);
            if (!getAvSession().isSendingVideo()) {
                localVideoContainer.setVisibility(View.GONE);
                localVideoContainer.removeAllViews();
            }
            if (remotePreviewView instanceof SurfaceView) {
                ((SurfaceView) remotePreviewView).setZOrderOnTop(false);
                ((SurfaceView) remotePreviewView).setZOrderMediaOverlay(false);
            }
            if (localPreviewView instanceof SurfaceView) {
                ((SurfaceView) localPreviewView).setZOrderOnTop(true);
                ((SurfaceView) localPreviewView).setZOrderMediaOverlay(true);
            }
        }

    }


    /**
     * Applies remoteWidth/remoteHeight to the remote container, logging and resizing only when its
     * current size differs.
     */
    private void updateRemoteSize() {
        //Remote
        if (remoteVideoContainer == null) {
            return;
        }
        if (remoteVideoContainer.getWidth() != remoteWidth || remoteVideoContainer.getHeight() != remoteHeight) {
            RdsContext.logger().i("视频宽高发生变化，newWidth=" + remoteWidth + ",newHeight=" + remoteHeight);
            ViewGroup.LayoutParams layoutParams = remoteVideoContainer.getLayoutParams();
            layoutParams.width = remoteWidth;
            layoutParams.height = remoteHeight;
            remoteVideoContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Applies localWidth/localHeight to the local container, with the same change check as
     * updateRemoteSize.
     */
    private void updateLocalSize() {
        //Local
        if (localVideoContainer == null) {
            return;
        }
        if (localVideoContainer.getWidth() != localWidth || localVideoContainer.getHeight() != localHeight) {
            RdsContext.logger().i("本地视频宽高发生变化，newWidth=" + localWidth + ",newHeight=" + localHeight);
            ViewGroup.LayoutParams layoutParams = localVideoContainer.getLayoutParams();
            layoutParams.width = localWidth;
            layoutParams.height = localHeight;
            localVideoContainer.setLayoutParams(layoutParams);
        }
    }

}
