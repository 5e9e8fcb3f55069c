/*
 * Singleton that sets up the RDS SDK for the plugin and exposes the startup steps as separate
 * calls. The steps are SDK init, loading the CA certificate for HTTPS, runtime permission
 * requests, and loading chat and contact data. initSdk hands a builder and the Application to
 * RdsContext.init, and the other methods reach SDK services through RdsContext's static getters.
 * Permission outcomes go to the JavaScript side as JSON strings whose code field is
 * Constant.CODE_SUCCESS or Constant.CODE_ERROR.
 */
package com.bravotro.rdsplugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.media.NgnProxyVideoProducerGL;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnHttpUtils;
import com.bravotro.module.standard.app.factory.DefaultEntryFactory;
import com.bravotro.module.standard.app.factory.RdsRingFactory;
import com.bravotro.module.standard.utils.PermissionUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.util.List;

public class RDSUtil {

    static String TAG = "RHTX";

    private RDSUtil() {
    }

    private static class RSDUtilHolder {
        private static final RDSUtil INSTANCE = new RDSUtil();
    }

    static RDSUtil getInstance() {
        return RSDUtilHolder.INSTANCE;
    }


    void initSdk(Application application) {
        Log.d(TAG, "initSdk: 初始化SDK1");
        // A null Application returns before the builder is made, so RdsContext.init is not called.
        if (application == null) {
            return;
        }
        // setRemoteViewFactory receives the plugin's TestStateRemoteViewFactory, so the
        // login-state notification view comes from this plugin's layout. All builder settings are
        // fixed values, none taken from the caller.
        RdsContext.Builder builder = new RdsContext.Builder()
                .isDebug(true)
                .enableLocationReport(true)
                .setCallRecordVolume(1.0F)
                .ringFactory(new RdsRingFactory())
                .setRemoteViewFactory(new TestStateRemoteViewFactory())
                .setAarModel(true)
                .setTransport("tcp")
                .entryFactory(new DefaultEntryFactory());
        // 使用GL
        builder.setVideoProducer(NgnProxyVideoProducerGL.class);
        Log.d(TAG, "initSdk: SDK开始初始化,已启用位置上报");
        // Exception, Error and any other Throwable are each caught and logged, so a failed init
        // never reaches the caller. The completion message below is logged either way, and the
        // caller cannot tell success from failure.
        try {
            RdsContext.init(application, builder);
        } catch (Exception e) {
            Log.d(TAG, "initSdk: 初始化异常");
            Log.e(TAG, "initSdk: ", e);
            e.printStackTrace();
        } catch (Error e) {
            Log.d(TAG, "initSdk: 初始化异常2");
            Log.e(TAG, "initSdk: ", e);
            e.printStackTrace();
        } catch (Throwable e) {
            Log.d(TAG, "initSdk: 初始化异常3");
            Log.e(TAG, "initSdk: ", e);
            e.printStackTrace();
        }

        Log.d(TAG, "initSdk: SDK初始化完成");
    }

    void initHttps() {
        Log.d(TAG, "initHttps: 初始化HTTPS证书");
        RdsContext.getLoginServer().loadCaCrtFile(new NgnCallbackFunc<File>() {
            @Override
            public void onSuccess(File file, Object[]... other) {
                // Configuration happens only inside onSuccess. A null or missing file leaves both
                // ImageLoader and NgnHttpUtils unchanged, while an existing file is applied as the
                // certificate for both image loading and HTTP requests.
                if (file != null && file.exists()) {
                    // 设置文件的https证书
                    ImageLoader.setCaCrtFile(file);
                    // 设置http请求的证书
                    NgnHttpUtils.initSSlFactory(file);
                }
            }
        });
    }

    void requestPermission(Activity activity, UniJSCallback callback) {
        Log.d(TAG, "requestPermission: 申请权限");
        // A null activity returns before any request and the callback is not invoked, so the
        // JavaScript side gets no reply.
        if (activity == null) {
            return;
        }
        // 需要申请的权限
        PermissionUtil.requestPermission(new PermissionUtil.OnRequestPermission() {
                                             @Override
                                             public void onRequestPermissionSuccess() {
                                                 // The success reply is code "1", and the JSON is
                                                 // sent as a string via toString. LocationUtil, by
                                                 // contrast, invokes its callback with the JSONObject
                                                 // itself.
                                                 if (callback != null) {
                                                     JSONObject object = new JSONObject();
                                                     object.put("code", Constant.CODE_SUCCESS);
                                                     object.put("message", "请求权限完成");
                                                     callback.invoke(object.toString());
                                                 }
                                             }

                                             @Override
                                             public void onRequestPermissionFailure(List<String> perms) {
                                                 // Plain denial and the never-ask-again case below
                                                 // both report CODE_ERROR ("0"). Only the message
                                                 // text tells them apart, and the denied perms list
                                                 // is not sent back.
                                                 if (callback != null) {
                                                     JSONObject object = new JSONObject();
                                                     object.put("code", Constant.CODE_ERROR);
                                                     object.put("message", "请求权限失败");
                                                     callback.invoke(object.toString());
                                                 }
                                             }

                                             @Override
                                             public void onRequestPermissionFailureWithAskNeverAgain(List<String> perms) {
                                                 if (callback != null) {
                                                     JSONObject object = new JSONObject();
                                                     object.put("code", Constant.CODE_ERROR);
                                                     object.put("message", "部分权限被拒绝");
                                                     callback.invoke(object.toString());
                                                 }
                                             }
                                         }, activity,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    void loadMessage() {
        Log.d(TAG, "loadMessage: 初始化聊天记录");
        // 初始化聊天
        RdsContext.getMessageService().load();
    }

    /**
     * Starts the contact service load. While that load is in progress, PageUtil.startContactPage
     * shows a toast instead of opening the contact page.
     */
    void loadContact() {
        Log.d(TAG, "loadMessage: 初始化用户");
        // 初始化通讯录
        RdsContext.getContactService().load();
    }

}
