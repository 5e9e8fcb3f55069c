/*
 * Wraps one LoginBean that holds saved login settings: the primary account, password, server
 * address and port; VPN details; an SOS phone and flag; call handling switches; a deputy account,
 * password and IP; and a call volume. Both classes are Serializable, and LoginBean must stay so,
 * because serializing an NgnNsLoginData whose login is set also writes the bean. LoginBean is
 * static, so it can be built on its own and attached later with setLogin. All values are plain
 * storage; nothing here validates them or links them to each other.
 */
package com.bravotro.common.core.model;

import java.io.Serializable;

public class NgnNsLoginData implements Serializable{

    /**
     * login is null until setLogin is called. getLogin returns the stored bean itself, so changes
     * made to it alter this object.
     */
    private LoginBean login;

    public LoginBean getLogin() {
        return login;
    }

    public void setLogin(LoginBean login) {
        this.login = login;
    }

    public static class LoginBean implements Serializable {

        private String account;
        private String password;
        private String serverAddress;
        /**
         * The port is a String, so no numeric range is checked here; a value such as "80" stays
         * text until a caller parses it.
         */
        private String port;
        /**
         * The booleans default to false and the Strings to null when a bean is created without
         * setting them.
         */
        private boolean remember;
        private boolean autoLogin;
        private String vpnAddress;
        private String vpnAccount;
        private String vpnpassword;
        private String sosPhone;
        private boolean sosType;
        private boolean autoAcceptCall;
        private boolean turnOnSpeakers;
        /**
         * The deputy fields are separate from account, password and serverAddress, so setting one
         * set leaves the other unchanged.
         */
        private String accountDeputy;
        private String passwordDeputy;
        private String ipDeputy;
        /**
         * callVolume is the only field with an explicit initial value, so a new bean reports 1
         * rather than 0.
         */
        private float callVolume = 1;

        public String getAccount() {
            return account;
        }

        public String getAccountDeputy() {
            return accountDeputy;
        }

        public float getCallVolume() {
            return callVolume;
        }

        public String getIpDeputy() {
            return ipDeputy;
        }

        public String getPassword() {
            return password;
        }

        public String getPasswordDeputy() {
            return passwordDeputy;
        }

        public String getPort() {
            return port;
        }

        public String getServerAddress() {
            return serverAddress;
        }

        public String getSosPhone() {
            return sosPhone;
        }

        public String getVpnAccount() {
            return vpnAccount;
        }

        public String getVpnAddress() {
            return vpnAddress;
        }

        public String getVpnpassword() {
            return vpnpassword;
        }

        public boolean isAutoAcceptCall() {
            return autoAcceptCall;
        }

        public boolean isAutoLogin() {
            return autoLogin;
        }

        public boolean isRemember() {
            return remember;
        }

        public boolean isSosType() {
            return sosType;
        }

        public boolean isTurnOnSpeakers() {
            return turnOnSpeakers;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setAccountDeputy(String accountDeputy) {
            this.accountDeputy = accountDeputy;
        }

        public void setAutoAcceptCall(boolean autoAcceptCall) {
            this.autoAcceptCall = autoAcceptCall;
        }

        public void setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
        }

        /**
         * Any float is accepted here, including negative values or values above 1; no clamping
         * happens.
         */
        public void setCallVolume(float callVolume) {
            this.callVolume = callVolume;
        }

        public void setIpDeputy(String ipDeputy) {
            this.ipDeputy = ipDeputy;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPasswordDeputy(String passwordDeputy) {
            this.passwordDeputy = passwordDeputy;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setRemember(boolean remember) {
            this.remember = remember;
        }

        public void setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
        }

        public void setSosPhone(String sosPhone) {
            this.sosPhone = sosPhone;
        }

        public void setSosType(boolean sosType) {
            this.sosType = sosType;
        }

        public void setTurnOnSpeakers(boolean turnOnSpeakers) {
            this.turnOnSpeakers = turnOnSpeakers;
        }

        public void setVpnAccount(String vpnAccount) {
            this.vpnAccount = vpnAccount;
        }

        public void setVpnAddress(String vpnAddress) {
            this.vpnAddress = vpnAddress;
        }

        public void setVpnpassword(String vpnpassword) {
            this.vpnpassword = vpnpassword;
        }
    }
}
