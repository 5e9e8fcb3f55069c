/*
 * Runs an overlay window that floats over other apps during a call, showing a name, a status line,
 * a hang-up button and the call's local and remote video views. onStartCommand builds the window
 * once per run from the intent's "sessionData" value. initWindow then registers the service with
 * AbstractCallStub, so onTimer can refresh the texts and call updateScreenConfig, which sizes the
 * video views and switches the window between portrait and landscape shapes. A partial wake lock
 * is taken in onCreate and released by stopWorker on destroy, which also removes the window and
 * clears the static running flag.
 */
package com.bravotro.module.standard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.listener.HangUpListener;
import com.bravotro.module.standard.listener.onFloatVidoeWindowListener;
import com.bravotro.module.standard.ui.call.stub.AbstractCallStub;
import com.bravotro.module.standard.utils.AnimationHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.doubango.tinyWRAP.QoS;

public class FloatVideoWindowService extends Service implements View.OnClickListener, onFloatVidoeWindowListener {
    private static final String TAG = FloatVideoWindowService.class.getSimpleName();
    /**
     * Static, so isRunning can be read without an instance; set only after initWindow has added
     * the window and cleared in stopWorker, and it gates both window creation and the
     * remove/re-add steps in updateScreenConfig.
     */
    private static AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Static and acquired without a timeout, so it stays held from onCreate until stopWorker
     * releases it and sets it back to null.
     */
    private static PowerManager.WakeLock wakeLock = null;  // CPU锁

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private View rootView;
    private LayoutInflater inflater;
    private FrameLayout frame;
    private TextView nameText;
    private TextView typeText;
    private TextView hungText;

    private LinearLayout hangUpLayout;

    private ImageView imageView;

    private FrameLayout videoContent;
    private FrameLayout videoContent1;
    private LinearLayout smallPreview;

    /**
     * The cached texts below let the setters skip setText when the new value equals the shown one.
     */
    private String userData;

    private String userTime;

    private String userHang;

    /**
     * Size of the last fitted video area, written by fitVideoLayout and fitPreviewLayout; 0 until
     * a measured size has been fitted, and read as the base for the 9:16 window and container
     * sizes.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Set by setUserDisplay; updateScreenConfig looks up the session by this id, so it does
     * nothing until setUserDisplay has run.
     */
    private long callSessionId;
    private boolean serviceRestarted = false;
    private static HangUpListener hangUpListener;
    /**
     * True while the window has its landscape shape; updateScreenConfig rebuilds the window only
     * when the video's shape differs from this flag.
     */
    private boolean landscape = false;
    /**
     * One-shot guards so updateScreenConfig, which runs on every timer tick, attaches the video
     * views only once per service instance.
     */
    private boolean previewStarted = false;
    private boolean consumerStarted = false;
    private View viewLine;

    /**
     * Session id taken from the start intent, -1 when the extra is absent; passed on as
     * "sessionId" when the call UI is reopened.
     */
    private long sessionData;

    public static boolean isRunning() {
        return running.get();
    }

