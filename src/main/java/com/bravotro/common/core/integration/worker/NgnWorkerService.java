/*
 * Background Android service that keeps the client connected and periodically posts the user
 * position. The first start command creates the notification channel, registers a connection
 * observer, connects through WsCommandHandler and schedules a repeating task. While logged in,
 * that task restarts RdsContext if needed, asks SIP to reconnect and posts the position. State
 * lives in static fields, so the static reStartPostLocation can reschedule posting without an
 * instance. A partial wake lock is held from onCreate until stopWorker, which onDestroy runs to
 * undo all start work.
 */
package com.bravotro.common.core.integration.worker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.events.NgnRegistrationEventTypes;
import com.bravotro.common.core.events.NgnWsConnectEventType;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.integration.WsCommandHandler;
import com.bravotro.common.core.integration.interf.INotificationFactory;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnNetUtils;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.util.Observable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NgnWorkerService extends Service {


    private static final String TAG = "NgnWorkerService";

    private static long postLocationInterval = 5000L;
    /**
     * True from the end of the first start command's set-up until the end of stopWorker. It stops
     * repeated START_STICKY start commands from redoing set-up, and postLocationTask posts only
     * while it is true.
     */
    private static AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Acquired in onCreate with no timeout, then released and cleared in stopWorker, so the CPU is
     * kept awake for the life of the service.
     */
    private static PowerManager.WakeLock wakeLock = null;

    public static INotificationFactory mRemoteViewFactory = null;
    /**
     * When true, start commands do no set-up, connection updates no longer refresh the
     * notification, and stopWorker sends no keep-alive broadcast.
     */
    public static volatile boolean shouldStopService = false;
    /**
     * Stays false until a run of postLocationTask gets through its checks. Because the Wi-Fi
     * toggle needs it true, the first run in the process never toggles Wi-Fi.
     */
    private static volatile boolean working = false;
    /**
     * The task queued by reStartPostLocation waits on this lock; posting resumes once login has
     * completed, at once if it already has.
     */
    public static final Object mLoginLock = new Object();

    private boolean foregroundStarted = false;

    /**
     * Every connection status update rebuilds the foreground notification. Nothing else in this
     * class shows it, so the first update is what first calls startForeground.
     */
    private NgnObserver connectionObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            if (!shouldStopService) {
                refreshNotification();
            }
        }
    };

    /**
     * Text is name@status: a current user named u1 who is online gives u1@在线, offline gives u1@离线,
     * and with no current user the name part becomes 未知.
     */
    private void refreshNotification() {
        boolean isOnline = RdsContext.getSipService().observableConnection().isOnline();
        RemoteViews statusView = null;
        if (mRemoteViewFactory != null)
        statusView = mRemoteViewFactory.obtainLoginStateView();
        showForegroundServiceNotification(createServiceNotification(String.format("%s@%s",
                (RdsContext.getCurrentUser() == null ? "未知" : RdsContext.getCurrentUser().getName()),
                isOnline ? "在线" : "离线"), statusView));
    }

    private static NgnThreadTask.SimpleTask<String> postLocationTask = new NgnThreadTask.SimpleTask<String>() {
        @Override
        public String doInBackground() throws Throwable {
            try {
                // Read once at the start of the run, before any SIP reconnect; only this snapshot
                // feeds the Wi-Fi check below.
                boolean wsOpen = RdsContext.getSipService().observableConnection().isWsConnected();
                if (running.get() && RdsContext.getLoginServer().isLoginSuccess()) {
                    if (!RdsContext.isStarted()) {
                        RdsContext.start();
                    }
                    RdsContext.getSipService().checkAndReconnectSip();
                    RdsContext.logger().d("ngnWorkerService post user position ", true);
                    RdsContext.getHttpClientService().postUserPosition();
                }
                RdsContext.logger().e(",wsOpen="+wsOpen+",isWorking="+working+",ACTION_NEEDTOTOGGLEWIFI="+IMSmanager.ACTION_NEEDTOTOGGLEWIFI);
                // Login is read again here, so it can differ from the check above. Wi-Fi goes off
                // only when not logged in, with the websocket closed at the start of the run,
                // after an earlier run has completed and while the IMSmanager flag is set. It is
                // switched back on 5 seconds later.
                if (!RdsContext.getLoginServer().isLoginSuccess() && !wsOpen && working && IMSmanager.ACTION_NEEDTOTOGGLEWIFI) {
                    NgnNetUtils.toggleWiFi(RdsContext.getContext(), false);
                    reenableWifiLater();
                }
                if (!working) {
                    working = true;
                }
            } catch (Exception e) {
                // Any Exception is logged and swallowed, so a failing run ends like a normal one;
                // an Error still propagates. A run that fails before the end leaves working
                // unchanged.
                RdsContext.logger().e("check env error,ex:" + e.toString());
            }
            return null;
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
        }
    };

    /**
     * Undoes set-up in a fixed order: wake lock, optional keep-alive broadcast, notification,
     * position task, observer, connection. running is cleared last, so isRunning reports true
     * until teardown has finished.
     */
    private void stopWorker() {
        RdsContext.logger().d("ngnWorkerService stopWorker...", true);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (!shouldStopService) {
            Intent serviceIntent = new Intent();
            // Sent only when the stop was not requested through shouldStopService.
            serviceIntent.setAction("com.rds.coreService.keepAlive");
            // 发送广播
            sendBroadcast(serviceIntent);
        }
        hideForegroundServiceNotification();
        NgnThreadTask.cancel(postLocationTask);
        RdsContext.getSipService().observableConnection().deleteObserver(connectionObserver);
        WsCommandHandler.getInstance().disconnect(this);
        running.set(false);
    }

    private static void reenableWifiLater() {
        NgnThreadTask.executeByCpuWithDelay(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                NgnNetUtils.toggleWiFi(RdsContext.getContext(), true);
                return null;
            }
        }, 5, TimeUnit.SECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off. If no PowerManager is
        // returned, the service runs without a wake lock.
        final PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (mPowerManager != null) {
            wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE
                    , "NgnWorkerService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
        RdsContext.logger().d("ngnWorkerService create...", true);
    }

    @Override
    public void onDestroy() {
        RdsContext.logger().d("ngnWorkerService onDestroy...", true);
        stopWorker();
        super.onDestroy();
    }

    public static boolean isRunning() {
        return running.get();
    }

    /**
     * Logged in: marks websocket and SIP as up without checking them. Not logged in with a closed
     * websocket: exits the app. Either way posting then stops until login has completed.
     */
    public static void reStartPostLocation() {
        boolean wsOpen = RdsContext.getSipService().observableConnection().isWsConnected();
        RdsContext.logger().e("restart,wsOpen=" + wsOpen + ",RdsContext.getLoginServer().isLoginSuccess()="
                + RdsContext.getLoginServer().isLoginSuccess());
        if (RdsContext.getLoginServer().isLoginSuccess()) {
            RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.OPEN);
            RdsContext.getSipService().observableConnection().setSipStatus(NgnRegistrationEventTypes.REGISTRATION_OK);
        } else if (!wsOpen) {
            RdsContext.logger().e("exit-----------------------------------");
            RdsContext.getLoginServer().exitApp();
        }
        // The lock is held only while the task is submitted. The task takes mLoginLock again on
        // its worker thread, so it proceeds only after this block has left.
        synchronized (mLoginLock) {
            NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    synchronized (mLoginLock) {
                        if (postLocationTask.state != 0) {
                            postLocationTask.state = 0;
                        }
                        // Any earlier schedule of the shared task is cancelled before the wait, so
                        // no posting runs until startPostLocation schedules it again.
                        NgnThreadTask.cancel(postLocationTask);
                        try {
                            // 等待mLoginLock被唤醒后重新开启坐标上传
                            while (!RdsContext.getLoginServer().isLoginSuccess()) {
                                // wait releases mLoginLock and returns after at most one second or
                                // on a notify, so login is re-checked each second even if nothing
                                // notifies.
                                mLoginLock.wait(1000);
                            }
                            startPostLocation();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }
            });
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the recreated
     * service gets a null intent, which is only logged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RdsContext.logger().d("ngnWorkerService onStartCommand hasInit=" + running.get(), true);
        if (intent == null) {
            RdsContext.logger().d("服务被重新启动了", true);
        }
        // Set-up runs once per running period. The observer is added before connecting, so
        // connection updates from then on refresh the notification. running is set last, so a task
        // run that starts earlier skips posting.
        if (!running.get() && !shouldStopService) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createServiceNotificationChannel();
            }
            //注册连接状态监听
            RdsContext.getSipService().observableConnection().addObserver(connectionObserver);
            //ws链接
            WsCommandHandler.getInstance().connect(this);
            //开启坐标上传
            startPostLocation();
            //设置服务已经启动
            running.set(true);
        }
        return START_STICKY;
    }

    private static void startPostLocation() {
        RdsContext.logger().e("startPostLocation-------开启上传定位----");
        // The interval is the configured GIS cycle in seconds times 1000, capped at 40 s. A cycle
        // of 10 gives 10000 ms, while 60 gives 60000 ms, which is cut to 40000 ms.
        postLocationInterval = RdsContext.getSettingService().globalConfig().getGisCycle() * 1000;
        if (postLocationInterval - TimeUnit.SECONDS.toMillis(40) > 0) {
            //40秒内必须上传一次坐标
            postLocationInterval = TimeUnit.SECONDS.toMillis(40);
        }
        NgnThreadTask.executeByCachedAtFixRate(postLocationTask, postLocationInterval, TimeUnit.MILLISECONDS);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        RdsContext.logger().d("ngnWorkerService onTaskRemoved...", true);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 显示前台服务的通知

     * @param notification 从createServiceNotification()或者自定义创建
     */
    public void showForegroundServiceNotification(Notification notification) {
        if (notification == null) {
            return;
        }
        // Id 1 is used on both paths, so later calls replace the same notification instead of
        // adding new ones.
        if (!foregroundStarted) {
            startForeground(1, notification);
            foregroundStarted = true;
        } else {
            NotificationManagerCompat.from(this).notify(1, notification);
        }
    }

    /**
     * 创建前台服务的通知
     *
     * @param contentText 显示状态的文本
     * @param statusView  (Optional)自定义显示的View
     * @return 前台服务的通知
     */
    public Notification createServiceNotification(String contentText, RemoteViews statusView) {
        Notification notification = null;
        //允许通过mRemoteViewFactory从外部创建
        if (mRemoteViewFactory != null) {
            notification = mRemoteViewFactory.createServiceNotification(contentText, statusView);
        }
        if (notification == null) {
            //默认设置
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "rds_core_service_notification_channel");
            builder.setContentTitle(NgnDeviceUtil.getAppName(this,getPackageName())) // 设置应用的名称
                    .setContentText(contentText) //设置通知显示的文本
                    .setSmallIcon(getApplicationInfo().icon) // 设置应用的图标
                    .setAutoCancel(false)   // 设置点击后不消失
                    .setCategory(Notification.CATEGORY_SERVICE)//服务类别
                    .setVisibility(Notification.VISIBILITY_PUBLIC)//在锁屏上显示
                    .setWhen(System.currentTimeMillis()) // 设置通知时间
                    .setShowWhen(true) //设置时间提示信息为真
                    .setSound(null) // 设置静音
                    .setOngoing(true); // 不能被删除
            if (statusView != null) {
                builder.setContent(statusView);
            }
            notification = builder.build();

        }
        return notification;
    }

    /**
     * 创建通知器渠道:
     * 1. 允许通过mRemoteViewFactory进行自定义
     * 2. 默认实现：默认不开启震动提醒
     */
    public void createServiceNotificationChannel() {
        // Uses NotificationChannel, which exists only from API 26, so callers must check the
        // version first, as onStartCommand does.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        NotificationChannel mChannel = null;

        if (mRemoteViewFactory != null) {
            mChannel = mRemoteViewFactory.createNotificationChannel();
        }
        if (mRemoteViewFactory != null) {
            mChannel = mRemoteViewFactory.createNotificationChannel();
        }
        // Later calls override earlier ones, so the net default is lights on in red, no vibration
        // or sound, no badge, hidden on the lock screen, and a do-not-disturb bypass requested.
        if (mChannel == null) {
            //默认配置
            mChannel = new NotificationChannel("rds_core_service_notification_channel", "Rds Core Service", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Used to keep the call(s) alive");
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);//设置是否显示角标
            mChannel.canBypassDnd();//检测是否绕过免打扰模式
            mChannel.enableLights(true);//设置是否开启指示灯
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setLightColor(Color.RED); //设置指示灯颜色
            mChannel.canShowBadge();  //检测是否显示角标
            mChannel.enableVibration(false);
            mChannel.getAudioAttributes();//获取系统通知响铃声音配置
            mChannel.getGroup();//获取通知渠道组
            mChannel.setSound(null, null);
            mChannel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
            mChannel.setVibrationPattern(new long[]{0});//设置震动模式
            mChannel.shouldShowLights();
        }
        //注册通知渠道
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * 隐藏前台服务的通知器
     */
    public void hideForegroundServiceNotification() {
        stopForeground(true);
        foregroundStarted = false;
    }


}
