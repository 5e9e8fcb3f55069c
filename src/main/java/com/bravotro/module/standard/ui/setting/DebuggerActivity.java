/*
 * Shows the running state of the worker service, SIP registration and the WebSocket link, plus a
 * live network speed. initData reads each state once when the screen opens. It also starts a
 * NetSpeedTimer that posts speed strings to this screen's handler, and onDestroy stops that timer.
 * The three buttons are wired to onClick.
 */
package com.bravotro.module.standard.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.worker.NgnWorkerService;
import com.bravotro.common.core.utils.NetSpeed;
import com.bravotro.common.core.utils.NetSpeedTimer;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;

/**
 * 测试工具
 */
public class DebuggerActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    TextView nativeServiceText;
    TextView sipStatusText;
    TextView wsStatusText;
    TextView netSpeedText;
    Button connectWsButton;
    Button connectSipButton;
    Button startNativeServiceButton;
    /**
     * The timer is created in initData and stopped in onDestroy; it stays null until initData
     * runs.
     */
    private NetSpeedTimer netSpeedTimer;

    private void startNetSpeedTimer() {
        // The timer is set to a delay of 1000 and a period of 2000, so speed updates keep
        // repeating after the first one.
        netSpeedTimer = new NetSpeedTimer(mContext, new NetSpeed(), handler).setDelayTime(1000L).setPeriodTime(2000L);
        netSpeedTimer.startSpeedTimer();
    }

    /**
     * The handler uses the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds this activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with this what code carry a speed string in obj; all others are
            // ignored.
            if (msg.what == 101010) {
                String netSpeed = (String) msg.obj;
                RdsContext.logger().e("current net speed  = " + netSpeed);
                // The null check guards against a message arriving before initWidget has found the
                // view.
                if (netSpeedText != null) {
                    netSpeedText.setText("" + netSpeed);
                }
            }
        }
    };


    @Override
    public int getContentView() {
        return R.layout.set_activity_debugger;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Each status is a snapshot taken once; the texts do not refresh while the screen stays
        // open.
        nativeServiceText.setText(NgnWorkerService.isRunning() ? "正在运行" : "停止运行");
        sipStatusText.setText(RdsContext.getSipService().isRegistered() ? "已注册" : "未注册");
        wsStatusText.setText(RdsContext.getSipService().observableConnection().isWsConnected() ? "已连接" : "未连接");
        startNetSpeedTimer();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        nativeServiceText = (TextView) findViewById(R.id.tv_native_service);
        sipStatusText = (TextView) findViewById(R.id.tv_sip_service);
        wsStatusText = (TextView) findViewById(R.id.tv_ws_service);
        netSpeedText = (TextView) findViewById(R.id.tv_net_speed);
        connectWsButton = (Button) findViewById(R.id.btn_connect_ws);
        connectSipButton = (Button) findViewById(R.id.btn_connect_sip);
        startNativeServiceButton = (Button) findViewById(R.id.btn_start_native_service);
        connectWsButton.setOnClickListener(this);
        connectSipButton.setOnClickListener(this);
        startNativeServiceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer posts to this handler after the screen is gone.
        if (netSpeedTimer != null) {
            netSpeedTimer.stopSpeedTimer();
        }
        super.onDestroy();
    }
}
