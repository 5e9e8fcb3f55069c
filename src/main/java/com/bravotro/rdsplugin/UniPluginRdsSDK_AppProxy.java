/*
 * Hooks into app startup so that, in the main process and in sub-processes alike, the rdsplugin
 * module is registered and the native SDK is initialised with the Application.
 */
package com.bravotro.rdsplugin;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class UniPluginRdsSDK_AppProxy implements UniAppHookProxy {

    static String TAG = "RHTX";

    @Override
    public void onCreate(Application application) {
        Log.d(TAG, "init: 系统初始化1");
        Log.d(TAG, "onCreate: " + application.getPackageName());
        Log.d(TAG, "onCreate: " + application.getClass().getName());
        init(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {
        init(application);
    }

    private void init(Application application) {
        Log.d(TAG, "init: 应用初始化");

        try {
            // Registration comes first; if it throws WXException, initSdk is skipped and the error
            // is only printed.
            UniSDKEngine.registerModule("rdsplugin", UniPluginRdsSDK.class);

            Log.d(TAG, "init: 注册模块");

            RDSUtil.getInstance().initSdk(application);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