    /**
     * Static so it can be set before the service starts; onClick reads it when the hang-up area is
     * tapped and does nothing while it is null.
     */
    public static void setHangUpListener(HangUpListener hangUpListener) {
        FloatVideoWindowService.hangUpListener = hangUpListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A tap on any of the three video areas opens the call activity only when the call service
     * reports the call as stopped. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
     * started from a non-activity context.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fl_video_content || id == R.id.fl_video_content1 || id == R.id.small_size_preview) {
            if(RdsContext.getCallService().isCallStop()){
                RdsContext.logger().e("-----------已经stop,直接打打开-----");
                Intent intent = new Intent(IMSmanager.ACTION_SIP_CALL_UI);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("sessionId", sessionData);
                RdsContext.getContext().startActivity(intent);
            }
        } else if (id == R.id.ll_hung) {
            if (hangUpListener != null) {
                hangUpListener.hangUp();
            }
        }
    }


    /**
     * Takes the wake lock before any window exists, so the CPU keeps running for the call even
     * when no start command follows.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // CPU锁， 在后台关闭屏幕，我们的后台任务仍然运行
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mgr != null) {
            // ON_AFTER_RELEASE makes the screen stay on a little longer after the lock is
            // released.
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "NgnFloatVideoWindowService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
        RdsContext.logger().e(TAG, "ngnWorkerService create...");
    }

    /**
     * stopWorker runs before super.onDestroy so the overlay view is removed while the
     * WindowManager reference is still set.
     */
    @Override
    public void onDestroy() {
        RdsContext.logger().e(TAG, "ngnWorkerService onDestroy...");
        stopWorker();
        super.onDestroy();
    }


    /**
     * START_STICKY lets the system restart the service with a null intent. That case is flagged as
     * a restart and does not rebuild the window, which would otherwise have no session data and
     * would call getLongExtra on null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RdsContext.logger().e(TAG, "onStartCommand hasInit=" + running.get());
        if (intent == null) {
            serviceRestarted = true;
            RdsContext.logger().e(TAG, "服务被重新启动了");
        } else {
            serviceRestarted = false;
        }
        // Builds the window only once per run; later start commands with an intent are ignored
        // while running is true.
        if (!running.get() && !serviceRestarted) {
            sessionData = intent.getLongExtra("sessionData", -1);
            initWindow();
            running.set(true);
        }
        return Service.START_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        RdsContext.logger().e(TAG, "onTaskRemoved...");
        super.onTaskRemoved(rootIntent);
    }


    /**
     * 建立服务初始化的操作
     */
    private void initWindow() {
        // The application context is used for both the WindowManager and the inflater, so the
        // overlay is not tied to any activity.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams();
        // TOP|LEFT gravity makes x and y absolute offsets from the top-left of the screen, which
        // the drag handler then adjusts directly.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = windowX;
        layoutParams.y = windowY;
        inflater = LayoutInflater.from(getApplicationContext());
        rootView = inflater.inflate(R.layout.call_alert_float_video_layout, null);
        frame = rootView.findViewById(R.id.frame);
        frame.setKeepScreenOn(true);
        nameText = rootView.findViewById(R.id.tv_name);
        typeText = rootView.findViewById(R.id.tv_type);
        hungText = rootView.findViewById(R.id.tv_hung);
        hangUpLayout = rootView.findViewById(R.id.ll_hung);
        imageView = rootView.findViewById(R.id.image);

        videoContent = rootView.findViewById(R.id.fl_video_content);
        videoContent1 = rootView.findViewById(R.id.fl_video_content1);
        viewLine = rootView.findViewById(R.id.view_line);
        smallPreview = rootView.findViewById(R.id.small_size_preview);
        smallPreview.setOnTouchListener(new SmallWindowTouchListener());

        videoContent.setOnClickListener(this);
        videoContent1.setOnClickListener(this);
        smallPreview.setOnClickListener(this);
        hangUpLayout.setOnClickListener(this);

        imageView.setBackgroundResource(R.mipmap.call_icon_service_call);
        hungText.setText("取消");
        hungText.setTextColor(getResources().getColor(R.color.content_ff0));

        // The view must be added before the setters below. They only need the views found above,
        // but updateScreenConfig later removes and re-adds this same rootView.
        windowManager.addView(rootView, layoutParams);

        setUserData("");
        setUserTime("等待接通");
        setUserHang("取消");

        // Video wiring is started only for video media types; for audio calls callSessionId stays
        // 0, so updateScreenConfig keeps returning early.
        NgnAVSession session = NgnAVSession.getSession(sessionData);
        if (session != null) {
            if (CallType.isVideoType(session.getMediaType())) {
                setUserDisplay(session.getId());
            }
        }
        // After this registration, AbstractCallStub can call onTimer on this instance.
        AbstractCallStub.setFloatVidoeWindowListener(this);
    }

    /**
     * 停止服务
     */
    private void stopWorker() {
        RdsContext.logger().e(TAG, "ngnWorkerService stopWorker...");
        // Because wakeLock is static, nulling it after release keeps a second stopWorker from
        // releasing the same lock twice.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        // rootView is null when the service never built a window, for example after a sticky
        // restart, so nothing is removed then.
        if (rootView != null) {
            windowManager.removeView(rootView);
        }
        running.set(false);
        serviceRestarted = false;
    }


    /**
     * 同步悬浮窗配置
     *
     * @return WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams createLayoutParams() {
        // Also assigns the new params to the layoutParams field before returning, and initWindow
        // then reuses that same object for position and gravity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        layoutParams = params;
        // From API 26, TYPE_APPLICATION_OVERLAY is the window type apps use for windows drawn over
        // other apps; TYPE_PHONE is used below that level.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NOT_FOCUSABLE leaves keys and input focus with the app underneath, and NOT_TOUCH_MODAL
        // lets touches outside the small window reach other windows.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Switches the labels from the waiting state set in initWindow to the in-call state, then
     * re-checks the video layout on every tick.
     */
    @Override
    public void onTimer(String data, String time, CallType type) {
        setUserTime(time + "");
        setUserData(data);
        setUserHang("挂断");
        updateScreenConfig();
    }


    /**
     * Returns without effect before initWindow has found the views, on null, or when the text is
     * unchanged. setUserTime and setUserHang follow the same rules.
     */
    public void setUserData(String userData) {
        if (nameText == null) return;
        if (userData == null) return;
        if (userData.equals(this.userData)) return;
        this.userData = userData;
        nameText.setText(this.userData + "");
    }

    /**
     * Measured sizes are 0 before the first layout pass, in which case fitVideoLayout returns
     * without changing anything.
     */
    public void setUserDisplay(long sessionId) {
        callSessionId = sessionId;
        NgnAVSession callSession = RdsContext.getCallService().getAvSession(callSessionId);
        if (callSession == null) {
            return;
        }
        Configuration conf = getResources().getConfiguration();
        // set propable rotation
        int rotation = callSession.compensCamRotation(true);
        callSession.setRotation(rotation, conf.orientation);
        previewWidth = smallPreview.getMeasuredWidth();
        previewHeight = smallPreview.getMeasuredHeight();
        fitVideoLayout(previewWidth, previewHeight);
    }

    public void setUserHang(String userHang) {
        if (hungText == null) return;
        if (userHang == null) return;
        if (userHang.equals(this.userHang)) return;
        this.userHang = userHang;
        hungText.setText(this.userHang + "");
    }

    public void setUserTime(String userTime) {
        if (typeText == null) return;
        if (userTime == null) return;
        if (userTime.equals(this.userTime)) return;
        this.userTime = userTime;
        typeText.setText(this.userTime + "");
    }


    /**
     * Sizes and attaches the video on the first suitable tick, then rebuilds the window only when
     * the stream's shape flips between landscape and portrait.
     */
    public void updateScreenConfig() {
        NgnAVSession session = RdsContext.getCallService().getAvSession(callSessionId);
        if (session == null) {
            return;
        }
        long display_width;
        long display_height;
        QoS qos = session.getQoSVideo();
        // In monitor mode the outgoing stream's size is used; otherwise the incoming one is.
        if (session.isVideoMonitor()) {
            display_width = qos.getVideoOutWidth();
            display_height = qos.getVideoOutHeight();
        } else {
            display_width = qos.getVideoInWidth();
            display_height = qos.getVideoInHeight();
        }
        int width = smallPreview.getMeasuredWidth();
        int height = smallPreview.getMeasuredHeight();
        // When the preview is not yet measured and IMSmanager.ACTION_AREYE is set, a 300x280 size
        // is used instead so the layout can still be fitted.
        if ((width == 0 || height == 0) && IMSmanager.ACTION_AREYE) {
            width = 300;
            height = 280;
        }
        // Monitor sessions return here after fitting, so the orientation switching below is only
        // for normal calls.
        if (session.isVideoMonitor()) {
            fitPreviewLayout(width, height);
            if (!previewStarted) {
                previewStarted = true;
                showPreview(session);
            }
            return;
        } else {
            // In this branch previewStarted is set only when the measured size differs from the
            // stored preview size, and only then is fitVideoLayout applied.
            if (width != previewWidth || height != previewHeight) {
                if (!previewStarted) {
                    previewStarted = true;
                    fitVideoLayout(width, height);
                }
            }
            if (!consumerStarted) {
                consumerStarted = true;
                showScaledPreview(session);
            }
            // Zero stream sizes mean no frames have been measured yet; the two checks after that
            // return when the window already has the stream's shape.
            if (display_width == 0 || display_height == 0) return;
            if (display_width > display_height && landscape) {  // 横
                return;
            }
            if (display_width < display_height && !landscape) {
                return;
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // The long side always uses previewHeight. Example: previewHeight 533 gives 533x299 for
        // landscape video and 299x533 for portrait video.
        if (display_width > display_height) {  // landscape
            params.width = previewHeight;
            params.height = (int) (params.width * 9.0 / 16.0);
        } else {
            params.width = (int) (previewHeight * 9.0 / 16.0);
            params.height = previewHeight;
        }
        videoContent.setLayoutParams(params);

        if (display_width > display_height) {
            if (!landscape) {
                landscape = true;
                smallPreview.setOrientation(LinearLayout.HORIZONTAL);
                viewLine.setVisibility(View.GONE);
                // Changing gravity, size and position needs the view to be removed and added again
                // with the new params; the isRunning check keeps this from touching a window that
                // was never added.
                layoutParams.width = previewHeight;
                layoutParams.height = (int) (layoutParams.width * 9.0 / 16.0);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.x = windowX;
                layoutParams.y = windowY;
                if (landscape && isRunning()) {
                    windowManager.removeView(rootView);
                    windowManager.addView(rootView, layoutParams);
                }

            }

        }
        if (display_width < display_height) {
            if (landscape) {
                landscape = false;
                viewLine.setVisibility(View.VISIBLE);
                smallPreview.setOrientation(LinearLayout.VERTICAL);
                // Square streams (width equal to height) match neither this nor the landscape
                // branch, so the window keeps its current shape.
                layoutParams.width = (int) (previewHeight * 9.0f / 16);
                layoutParams.height = previewHeight;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Going back to portrait puts the window at 40,60, while going to landscape uses
                // windowX and windowY.
                layoutParams.x = 40;
                layoutParams.y = 60;

                if (!landscape && isRunning()) {
                    windowManager.removeView(rootView);
                    windowManager.addView(rootView, layoutParams);
                }

            }

        }

    }


    /**
     * Drag state shared with SmallWindowTouchListener: the last raw pointer position for
     * incremental moves, and the down/up points to tell a drag from a tap.
     */
    private int rawX;
    private int rawY;
    private int lastRawX;
    private int lastRawY;

    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private boolean moved;
    /**
     * Static start position (2, 100) of the window; dragging changes layoutParams.x and y, not
     * these values.
     */
    private static int windowX = 2;
    private static int windowY = 100;

    /**
     * Moves the window by the pointer's raw screen delta on each MOVE event. Returning true on UP
     * after a 20-pixel drag consumes the release, so the click listener on the preview does not
     * fire.
     */
    private class SmallWindowTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // DOWN returns false, so the view still gets the event it needs to detect a
                    // click later.
                    moved = false;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    // Raw coordinates are used because the view itself moves during the drag,
                    // which would make view-relative coordinates jump.
                    layoutParams.x += rawX - lastRawX;
                    layoutParams.y += rawY - lastRawY;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    lastRawX = rawX;
                    lastRawY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    upX = (int) event.getRawX();
                    upY = (int) event.getRawY();
                    // Example: down at 100,100 and up at 110,125 makes dy 25, which is at least
                    // 20, so the gesture counts as a drag.
                    if (Math.abs(upX - downX) >= 20 || Math.abs(upY - downY) >= 20) {
                        moved = true;
                    }

                    break;
                default:
                    break;
            }
            return moved;
        }
    }


    /**
     * Starts the consumer preview and, when the session sends video, the producer preview, but
     * attaches them only while the session is INCALL.
     */
    private void showPreview(NgnAVSession session) {
        View view2 = null, view1;
        // A View can have only one parent, so in the steps below each preview view is first
        // cleared from its old container before being added; addView would throw otherwise.
        if (session.isSendingVideo()) {
            view2 = session.startVideoProducerPreview();
        }
        view1 = session.startVideoConsumerPreview();
        if (session.getState() == NgnInviteSession.InviteState.INCALL) {
            if (view1 == null) {
                return;
            }
            // The root view gets 1x1 layout params, while both video containers take the stored
            // preview size.
            int smallWidth = 1;
            int smallHeight = 1;
            FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(-1, -2);
            params0.width = smallWidth;
            params0.height = smallHeight;
            rootView.setLayoutParams(params0);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            params.width = previewWidth;
            params.height = previewHeight;

            videoContent.setLayoutParams(params);
            videoContent1.setLayoutParams(params);

            // In monitor mode the remote view is animated in the main container; otherwise the
            // local preview container is animated.
            if (session.isVideoMonitor()) {
                if (view2 != null && view2.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view2.getParent()).removeAllViews();
                }
                videoContent1.removeAllViews();
                if (view2 != null) {
                    videoContent1.addView(view2);
                }

                if (view1.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view1.getParent()).removeAllViews();
                }
                videoContent.removeAllViews();
                videoContent.addView(view1);
                AnimationHelper.transform(videoContent, true, -5000, 0, 100, null);
            } else {
                if (view2.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view2.getParent()).removeAllViews();
                }
                videoContent1.removeAllViews();
                videoContent1.addView(view2);
                AnimationHelper.transform(videoContent1, true, -5000, 0, 100, null);
                if (view1.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view1.getParent()).removeAllViews();
                }
                videoContent.removeAllViews();
                videoContent.addView(view1);
            }
        }
    }

    /**
     * Like showPreview, but sizes the root view and both containers as a 9:16 portrait box.
     * Example: previewHeight 533 gives 299x533.
     */
    private void showScaledPreview(NgnAVSession session) {
        View view2 = null, view1;
        if (session.isSendingVideo()) {
            view2 = session.startVideoProducerPreview();
        }
        view1 = session.startVideoConsumerPreview();
        if (session.getState() == NgnInviteSession.InviteState.INCALL) {
            if (view1 == null) {
                return;
            }
            FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(-1, -2);
            params0.width = (int) (previewHeight * 9.0 / 16.0);
            params0.height = previewHeight;
            rootView.setLayoutParams(params0);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            params.width = (int) (previewHeight * 9.0 / 16.0);
            params.height = previewHeight;

            videoContent.setLayoutParams(params);
            videoContent1.setLayoutParams(params);

            if (session.isVideoMonitor()) {
                if (view2 != null && view2.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view2.getParent()).removeAllViews();
                    videoContent1.removeAllViews();
                    videoContent1.addView(view2);
                }
                if (view1.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view1.getParent()).removeAllViews();
                }
                videoContent.removeAllViews();
                videoContent.addView(view1);
                AnimationHelper.transform(videoContent, true, -5000, 0, 100, null);
            } else {
                if (view2 != null && view2.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view2.getParent()).removeAllViews();
                }
                if (view2 != null) {
                    videoContent1.removeAllViews();
                    videoContent1.addView(view2);
                }
                AnimationHelper.transform(videoContent1, true, -5000, 0, 100, null);
                if (view1.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view1.getParent()).removeAllViews();
                }
                videoContent.removeAllViews();
                videoContent.addView(view1);
            }
        }
    }

    /**
     * Sizes a 16:9 or 9:16 box that covers width x height, stores it as the preview size, and
     * applies it to the second container. Zero input returns without change.
     */
    private void fitPreviewLayout(int width, int height) {
        if (width == 0 || height == 0) return;
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(-1, -1);
        if (width > height) {
            // Landscape example: 400x200 gives 400*9/16 = 225 > 200, so the box is 400x225; for
            // 300x280, 168 is not above 280, so it becomes 497x280.
            if (width * 9.0F / 16 > height) {
                params1.width = width;
                params1.height = (int) (width * 9.0F / 16);
                previewWidth = params1.width;
                previewHeight = params1.height;
            } else {
                params1.width = (int) (height * 16.0F / 9);
                params1.height = height;
                previewWidth = params1.width;
                previewHeight = params1.height;
            }
        } else {
            // Portrait example: 300x600 gives 300*16/9 = 533 < 600, so the box is 337x600;
            // otherwise the width is kept and the height becomes width*16/9.
            if (width * 16.0F / 9 < height) {
                params1.width = (int) (height * 9.0F / 16);
                params1.height = height;
                previewWidth = params1.width;
                previewHeight = params1.height;

            } else {
                params1.width = width;
                params1.height = (int) (width * 16.0F / 9);
                previewWidth = params1.width;
                previewHeight = params1.height;
            }
        }
        if (videoContent1 != null) {
            videoContent1.setLayoutParams(params1);
        }
    }

    /**
     * Fits a 9:16 box to width x height for the main video container and stores it as the new
     * preview size. Zero input returns without change.
     */
    private void fitVideoLayout(int width, int height) {
        if (width == 0 || height == 0) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // With no stored size, the box is fitted to the width. Example: width 300 gives 300x533.
        if (previewWidth == 0 || previewHeight == 0) {
            params.width = width;
            params.height = (int) (width * 16.0F / 9);
            previewWidth = params.width;
            previewHeight = params.height;
        } else {
            // Compares the new aspect ratio with the stored one. With 300x533 stored, 320x480 is
            // wider and gives 320x568, while 200x480 is narrower and gives 270x480.
            float curRate = width * 1.0F / height;
            float normalRate = previewWidth * 1.0F / previewHeight;
            // 说明width太长
            if (curRate >= normalRate) {
                params.width = width;
                params.height = (int) (width * 16.0F / 9);
                previewWidth = params.width;
                previewHeight = params.height;
            } else {
                params.width = (int) (height * 9.0 / 16);
                params.height = height;
                previewWidth = params.width;
                previewHeight = params.height;
            }
        }
        if (videoContent != null) {
            videoContent.setLayoutParams(params);
        }
    }

}
