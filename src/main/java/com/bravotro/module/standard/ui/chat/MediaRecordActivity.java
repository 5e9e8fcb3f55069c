/*
 * Camera screen for chat that takes one photo or records a video clip in a GL camera view, then
 * opens MediaPreviewActivity with the result. A photo goes from takePicture to onPhotoTaken, which
 * parks the bytes in ResultHolder, then to takePhotoTask on a single-thread executor, which
 * rotates and compresses it and posts message 5. A video runs recordVideoTask on the same
 * executor, which polls the isRecording, stopRequested and isPaused flags; the flags are written
 * from both the UI thread and that worker. The recorder's onStop posts message 1 to open the
 * preview. If a call or intercom session is active, the user is asked to hang up first, and the
 * call observer retries the capture once the session ends.
 */
package com.bravotro.module.standard.ui.chat;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewPropertyAnimatorListener;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.media.NgnProxyVideoProducerGL;
import com.bravotro.common.core.media.SensorControler;
import com.bravotro.common.core.media.camera.ICamera;
import com.bravotro.common.core.media.hardware.video.OnRecordListener;
import com.bravotro.common.core.model.NgnCallEvent;
import com.bravotro.common.core.services.INgnCallService;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.app.imageloader.compression.ImageCompression;
import com.bravotro.module.standard.app.imageloader.compression.OnCompressListener;
import com.bravotro.module.standard.bean.ResultHolder;
import com.bravotro.module.standard.integration.album.internal.entity.MediaItem;
import com.bravotro.module.standard.integration.album.internal.entity.MimeType;
import com.bravotro.module.standard.integration.album.internal.utils.PathUtils;
import com.bravotro.module.standard.utils.AnimationHelper;
import com.bravotro.module.standard.utils.SimpleDateTime;
import com.bravotro.module.standard.widget.CallReminderDialog;
import com.bravotro.module.standard.widget.CircularProgressView;
import com.bravotro.module.standard.widget.FocusImageView;

import java.io.File;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives sensor-driven focus requests through onFocus and handles every button click in one
 * onClick switch.
 */
public class MediaRecordActivity extends BaseMvpActivity<IPresenter> implements SensorControler.CameraFocusListener, View.OnClickListener {

    TextView photoTab;

    TextView videoTab;

    LinearLayout bottomMenu;

    TextView timeSpanText;

    ExecutorService executor;

    /**
     * Compared directly with elapsedTime, which grows by 50 for each 50 ms sleep, so it acts as a
     * millisecond limit; it is also the progress ring's total.
     */
    private static final int maxRecordTime = IMSmanager.MAX_RECORD_TIME;

    /**
     * Every recorded video file and compressed photo, kept so that a cancel or a declined preview
     * can delete them. It is copy-on-write because the executor adds and iterates while the UI
     * thread may replace it.
     */
    private CopyOnWriteArrayList<File> recordedFiles = new CopyOnWriteArrayList<>();

    /**
     * True once a stop was asked for; the recording loop exits on it, and a further capture tap
     * while still recording starts a new segment.
     */
    private boolean stopRequested = false;

    /**
     * Written by recordVideoTask on the executor thread; while true, camera switching is ignored
     * and onPause pauses the recorder.
     */
    private boolean isRecording = false;

    /**
     * Mode values double as child indexes of bottomMenu, so selectMode reads the tab at
     * getChildAt(mode).
     */
    public static final int PUBLISH_TYPE_VIDEO = 1;

    public static final int PUBLISH_TYPE_TAKEPHOTE = 0;

    /**
     * Starts as video, but initPhotoMode switches to photo after the first layout; it changes only
     * when selectMode's animation ends.
     */
    private int mediaType = 1;

    NgnProxyVideoProducerGL.NgnGLSurfaceView cameraView;

    /**
     * Milliseconds recorded so far. A new segment continues from the ring's progress, and message
     * 1 resets it to 0.
     */
    private long elapsedTime = 0l;

    /**
     * Wall-clock start of the current segment, used for its file name and for the timer text in
     * message 2.
     */
    private long recordStartTime = 0l;

    /**
     * Set by onPause during a recording; the recording loop also exits when it is true.
     */
    private boolean isPaused = false;

    private SensorControler sensorControler;

    FrameLayout cameraContainer;

