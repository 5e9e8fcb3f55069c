/*
 * Runs a VPN login from an Activity with host, name and password, and reports progress, success or
 * error through the nested OnVpnLoginResult callback registered with setVpnLoginResultListener. A
 * separate boolean records whether a login has ever succeeded. onActivityResult has the same
 * signature as Activity's own method, so a host activity can forward its results here.
 */
package com.bravotro.common.core.integration.factory;

import android.app.Activity;
import android.content.Intent;

import com.bravotro.common.core.integration.interf.IKeep;

public interface VpnFactory extends IKeep {
    /**
     * vpn登录
     */
    void doVpnLogin(Activity mActivity, String host, String name, String pwd);

    /**
     * 退出登录
     */
    void logOut();

    /**
     * 设置vpn登录成功状态，是否登录成功过。
     */
    void setVpnLoginStatue(boolean loginSuccess);

    /**
     * 获取vpn登录成功状态，是否登录成功过。
     */
    boolean getVpnLoginStatue();

    void setVpnLoginResultListener(OnVpnLoginResult loginResultListener);


    /**
     * Three outcomes: progress and error each carry a text string, and success carries nothing.
     */
    interface OnVpnLoginResult extends IKeep {

        void onLoginProcess(String info);

        void onLoginSuccess();

        void onLoginError(String error);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
