/*
 * Runs the client's login sequence and the session data around it. doLogin, or doLoginWithVpn
 * after an optional VPN login, checks a LoginConfig, stores the server address and flags, attaches
 * connectionObserver and starts the worker service. On a websocket OPEN or USEROUT event the
 * observer calls loginWs, which logs in over HTTP in the background, saves the user and runtime
 * ports, and then calls registerSip. SIP registration events then reach finishLogin or failLogin
 * through the same observer. The flags loginTouched, loginInProgress and loginSuccess, together
 * with loginConfig, loginCallback and currentUser, are shared across these steps and cleared by
 * exitApp and stop; the class also stores offline location points, fetches the CA certificate and
 * refreshes permission flags.
 */
package com.bravotro.common.core.services.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.SipAccountConfigurator;
import com.bravotro.common.core.events.NgnRegistrationEventTypes;
import com.bravotro.common.core.events.NgnWsConnectEventType;
import com.bravotro.common.core.integration.ApiConstants;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.integration.db.NgnDbHelper;
import com.bravotro.common.core.integration.factory.VpnFactory;
import com.bravotro.common.core.integration.worker.NgnWorkerService;
import com.bravotro.common.core.model.NgnChannelEvent;
import com.bravotro.common.core.model.NgnInfoData;
import com.bravotro.common.core.model.NgnLocation;
import com.bravotro.common.core.model.NgnLoginInfo;
import com.bravotro.common.core.model.NgnNsLoginData;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnRuntimeConfig;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnLoginService;
import com.bravotro.common.core.sip.NgnSipSession;
import com.bravotro.common.core.sip.NgnSipStack;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnDateTimeUtils;
import com.bravotro.common.core.utils.NgnFileUtil;
import com.bravotro.common.core.utils.NgnNetUtils;
import com.bravotro.common.core.utils.NgnObservableEntity;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.io.File;
import java.util.Observable;

/**
 * 登录服务
 */
public class NgnLoginService implements INgnLoginService {

    /**
     * Set true only in finishLogin; failLogin and exitApp set it back to false, and isLoginSuccess
     * reports it.
     */
    private volatile boolean loginSuccess = false;
    /**
     * Guards loginWs so that only one background login runs at a time. loginWs sets it;
     * finishLogin, failLogin, exitApp and the websocket CLOSE and FAIL events clear it.
     */
    private volatile boolean loginInProgress = false;
    /**
     * Entry guard for doLogin: while it is true, further doLogin calls return silently.
     * finishLogin and exitApp clear it, and failLogin reaches exitApp, so any finished or failed
     * attempt reopens the entry.
     */
    private volatile boolean loginTouched = false;

    /**
     * Set through setVpnFactory. exitApp logs it out and nulls it, so after a logout a VPN login
     * throws until the factory is set again.
     */
    private VpnFactory vpnFactory;

    /**
     * Filled by readUser from the stored "login_file" or by either saveUser; stop clears it.
     * finishLogin hands this value to the caller.
     */
    private volatile NgnUserEntity currentUser;
    /**
     * The active settings. doLogin replaces it, getLoginConfig builds it lazily, and failLogin and
     * stop clear it.
     */
    private volatile LoginConfig loginConfig;
    /**
     * One-shot: finishLogin and failLogin call it and then null it, so later connection events
     * cannot reach a caller whose login has already ended.
     */
    private NgnCallbackFunc<NgnUserEntity> loginCallback;
    /**
     * Created lazily by observableLocation; getBattey writes the battery level into the instance
     * that RdsContext.getLoginServer() returns.
     */
    private NgnLocation location;

    /**
     * saveUser publishes each new current user here so that observers see profile changes.
     */
    private NgnObservableEntity<NgnUserEntity> userObservable =
            new NgnObservableEntity<NgnUserEntity>(true);