    ImageView switchCameraButton;

    CircularProgressView captureButton;

    TextView cancelText;

    ImageView flashButton;

    FocusImageView focusView;

    protected INgnCallService mCallService;

    /**
     * Last call event seen; message 1 checks it to skip the preview while a call is incoming.
     */
    private NgnCallEvent callEvent;

    /**
     * Set by the cancel button. It makes onStop pass a null path so no preview opens, silences the
     * error toast, and keeps recordedFiles alive in message 4.
     */
    private boolean canceled = false;

    /**
     * Set when the user confirms a hang-up, so the next TERMINATED or TERMINATEDCHANNEL event
     * retries the capture once.
     */
    private boolean captureAfterHangUp = false;


    @Override
    public int getContentView() {
        return R.layout.chat_activity_media;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Views must be bound before anything below touches them.
        initView();
        //置录像状态
        RdsContext.getMessageService().setRecordVideo(true);
        cameraView = new NgnProxyVideoProducerGL.NgnGLSurfaceView(mContext);
        cameraView.setDefaultEncodeParam(640, 480, 300, 30, 1);
        // The container must hold only this camera view.
        cameraContainer.removeAllViews();
        cameraContainer.addView(cameraView);
        mCallService = RdsContext.getCallService();
        // One worker thread, so photo processing, recording and file deletion run one at a time in
        // submission order. A deletion queued during a recording waits for the recording loop to
        // end.
        executor = Executors.newSingleThreadExecutor();
        // Removed again in onDestroy.
        mCallService.observableCallEvent().addObserver(callObserver);
        // Posted so that it runs after layout; selectMode needs the real position and width of the
        // capture button and the tab widths.
        MediaRecordActivity.this.captureButton.post(() -> MediaRecordActivity.this.initPhotoMode());
        cameraView.setOnTouchListener(touchListener);
        sensorControler = SensorControler.getInstance();
        sensorControler.setCameraFocusListener(this);
        timeSpanText.setVisibility(View.GONE);
    }

    private void initView() {
        photoTab = (TextView) findViewById(R.id.tv_photo);
        videoTab = (TextView) findViewById(R.id.tv_video);
        bottomMenu = (LinearLayout) findViewById(R.id.ll_bottom_menu);
        cameraContainer = (FrameLayout) findViewById(R.id.fl_camera_container);
        captureButton = (CircularProgressView) findViewById(R.id.mCapture);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        flashButton = (ImageView) findViewById(R.id.iv_switch_flash);
        switchCameraButton = (ImageView) findViewById(R.id.iv_switch_camera);
        timeSpanText = (TextView) findViewById(R.id.tv_timespan);
        focusView = (FocusImageView) findViewById(R.id.focusImageView);

        videoTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        captureButton.setOnClickListener(this);
    }

