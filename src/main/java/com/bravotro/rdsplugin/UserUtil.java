/*
 * Carries out the login-related operations behind the JS module. It validates input, builds a
 * login config, drives the RdsContext login service, and reports outcomes as JSON strings with
 * code "1" for success and "0" for failure. A successful login also starts the location service
 * and adds a network observer. State queries (last config, login state, online state) answer with
 * plain values rather than the code/message shape. The class holds no state of its own, since all
 * login state lives in the RdsContext services.
 */
package com.bravotro.rdsplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnLoginService;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UserUtil {

    static String TAG = "RHTX";

    private UserUtil(){}

    /**
     * Holder idiom: the JVM initialises this nested class, and so INSTANCE, only on the first
     * getInstance call, which gives lazy creation of a single instance without explicit locking.
     */
    private static class UserUtilHolder{
        private static final UserUtil INSTANCE = new UserUtil();
    }

    static UserUtil getInstance(){
        return UserUtilHolder.INSTANCE;
    }

    /**
     * Shared failure reply, sent as the string form of {"code":"0","message":...}; with a null
     * callback the failure is dropped without notice.
     */
    private static void callbackError(UniJSCallback callback, String message) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code","0");
            result.put("message",message);
            callback.invoke(result.toString());
        }
    }

    /**
     * 执行登录操作
     * @param context            上下文
     * @param account            账号
     * @param password           密码
     * @param serverIpAndPort    服务器地址
     * @param isRememberMe       是否记住本次登录状态
     * @param useVpn             是否使用VPN
     * @param vpnIpAndPort       VPN服务器地址
     * @param vpnAccount         VPN服务器用户名
     * @param vpnPassword        VPN服务器密码
     * @param callback           异步回调
     */
    void doLogin(Context context,
                        String account,
                        String password,
                        String serverIpAndPort,
                        Boolean isRememberMe,
                        Boolean useVpn,
                        String vpnIpAndPort,
                        String vpnAccount,
                        String vpnPassword,
                        final UniJSCallback callback){
        Log.d(TAG, "doLogin: 进入登录程序" + account + "," + serverIpAndPort);
        //防止多次调用登录服务
        if (RdsContext.getLoginServer().isLoginProgress() || RdsContext.getLoginServer().isLoginSuccess()) {
            callbackError(callback, "正在登录或已登录");
            return;
        }

        // Required fields are checked in the order account, password, server, and the first empty
        // one decides the message; with both account and password empty, only the account error is
        // reported.
        if (NgnStringUtils.isNullOrEmpty(account)) {
            callbackError(callback, "账号不能为空");
            return;
        }

        if (NgnStringUtils.isNullOrEmpty(password)) {
            callbackError(callback, "密码不能为空");
            return;
        }

        if (NgnStringUtils.isNullOrEmpty(serverIpAndPort)) {
            callbackError(callback, "服务器地址不能为空");
            return;
        }

        INgnLoginService.LoginConfig loginConfig = new INgnLoginService.LoginConfig();

        loginConfig.account(account);
        loginConfig.password(password);
        loginConfig.serverIpAndPort(serverIpAndPort);

        // Optional values are applied only when given: a null Boolean or an empty VPN string
        // leaves that LoginConfig field untouched by this call.
        if (isRememberMe != null) {
            loginConfig.isRememberMe(isRememberMe);
        }

        if (useVpn != null) {
            loginConfig.useVpn(useVpn);
        }

        if (!TextUtils.isEmpty(vpnIpAndPort)) {
            loginConfig.vpnIpAndPort(vpnIpAndPort);
        }

        if (!TextUtils.isEmpty(vpnAccount)) {
            loginConfig.vpnAccount(vpnAccount);
        }

        if (!TextUtils.isEmpty(vpnPassword)) {
            loginConfig.vpnPassword(vpnPassword);
        }

        Log.d(TAG, "doLogin: 开始登录11");

        if (RdsContext.getLoginServer() == null) {
            Log.d(TAG, "doLogin: RdsContext.getLoginServer()是null");
        }

        // Anything thrown synchronously while starting the login becomes a "登录异常" failure reply.
        // Results produced later arrive through onSuccess or onError instead. The Exception and
        // Error branches catch the usual throwables, so the Throwable branch only sees other
        // direct subclasses.
        try {
            RdsContext.getLoginServer().doLogin(loginConfig, new NgnCallbackFunc<NgnUserEntity>() {
                @Override
                public void onSuccess(NgnUserEntity data, Object[]... extras) {
                    Log.d(TAG, "onSuccess: 登录成功");

                    // The success reply is sent before location and network observing start, so JS
                    // has already been told of the login if either of those steps throws.
                    if(callback != null) {
                        JSONObject result = new JSONObject();
                        result.put("code","1");
                        result.put("message","登录成功");
                        callback.invoke(result.toString());
                    }

                    //开启定位
                    LocationUtil.getInstance().startLocationService();
                    //开启网络观察者
                    NetworkUtil.getInstance().addNetworkObserver(context);
                }

                @Override
                public void onError(NgnResult ngnResult) {
                    Log.d(TAG, "onSuccess: 登录失败");
                    super.onError(ngnResult);

                    // the login service first reports code 1000 without a message; JS keeps only one callback
                    if(callback != null && !NgnStringUtils.isNullOrEmpty(ngnResult.getMessage())) {
                        JSONObject result = new JSONObject();
                        result.put("code","0");
                        result.put("message",ngnResult.getMessage());
                        callback.invoke(result.toString());
                    }
                }
            });
        } catch (Exception e){
            Log.d(TAG, "onSuccess: 登录异常1");
            Log.e(TAG, "doLogin: 登录异常1", e);
            e.printStackTrace();
            callbackError(callback, "登录异常");
        } catch (Error e){
            Log.d(TAG, "onSuccess: 登录异常2");
            Log.e(TAG, "doLogin: 登录异常2", e);
            e.printStackTrace();
            callbackError(callback, "登录异常");
        } catch (Throwable e) {
            Log.d(TAG, "onSuccess: 登录异常3");
            Log.e(TAG, "doLogin: 登录异常3", e);
            e.printStackTrace();
            callbackError(callback, "登录异常");
        }
    }

    /**
     * 获取上次登录的配置
     * @param callback
     */
    void getLastLoginConfig(UniJSCallback callback){

        // Without a callback there is nothing to report, so the stored config is not even read.
        if(callback == null){
            return;
        }

        INgnLoginService.LoginConfig loginConfig = RdsContext.getLoginServer().getLoginConfig();

        String account = loginConfig.getAccount();
        String password = loginConfig.getPassword();
        String serverIpAndPort = loginConfig.getServerIp();

        JSONObject result = new JSONObject();
        // Output keys differ from doLogin's input: the server address goes out as serverIpAndPort,
        // whereas the JS doLogin reads it from server. The password is included exactly as the
        // login service returns it.
        result.put("account",account);
        result.put("password",password);
        result.put("serverIpAndPort",serverIpAndPort);

        callback.invoke(result.toString());
    }

    /**
     * 获取登录状态
     * @param callback
     */
    void getLoginState(UniJSCallback callback){
        if(callback!=null) {
            // Invoked with a raw boolean rather than a JSON string, so JS receives true or false
            // directly.
            callback.invoke(RdsContext.getLoginServer().isLoginSuccess());
        }
    }

    /**
     * 检测是否在线
     *
     * @param callback
     */
    void checkOnLine(UniJSCallback callback) {
        if(callback!=null){
            // Reads the connection state observed by the SIP service rather than the login
            // service's state, so this is a separate check from getLoginState.
            callback.invoke(RdsContext.getSipService().observableConnection().isOnline());
        }

    }

    /**
     * 退出登录
     */
    void exitApp() {
        RdsContext.getLoginServer().exitApp();
    }

    /**
     * 修改登录密码
     *
     * @param newPassword 新密码
     * @param callback    异步回调
     */
    void modifyLoginPwd(String newPassword, UniJSCallback callback) {
        // An empty new password is rejected with a toast only; the callback is not invoked in that
        // case.
        if (NgnStringUtils.isNullOrEmpty(newPassword)) {
            NgnToastUtil.show("新密码不能为空");
            return;
        }

        RdsContext.getLoginServer().modifyLoginPwd(newPassword, new NgnCallbackFunc<String>() {
            @Override
            public void onSuccess(String data, Object[]... extras) {
                if(callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("code","1");
                    result.put("message","修改成功");
                    callback.invoke(result.toString());
                }
            }

            @Override
            public void onError(NgnResult ngnResult) {
                super.onError(ngnResult);

                // Unlike onError in doLogin, this forwards every failure, including one with an
                // empty message, so JS always gets exactly one reply once the request has been
                // made.
                if(callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("code","0");
                    result.put("message",ngnResult.getMessage());
                    callback.invoke(result.toString());
                }
            }
        });
    }
}
