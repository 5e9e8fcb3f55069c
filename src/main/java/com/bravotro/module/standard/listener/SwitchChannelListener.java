/*
 * Callback contract that passes an NgnSwitchPttBean to its implementer through switchChannel.
 */
package com.bravotro.module.standard.listener;

import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.module.standard.bean.NgnSwitchPttBean;

public interface SwitchChannelListener extends IKeep {
    public void switchChannel(NgnSwitchPttBean bean);
}