    private void initPhotoMode() {
        // The ring fills completely when maxRecordTime is reached.
        this.captureButton.setTotal(maxRecordTime);
        this.selectMode(PUBLISH_TYPE_TAKEPHOTE);
        timeSpanText.setVisibility(View.GONE);
        this.captureButton.setBackground(getResources().getDrawable(R.drawable.chat_bg_capture_picture));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, and in that case data is read without a null check. The
        // preview's extra_result_apply tells whether the user chose to send.
        if (resultCode == RESULT_OK) {
            boolean isSend = data.getBooleanExtra("extra_result_apply", false);
            if (!isSend) {
                //取消发送的情况下 删除预览时录制的文件
                executor.execute(deleteRecordedFilesTask);
            } else {
                //发送文件 结束当前activity
                setResult(RESULT_OK, data);
                // Message 4 finishes this screen from the handler, after the result has been set.
                handler.sendMessage(handler.obtainMessage(4));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_video) {
            selectMode(PUBLISH_TYPE_VIDEO);
            timeSpanText.setVisibility(View.VISIBLE);
            this.captureButton.setBackground(getResources().getDrawable(R.drawable.chat_bg_capture_video));

        } else if (id == R.id.tv_photo) {
            selectMode(PUBLISH_TYPE_TAKEPHOTE);
            timeSpanText.setVisibility(View.GONE);
            this.captureButton.setBackground(getResources().getDrawable(R.drawable.chat_bg_capture_picture));

        } else if (id == R.id.iv_switch_flash) {
            toggleFlash();

        } else if (id == R.id.iv_switch_camera) {
            // Switching cameras is ignored while a recording is running.
            if (!isRecording)
                cameraView.switchCamera();

        } else if (id == R.id.tv_cancel) {
            // Must be set before stopRecord so the recorder's onStop sees it and posts a null
            // path.
            canceled = true;
            // Runs behind any recordVideoTask still on the executor.
            executor.execute(deleteRecordedFilesTask);

            if (mediaType == PUBLISH_TYPE_VIDEO) {
                cameraView.stopRecord();
                stopRequested = true;
            }
            handler.sendMessage(handler.obtainMessage(4));

        } else if (id == R.id.mCapture) {
            // Only video mode asks first, checking the intercom session before the call session;
            // photo capture proceeds during a session. The first argument becomes the action in
            // btnSureClick: 0 intercom, 1 call.
            if (this.mediaType == PUBLISH_TYPE_VIDEO && RdsContext.getChannelService().getChannelAvSession() != null) {
                showCallTip(0, "正在进行对讲,是否关闭对讲组?", "关闭", "取消");
            } else if (this.mediaType == PUBLISH_TYPE_VIDEO && RdsContext.getCallService().getCurrentAvSession() != null) {
                NgnInviteSession session = RdsContext.getCallService().getCurrentAvSession();
                showCallTip(1, "正在进行" + (session.getMediaType() == CallType.AudioVideo ? "视频" : "语音")
                        + "呼叫,是否挂断通话？", "挂断", "取消");
            } else {
                onCaptureAction();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Pairs with the addObserver in initWidget so the shared call service no longer calls back
        // into this activity.
        if (mCallService.observableCallEvent() != null) {
            mCallService.observableCallEvent().deleteObserver(callObserver);
        }
        //置录像状态
        RdsContext.getMessageService().setRecordVideo(false);
        finish();
        // The view is released and nulled so that touchListener's null check skips it.
        if (cameraView != null) {
            cameraView.destroy();
            cameraView = null;
        }
        // shutdown lets queued tasks finish but refuses new ones.
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onFocus() {
        // The front camera is never focused.
        if (cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return;
        }
        // Sensor-triggered focus always targets the screen centre.
        Point point = new Point(NgnDeviceUtil.getScreenWidth() / 2,
                NgnDeviceUtil.getScreenHeight() / 2);
        cameraView.onFocus(point, autoFocusCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a recording that is not already stopping.
        if (isRecording && !stopRequested) {
            cameraView.pause(true);
            isPaused = true;
        }
        // The camera view is paused in every case, recording or not.
        cameraView.onPause();
    }

    public void dismissDialog() {
        if (mReminderDialog != null && mReminderDialog.isShowing()) {
            mReminderDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
        if (isRecording && isPaused) {
            cameraView.resume(true);
            isPaused = false;
        }
    }

    /**
     * Can be called from any thread; the dialog is built on the UI thread.
     */
    public void showCallTip(int type, String tip, String submit, String cancel) {
        this.runOnUiThread(() -> showReminderDialog(tip, cancel, submit, type));

    }

    private void onCaptureAction() {
        if (this.mediaType == PUBLISH_TYPE_VIDEO) {

            // Taps are ignored once elapsedTime reaches the limit, until message 1 resets it to 0.
            if (elapsedTime < maxRecordTime)
                toggleVideoRecording();
        } else if (this.mediaType == PUBLISH_TYPE_TAKEPHOTE) {
            takePhoto();
        }

    }


    private void toggleFlash() {
        try {
            // Any flash status other than 1 or 2 switches it to 2 with the open icon; 1 or 2
            // switches it to 0. Exceptions are only printed.
            int status = cameraView.getFlash();

            if (status != 1 && status != 2) {
                cameraView.setFlash(2);
                flashButton.setImageResource(R.mipmap.ic_chat_flash_open);

            } else {
                cameraView.setFlash(0);
                flashButton.setImageResource(R.mipmap.ic_chat_flash_close);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleVideoRecording() {

        // Three cases. When not recording, a task is queued. When recording, the first tap stops
        // it. If the stop is already requested but the loop has not yet cleared isRecording, a new
        // task is queued and the flag cleared.
        if (!isRecording) {
            executor.execute(recordVideoTask);
        } else {
            if (!stopRequested) {
                cameraView.stopRecord();
                stopRequested = true;
            } else {
                executor.execute(recordVideoTask);
                stopRequested = false;
            }
        }
    }


    private void takePhoto() {
        cameraView.takePicture(this::onPhotoTaken);
    }

    ICamera.AutoFocusCallback autoFocusCallback = new ICamera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success) {
            // The focus indicator shows success or failure for both tap focus and sensor focus.
            if (success) {
                focusView.onFocusSuccess();
            } else {
                focusView.onFocusFailed();
            }

        }
    };

    private Runnable takePhotoTask = () -> {
        try {
            // Uses the camera id to rotate the raw bytes and returns the path of the rotated file;
            // compression reads from that path.
            String imagePath = PathUtils.amendRotatePhoto(
                    cameraView.getCameraId(), ResultHolder.getImage(), MediaRecordActivity.this);
            if (ResultHolder.getImage() != null) {
                // Length of the raw camera bytes, not of the compressed file.
                final int size = ResultHolder.getImage().length;
                ImageCompression.with(MediaRecordActivity.this).
                        load(imagePath)
                        .setThreshold(100).setTargetDir(PathUtils.getTempImagePath(MediaRecordActivity.this)).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Tracked so that a declined preview or a cancel deletes the compressed
                        // file.
                        recordedFiles.add(file);
                        MediaItem webFile = new MediaItem(0, MimeType.JPEG.toString(), Uri.fromFile(file), size);
                        // The preview must start on the main thread, so it goes through message 5.
                        handler.sendMessage(handler.obtainMessage(5, webFile));
                    }

                    @Override
                    public void onError(Throwable e) {
                        NgnToastUtil.show(MediaRecordActivity.this, "拍照失败");
                        ResultHolder.dispose();
                    }
                }).launch();
            }
        } finally {
            // Disposed as soon as launch returns, whether or not compression has finished, because
            // compression works from imagePath, not from the held bytes.
            ResultHolder.dispose();
        }
    };

    private Runnable deleteRecordedFilesTask = () -> {
        // The list may be null after message 4 has finished the screen without a cancel.
        if (recordedFiles != null && recordedFiles.size() > 0) {
            for (File file : recordedFiles) {
                if (file.exists()) {
                    file.delete();
                }
            }
            if (recordedFiles != null) {
                recordedFiles.clear();
            }
        }
    };

    private Runnable recordVideoTask = () -> {

        // Flags are reset at the start of each segment, which clears a stop or pause from the
        // previous one.
        isRecording = true;
        stopRequested = false;
        isPaused = false;
        elapsedTime = captureButton.getProcess();
        recordStartTime = System.currentTimeMillis();
        // File name is the start time in millis under record/, so each segment gets its own file.
        final String fileName = PathUtils.getPath(MediaRecordActivity.this, "record/",
                recordStartTime + ".mp4");
        File recording = new File(fileName);
        cameraView.setRecordListener(MediaRecordActivity.this.recordListener);
        try {
            cameraView.startRecord(fileName, MediaRecordActivity.this.recordListener);
            // Added before the loop so a cancel during recording can delete it.
            recordedFiles.add(recording);
            while (true) {
                // Each pass sleeps 50 ms and adds 50. Starting at 0, after 20 passes elapsedTime
                // is 1000 and message 2 is posted with 1. The loop ends on a stop, a pause, a
                // cleared isRecording, or once elapsedTime exceeds maxRecordTime.
                if (!(elapsedTime <= maxRecordTime && isRecording && !stopRequested && !isPaused))
                    break;
                captureButton.setProcess((int) elapsedTime);
                Thread.sleep(50);
                elapsedTime = elapsedTime + 50;
                if (elapsedTime % 1000 == 0) {
                    MediaRecordActivity.this.handler.sendMessage(MediaRecordActivity.this.handler.obtainMessage(2, elapsedTime / 1000));
                }
            }
            isRecording = false;
            // Clips under 3000 ms are deleted, the listener is cleared, and message 3 resets the
            // ring and shows the short-recording toast.
            if (elapsedTime < 3000) {
                if (recording.exists()) {
                    recording.delete();
                }
                cameraView.setRecordListener(null);
                MediaRecordActivity.this.handler.sendMessage(MediaRecordActivity.this.handler.obtainMessage(3, "录像时间太短"));
            }

            // Called on every path out of the loop, even after the cancel button or a stop tap has
            // already called it.
            cameraView.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the flag is cleared and message 3 resets the UI with a failure
            // toast.
            isRecording = false;
            MediaRecordActivity.this.handler.sendMessage(MediaRecordActivity.this.handler.obtainMessage(3, "录制视频失败"));
        }
    };

    private OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onStart() {
            RdsContext.getMessageService().setRecordVideo(true);
            handler.sendMessage(handler.obtainMessage(0));
        }

        @Override
        public void onStop(String filePath) {
            // A cancelled recording still posts message 1 so the ring and timer reset, but with no
            // path there is no preview.
            if (canceled) {
                handler.sendMessage(handler.obtainMessage(1, null));
            } else {
                handler.sendMessage(handler.obtainMessage(1, filePath));
            }
            RdsContext.getMessageService().setRecordVideo(false);
        }

        @Override
        public void onError() {
            if (!canceled) {
                NgnToastUtil.show(MediaRecordActivity.this, "录制视频失败");
            }
        }
    };

    /**
     * Runs on the main looper. Message codes: 1 recording ended, 2 timer tick, 3 reset with toast,
     * 4 finish, 5 open photo preview.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //结束录像
                    if (captureButton != null) {
                        captureButton.setProcess(0);
                    }
                    MediaRecordActivity.this.elapsedTime = 0;
                    if (timeSpanText != null) {
                        timeSpanText.setVisibility(View.GONE);
                    }
                    // During an incoming call the preview is skipped; the call observer finishes
                    // this screen.
                    if (callEvent != null && (callEvent.getInviteState() == NgnInviteSession.InviteState.IMACTIVITYINCOMING
                            || callEvent.getInviteState() == NgnInviteSession.InviteState.INCOMING)) {
                        return;
                    }
                    if (msg.obj != null) {
                        // Video previews use these arguments; photos in message 5 pass 0 instead
                        // of 1.
                        MediaItem webFile = new MediaItem(-3, MimeType.MP4.toString(), msg.obj.toString());
                        MediaPreviewActivity.startPreviewActivity(MediaRecordActivity.this, webFile, 1, 0);
                    }
                    break;
                case 2:
                    //更新录像时长
                    if (timeSpanText.getVisibility() == View.GONE) {
                        timeSpanText.setVisibility(View.VISIBLE);
                    }

                    // This local shadows the field and measures wall time since the current
                    // segment started. For example, 2500 ms gives 2 seconds to calDuration;
                    // msg.obj is not used.
                    long elapsedTime = System.currentTimeMillis() - recordStartTime;
                    timeSpanText.setText(SimpleDateTime.calDuration(elapsedTime / 1000));
                    break;
                case 3:
                    captureButton.setProcess(0);
                    timeSpanText.setText("");
                    timeSpanText.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        // The toast text comes from msg.obj; a null obj only resets the UI.
                        NgnThreadTask.executeOnMainThread(() -> showMessage(msg.obj));
                    }

                    break;
                case 4:
                    finish();
                    // Dropped after finishing unless cancelled, so later tasks see null and skip
                    // deletion; a cancel's queued deletion still finds the files.
                    if (!canceled) recordedFiles = null;
                    break;
                case 5:
                    MediaItem webFile = (MediaItem) msg.obj;
                    if (webFile != null) {
                        MediaPreviewActivity.startPreviewActivity(MediaRecordActivity.this, webFile, 0, 0);

                    }
                    break;
            }

        }

        private void showMessage(Object obj) {
            NgnToastUtil.show(MediaRecordActivity.this, obj.toString());
        }
    };

    private NgnObserver callObserver = new NgnObserver() {

        @Override
        public void onUpdate(Observable observable, Object data) {
            // Every update is cast to NgnCallEvent and kept for message 1.
            callEvent = (NgnCallEvent) data;

            switch (callEvent.getInviteState()) {


                // An incoming call closes any open preview and this screen.
                case INCOMING:
                    MediaRecordActivity.this.dismissDialog();
                    AppActivityManager.getActivityManager().finishActivity(MediaPreviewActivity.class);
                    MediaRecordActivity.this.finish();
                    break;
                case TERMINATED:
                    RdsContext.logger().e("挂断通话");
                    // Retries the blocked capture only if the user confirmed the hang-up.
                    if (captureAfterHangUp) {
                        captureAfterHangUp = false;
                        onCaptureAction();
                    }
                    break;
                case TERMINATEDCHANNEL:
                    RdsContext.logger().e("挂断对讲组");
                    // Same retry as TERMINATED, for an ended intercom group.
                    if (captureAfterHangUp) {
                        captureAfterHangUp = false;
                        onCaptureAction();
                    }
                    break;
                default:
                    break;
            }


        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (cameraView != null) {
                // Returning false leaves front-camera touches unconsumed and without focus.
                if (cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //获取当前点击坐标
                    float x = event.getRawX();
                    float y = event.getRawY();

                    //对焦
                    float focusX = NgnDeviceUtil.getScreenWidth() * y / NgnDeviceUtil.getScreenHeight();
                    float focusY = (NgnDeviceUtil.getScreenWidth() - x) * NgnDeviceUtil.getScreenHeight() / NgnDeviceUtil.getScreenWidth();
                    Point point = new Point((int) focusX, (int) focusY);
                    cameraView.onFocus(point, autoFocusCallback);

                    //显示对焦指示器
                    focusView.startFocus(new Point((int) x, (int) y));

                }
            }

            // Rear-camera touches are always consumed, so the camera view gets no other touch
            // handling.
            return true;
        }
    };
    protected CallReminderDialog mReminderDialog;

    private void showReminderDialog(String str, String btnCancel, String btnSure, int action) {

        // Only one reminder dialog at a time; a request while one is showing is dropped.
        if (mReminderDialog != null && mReminderDialog.isShowing()) return;
        mReminderDialog = CallReminderDialog.builder()
                .title(str)
                .stayDuration(60)
                .gravity(CallReminderDialog.POSITION_CENTER)
                .btnCancel(btnCancel, dialog -> {
                    btnCancelClick(dialog);
                })
                .btnSure(btnSure, dialog -> {
                    btnSureClick(action, dialog);
                })
                .build(AppActivityManager.getActivityManager().currentActivity());
        mReminderDialog.show();

    }

    private void btnCancelClick(CallReminderDialog dialog) {
        // Declining the hang-up leaves this capture screen entirely.
        MediaRecordActivity.this.finish();
        dialog.dismiss();
    }

    private void btnSureClick(int action, CallReminderDialog dialog) {
        // Set before hanging up so the observer sees the flag when TERMINATED or TERMINATEDCHANNEL
        // arrives.
        captureAfterHangUp = true;

        if (action == 0) {
            RdsContext.getChannelService().hangUpChannel();
        } else if (action == 1 && RdsContext.getCallService().getCurrentAvSession() != null) {
            RdsContext.getCallService().getCurrentAvSession().hangUpCall();
        }
        dialog.dismiss();

    }

    private void onPhotoTaken(byte[] data) {
        ResultHolder.dispose();
        ResultHolder.setImage(data);
        executor.execute(takePhotoTask);
    }

    private void selectMode(int mode) {
        // Slides the tab row so the target tab's centre lines up with the capture button's centre,
        // assuming all tabs share the target's width. For example, with the button at x=490 and
        // width 100, endX=540; with a tab width of 120 and mode 1, length=180, so the row moves to
        // 360.
        float endX = captureButton.getX() + captureButton.getWidth() / 2;
        int targetTextWidth = bottomMenu.getChildAt(mode).getWidth();
        int length = targetTextWidth * mode + targetTextWidth / 2;
        AnimationHelper.transformX(bottomMenu, endX - length, 200, new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                TextView targetView = (TextView) bottomMenu.getChildAt(mode);
                targetView.setTextColor(getResources().getColor(R.color.chat_menu_selected));
                targetView.getPaint().setFakeBoldText(true);

                // The old tab is restyled only on a real change. mediaType is updated only here,
                // so taps during the 200 ms animation still use the previous mode.
                if (mode != mediaType) {
                    TextView sourceView = (TextView) bottomMenu.getChildAt(mediaType);
                    sourceView.getPaint().setFakeBoldText(false);
                    sourceView.setTextColor(getResources().getColor(R.color.white));
                }

                mediaType = mode;
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        });
    }


}
