/*
 * Declares login, user persistence and location handling, with LoginConfig as the chained settings
 * object passed to doLogin and doLoginWithVpn. Login results and certificate file loads arrive
 * through NgnCallbackFunc callbacks. The logged-in user and the location are exposed as observable
 * values.
 */
package com.bravotro.common.core.services;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.integration.factory.VpnFactory;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.model.NgnLocation;
import com.bravotro.common.core.model.NgnLoginInfo;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnObservableEntity;

import java.io.File;

public interface INgnLoginService extends INgnBaseService {

    /**
     * Location data can be inserted from a raw JSON object or from an NgnLocation that is already
     * built, and both forms return an NgnLocation.
     */
    NgnLocation insertLocalOffData(JSONObject jsonObject);

    NgnLocation insertLocalOffData(NgnLocation location);

    LoginConfig getLoginConfig();

    /**
     * Completes through the callback: the logged-in user is handed to callbackFunc rather than
     * returned.
     */
    void doLogin(LoginConfig config, NgnCallbackFunc<NgnUserEntity> callbackFunc);

    void saveUser(NgnLoginInfo loginInfo);

    void saveUser(NgnUserEntity user);

    NgnUserEntity readUser();

    void loadCaCrtFile(NgnCallbackFunc<File> callbackFunc);

    File getCertificateFile();

    void loginWs();

    void exitApp();

    NgnObservableEntity<NgnUserEntity> observableUserEntityInfo();

    boolean notifyControlPermission(int type);

    NgnLocation observableLocation();

    /**
     * The VPN factory is set and read back through this setter and getVpnFactory; doLoginWithVpn
     * also needs an Activity.
     */
    void setVpnFactory(VpnFactory vpnFactory);

    boolean isLoginSuccess();

    boolean isLoginProgress();

    void modifyUserName(String newName, NgnCallbackFunc<String> callback);

    void modifyLoginPwd(String newPassword, NgnCallbackFunc<String> callback);

    void doLoginWithVpn(Activity activity, LoginConfig config, NgnCallbackFunc<NgnUserEntity> callback);

    float getBattey();

    VpnFactory getVpnFactory();

    /**
     * A mutable settings holder built by chaining, where each setter stores one field and returns
     * this. For example, new LoginConfig().account(a).password(p).useVpn(true) yields one config
     * with three fields set. The empty constructor assigns nothing, so unset String fields stay
     * null and booleans stay false.
     */
    class LoginConfig implements IKeep{
        private String account;
        private String password;
        private String serverIp;
        private boolean rememberMe;
        private boolean autoLogin;
        private boolean useVpn;
        private String vpnIp;
        /**
         * Set through vpnAccount and read back through getVpnUserName.
         */
        private String vpnUserName;
        private String vpnPassword;
        private String sosPhone;
        private boolean sosType;

        public LoginConfig() {

        }

        public String getAccount() {
            return account;
        }

        public LoginConfig account(String account) {
            this.account = account;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public LoginConfig password(String password) {
            this.password = password;
            return this;
        }

        public String getServerIp() {
            return serverIp;
        }

        /**
         * Stores the argument in serverIp unchanged, so getServerIp returns exactly the string
         * passed here.
         */
        public LoginConfig serverIpAndPort(String serverIpAndPort) {
            this.serverIp = serverIpAndPort;
            return this;
        }

        public boolean isRememberMe() {
            return rememberMe;
        }

        /**
         * Reuses the getter's name: given a boolean argument, it acts as the chained setter.
         */
        public LoginConfig isRememberMe(boolean rememberMe) {
            this.rememberMe = rememberMe;
            return this;
        }

        public boolean isAutoLogin() {
            return autoLogin;
        }

        public LoginConfig autoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        public boolean getSosType() {
            return sosType;
        }

        public LoginConfig sosType(boolean type) {
            this.sosType = type;
            return this;
        }

        public String getSosPhone() {
            return sosPhone;
        }

        public LoginConfig sosPhone(String sosPhone) {
            this.sosPhone = sosPhone;
            return this;
        }

        public boolean isUseVpn() {
            return useVpn;
        }

        public LoginConfig useVpn(boolean useVpn) {
            this.useVpn = useVpn;
            return this;
        }

        public String getVpnUserName() {
            return vpnUserName;
        }

        public LoginConfig vpnAccount(String vpnUserName) {
            this.vpnUserName = vpnUserName;
            return this;
        }

        public String getVpnPassword() {
            return vpnPassword;
        }

        public LoginConfig vpnPassword(String vpnPassword) {
            this.vpnPassword = vpnPassword;
            return this;
        }

        public String getVpnIp() {
            return vpnIp;
        }

        /**
         * Stores the argument in vpnIp unchanged, so getVpnIp returns exactly the string passed
         * here.
         */
        public LoginConfig vpnIpAndPort(String vpnIpAndPort) {
            this.vpnIp = vpnIpAndPort;
            return this;
        }
    }
}
