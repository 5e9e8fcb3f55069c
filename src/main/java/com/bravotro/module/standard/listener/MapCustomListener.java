/*
 * Callback contract that hands one NgnMapCoverBean to its implementer through mapCustom.
 */
package com.bravotro.module.standard.listener;

import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.module.standard.bean.NgnMapCoverBean;

public interface MapCustomListener extends IKeep {
    void mapCustom(NgnMapCoverBean bean);
}
