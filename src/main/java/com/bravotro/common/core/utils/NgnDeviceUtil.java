/*
 * Static helpers that query and control an Android device: system-service handles, model and build
 * flags, package info and meta-data, local and Wi-Fi addresses, media codec capabilities, a
 * wake-up alarm and a proximity wake lock. Helpers that need a system service but take no Context
 * obtain one from RdsContext.getContext(). Several getters cache their service handle or number in
 * a static field, so the first call fills it and later calls reuse it. The brand checks test the
 * lower-cased model string, and flags such as isAGCSupported, isSetModeAllowed and
 * useSetModeToHackSpeaker combine them. acquirePowerLock creates and takes the shared wake lock,
 * and releasePowerLock frees it.
 */
package com.bravotro.common.core.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bravotro.common.core.RdsContext;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class NgnDeviceUtil {
    private static final String TAG = "NgnDeviceUtil";

    /**
     * Service handles filled lazily by their getters; each stays null until its getter first runs.
     */
    private static ConnectivityManager connectivityManager;
    private static KeyguardManager keyguardManager;
    private static PowerManager powerManager;
    /**
     * Single shared wake lock, created by acquirePowerLock and guarded by synchronizing on the
     * lock object itself.
     */
    private static android.os.PowerManager.WakeLock wakeLock;
    private static AudioManager audioManager = null;
    /**
     * Second AudioManager cache, filled by getAudioManagerNew independently of audioManager.
     */
    private static AudioManager audioManagerNew=null;

    /**
     * Zero means not read yet; getSDKVersion and getGlEsVersion fill these on their first
     * successful call.
     */
    private static int sdkVersion = 0;
    private static int glEsVersion = 0;
    // lower-case device model
    static final String model = Build.MODEL.toLowerCase();
    // models for which setMode is allowed
    static final String[] setModeModels = new String[]{
            "gt-s5570i"
    };

    /**
     * 开启保活休眠唤醒下
     */
    public static void StartKeepLiveAlarmPost(final Context ctx, String AlarmManagerAction,long time){
        // The alarm delivers a broadcast whose action is AlarmManagerAction;
        // FLAG_INCLUDE_STOPPED_PACKAGES lets it also reach receivers in packages that are in the
        // stopped state.
        Intent intent = new Intent(AlarmManagerAction);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent for a given
        // action on every call, so a new alarm replaces the one scheduled earlier for that action.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        // Below API 19 the alarm repeats every `time` milliseconds starting now; from API 19 on it
        // fires once, right away, and `time` is not used, so the receiver has to schedule the next
        // alarm itself to keep the cycle going.
        if (Build.VERSION.SDK_INT < 19) {//19以下
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), time, sender);
        } else {
            if(Build.VERSION.SDK_INT >=19 && Build.VERSION.SDK_INT < 23){
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), sender);
            }else if (Build.VERSION.SDK_INT >= 23){
                // From API 23 on, setExactAndAllowWhileIdle lets the alarm fire even while the
                // device is in Doze idle.
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), sender);
            }
        }
    }

    /**
     * acquirePowerLock
     */
    public static boolean acquirePowerLock(long timeout){
        // The lock is created only once; if the power manager or the lock cannot be obtained,
        // false is returned and nothing is held.
        if(NgnDeviceUtil.wakeLock == null){
            final PowerManager powerManager = NgnDeviceUtil.getPowerManager();
            if(powerManager == null){
                Log.e(TAG, "Null Power manager from the system");
                return false;
            }
            else{
                // A proximity screen-off lock turns the screen off while the proximity sensor
                // reports something near, for example the phone held to the ear.
                NgnDeviceUtil.wakeLock = powerManager.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        TAG);
                if(NgnDeviceUtil.wakeLock==null){
                    Log.e(TAG, "Null Power manager lock from the system");
                    return false;
                }
                // Without reference counting, one release() frees the lock however many times
                // acquire ran.
                NgnDeviceUtil.wakeLock.setReferenceCounted(false);
            }
        }

        // Acquires the lock
        synchronized(NgnDeviceUtil.wakeLock){
            // When the lock is already held, a new call does not re-acquire it, so the earlier
            // timeout stays in force and is not extended.
            if(!NgnDeviceUtil.wakeLock.isHeld()){
                Log.d(TAG, "acquirePowerLock()");
                NgnDeviceUtil.wakeLock.acquire(timeout);
            }
        }

        // Returns true whenever a lock exists, whether it was just acquired or was already held.
        return true;
    }

    /**
     * getABI
     */
    public static String getABI() {
        String abi;
        Object abi_value = null;

        try {
            // Reads CPU_ABI through reflection; a missing field, a null value (the toString call
            // then throws) or any other failure gives "unknown".
            abi_value = Build.class.getField("CPU_ABI").get(null);
            abi = abi_value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            abi = "unknown";
        }

        if (abi == null) {
            abi = "unknown";
        }

        return abi;
    }

    /**
     * getAppName
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            // Returns the app label as shown to users, or an empty string when no package has this
            // name.
            return appInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * getAudioManager
     */
    public static AudioManager getAudioManager(){
        if(NgnDeviceUtil.audioManager == null){
            // Uses RdsContext.getContext(), so that context must be set before the first call;
            // later calls return the cached handle.
            NgnDeviceUtil.audioManager = (AudioManager) RdsContext.getContext().getSystemService(Context.AUDIO_SERVICE);

        }
        return NgnDeviceUtil.audioManager;
    }

    /**
     * getAudioManagerNew
     */
    public static AudioManager getAudioManagerNew(){
        if(NgnDeviceUtil.audioManagerNew == null){
            NgnDeviceUtil.audioManagerNew = (AudioManager) RdsContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return NgnDeviceUtil.audioManagerNew;
    }

    /**
     * getBrand
     */
    public static String getBrand(){

        return Build.BRAND;
    }

    /**
     * getConnectivityManager
     */
    public static ConnectivityManager getConnectivityManager(){
        if(NgnDeviceUtil.connectivityManager == null){
            NgnDeviceUtil.connectivityManager = (ConnectivityManager)RdsContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return NgnDeviceUtil.connectivityManager;
    }

    /**
     * getDefaultDisplay
     */
    public static Display getDefaultDisplay(){
        // Looks up the WindowManager on every call; nothing is cached.
        return ((WindowManager) RdsContext.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel(){
        return android.os.Build.MODEL;
    }

    /**
     * getGlEsVersion
     */
    public static int getGlEsVersion(){
        // If the activity service or its configuration info is missing, the field stays 0 and the
        // lookup is tried again on the next call.
        if(NgnDeviceUtil.glEsVersion == 0){
            if(RdsContext.getContext().getSystemService(Context.ACTIVITY_SERVICE) == null){
                return NgnDeviceUtil.glEsVersion;
            }
            if(((ActivityManager) RdsContext.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo() == null){
                return NgnDeviceUtil.glEsVersion;
            }
            NgnDeviceUtil.glEsVersion =((ActivityManager) RdsContext.getContext().getSystemService(Context.ACTIVITY_SERVICE))
            .getDeviceConfigurationInfo().reqGlEsVersion;
        }
        return NgnDeviceUtil.glEsVersion;
    }

    /**
     * getKeyguardManager
     */
    public static KeyguardManager getKeyguardManager(){
        if(NgnDeviceUtil.keyguardManager == null){
            NgnDeviceUtil.keyguardManager = (KeyguardManager) RdsContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);

        }
        return NgnDeviceUtil.keyguardManager;
    }

    /**
     * getLocalIpV4Address
     */
    public static String getLocalIpV4Address() {

        try {
            // Walks every interface and every address in the order the system lists them, and
            // returns the first IPv4 address that is neither loopback nor link-local; gives null
            // when there is none or when listing interfaces fails.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface)en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("localip", e.toString());
        }
        return null;
    }


    /**
     * Gets app's logo
     * @param context
     * @return Bitmap of app's logo
     */
    public static synchronized Bitmap getLogoBitmap(final Context context) {
        Drawable drawable;
        ApplicationInfo applicationInfo;
        PackageManager packageManager = null;
        Bitmap bitmap = null;

        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }

        // Gives null when the package info is missing or the icon is not a BitmapDrawable, such as
        // an adaptive or vector icon.
        if (applicationInfo != null) {
            drawable = packageManager.getApplicationIcon(applicationInfo);
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable){
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }
            }
        }

        return bitmap;
    }

    /**
     * Gets app's meta Data
     * @param context
     * @return app's meta data bundle
     */
    public static Bundle getMetaData(final Context context){
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; any lookup failure also
            // gives null.
            return appInfo.metaData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取配置的name为key的meta值
     */
    public static String getMetaData(final Context context, String key){
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The value is turned into text with toString, so integer or boolean meta-data come
            // back as strings; null when the key is absent, its value is null, or the lookup
            // fails.
            if (null != appInfo.metaData){
                if (appInfo.metaData.containsKey(key)){
                    Object obj = appInfo.metaData.get(key);
                    if (null != obj){
                        return obj.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * getPowerManager
     */
    public static PowerManager getPowerManager(){
        if(NgnDeviceUtil.powerManager == null){
            NgnDeviceUtil.powerManager = (PowerManager) RdsContext.getContext().getSystemService(Context.POWER_SERVICE);
        }

        return NgnDeviceUtil.powerManager;
    }


    /**
     * getSDKVersion
     */
    public static int getSDKVersion(){
        if(sdkVersion == 0){
            // Build.VERSION.SDK holds the API level as a string; it is parsed once and then
            // cached.
            NgnDeviceUtil.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return NgnDeviceUtil.sdkVersion;
    }

    /**
     * 屏幕高度
     */
    public static int getScreenHeight(){
        WindowManager wm = (WindowManager) RdsContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // getSize gives the area available to the app, which can leave out system decorations, so
        // this may be smaller than the physical screen.
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }

    /**
     * 屏幕宽度
     */
    public static int getScreenWidth(){
        WindowManager wm = (WindowManager) RdsContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    /**
     * 得到当前版本号
     */
    public static int getVersionCode(){
        try {
            String packageName = RdsContext.getContext().getPackageName();
            // Returns -1 when the package lookup fails.
            int versionCode = RdsContext.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 得到当前版本名称
     */
    public static String getVersionName(){
        try {
            String packageName = RdsContext.getContext().getPackageName();
            String versionName = RdsContext.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike the overload without parameters, this one catches every exception and returns null
     * instead of "".
     */
    public static  String getVersionName(final Context context) {
        try {
            String packageName = context.getPackageName();
            String versionName = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * getWifiIp
     */
    public static String getWifiIp() {
        WifiManager wifiManager = (WifiManager) RdsContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        return NgnDeviceUtil.intToIp(wifiinfo.getIpAddress());
    }


    /**
     * 这里的第二个参数excludeFromRecents为自定义参数
     * @param context context
     */
    public static boolean hideAppWindow(final Context context, boolean isExcludeFromRecents)
    {
        try
        {
            // Only the first app task is changed, and only on API 21 and above; exceptions are
            // ignored and the result is true in every case.
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                List<ActivityManager.AppTask> taskList = manager.getAppTasks();
                if (taskList != null && taskList.size() > 0)
                {
                    ActivityManager.AppTask task = taskList.get(0);
                    if (task != null)
                    {
                        task.setExcludeFromRecents(isExcludeFromRecents);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return true;


    }
    /**
     * 将ip的整数形式转换成ip形式
     */
    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * isAGCSupported
     */
    public static boolean isAGCSupported()
    {
        return isSamsung() || isHTC(); // white list: samsung and htc phones only
    }

    /**
     * isAudioRecreateRequired
     */
    public static boolean isAudioRecreateRequired(){
        // Always false; no device is treated as needing its audio recreated.
        return false;
    }

    /**
     * isBuggyProximitySensor
     * @return true for ZTE devices
     */
    public static boolean isBuggyProximitySensor() {
        return NgnDeviceUtil.isZTE();
    }
    /**
     * isGlEs2Supported
     */
    public static boolean isGlEs2Supported(){
        // The upper 16 bits hold the major version and the lower 16 bits the minor version; for
        // example, 0x00030001 (ES 3.1) is at least 0x00020000, so true. A value of 0 from a failed
        // lookup gives false.
        return (NgnDeviceUtil.getGlEsVersion() >= 0x00020000/*GLES 2.0*/);
    }

    /**
     * 判断设备是否支持H264或者H265硬解码
     */
    public static boolean isH264HevcDecoderSupport(){
        // 判断H264HEVC硬解码能力的开始
        boolean supportH264HevcDecoder = false;
        // Lists codecs with the REGULAR_CODECS filter, which needs API 21. Any decoder whose name
        // contains the lower-case text "hevc" or "h264" counts; the name match is case-sensitive,
        // and the loop stops at the first hit.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo codecInfo = codecInfos[i];
            if (codecInfo.isEncoder()) {
                continue;
            }
            String codecInfoName = codecInfo.getName();
            if (codecInfoName.contains("hevc") || codecInfoName.contains("h264")) {
                supportH264HevcDecoder = true;
                break;
            }
        }
        // 判断H264HEVC硬解码能力的结束
        return supportH264HevcDecoder;
    }

    /**
     * 判断系统是否支持H265解码器
     */
    public static boolean isH265DecoderSupport()
    {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i=0;i<numCodecs;i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String codecInfoName = codecInfo.getName();
            // Decoders are recognised by "decoder" appearing in the name rather than by isEncoder,
            // so a decoder named without that word is not counted.
            if (codecInfoName.contains("decoder") && codecInfoName.contains("hevc"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断系统是否支持H265编码器
     */
    public static boolean isH265EncoderSupport()
    {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i=0;i<numCodecs;i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String codecInfoName = codecInfo.getName();
            // Unlike the decoder check, this one uses isEncoder, and it needs "hevc" in lower case
            // in the codec name.
            if (codecInfo.isEncoder() && codecInfoName.contains("hevc"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * isHTC
     */
    public static boolean isHTC(){
        return model.startsWith("htc");
    }

    /**
     * isHovis
     */
    public static boolean isHovis(){
        return model.startsWith("hovis_box_");
    }

    /**
     * isLG
     */
    public static boolean isLG(){
        return model.startsWith("lg-");
    }

    /**
     * 判断网络是否可用
     *
     * @param mContext
     * @return true(可用)，false(不可用)
     */
    public static boolean isNetworkConnected(Context mContext) {
        // A null context, no active network, or an active network that is not available all give
        // false.
        if (mContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断应用是否在前台
     */
    public static boolean isRunningForeground () {
        ActivityManager am = (ActivityManager) RdsContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPakageName = cn.getPackageName();
        return TextUtils.equals(currentPakageName, RdsContext.getContext().getPackageName());
    }

    /**
     * isSLEs2KnownToWork
     */
    public static boolean isSLEs2KnownToWork() {
        // Returns a configuration flag from NgnConfigurationEntry; no device property is checked.
        return NgnConfigurationEntry.ENABLE_OPENSL;
    }

    /**
     * isSLEs2Supported
     */
    public static boolean isSLEs2Supported() {
        // SDK version less than 2.3
        return (NgnDeviceUtil.getSDKVersion() >= 9);
    }

    /**
     * isSWCodec
     */
    public static boolean isSWCodec(String codecName){
        // Names starting with "OMX.google." and names without the "OMX." prefix count as software
        // codecs, so "OMX.google.h264.decoder" and "c2.android.avc.decoder" give true, while
        // "OMX.vendor.avc.decoder" gives false.
        if(codecName.startsWith("OMX.google.")){
            return true;
        }
        else if(!codecName.startsWith("OMX.")){
            return true;
        }

        return false;
    }

    /**
     * isSamsung
     */
    public static boolean isSamsung(){
        String model = NgnDeviceUtil.model;
        // Matches against the lower-cased model: Samsung is detected by the "gt-", "sgh-", "sph-"
        // and "sch-" prefixes or by "samsung" anywhere in the model.
        return model.startsWith("gt-") || model.contains("samsung")
                || model.startsWith("sgh-") || model.startsWith("sph-")
                || model.startsWith("sch-");
    }
    /**
     * isSamsungGalaxyMini
     */
    public static boolean isSamsungGalaxyMini(){
        return NgnDeviceUtil.model.equalsIgnoreCase("gt-i5800");
    }

    /**
     * isScreenOn
     */
    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) RdsContext.getContext().getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * @param mContext
     * @param serviceClass
     * @return service名是否已运行
     */
    public static boolean isServiceRunning(Context mContext, Class<? extends Service> serviceClass) {
        if (serviceClass == null) {
            return false;
        } else {

            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans up to 1000 running services and compares each class name exactly with
            // serviceClass.getName(); a null class gives false without a query.
            ArrayList<ActivityManager.RunningServiceInfo> mServiceList = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(1000);
            for (int i = 0; i < mServiceList.size(); i++) {
                if (NgnStringUtils.equals(mServiceList.get(i).service.getClassName(), serviceClass.getName())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 判断application中的service是否正在运行
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked, and serviceName must equal the full
        // class name to match.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * isSetModeAllowed
     */
    public static boolean isSetModeAllowed() {
        // True for ZTE or LG models, or when the lower-cased model exactly equals an entry in
        // setModeModels.
        return NgnDeviceUtil.isZTE() || NgnDeviceUtil.isLG()
                || Arrays.asList(NgnDeviceUtil.setModeModels).contains(NgnDeviceUtil.model);
    }

    /**
     * isSupportOpenGl2
     */
    public static boolean isSupportOpenGl2() {
        if(RdsContext.getContext().getSystemService(Context.ACTIVITY_SERVICE) == null){
            return false;
        }
        final ConfigurationInfo configurationInfo = ((ActivityManager) RdsContext.getContext().getSystemService(Context.ACTIVITY_SERVICE))
        .getDeviceConfigurationInfo();
        if(configurationInfo==null){
            return false;
        }
        // 0x20000 is ES 2.0 in the packed major/minor form. On API levels above 15 an emulator is
        // guessed from the build fingerprint or model text, and either condition alone makes the
        // result true.
        boolean supportsEs2 =configurationInfo.reqGlEsVersion >= 0x20000 ;
        boolean isEmulator = false;
        if (android.os.Build.VERSION.SDK_INT > 15) {
         isEmulator = android.os.Build.FINGERPRINT.startsWith("generic")
                               || android.os.Build.FINGERPRINT.startsWith("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86");
        }

        return (supportsEs2 || isEmulator);
    }

    /**
     * isToshiba
     */
    public static boolean isToshiba(){
        return model.startsWith("toshiba");
    }

    /**
     * isZTE
     */
    public static boolean isZTE(){
        return model.startsWith("zte");
    }

    /**
     * releasePowerLock
     */
    public static boolean releasePowerLock(){
        // Does nothing when no lock was ever created or it is not held, and returns true in every
        // case.
        if(wakeLock != null){
            // Release the lock if held
            synchronized(wakeLock){
                if(NgnDeviceUtil.wakeLock.isHeld()){
                    Log.d(TAG, "releasePowerLock()");
                    NgnDeviceUtil.wakeLock.release();
                }
            }
        }
        return true;
    }

    /**
     * resolveRemoteIp
     * @return IPv4 address string, or null otherwise
     */
    public static String resolveRemoteIp(SocketAddress remoteAddress) {
        String remoteIpString = null;

        // Any address that is not an InetSocketAddress is logged and gives null; IPv6 addresses
        // and unresolved addresses (getAddress returns null) also give null, but without a log.
        if (remoteAddress instanceof InetSocketAddress) {
            InetSocketAddress remoteInetAddress = (InetSocketAddress) remoteAddress;

            InetAddress inetAddress = remoteInetAddress.getAddress();

            if (inetAddress instanceof Inet4Address) {
                Inet4Address inet4Address = (Inet4Address) inetAddress;
                remoteIpString = inet4Address.getHostAddress();
            }
        } else {
            RdsContext.logger().e("Not an internet protocol socket.");
        }

        return remoteIpString;
    }



    /**
     * useSetModeToHackSpeaker
     */
    public static boolean useSetModeToHackSpeaker(){
        // Matches Samsung models at API 7 or lower except the Galaxy Mini, plus the listed models;
        // equalsIgnoreCase is what lets "U8110" and "U8150" match the lower-cased model.
        return (NgnDeviceUtil.isSamsung()
                        && !NgnDeviceUtil.isSamsungGalaxyMini()
                        && NgnDeviceUtil.getSDKVersion() <= 7)
                || NgnDeviceUtil.model.equalsIgnoreCase("blade")
                || NgnDeviceUtil.model.equalsIgnoreCase("htc_supersonic")
                || NgnDeviceUtil.model.equalsIgnoreCase("U8110")
                || NgnDeviceUtil.model.equalsIgnoreCase("U8150")
                ;
    }

    /**
     * 是否有耳机插入
     */
    public boolean isHeadsetExists() {
        // Unlike the rest of this class, this is an instance method. It reads the kernel's
        // wired-headset switch state, and any non-zero number means a headset is present. A
        // missing file, an empty read (read returns -1, so building the String throws) or text
        // that is not a number all give false.
        int state = 0;
        try (FileReader reader = new FileReader("/sys/class/switch/h2w/state")) {
            char[] buffer = new char[1024];
            state = Integer.valueOf(new String(buffer, 0, reader.read(buffer, 0, buffer.length)).trim());
        } catch (FileNotFoundException e) {
            Log.e("FMTest", "This kernel does not have wired headset support");
        } catch (Exception e) {
            Log.e("FMTest", "", e);
        }
        return state != 0;
    }

}
