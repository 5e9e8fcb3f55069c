/*
 * Timer callback contract receiving a call type string, display text and a CallType session type.
 */
package com.bravotro.module.standard.listener;

import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.media.CallType;

public interface onFloatVidoeWindowListener extends IKeep {
    public void onTimer(String callType, String text, CallType sessionType);
}
