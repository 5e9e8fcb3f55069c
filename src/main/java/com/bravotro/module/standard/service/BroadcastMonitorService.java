/*
 * Android service that, on creation, registers one dynamic BroadcastReceiver covering every action
 * tag declared by the monitors in BroadCastManager. Each received intent is handed back to
 * BroadCastManager together with its action. A static running flag, shared by all instances,
 * records whether the receiver is registered and guards both registration and unregistration.
 * Monitors must be registered before the service starts, because the action filter is built only
 * once. The service also offers background helpers that act on the current call session through
 * RdsContext's call service.
 */
package com.bravotro.module.standard.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

public class BroadcastMonitorService extends Service {

    /**
     * Volatile so that isRunning sees the latest value from any thread. It is set true only after
     * registerReceiver returns, and set false in stopWork.
     */
    private static volatile boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Only clears the flag and logs; it neither unregisters the receiver nor stops the service.
     */
    public static void stopWork(Context context) {
        running = false;
        RdsContext.logger().d("MyCustomBroadcastServicework stopped");
    }

    public long exitTime = 0;
    public boolean isSwitchCancel = false;
    //是否取消sos
    public boolean isSosCancel = false;
    //广播接收者
    private BroadcastReceiver receiver;
    /**
     * Accepts the current call on a background thread unless isSwitchCancel is set. The session is
     * checked for null first because there may be no active call.
     */
    public NgnThreadTask.SimpleTask mSyncTask = new NgnThreadTask.SimpleTask() {
        @Override
        public Object doInBackground() throws Throwable {
            if (!isSwitchCancel) {
                RdsContext.logger().e("接听");
                if (RdsContext.getCallService().getCurrentAvSession() != null) {
                    RdsContext.getCallService().getCurrentAvSession().acceptCall();
                }
            }
            return null;
        }

    };

    /**
     * 挂断流程.
     */
    public void hungUp() {
        // Runs on NgnThreadTask's CPU pool rather than the caller's thread. If there is no current
        // session, the task does nothing.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                if (RdsContext.getCallService().getCurrentAvSession() != null) {
                    RdsContext.getCallService().getCurrentAvSession().hangUpCall();
                }
                return null;
            }

        });

    }


    /**
     * 拒接
     */
    public void rejectCall() {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                if (RdsContext.getCallService().getCurrentAvSession() != null) {
                    RdsContext.getCallService().getCurrentAvSession().rejectCall();
                }
                return null;
            }

        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册广播
        startWork(this);
    }


    @Override
    public void onDestroy() {
        //解除广播
        if (receiver != null) {
            if (running) {

                unregisterReceiver(receiver);
            }
            receiver = null;
        }
        super.onDestroy();
        stopWork(this);
    }

    /**
     * 开始后台收听服务
     */
    public void startWork(Context context) {
        RdsContext.logger().d("MyCustomBroadcastService", " begin work");
        if (!running) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    BroadCastManager.onPPtBroadCast(BroadcastMonitorService.this, intent, action);
                }
            };
            //添加广播监听
            IntentFilter filter = new IntentFilter();
            // With no monitors there is nothing to listen for, so the method returns with running
            // still false and the receiver created but not registered.
            if (BroadCastManager.getBroadcastMonitor() == null || BroadCastManager.getBroadcastMonitor().size() == 0)
                return;
            for (IBroadcastMonitor broadcastMonitor : BroadCastManager.getBroadcastMonitor()) {
                // Null monitors, null or empty tag lists and blank tags are skipped, so only real
                // action strings enter the filter.
                if (broadcastMonitor != null && broadcastMonitor.getBroadcastTag() != null && broadcastMonitor.getBroadcastTag().size() > 0) {
                    for (String s : broadcastMonitor.getBroadcastTag()) {
                        if (!NgnStringUtils.isNullOrEmpty(s)) {
                            filter.addAction(s);
                        }
                    }
                }
            }

            //注册广播
            registerReceiver(receiver, filter);
            running = true;
            RdsContext.logger().d("MyCustomBroadcastService work started", true);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
