/*
 * Exposes native calling, permission, page navigation, location and login features to uni-app
 * JavaScript as a module, which UniPluginRdsSDK_AppProxy registers under the name rdsplugin. Each
 * annotated method forwards to a singleton helper (RDSUtil, PageUtil, LocationUtil, NetworkUtil,
 * UserUtil) or directly to an RdsContext service. Most methods run on the UI thread, while
 * initHttps and doLogin are marked to run off it. Results reach JS only through a UniJSCallback
 * argument, so methods without one report nothing back. Audio and video call failures are shown as
 * a toast instead of being returned.
 */
package com.bravotro.rdsplugin;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.utils.NgnToastUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class UniPluginRdsSDK extends UniModule {

    @UniJSMethod(uiThread = true)
    public void requestPermission(UniJSCallback callback) {
        // Permission requests need an Activity, so with any other context nothing is requested and
        // the callback is never invoked.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            RDSUtil.getInstance().requestPermission((Activity) mUniSDKInstance.getContext(), callback);
        }
    }

    @UniJSMethod(uiThread = true)
    public void goTosetting() {
        Log.d("RHTX", "goTosetting: 跳转到设置页面");
        PermissionPageManagement.goToSetting(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void callVoicePhone(String dialNumber) {
        Log.d("RHTX", "goTosetting: 拨打语音电话");
        // The call service returns its result synchronously; only a failure produces output, a
        // toast carrying the service's message, and JS receives nothing either way.
        NgnResult result = RdsContext.getCallService().makeAudioCall(dialNumber);

        if (!result.isSuccess()) {
            NgnToastUtil.show(result.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void callVideoPhone(String dialNumber) {
        Log.d("RHTX", "goTosetting: 拨打视频电话");
        // Handles failure the same way as callVoicePhone: the message is toasted and no result
        // goes back to JS.
        NgnResult result = RdsContext.getCallService().makeVideoCall(dialNumber);
        if (!result.isSuccess()) {
            NgnToastUtil.show(result.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void callPhone(String dialNumber) {
        Log.d("RHTX", "goTosetting: 直接拨打电话");

        // No result is inspected here, so unlike the two calls above a failed direct call shows no
        // toast; the second argument is always passed as true.
        RdsContext.getCallService().makeDirectCall(dialNumber, true);
    }

    @UniJSMethod(uiThread = true)
    public void startMainPage() {
        // Returns quietly when no module instance is bound, because the page helpers need its
        // context to start a page; each start...Page method below has the same guard.
        if (mUniSDKInstance == null) {
            return;
        }

        PageUtil.getInstance().startMainPage(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void startContactPage() {
        if (mUniSDKInstance == null) {
            return;
        }

        PageUtil.getInstance().startContactPage(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void startChatPage() {
        if (mUniSDKInstance == null) {
            return;
        }

        PageUtil.getInstance().startChatPage(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void startGisPage() {
        if (mUniSDKInstance == null) {
            return;
        }

        PageUtil.getInstance().startGisPage(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void startPttPage() {
        if (mUniSDKInstance == null) {
            return;
        }

        PageUtil.getInstance().startPttPage(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void startSettingPage() {
        if (mUniSDKInstance == null) {
            return;
        }

        PageUtil.getInstance().startSettingPage(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void startMeetingPage() {
        if (mUniSDKInstance == null) {
            return;
        }

        PageUtil.getInstance().startMeetingPage(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = true)
    public void startConfigPage() {
        if (mUniSDKInstance == null) {
            return;
        }

        PageUtil.getInstance().startConfigPage(mUniSDKInstance.getContext());
    }

    /**
     * Marked uiThread = false, so the HTTPS setup in RDSUtil does not run on the UI thread.
     */
    @UniJSMethod(uiThread = false)
    public void initHttps() {
        RDSUtil.getInstance().initHttps();
    }

    @UniJSMethod(uiThread = true)
    public void deleteNetworkObserver() {
        // Only removal is exposed to JS; UserUtil adds the network observer after a successful
        // login, using the context passed to doLogin.
        NetworkUtil.getInstance().deleteNetworkObserver();
    }


    /********************定位系列********************/

    @UniJSMethod(uiThread = true)
    public void startLocationService() {
        // UserUtil also starts this service after a successful login, so JS only needs it to start
        // location explicitly, for example after stopLocationService.
        LocationUtil.getInstance().startLocationService();
    }

    @UniJSMethod(uiThread = true)
    public void stopLocationService() {
        LocationUtil.getInstance().stopLocationService();
    }

    @UniJSMethod(uiThread = true)
    public void addLocationObserver(UniJSCallback callback) {
        // The JS callback is handed to LocationUtil; deleteLocationObserver takes no argument, so
        // removal is not tied to a particular callback.
        LocationUtil.getInstance().addLocationObserver(callback);
    }

    @UniJSMethod(uiThread = true)
    public void deleteLocationObserver() {
        LocationUtil.getInstance().deleteLocationObserver();
    }

    /********************登录系列********************/

    /**
     * 进行登录
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void doLogin(JSONObject options, UniJSCallback callback) {
        // Runs off the UI thread. The keys map as follows: server to serverIpAndPort, ipEnable to
        // useVpn, ipAndPort, ipAccount and ipPwd to the VPN fields. A missing key yields null. For
        // the Boolean and VPN fields, UserUtil treats null as not supplied. For account, password
        // and server it reports a validation error. The context is null when no instance is bound.
        UserUtil.getInstance().doLogin(
                null == mUniSDKInstance ? null : mUniSDKInstance.getContext(),
                options.getString("account"),
                options.getString("password"),
                options.getString("server"),
                options.getBoolean("remember"),
                options.getBoolean("ipEnable"),
                options.getString("ipAndPort"),
                options.getString("ipAccount"),
                options.getString("ipPwd"),
                callback
        );
    }

    /**
     * 获取上次登录的配置
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getLastLoginConfig(UniJSCallback callback) {
        UserUtil.getInstance().getLastLoginConfig(callback);
    }

    /**
     * 获取登录状态
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getLoginState(UniJSCallback callback) {
        UserUtil.getInstance().getLoginState(callback);
    }

    /**
     * 检测是否在线
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void checkOnline(UniJSCallback callback) {
        UserUtil.getInstance().checkOnLine(callback);
    }

    /**
     * 退出登录
     */
    @UniJSMethod(uiThread = true)
    public void exitApp() {
        UserUtil.getInstance().exitApp();
    }

    /**
     * 修改登录密码
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void modifyLoginPwd(JSONObject options, UniJSCallback callback) {
        // Only the newPwd key is read; if it is empty, UserUtil shows a toast and the callback is
        // never invoked.
        UserUtil.getInstance().modifyLoginPwd(options.getString("newPwd"), callback);
    }

    /**
     * 加载消息
     */
    @UniJSMethod(uiThread = true)
    public void loadMessage() {
        RDSUtil.getInstance().loadMessage();
    }

    /**
     * 加载通讯录数据
     */
    @UniJSMethod(uiThread = true)
    public void loadContact() {
        RDSUtil.getInstance().loadContact();
    }
}
