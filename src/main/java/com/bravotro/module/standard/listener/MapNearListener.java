/*
 * Callback contract that hands an NgnMapNearbyDistance bean to its implementer through mapNear.
 */
package com.bravotro.module.standard.listener;

import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.module.standard.bean.NgnMapNearbyDistance;

public interface MapNearListener extends IKeep {
    public void mapNear(NgnMapNearbyDistance bean);
}
