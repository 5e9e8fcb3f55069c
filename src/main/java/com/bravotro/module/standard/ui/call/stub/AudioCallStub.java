/*
 * Drives the audio-call screen inflated from a ViewStub. onBindView looks up the views under
 * mRootView, mirrors the AV session's mute and speaker state onto the buttons, wires clicks,
 * starts the call timer and registers a proximity listener. Clicks toggle mute or speaker, show
 * location or hang up through inherited helpers, and onTimeChange shows the elapsed time in the
 * status line. The proximity listener takes the power lock while something is near and releases it
 * otherwise; onDestroy unregisters it.
 */
package com.bravotro.module.standard.ui.call.stub;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.module.standard.R;

public class AudioCallStub extends AbstractCallStub implements View.OnClickListener {

    protected ImageView mBtnMute;
    protected ImageView mBtnOut;

    protected ImageView mBtnLocal;

    private TextView nameView;
    private TextView numberView;
    private TextView jobView;
    private TextView callTypeView;
    private ImageView hangUpView;

    protected ImageView mBtnTouch;
    protected LinearLayout mLlTouch;
    public TextView mTvTouch;
    protected LinearLayout mLlMute;

    public AudioCallStub(Activity context, ViewStub stub) {
        super(context, stub);
    }

    /**
     * Field initializers run after the superclass constructor and in textual order, so this reads
     * mContext as the superclass left it. The sensor field further down must stay after this one,
     * or it would read a null manager.
     */
    private SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

    /**
     * Caches isMute and isSpeakon from the session, which onClick negates to pick the next state;
     * callers must ensure getAvSession() is non-null.
     */
    protected void notifyFuncStatue() {
        isMute = getAvSession().isMicrophoneMute();
        isSpeakon = getAvSession().isSpeakerOn();

        mBtnMute.setSelected(isMute);
        mBtnOut.setSelected(isSpeakon);
    }

    @Override
    protected void onBindView(long callId) {
        nameView = (TextView) mRootView.findViewById(R.id.tv_name);
        numberView = (TextView) mRootView.findViewById(R.id.tv_number);
        jobView = (TextView) mRootView.findViewById(R.id.tv_jop);
        callTypeView = (TextView) mRootView.findViewById(R.id.tv_Call_Type);
        mTvTouch = (TextView) mRootView.findViewById(R.id.tv_touch);

        mBtnMute = (ImageView) mRootView.findViewById(R.id.imb_mute);
        mBtnOut = (ImageView) mRootView.findViewById(R.id.imb_out);

        mBtnLocal = (ImageView) mRootView.findViewById(R.id.imb_local);
        hangUpView = (ImageView) mRootView.findViewById(R.id.iv_Hang);
        mBtnTouch = (ImageView) mRootView.findViewById(R.id.imb_touch);
        mLlTouch = (LinearLayout) mRootView.findViewById(R.id.ll_touch);
        mLlMute = (LinearLayout) mRootView.findViewById(R.id.ll_mute);

        hangUpView.setOnClickListener(this);

        if (getAvSession() != null) {
            notifyFuncStatue();
        }

        mBtnMute.setOnClickListener(this);
        mBtnOut.setOnClickListener(this);
        mBtnTouch.setOnTouchListener(mTouchListener);
        mBtnLocal.setOnClickListener(this);

        // This initial status text is replaced by onTimeChange once the timer reports elapsed
        // time.
        callTypeView.setText("呼出中");
        nameView.setText(mDisplayName);
        numberView.setText(mDisplayNumber);
        jobView.setText(getJob());

        //注册接近传感器
        sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        startCallTimerTask();
        setAudioSpeakOn();

        // Only on this device model, notifyListener updates the touch and mute layouts from the
        // session's current speaker state.
        if (NgnDeviceUtil.getDeviceModel().equals("SD60")) {
            notifyListener(mLlTouch, mTvTouch, mLlMute, mBtnMute, mBtnOut, getAvSession().isSpeakerOn());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // With no session, every button, including hang-up, does nothing.
        if (getAvSession() == null) return;

        if (id == R.id.imb_mute) {
            setMicrophoneMute(mBtnMute, !isMute);
        } else if (id == R.id.imb_out) {
            if (NgnDeviceUtil.getDeviceModel().equals("SD60")) {
                // notifyListener receives the speaker state about to be applied, computed before
                // setSpeakOn toggles it.
                notifyListener(mLlTouch, mTvTouch, mLlMute, mBtnMute, mBtnOut, !getAvSession().isSpeakerOn());
            }
            setSpeakOn(mBtnOut, !isSpeakon);
        } else if (id == R.id.imb_local) {
            showLocation();
        } else if (id == R.id.iv_Hang) {
            hangUpCall();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onBindView so the sensor stops reporting once the
        // call screen is gone.
        sensorManager.unregisterListener(proximityListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReStart(long time) {
        super.onReStart(time);
        // On restart the timer is started again and the session is pointed back at this stub's
        // context.
        startCallTimerTask();
        if (getAvSession() != null) {
            getAvSession().setContext(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onTimeChange(String dat) {
        super.onTimeChange(dat);
        if (callTypeView != null) {
            callTypeView.setText(mContext.getResources().getString(R.string.string_incalling) + "  " + dat);
        }
    }

    /**
     * Only hands mContext to the session; it does not change speaker routing itself.
     */
    protected void setAudioSpeakOn() {
        NgnAVSession session = getAvSession();
        if (session != null) {
            session.setContext(mContext);
        }
    }

    @Override
    public void setDisplayInfo(NgnUserEntity displayInfoBean) {
        super.setDisplayInfo(displayInfoBean);
        // Before onBindView the views are still null, so only the superclass state changes;
        // onBindView later shows mDisplayName and mDisplayNumber.
        if (nameView != null) {
            nameView.setText(mDisplayName);
            numberView.setText(mDisplayNumber);
            jobView.setText(getJob());
        }
    }

    SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            //获取手机靠近/离开状态
            float distance = sensorEvent.values[0];
            // Only an exact 0.0 reading counts as near; any other distance releases the power lock
            // and clears isPowerLock.
            if (distance == 0.0) {
                //靠近
                isPowerLock = true;
                NgnDeviceUtil.acquirePowerLock(10L);
            } else {
                //离开
                isPowerLock = false;
                NgnDeviceUtil.releasePowerLock();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    public Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
}
