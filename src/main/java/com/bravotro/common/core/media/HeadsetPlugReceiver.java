/*
 * Turns system broadcasts into audio routing and call control: Bluetooth headset connection
 * changes and wired headset plugs switch voice output between headset and loudspeaker, media
 * button presses answer, hang up or reject calls, and a keep-alive action restarts
 * NgnWorkerService. Routing is done by the static loudSpeaker and microSpeaker, which also record
 * the result in hasHeadset. A button press goes through handleClick, which decides between a
 * single and a double press and posts a delayed message. The main-thread handler then acts on the
 * current session directly, or on the new session through a local broadcast. Press timing is kept
 * in static fields, so it is shared by every receiver instance.
 */
package com.bravotro.common.core.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.worker.NgnWorkerService;
import com.bravotro.common.core.utils.NgnDeviceUtil;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    private final static int HANDLE_CLICK = 2;

    /**
     * Set to true by microSpeaker and to false by loudSpeaker, so it reflects the last routing
     * choice and not a live device check.
     */
    public static boolean hasHeadset = false;

    private long currentClickTime = 0;
    private long previousClickTime = 0;

    /**
     * Static, so the previous press time survives across receiver instances; starting at 0 makes
     * the first press's diff huge, so it counts as a single press.
     */
    private static long lastClickTime = 0;
    /**
     * Read by the handler: 0 means single press and 1 means double press; handleClick sets no
     * other value.
     */
    private static int clickCount = 0;

    // 过滤多余的点击事件
    public static final long BUTTON_DOWN_TIME_INTERVAL = 700;
    /**
     * A posted message is pending for only this long, so a second press must in practice come
     * within about 500 ms of the first to count as a double press, even though the interval check
     * allows 700.
     */
    public static final long DOUBLE_CLICK_WAITTING_TIME = 500;
    /**
     * Bound to the main looper, so call actions run on the main thread, and the delay gives a
     * second press time to cancel them.
     */
    private static Handler clickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (HANDLE_CLICK == msg.what) {
                RdsContext.logger().e("mClickNumber=" + clickCount);
                Intent intent = null;
                // Stops any playing sound before acting, for both single and double presses.
                RdsContext.getSoundService().stopSound();
                switch (clickCount) {
                    case 0:
                        // Single press with no new incoming session: hang up the current call if
                        // it is connected, otherwise accept it.
                        if (RdsContext.getCallService().getNewAvSession() == null) {
                            if (RdsContext.getCallService().getCurrentAvSession() != null && RdsContext.getCallService().getCurrentAvSession().isConnected()) {
                                RdsContext.getCallService().getCurrentAvSession().hangUpCall();
                                RdsContext.logger().e("head挂断");
                            } else if (RdsContext.getCallService().getCurrentAvSession() != null) {
                                //接听
                                RdsContext.logger().e("head接听");
                                RdsContext.getCallService().getCurrentAvSession().acceptCall();
                            }
                        } else {
                            // The new session is not handled here; a local broadcast asks its
                            // listener to hang it up if connected or to accept it.
                            if (RdsContext.getCallService().getNewAvSession().isConnected()) {
                                RdsContext.logger().e("head挂断新呼入的");
                                intent = new Intent("com.bravotro.rdsapp.headset.hungup.new.session");
                            } else {
                                RdsContext.logger().e("head接听新呼入的");
                                intent = new Intent("com.bravotro.rdsapp.headset.accept.new.session");
                            }
                        }
                        break;
                    case 1:
                        // Double press rejects the current call, or asks for the new session to be
                        // hung up, using the same action as the connected single-press case.
                        if (RdsContext.getCallService().getNewAvSession() == null) {
                            RdsContext.logger().e("head挂断");
                            //挂断当前通话
                            if (RdsContext.getCallService().getCurrentAvSession() != null) {
                                RdsContext.getCallService().getCurrentAvSession().rejectCall();
                            }
                        } else {
                            RdsContext.logger().e("head新语音拒接");
                            //拒绝新语音
                            intent = new Intent("com.bravotro.rdsapp.headset.hungup.new.session");
                        }
                        break;
                }

                // The intent is only set on the new-session paths.
                if (null != intent) {
                    LocalBroadcastManager.getInstance(RdsContext.getContext()).sendBroadcast(intent);
                }
            }
        }
    };

    private void handleClick() {
        // The static value must be read before it is overwritten below, or diff would always be 0.
        previousClickTime = lastClickTime;
        currentClickTime = System.currentTimeMillis();
        lastClickTime = currentClickTime;
        long diff = currentClickTime - previousClickTime;
        // Presses less than 700 ms apart, while the single-press message is still pending, count
        // as a double press, and the pending single-press message is dropped. Example: presses at
        // 1000 and 1400 ms give a diff of 400, so clickCount becomes 1. A diff of 0 or less counts
        // as a new single press.
        if (diff > 0 && diff < BUTTON_DOWN_TIME_INTERVAL && clickHandler.hasMessages(HANDLE_CLICK)) {
            clickHandler.removeMessages(HANDLE_CLICK);
            clickCount = 1;
        } else {
            clickCount = 0;
        }
        // Every press reposts, so rapid presses keep deferring the action: presses at 0, 300 and
        // 600 ms give clickCount 1 twice, and the handler fires at 1100 ms.
        clickHandler.sendEmptyMessageDelayed(HANDLE_CLICK, DOUBLE_CLICK_WAITTING_TIME);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = 0;
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getProfileConnectionState needs API 14, so older versions leave routing unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return;
            } else {
                state = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                // Bluetooth changes only reroute audio while a call session or channel session
                // exists.
                if (RdsContext.getCallService().getCurrentAvSession() != null || RdsContext.getChannelService().getChannelAvSession() != null) {
                    RdsContext.logger().e("蓝牙设备已连接,state=" + state);
                    // Connecting is treated like connected, so SCO routing starts before the link
                    // is complete.
                    if (BluetoothProfile.STATE_CONNECTING == state || BluetoothProfile.STATE_CONNECTED == state) {
                        RdsContext.logger().e("蓝牙设备已连接，声音内放，从蓝牙设备输出");
                        microSpeaker(2);
                    } else {
                        RdsContext.logger().e("蓝牙设备未连接，声音外放");
                        loudSpeaker();
                    }
                }
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The state extra is 0 for unplugged and 1 for plugged; unplugging falls through to
            // loudSpeaker, other values change nothing, and no session check is made here.
            int status = intent.getIntExtra("state", 0);
            switch (status) {
                case 0:
                    RdsContext.logger().e("耳机拔出,state=" + status);
                    break;
                case 1:
                    RdsContext.logger().e("耳机插入,state=" + status);
                    microSpeaker(1);
                    return;
                default:
                    return;
            }
            loudSpeaker();
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // A media-button intent without a key event is ignored.
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            int keycode = event.getKeyCode();
            int action2 = event.getAction();
            long eventTime = event.getEventTime();
            long downTime = event.getDownTime();

            // Only key-down events count, so a press and its release give one click.
            switch (action2) {
                case KeyEvent.ACTION_DOWN:
                    RdsContext.logger().e("DOWN");
                    // Clicks count only for a logged-in user whose SIP connection is online and
                    // who has a current call session; otherwise the press is ignored.
                    if (RdsContext.getCurrentUser() != null && RdsContext.getSipService() != null
                            && RdsContext.getSipService().observableConnection() != null
                            && RdsContext.getSipService().observableConnection().isOnline()
                            && RdsContext.getCallService().getCurrentAvSession() != null) {
                        handleClick();
                        return;
                    }
                    break;
                default:
                    return;
            }
        } else if ("com.rds.coreService.keepAlive".equals(action)) {
            RdsContext.logger().d("NgnWorkerService has stopped,receive stop broadcast,begin restart", true);
            Intent executorService = new Intent(context, NgnWorkerService.class);
            context.startService(executorService);
        }
    }

    /**
     * Re-applies the current voice-call volume, sets a call mode, turns Bluetooth SCO off and
     * routes audio to the speakerphone.
     */
    public static void loudSpeaker() {
        hasHeadset = false;
        int saveVolume = NgnDeviceUtil.getAudioManager().getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        NgnDeviceUtil.getAudioManager().setStreamVolume(AudioManager.STREAM_VOICE_CALL, saveVolume, 0);
        // MODE_IN_COMMUNICATION exists from API 11, so older versions use MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= 11) {
            NgnDeviceUtil.getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            NgnDeviceUtil.getAudioManager().setMode(AudioManager.MODE_IN_CALL);
        }
        NgnDeviceUtil.getAudioManager().setBluetoothScoOn(false);
        NgnDeviceUtil.getAudioManager().stopBluetoothSco();
        NgnDeviceUtil.getAudioManager().setSpeakerphoneOn(true);
    }

    // inputType: 1 = wired headset, 2 = bluetooth headset
    public static void microSpeaker(int inputType) {
        hasHeadset = true;
        int saveVolume = NgnDeviceUtil.getAudioManager().getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        NgnDeviceUtil.getAudioManager().setStreamVolume(AudioManager.STREAM_VOICE_CALL, saveVolume, 0);
        if (Build.VERSION.SDK_INT >= 11) {
            NgnDeviceUtil.getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            NgnDeviceUtil.getAudioManager().setMode(AudioManager.MODE_IN_CALL);
        }
        // Any value other than 2, including 1 for a wired headset, stops SCO, so the earpiece path
        // is used instead of Bluetooth.
        if (inputType != 2) {
            NgnDeviceUtil.getAudioManager().stopBluetoothSco();
        } else {
            NgnDeviceUtil.getAudioManager().setBluetoothScoOn(true);
            NgnDeviceUtil.getAudioManager().startBluetoothSco(); // Input from bluetooth
        }
        // Speakerphone is turned off in both cases, so sound goes to the headset and not out loud.
        NgnDeviceUtil.getAudioManager().setSpeakerphoneOn(false);
    }
}
