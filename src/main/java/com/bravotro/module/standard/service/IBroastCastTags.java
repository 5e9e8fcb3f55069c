/*
 * Intent action strings for hardware key broadcasts: push-to-talk down, up and long press, SOS
 * down and up, and switch down and up. The interface holds only these constants.
 */
package com.bravotro.module.standard.service;

import com.bravotro.common.core.integration.interf.IKeep;

public interface IBroastCastTags extends IKeep {
    //w21_2
    String W21_KEY_DOWN = "android.intent.action.PTT_KEY_DOWN";
    String W21_KEY_UP = "android.intent.action.PTT_KEY_UP";
    //W21_plus
    String W21_KEY_LONG = "android.intent.action.PTT_KEY_LONG";
    //SOS
    String SOS_KEY_DOWN = "android.intent.action.SOS_KEY_DOWN";
    String SOS_KEY_UP = "android.intent.action.SOS_KEY_UP";
    //SWITCH
    String SWITCH_KEY_DOWN = "android.intent.action.SWITCH_KEY_DOWN";
    String SWITCH_KEY_UP = "android.intent.action.SWITCH_KEY_UP";
}
