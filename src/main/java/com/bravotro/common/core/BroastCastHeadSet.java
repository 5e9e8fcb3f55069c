/*
 * Defines two broadcast action strings as shared constants, one for a headset answering a new
 * session and one for a headset hanging it up.
 */
package com.bravotro.common.core;

import com.bravotro.common.core.integration.interf.IKeep;

public interface BroastCastHeadSet extends IKeep{
    /**
     * 耳机接听广播action
     */
    public static final String HEADSET_ACCEPTNEWSESSION = "com.bravotro.rdsapp.headset.accept.new.session";
    /**
     * 耳机挂断广播action
     */
    public static final String HEADSET_HUNGUPNEWSESSION = "com.bravotro.rdsapp.headset.hungup.new.session";
}
