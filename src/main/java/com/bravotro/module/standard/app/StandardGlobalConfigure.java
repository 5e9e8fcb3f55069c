/*
 * Supplies this module's startup configuration and a set of per-device feature checks. Each check
 * tests whether the exact device model string is in a fixed list. The framework first calls
 * injectLifecycle, which stores the Application and registers a lifecycle. That lifecycle's
 * onStart then sets up, once, the image loader, the map SDK, activity and low-memory callbacks,
 * the emoticon database and the two log adapters. The low-memory callback relies on the
 * image-loader strategy that onStart installs.
 */
package com.bravotro.module.standard.app;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.integration.ApiConstants;
import com.bravotro.common.core.integration.interf.NgnConfigModule;
import com.bravotro.common.core.integration.interf.NgnLifecycle;
import com.bravotro.common.core.integration.logger.AndroidLogAdapter;
import com.bravotro.common.core.integration.logger.LogcatLogStrategy;
import com.bravotro.common.core.integration.logger.Logger;
import com.bravotro.common.core.integration.logger.PrettyFormatStrategy;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.module.standard.app.imageloader.glide.GlideImageLoaderStrategy;
import com.bravotro.module.standard.utils.TxtFormatStrategy;
import com.bravotro.module.standard.widget.keyboard.ChatKeyboardLayout;
import com.bravotro.module.standard.widget.keyboard.EmoticonEntity;
import com.bravotro.module.standard.widget.keyboard.utils.EmoticonBase;

import java.util.ArrayList;
import java.util.List;

public class StandardGlobalConfigure implements NgnConfigModule {

    private Application application;

    /**
     * The list is empty, so this returns false for every device model.
     */
    public static boolean isDeviceNeedToggleWifi() {
        List<String> needVoipWan = new ArrayList<>();
        return needVoipWan.contains(NgnDeviceUtil.getDeviceModel());
    }

    /**
     * 横屏设备
     */
    public static boolean isLandscapeDevice() {
        // List.contains uses String.equals, so a match must be exact and case-sensitive. For
        // example "w20" does not match "W20".
        List<String> showDevices = new ArrayList<>();
        showDevices.add("W20");
        showDevices.add("G200");
        showDevices.add("设置工具");
        showDevices.add("4G_camera");
        showDevices.add("rd_aqm3702");
        showDevices.add("CKSIN3705T8");
        showDevices.add("rd_aqm6802");
        showDevices.add("EMBT3C");
        return showDevices.contains(NgnDeviceUtil.getDeviceModel());
    }

    //是否支持点击拨号默认开启外放
    public static boolean isOpenSpeakOn() {
        List<String> showDevices = new ArrayList<>();
        showDevices.add("W20");
        showDevices.add("W21");
        showDevices.add("G200");
        showDevices.add("WK-N2");
        showDevices.add("rd_aqm3702");
        showDevices.add("MSM8953_64");
        showDevices.add("rd_aqm6802");
        showDevices.add("T1-V2");
        return showDevices.contains(NgnDeviceUtil.getDeviceModel());
    }

    /**
     * No models are listed, so this is false everywhere.
     */
    public static boolean isVideoTransTerAudio() {
        List<String> transTerAudio = new ArrayList<>();
        return transTerAudio.contains(NgnDeviceUtil.getDeviceModel());
    }

    // 构建期间允许配置
    @Override
    public void applyOptions(Context context, RdsContext.Builder builder) {
    }

    @Override
    public int level() {
        return 100;
    }

    @Override
    public void injectLifecycle(Context context, List<NgnLifecycle> lifecycles) {
        // The cast throws ClassCastException unless the framework passes the Application itself.
        // The stored value is read later by onStart, so this call must come first.
        this.application = (Application) context;
        lifecycles.add(lifecycle);
    }

    /**
     * The started flag makes repeated onStart calls do nothing. The flag is set only after every
     * step below has run.
     */
    private final NgnLifecycle lifecycle = new NgnLifecycle() {
        private boolean started = false;

        @Override
        public void onStart(Context context) {
            if (started) return;

            // This strategy is installed before the low-memory callback is registered, which lets
            // onLowMemory find a strategy to clear.
            ImageLoader.setLoadImgStrategy(new GlideImageLoaderStrategy());

            // A failure while starting the map SDK is printed and swallowed, so the rest of
            // startup still runs. The coordinates are set to the BD09LL type.
            try {
                SDKInitializer.initialize(application);
                SDKInitializer.setCoordType(CoordType.BD09LL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Activity 生命周期回调
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());

            // 注册低内存回调
            LowMemoryCallbacks callbacks = new LowMemoryCallbacks(application);
            application.registerComponentCallbacks(callbacks);

            // The database is built only when it has not yet been set up successfully. It is
            // seeded with a single emoji set read from the app's assets.
            if (!ChatKeyboardLayout.isEmoticonsDBInitSuccess(application)) {
                List<EmoticonEntity> emoticonEntityList = new ArrayList<>();
                emoticonEntityList.add(new EmoticonEntity("emoticons/emoji", EmoticonBase.Scheme.ASSETS));//默认表情
                ChatKeyboardLayout.initEmoticonsDB(application, false, emoticonEntityList);
            }

            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(false)  // Whether to show thread info or not
                    .methodCount(2)         // How many method lines to show
                    .methodOffset(7)        // Hides internal method calls up to offset
                    .logStrategy(new LogcatLogStrategy()) // Changes the log strategy to print out
                    .tag(ApiConstants.TAG)   // Global tag for every log
                    .build();

            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

            // This second adapter, using TxtFormatStrategy, is added alongside the Logcat one
            // instead of replacing it.
            Logger.addLogAdapter(new AndroidLogAdapter(TxtFormatStrategy.newBuilder()
                    .build()));

            started = true;
        }

        @Override
        public void onStop(Context context) {
        }
    };

    /**
     * 低内存通知
     */
    private static class LowMemoryCallbacks implements ComponentCallbacks2 {
        /**
         * Holds the Application so that onLowMemory can pass it to the image loader's clear call.
         */
        private Application app;

        public LowMemoryCallbacks(Application app) {
            this.app = app;
        }

        @Override
        public void onTrimMemory(int level) {
        }

        @Override
        public void onLowMemory() {
            // Does nothing when no image-loading strategy has been set.
            if (ImageLoader.getLoadImgStrategy() != null)
                ImageLoader.getLoadImgStrategy().clear(app, true, false);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    }
}