    /**
     * Attached in doLogin after every other observer of the connection observable is removed;
     * exitApp and stop detach it. It turns SIP and websocket status changes into login steps.
     */
    private NgnObserver connectionObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {

            if (data == null) {
                return;
            }

            if (data instanceof NgnRegistrationEventTypes) {
                switch ((NgnRegistrationEventTypes) data) {
                    // Finishes the login only if saveUser has already set currentUser (see
                    // onSipRegistered).
                    case REGISTRATION_OK:
                        onSipRegistered();
                        break;
                    // A failed registration ends the whole attempt: failLogin also runs exitApp,
                    // which stops the engine and the worker service.
                    case REGISTRATION_NOK:
                        RdsContext.logger().d("sip注册失败", true);
                        failLogin("sip注册失败");
                        break;
                    // Only reported as progress; the attempt stays open.
                    case UNREGISTRATION_OK:
                        RdsContext.logger().d("注册失败,UNREGISTRATION_OK", true);
                        notifyLoginProcess("Sip注册失败");
                        break;
                }
            } else if (data instanceof NgnWsConnectEventType) {
                switch ((NgnWsConnectEventType) data) {
                    // Both events start the HTTP login. Repeated events do no harm because loginWs
                    // returns while loginInProgress is set.
                    case OPEN:
                    case USEROUT:
                        loginWs();
                        notifyLoginProcess("Websocket连接成功");
                        break;
                    case CLOSE:
                        RdsContext.logger().d("CLOSE", true);
                        // Clearing the flag lets a later OPEN start loginWs again.
                        loginInProgress = false;
                        break;
                    case FAIL:
                        loginInProgress = false;
                        failLogin("无法连接到服务器");
                        break;

                    // Besides the progress message, publishes a ChannelHangUp event to channel
                    // observers, but only when that observable exists.
                    case RETRYERROR:
                        notifyLoginProcess("Websocket连接失败");
                        RdsContext.logger().e("login,RETRYERROR");
                        if (RdsContext.getChannelService().observableChannelEvent() != null) {
                            NgnChannelEvent event = new NgnChannelEvent();
                            event.setEventType(NgnChannelEvent.ChannelEventType.ChannelHangUp);
                            RdsContext.getChannelService().observableChannelEvent().notifyEventChange(event);
                        }
                        break;
                    case DISCONNECED:
                        notifyLoginProcess("Websocket断开连接");
                        break;
                }
            }
        }
    };


    /**
     * Clears loginTouched so that a later doLogin is accepted again. The callback gets the current
     * user once and is then dropped.
     */
    private void finishLogin() {
        loginSuccess = true;
        loginInProgress = false;
        loginTouched=false;
        if (loginCallback != null) {
            loginCallback.onSuccess(currentUser);
            loginCallback = null;
        }
    }

    /**
     * Called from a successful loginWs with the server's user info. It checks the account scope,
     * makes sure the engine runs, and then either reuses an existing SIP registration or
     * configures and starts a new one.
     */
    private void registerSip(NgnUserEntity personVo) {
        if (personVo == null || loginConfig == null) {
            return;
        }

        // A nonzero ACTION_DEFAULT_LOGINSCOPE demands an exact match, and zero accepts any scope.
        // For example, a constant of 2 and a user scope of 1 fail with the message built from
        // "App"; any other constant value uses the other label.
        if (personVo.getScope() != IMSmanager.ACTION_DEFAULT_LOGINSCOPE
                && IMSmanager.ACTION_DEFAULT_LOGINSCOPE != 0) {
            failLogin("当前非" + (IMSmanager.ACTION_DEFAULT_LOGINSCOPE == 2 ? "App" : "调度台") + "账号");
            return;
        }

        //engine启动
        boolean startRet = false;
        // A failure to start the engine is only logged; registration still goes ahead.
        if (!RdsContext.isStarted()) {
            startRet = RdsContext.start();
            if (startRet) {
                RdsContext.logger().e("Engine started :");
            } else {
                RdsContext.logger().e("Failed to start the engine :");
            }
        }

        // When a base URL is already set and SIP is registered, the method returns here, without
        // resetting the URL and without calling finishLogin.
        if (!NgnStringUtils.isNullOrEmpty(ApiConstants.getBaseUrl())) {
            if (RdsContext.getSipService().isRegistered()) {
                RdsContext.logger().e("----websocket重连后,如果sip在线情况,更新字段返回,不在线去重新注册---");
                return;
            }
        }

        ApiConstants.resetUrl();
        // Starts a background refresh of the IM and video permission flags; the boolean it returns
        // is not used here.
        notifyControlPermission(0);

        //判断sip 注册状态
        if (RdsContext.getSipService().isRegistered()) {
            RdsContext.logger().d("sip has register,cancel register", true);
            RdsContext.getChannelService().notifyChannel();
            RdsContext.getChannelService().hangUpChannel();
            if (RdsContext.getCallService().getCurrentAvSession() != null) {
                RdsContext.getCallService().getCurrentAvSession().hangUpCall();
            }
            finishLogin();
        } else {
            // The SIP identity is the user's phorex value with the login password; the server IP
            // and port come from ApiConstants.
            SipAccountConfigurator.configure(
                    personVo.getPhorex(),
                    loginConfig.getPassword(),
                    ApiConstants.getSipServerIp(),
                    ApiConstants.getSipServerPort());

            // A stack still CONNECTING or TERMINATING is stopped first so that the new
            // registration starts from a stopped stack.
            if (RdsContext.getSipService().getRegistrationState() == NgnSipSession.ConnectionState.CONNECTING
                    || RdsContext.getSipService().getRegistrationState() == NgnSipSession.ConnectionState.TERMINATING) {
                RdsContext.logger().d("LoginService: stop stack,sip status=" + RdsContext.getSipService().getRegistrationState(), true);
                RdsContext.getSipService().stopStack();
            }

            RdsContext.logger().i("begin register sip");
            // The result arrives later as REGISTRATION_OK or REGISTRATION_NOK through
            // connectionObserver.
            RdsContext.getSipService().register(RdsContext.getContext());
        }
    }

    /**
     * Splits at the first colon: "host:9000" gives ["host", "9000"] and "host:9000:x" gives
     * ["host", "9000:x"]. Without a colon the port is "8099", so "host" gives ["host", "8099"]. A
     * null or empty input returns null.
     */
    private String[] splitIpAndPort(String ipAndPort) {
        if (NgnStringUtils.isNullOrEmpty(ipAndPort)) {
            return null;
        }

        String[] temp = new String[2];

        if (ipAndPort.contains(":")) {
            temp[0] = ipAndPort.substring(0, ipAndPort.indexOf(":"));
            temp[1] = ipAndPort.substring(ipAndPort.indexOf(":") + 1);
        } else {
            temp[0] = ipAndPort;
            temp[1] = "8099";
        }

        return temp;
    }

    /**
     * Hangs up open channels after registration. If currentUser is still null, the callback is not
     * called and the attempt stays open.
     */
    private void onSipRegistered() {
        notifyLoginProcess("Sip注册成功");
        RdsContext.logger().d("Sip注册成功", true);

        RdsContext.getChannelService().notifyChannel();
        RdsContext.getChannelService().hangUpChannel();
        if (currentUser != null) {
            finishLogin();
        }
    }


    /**
     * Clearing loginConfig keeps the next doLogin from copying SOS settings out of a failed
     * attempt. The callback is nulled before exitApp runs, so exitApp's own onError does not reach
     * the same caller a second time.
     */
    private void failLogin(String errorMsg) {
        RdsContext.logger().d("errorMsg=" + errorMsg, true);
        loginSuccess = false;
        loginInProgress = false;
        loginConfig = null;

        if (loginCallback != null) {
            loginCallback.onError(NgnResult.makeError(errorMsg));
            loginCallback = null;
        }
        exitApp();
    }

    /**
     * Progress goes only to a caller whose login is still running, because the callback is nulled
     * once the attempt ends.
     */
    private void notifyLoginProcess(String process) {
        if (loginCallback != null) {
            loginCallback.onProcess(process);
        }
    }

    /**
     * Steps in order: entry guard, engine start, storing the callback, checks on network, account,
     * password and server address, saving settings, resetting the connection observable, and
     * finally starting the worker service. The rest of the login is driven by connection events.
     */
    @Override
    public void doLogin(LoginConfig loginConfig, NgnCallbackFunc<NgnUserEntity> func) {
        RdsContext.logger().e("mIsLoginTouch=" + loginTouched);
        // A duplicate call returns without storing or calling func, so that caller never hears
        // back.
        if (loginTouched) {
            return;
        } else {
            if (!loginTouched) {
                loginTouched = true;
            }
        }

        if (!RdsContext.isStarted()) {
            RdsContext.start();
        }

        // Stored before any check so that failLogin can report each error to this caller.
        this.loginCallback = func;

        // Each failed check goes through failLogin, which also runs the full exitApp teardown.
        if (!NgnNetUtils.isNetworkAvailable(RdsContext.getContext())) {
            failLogin("网络无连接");
            return;
        }

        if (loginConfig == null || NgnStringUtils.isNullOrEmpty(loginConfig.getAccount())) {
            failLogin("用户名不可为空");
            return;
        }

        if (NgnStringUtils.isNullOrEmpty(loginConfig.getPassword())) {
            failLogin("密码不可为空！");
            return;
        }

        if (NgnStringUtils.isNullOrEmpty(loginConfig.getServerIp())) {
            failLogin("服务器地址不能为空！");
            return;
        }

        RdsContext.logger().d("before login ,stop native service");

        // When an earlier config is still held, its SOS phone and type replace those in the new
        // config before the swap.
        if (this.loginConfig != null) {
            loginConfig.sosPhone(this.loginConfig.getSosPhone());
            loginConfig.sosType(this.loginConfig.getSosType());
        }

        this.loginConfig = loginConfig;

        // Statuses are reset to unregistered and closed. deleteObservers then removes every
        // observer of this observable, not only this class's, before connectionObserver is added
        // back.
        RdsContext.getSipService().observableConnection().setSipStatus(NgnRegistrationEventTypes.UNREGISTRATION_OK);
        RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.CLOSE);
        RdsContext.getSipService().observableConnection().deleteObservers();
        RdsContext.getSipService().observableConnection().addObserver(connectionObserver);

        // The same host and port serve both HTTP and the websocket. A null split result leaves the
        // stored address untouched.
        String[] ipAndPort = splitIpAndPort(loginConfig.getServerIp());
        if (ipAndPort != null) {
            //http地址
            RdsContext.getConfigurationService().putString("key_server_ip", ipAndPort[0]);
            RdsContext.getConfigurationService().putString("key_server_port", ipAndPort[1]);

            //ws地址端口与登录地址一致
            RdsContext.getConfigurationService().putString("key_ws_ip", ipAndPort[0]);
            RdsContext.getConfigurationService().putString("key_ws_port", ipAndPort[1]);
        }

        // Stored and committed here; getLoginConfig reads these keys back when rds_config.json is
        // absent.
        RdsContext.getConfigurationService().putBoolean("key_auto_login", loginConfig.isAutoLogin());
        RdsContext.getConfigurationService().putBoolean("key_remember_pwd", loginConfig.isRememberMe());
        RdsContext.getConfigurationService().commit();

        // Starts or restarts the worker service; the login then continues from connection events.
        startService();
    }

    /**
     * With VPN off, any VPN session is logged out and the call goes to doLogin. With VPN on, the
     * VPN login must succeed first, and its listener then calls doLogin with the callback stored
     * here.
     */
    @Override
    public void doLoginWithVpn(Activity context, LoginConfig loginConfig, NgnCallbackFunc<NgnUserEntity> func) {

        if (!loginConfig.isUseVpn()) {
            if (vpnFactory != null) {
                vpnFactory.logOut();
            }
            RdsContext.getConfigurationService().putBoolean("key_use_vpn", false, true);
            doLogin(loginConfig, func);
            return;
        }

        // NgnResult is thrown as an exception when a VPN login is asked for but no factory has
        // been set.
        if (vpnFactory == null) {
            throw new NgnResult("no setting vpn factory");
        }

        // Unlike doLogin, there is no loginTouched guard here, so this step runs on every call.
        if (!RdsContext.isStarted()) {
            RdsContext.start();
        }

        this.loginCallback = func;

        if (NgnStringUtils.isNullOrEmpty(loginConfig.getVpnIp())) {
            failLogin("VPN地址不能为空！");
            return;
        }

        if (NgnStringUtils.isNullOrEmpty(loginConfig.getVpnUserName())) {
            failLogin("VPN用户名不可为空！");
            return;
        }

        if (NgnStringUtils.isNullOrEmpty(loginConfig.getVpnPassword())) {
            failLogin("VPN密码不能为空！");
            return;
        }

        // Already connected to the VPN, so the normal login starts at once.
        if (vpnFactory.getVpnLoginStatue()) {
            if (loginCallback != null) {
                doLogin(loginConfig, loginCallback);
            }
        } else {
            if (vpnFactory != null) {
                // The listener is installed before doVpnLogin so that it is in place for the
                // result.
                vpnFactory.setVpnLoginResultListener(new VpnFactory.OnVpnLoginResult() {
                    @Override
                    public void onLoginSuccess() {
                        // The VPN address, account and password are saved only after a successful
                        // VPN login; getLoginConfig reads key_vpn_ip only while key_use_vpn is
                        // true.
                        RdsContext.getConfigurationService().putBoolean("key_use_vpn", true, true);
                        RdsContext.getConfigurationService().putString("key_vpn_account", loginConfig.getVpnUserName());
                        RdsContext.getConfigurationService().putString("key_vpn_pwd", loginConfig.getVpnPassword());
                        RdsContext.getConfigurationService().putString("key_vpn_ip", loginConfig.getVpnIp());
                        RdsContext.getConfigurationService().commit();
                        vpnFactory.setVpnLoginStatue(true);
                        if (loginCallback != null) {
                            doLogin(loginConfig, loginCallback);
                        }
                    }

                    @Override
                    public void onLoginError(String msg) {
                        if (loginCallback != null) {
                            loginCallback.onError(NgnResult.makeError("VPN登录失败"));
                            vpnFactory.setVpnLoginStatue(false);
                        }

                    }

                    @Override
                    public void onLoginProcess(String process) {
                        if (loginCallback != null) {
                            loginCallback.onProcess("VPN" + process);
                        }
                    }
                });

                // The result arrives asynchronously through the listener set above.
                vpnFactory.doVpnLogin(context, loginConfig.getVpnIp(), loginConfig.getVpnUserName(), loginConfig.getVpnPassword());
            }
        }


    }

    /**
     * Tears down the session: it cancels the caller, detaches the observer, clears contact,
     * channel and version data, stops the worker service and SIP, stops the engine, logs out of
     * the VPN, and resets the flags and base URL.
     */
    @Override
    public void exitApp() {
        try {
            RdsContext.logger().d("exitApp", true);
            // Cleared first, so even if a later step throws, the next doLogin is accepted.
            loginTouched = false;
            //取消当前正在进行的登录
            if (loginCallback != null) {
                // The callback is not nulled here; that happens in failLogin and finishLogin.
                loginCallback.onError(new NgnResult("请稍后登录"));
            }

            //删除连接成功注册的监听
            RdsContext.getSipService().observableConnection().deleteObserver(connectionObserver);

            //设置未加载联系人
            RdsContext.getContactService().setReady(false);

            //删除所有通道状态
            RdsContext.getChannelService().observableChannelList().clear();
            if (RdsContext.getVersionService().observableVersionInfo() != null) {
                RdsContext.getVersionService().observableVersionInfo().setData(null);
            }
            //api stop
            stopService();

            //engine停止
            RdsContext.stop();

            if (vpnFactory != null) {
                vpnFactory.logOut();
                vpnFactory = null;
            }

            loginSuccess = false;
            loginInProgress = false;
            // With a null base URL, the next registerSip skips its early return for an existing
            // registration.
            ApiConstants.setBaseUrl(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the remaining charge as a whole percentage from BatteryManager, mirrors it into the
     * shared location object and returns it as a float.
     */
    @Override
    public float getBattey() {

        BatteryManager manager = (BatteryManager) RdsContext.getContext().getSystemService(Context.BATTERY_SERVICE);

        int status = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        RdsContext.getLoginServer().observableLocation().setBattery(status);
        return status;
    }

    /**
     * Returns the first file in the "CA" folder of the current storage directory, or null when the
     * folder is missing, cannot be listed or is empty. File.listFiles gives no ordering, but
     * loadCaCrtFile keeps a single versioned file there.
     */
    @Override
    public File getCertificateFile() {
        String certiFile = RdsContext.getStorageService()
                .getCurrentDir() + File.separator + "CA";

        File file = new File(certiFile);
        if (!file.exists()) {
            return null;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }

        if (files.length > 0) {
            return files[0];
        } else {
            return null;
        }
    }

    /**
     * Built once and cached until failLogin or stop clears it. Values from rds_config.json take
     * priority over the stored configuration keys.
     */
    @Override
    public LoginConfig getLoginConfig() {
        if (loginConfig == null) {
            loginConfig = new LoginConfig();
            //读取json配置文件 优先等级高
            String json = NgnFileUtil.getJsonFile(ApiConstants.filePath, "rds_config.json");
            if (!NgnStringUtils.isNullOrEmpty(json)) {
                // The JSON file also overwrites IMSmanager's static call and deputy-account
                // settings and pushes auto-answer and volume into the settings service.
                NgnNsLoginData data = JSON.parseObject(json, NgnNsLoginData.class);
                String serverIp = data.getLogin().getServerAddress();
                String vpnIp = data.getLogin().getVpnAddress();
                if (!NgnStringUtils.isNullOrEmpty(serverIp)) {
                    loginConfig.serverIpAndPort(serverIp);
                }

                if (!NgnStringUtils.isNullOrEmpty(vpnIp)) {
                    loginConfig.vpnIpAndPort(vpnIp);
                    // Any VPN address in the file switches VPN on, regardless of the stored
                    // key_use_vpn flag.
                    loginConfig.useVpn(true);

                }
                loginConfig.account(data.getLogin().getAccount())
                        .password(data.getLogin().getPassword())
                        .isRememberMe(data.getLogin().isRemember())
                        .autoLogin(data.getLogin().isAutoLogin())
                        .vpnAccount(data.getLogin().getVpnAccount())
                        .vpnPassword(data.getLogin().getVpnpassword())
                        .sosPhone(data.getLogin().getSosPhone())
                        .sosType(data.getLogin().isSosType());

                IMSmanager.ACTION_AUTO_CALL = data.getLogin().isAutoAcceptCall();
                IMSmanager.ACTION_DEFAULT_CALL_AUDIO = data.getLogin().getCallVolume();
                IMSmanager.ACTION_TURNON_SPEAKER = data.getLogin().isTurnOnSpeakers();
                IMSmanager.ACTION_DEPUTYACCOUNT = data.getLogin().getAccountDeputy();
                IMSmanager.ACTION_DEPUTYPASSWORD = data.getLogin().getPasswordDeputy();
                IMSmanager.ACTION_DEPUTYIP = data.getLogin().getIpDeputy();
                //设置界面
                RdsContext.getSettingService().setAutoAnswer(data.getLogin().isAutoAcceptCall());
                RdsContext.getSettingService().setVolumeInput(data.getLogin().getCallVolume());
            } else {
                //-----------------------备调账号  备调ip  备调密码----------------------
                IMSmanager.ACTION_DEPUTYACCOUNT = RdsContext.getConfigurationService().getString("key_user_account_deputy");
                IMSmanager.ACTION_DEPUTYPASSWORD = RdsContext.getConfigurationService().getString("key_user_password_deputy");
                IMSmanager.ACTION_DEPUTYIP = RdsContext.getConfigurationService().getString("key_user_ip_deputy");
                String serverIp = RdsContext.getConfigurationService().getString("key_server_ip");
                String serverPort = RdsContext.getConfigurationService().getString("key_server_port");
                String vpnIp = RdsContext.getConfigurationService().getString("key_vpn_ip");
                if (!NgnStringUtils.isNullOrEmpty(serverIp)) {
                    // Mirrors splitIpAndPort's default: ip "host" with port "8099" or no port
                    // gives "host", while port "9000" gives "host:9000", so a later split returns
                    // the same pair.
                    if (NgnStringUtils.isNullOrEmpty(serverPort) ||
                            NgnStringUtils.equals(serverPort, "8099")) {
                        loginConfig.serverIpAndPort(serverIp);
                    } else {
                        loginConfig.serverIpAndPort(String.format("%s:%s", serverIp, serverPort));
                    }

                }

                // A stored VPN address counts only while key_use_vpn is true, which is set on VPN
                // success or cleared when a login is made without VPN.
                if (!NgnStringUtils.isNullOrEmpty(vpnIp) && RdsContext.getConfigurationService().getBoolean("key_use_vpn", false)) {
                    loginConfig.vpnIpAndPort(vpnIp);
                    loginConfig.useVpn(true);
                }
                // key_user_pwd holds a password only when loginWs ran with remember-me on, so
                // otherwise the password field comes back empty or null.
                loginConfig.account(RdsContext.getConfigurationService().getString("key_user_account"))
                        .password(RdsContext.getConfigurationService().getString("key_user_pwd"))
                        .isRememberMe(RdsContext.getConfigurationService().getBoolean("key_remember_pwd"))
                        .autoLogin(RdsContext.getConfigurationService().getBoolean("key_auto_login"))
                        .vpnAccount(RdsContext.getConfigurationService().getString("key_vpn_account"))
                        .vpnPassword(RdsContext.getConfigurationService().getString("key_vpn_pwd"))
                        .sosPhone(RdsContext.getSettingService().globalConfig().sosPhonex())
                        .sosType((RdsContext.getSettingService().globalConfig().sosType()));
            }
        }

        return loginConfig;
    }

    @Override
    public VpnFactory getVpnFactory() {
        return vpnFactory;
    }

    /**
     * Parses the payload's "data" field as a location on a background thread. It skips the point
     * when a row with the same createtime already exists, or when no current user is set;
     * otherwise it stamps account, id, formatted time and battery level and inserts it. The method
     * itself returns null at once.
     */
    @Override
    public NgnLocation insertLocalOffData(JSONObject data) {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {

            @Override
            public String doInBackground() throws Throwable {
                NgnLocation offlineLocation = JSON.parseObject(data.get("data").toString(), NgnLocation.class);

                // The createtime value is put into the WHERE clause as a quoted string, e.g.
                // createtime 1700 gives "WHERE createtime='1700'".
                NgnLocation location = (NgnLocation) NgnDbHelper.getInstance().getHeartEventTable()
                        .firstOrDefault(String.format("WHERE %s='%s'",
                                "createtime", Long.valueOf(offlineLocation.getCreatetime())));

                if (location == null) {
                    if (RdsContext.getCurrentUser() != null) {
                        RdsContext.logger().e("上传失败点插入数据表" + RdsContext.getCurrentUser().getAccount());
                        offlineLocation.setAccount(RdsContext.getCurrentUser().getAccount());
                        offlineLocation.setId(RdsContext.getCurrentUser().getId());
                        // lastActiveTime arrives as epoch milliseconds in a string and is stored
                        // as "yyyy-MM-dd HH:mm:ss".
                        offlineLocation.setLastActiveTime(NgnDateTimeUtils.getTimeFromLong(
                                Long.valueOf(offlineLocation.getLastActiveTime()), "yyyy-MM-dd HH:mm:ss"));
                        //存入电量
                        offlineLocation.setBattery(getBattey());
                        NgnDbHelper.getInstance().getHeartEventTable().insert(offlineLocation);
                    }

                }

                return null;
            }
        });

        return null;
    }


    /**
     * Observers are notified on the calling thread before the background insert. This overload
     * uses the same createtime check but keeps lastActiveTime as given, and the method always
     * returns null.
     */
    @Override
    public NgnLocation insertLocalOffData(NgnLocation offlineLocation) {
        offlineLocation.setChangedAndNotifyObservers(offlineLocation);

        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {

            @Override
            public String doInBackground() throws Throwable {
                NgnLocation location = (NgnLocation) NgnDbHelper.getInstance().getHeartEventTable()
                        .firstOrDefault(String.format("WHERE %s='%s'",
                                "createtime", Long.valueOf(offlineLocation.getCreatetime())));

                if (location == null) {
                    if (RdsContext.getCurrentUser() != null) {
                        RdsContext.logger().d("定位后数据插入数据表中" + RdsContext.getCurrentUser().getAccount());

                        offlineLocation.setAccount(RdsContext.getCurrentUser().getAccount());
                        offlineLocation.setId(RdsContext.getCurrentUser().getId());
                        offlineLocation.setBattery(getBattey());
                        NgnDbHelper.getInstance().getHeartEventTable().insert(offlineLocation);
                    }

                }
                return null;
            }
        });

        return null;
    }

    @Override
    public boolean isLoginProgress() {
        return loginInProgress;
    }

    @Override
    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    /**
     * In the background it asks the server for the certificate version and looks for
     * "<version>.crt" in the CA folder. An existing file is returned; otherwise the whole folder,
     * including any older certificate, is deleted and the certificate is downloaded. Example: with
     * "v1.crt" present and server version "v2", the folder is cleared and "v2.crt" is saved.
     */
    @Override
    public void loadCaCrtFile(NgnCallbackFunc<File> func) {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<File>() {
            @Override
            public File doInBackground() throws Throwable {

                String version = RdsContext.getHttpClientService().loadCaCrtVersion();
                String dirPath = RdsContext.getStorageService().getCurrentDir()
                        + File.separator + "CA";
                NgnFileUtil.createFolders(dirPath);

                // An empty version, or an empty download, gives a null result.
                if (!NgnStringUtils.isNullOrEmpty(version)) {
                    File file = new File(dirPath, version + ".crt");
                    if (file.exists()) {
                        return file;
                    } else {
                        NgnFileUtil.deleteDir(new File(dirPath));
                    }

                    String certText = RdsContext.getHttpClientService().downloadCaCrt();

                    if (!NgnStringUtils.isNullOrEmpty(certText)) {
                        NgnFileUtil.saveFile(file.getAbsolutePath(), certText);
                    } else {
                        return null;
                    }

                    return file;
                }

                return null;
            }

            // func gets the result only through onSuccess, which includes null results; failures
            // of the task are not passed on.
            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                if (func != null) {
                    func.onSuccess(result);
                }
            }
        });
    }

    /**
     * Copies account, password and remember-me from loginConfig before going async, so a later
     * change to loginConfig does not affect this attempt.
     */
    @Override
    public void loginWs() {

        final String account = loginConfig == null ? "" : loginConfig.getAccount();
        final String password = loginConfig == null ? "" : loginConfig.getPassword();
        final boolean rember = loginConfig == null ? false : loginConfig.isRememberMe();
        if (NgnStringUtils.isNullOrEmpty(account) || NgnStringUtils.isNullOrEmpty(password)) {
            failLogin("用户名密码错误");
            return;
        }

        // The credential check runs before this guard, so an empty account fails the attempt even
        // while another login is running.
        if (loginInProgress) {
            return;
        }

        loginInProgress = true;

        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<NgnLoginInfo>() {

            @Override
            public NgnLoginInfo doInBackground() throws Throwable {
                // The HTTP call reports back through this callback. The background task itself
                // returns null, so its own onSuccess carries nothing.
                RdsContext.getHttpClientService().loginWs(account, password, new NgnCallbackFunc<NgnLoginInfo>() {
                    @Override
                    public void onSuccess(NgnLoginInfo result, Object[]... result2) {
                        // When result is null nothing further happens, and loginInProgress stays
                        // set.
                        if (result != null) {
                            RdsContext.getConfigurationService().putString("key_user_account", account);
                            // The password is always kept under key_auto_login_user_pwd, but under
                            // key_user_pwd only with remember-me, which getLoginConfig reads.
                            RdsContext.getConfigurationService().putString("key_auto_login_user_pwd", password);
                            if (rember) {
                                RdsContext.getConfigurationService().putString("key_user_pwd", password);
                            }
                            RdsContext.getConfigurationService().commit();
                            // saveUser runs before registerSip, so currentUser is set by the time
                            // REGISTRATION_OK reaches onSipRegistered.
                            saveUser(result);
                            NgnRuntimeConfig config = RdsContext.getHttpClientService().loadRuntimeConfig();

                            if (config != null) {
                                // A numeric port from 1 to 65535 is used; anything else falls back
                                // to 3478. "5000" gives 5000, while "70000" or "abc" give 3478.
                                // With no runtime config the stored value is left as it was.
                                if (!NgnStringUtils.isNullOrEmpty(config.getTurn_port())
                                        && NgnStringUtils.isNumeric(config.getTurn_port())) {
                                    int turnPort = Integer.parseInt(config.getTurn_port());
                                    if (turnPort >= 1 && turnPort <= 65535) {
                                        RdsContext.getConfigurationService().putInt(NgnConfigurationEntry.NATT_STUN_PORT, turnPort);
                                    } else {
                                        RdsContext.getConfigurationService().putInt(NgnConfigurationEntry.NATT_STUN_PORT, 3478);
                                    }
                                } else {
                                    RdsContext.getConfigurationService().putInt(NgnConfigurationEntry.NATT_STUN_PORT, 3478);
                                }

                                RdsContext.getConfigurationService().commit();
                            }

                            // "17060" is used unless the runtime config supplies a non-empty
                            // sip_port.
                            String sip_Port = "17060";

                            if (config != null && !NgnStringUtils.isNullOrEmpty(config.getSip_port())) {
                                sip_Port = config.getSip_port();
                            }
                            RdsContext.getConfigurationService().putString("key_sip_port", sip_Port);
                            RdsContext.getConfigurationService().commit();
                            RdsContext.logger().d("ws login success,begin register sip", true);
                            RdsContext.getNetworkService().acquire();
                            registerSip(result.getUserInfo());
                        }

                    }

                    @Override
                    public void onError(NgnResult error) {
                        // Stored credentials are wiped so that a bad password is not reused. The
                        // attempt counter rises by one on every error, and once it passes 5 (for
                        // example, moving from 5 to 6) the current time is stored under
                        // key_user_login_error_time.
                        super.onError(error);
                        RdsContext.logger().d("ws login error:"+ error.getMessage(), true);
                        RdsContext.getConfigurationService().putString("key_user_account", "");
                        RdsContext.getConfigurationService().putString("key_user_pwd", "");
                        int time = RdsContext.getConfigurationService().getInt("key_user_login_times", 0);
                        RdsContext.getConfigurationService().putInt("key_user_login_times", (time + 1),true);
                        if (RdsContext.getConfigurationService().getInt("key_user_login_times", 0) > 5) {
                            RdsContext.getConfigurationService().putLong("key_user_login_error_time", System.currentTimeMillis(),true);
                        }

                        // The caller first gets error code 1000; failLogin then sends a second
                        // onError with the server message and tears the session down.
                        if (loginCallback != null) {
                            loginCallback.onError(NgnResult.makeCode(1000));
                        }

                        failLogin("" + error.getMessage());

                    }
                });
                return null;
            }


            @Override
            public void onCancel() {
                super.onCancel();
                failLogin("取消登录");
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                failLogin("登录失败");
            }
        });
    }

    /**
     * Rejects an empty password at once. On server success the caller is told first, and
     * key_user_pwd is updated afterwards. Only onSuccess is overridden, so server errors go
     * through NgnCallbackFunc's default onError.
     */
    @Override
    public void modifyLoginPwd(final String pwd, final NgnCallbackFunc<String> callback) {
        if (NgnStringUtils.isNullOrEmpty(pwd)) {
            if (callback != null) {
                callback.onError(NgnResult.makeError("新密码不能为空！"));
            }
            return;
        }

        RdsContext.getHttpClientService().modifyLoginPassword(pwd, new NgnCallbackFunc<String>() {
            @Override
            public void onSuccess(String result, Object[]... result2) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                RdsContext.getConfigurationService().putString("key_user_pwd", pwd, true);
            }
        });
    }

    /**
     * Same pattern as modifyLoginPwd, but nothing is written to local configuration after success.
     */
    @Override
    public void modifyUserName(final String userName, final NgnCallbackFunc<String> callback) {
        if (NgnStringUtils.isNullOrEmpty(userName)) {
            if (callback != null) {
                callback.onError(NgnResult.makeError("用户名不能为空！"));
            }
            return;
        }

        RdsContext.getHttpClientService().modifyUserName(userName, new NgnCallbackFunc<String>() {
            @Override
            public void onSuccess(String result, Object[]... result2) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Refreshes ApiConstants.mImControlInfo and mVideoControlInfo in the background. A flag
     * becomes false only when its info is present with allValue 0; a null response sets both to
     * true. type 0 or 1 picks which flag the task returns, but this method returns false at once
     * and never passes the task's result out.
     */
    @Override
    public boolean notifyControlPermission(int type) {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                NgnInfoData data = RdsContext.getHttpClientService().loadControlInfoData();

                //即时消息权限
                if (data != null && data.getImInfo() != null && data.getImInfo().getAllValue().intValue() == 0) {
                    ApiConstants.mImControlInfo = false;
                } else {
                    ApiConstants.mImControlInfo = true;
                }

                //视频会议权限
                if (data != null && data.getVideoMeetInfo() != null
                        && data.getVideoMeetInfo().getAllValue().intValue() == 0) {
                    ApiConstants.mVideoControlInfo = false;
                } else {
                    ApiConstants.mVideoControlInfo = true;
                }

                if (type == 0) {
                    return ApiConstants.mImControlInfo;
                } else if (type == 1) {
                    return ApiConstants.mVideoControlInfo;
                }
                return Boolean.FALSE;
            }
        });
        return false;
    }

    /**
     * Lazily created without locking, so every caller shares the single NgnLocation this method
     * returns.
     */
    @Override
    public NgnLocation observableLocation() {
        if (location == null) {
            location = new NgnLocation();
        }
        return location;
    }

    @Override
    public NgnObservableEntity<NgnUserEntity> observableUserEntityInfo() {
        return userObservable;
    }

    /**
     * Double-checked lazy load guarded by the class lock, with currentUser volatile. A missing
     * "login_file" gives an empty user, and the user's SOS phone and type are pushed into the
     * settings service. If the read throws, currentUser stays null and the next call tries again.
     */
    @Override
    public NgnUserEntity readUser() {
        if (currentUser == null) {
            synchronized (NgnLoginService.class) {
                if (currentUser == null) {
                    try {
                        Object saved = RdsContext.getStorageService().readObject(
                                RdsContext.getStorageService().getCurrentDir(),
                                "login_file",
                                NgnUserEntity.class);
                        currentUser = saved == null ? new NgnUserEntity() : (NgnUserEntity) saved;
                        RdsContext.getSettingService().setSosPhonex(currentUser.getSosPhone());
                        RdsContext.getSettingService().setSosType(currentUser.isSosType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return currentUser;
    }

    /**
     * If the user already exists in the contact list and a current user is set, that contact entry
     * is updated with the login's name, account, phorex and seeall and becomes the current user;
     * otherwise the server's user info is used. SOS values come from loginConfig when present. The
     * result is stored as "login_file" and published.
     */
    @Override
    public void saveUser(NgnLoginInfo loginInfo) {

        synchronized (NgnLoginService.class) {


            if (loginInfo != null) {
                try {


                    NgnUserEntity personVo = RdsContext.getContactService().getContactById(loginInfo.getUserInfo().getId());

                    if (personVo != null) {
                        personVo.setName(loginInfo.getUserInfo().getName());
                        personVo.setAccount(loginInfo.getUserInfo().getAccount());
                        personVo.setPhorex(loginInfo.getUserInfo().getPhorex());
                        personVo.setSeeall(loginInfo.getUserInfo().getSeeall());
                    }


                    currentUser = RdsContext.getCurrentUser() == null
                            || personVo == null ? loginInfo.getUserInfo() : personVo;

                    if(loginConfig != null){
                        currentUser.setSosPhone(loginConfig.getSosPhone());
                        currentUser.setSosType(loginConfig.getSosType());

                    }

                    RdsContext.getStorageService().saveObject(
                            RdsContext.getStorageService().getCurrentDir(),
                            "login_file",
                            currentUser);

                    userObservable.setData(currentUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Merges the given user into its contact-list entry when one exists, then makes it the current
     * user. Whichever branch runs, the final SOS values come from the global setting config at the
     * lines below. If RdsContext.getCurrentUser() returns null in the merge, the exception is
     * caught and nothing is saved.
     */
    @Override
    public void saveUser(NgnUserEntity personVo) {

        synchronized (NgnLoginService.class) {

            if (personVo != null) {
                try {
                    NgnUserEntity currentPersonVo = RdsContext.getContactService()
                            .getContactById(personVo.getId());

                    if (currentPersonVo != null) {
                        currentPersonVo.setName(personVo.getName());
                        currentPersonVo.setAccount(personVo.getAccount());
                        currentPersonVo.setSeeall(personVo.getSeeall());
                        currentPersonVo.setSosPhone(RdsContext.getCurrentUser().getSosPhone());
                        currentPersonVo.setSosType(RdsContext.getCurrentUser().isSosType());
                        personVo = currentPersonVo;
                    }

                    currentUser = personVo;

                    currentUser.setSosPhone(RdsContext.getSettingService().globalConfig().sosPhonex());
                    currentUser.setSosType(RdsContext.getSettingService().globalConfig().sosType());
                    RdsContext.getStorageService().saveObject(
                            RdsContext.getStorageService().getCurrentDir(),
                            "login_file",
                            currentUser);

                    userObservable.setData(currentUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

    }

    @Override
    public void setVpnFactory(VpnFactory factory) {
        this.vpnFactory = factory;
    }


    /**
     * Resets the websocket port key to "8099" and the connection statuses to REGISTRATION_NOK and
     * CLOSE; the return value is always true.
     */
    @Override
    public boolean start() {
        RdsContext.getConfigurationService().putString("key_ws_port", "8099");
        RdsContext.getSipService().observableConnection().setSipStatus(NgnRegistrationEventTypes.REGISTRATION_NOK);
        RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.CLOSE);
        return true;
    }


    /**
     * shouldStopService is cleared first. A worker that is already running only restarts location
     * posting instead of receiving a second start intent.
     */
    public void startService() {

        boolean isRun = NgnWorkerService.isRunning();

        NgnWorkerService.shouldStopService = false;
        if (isRun) {
            RdsContext.logger().e("startService=-----isRun----");
            NgnWorkerService.reStartPostLocation();
        } else {
            RdsContext.getContext().startService(new Intent(RdsContext.getContext(), NgnWorkerService.class));
        }

    }

    /**
     * Clears the caller, user and config and detaches the observer, but leaves the three login
     * flags and the VPN factory as they are.
     */
    @Override
    public boolean stop() {
        loginCallback = null;
        currentUser = null;
        loginConfig = null;
        RdsContext.getSipService().observableConnection().deleteObserver(connectionObserver);
        return true;
    }


    /**
     * Marks the worker to stop and stops it, unregisters SIP when registered, stops a stack that
     * is not already STOPPED, and then stops the SIP service. exitApp runs this before the engine
     * is stopped.
     */
    public void stopService() {

        NgnWorkerService.shouldStopService = true;

        RdsContext.getContext().stopService(new Intent(RdsContext.getContext(), NgnWorkerService.class));

        //sip stop
        if (RdsContext.getSipService().isRegistered()) {
            RdsContext.getSipService().unRegister();
        }

        if (RdsContext.getSipService().getSipStack() != null
                && RdsContext.getSipService().getSipStack().getState() != NgnSipStack.STACK_STATE.STOPPED) {
            RdsContext.getSipService().stopStack();
        }

        RdsContext.getSipService().stop();
    }
}
