/*
 * Lets a list item report and change whether it is currently selected.
 */
package com.bravotro.module.standard.integration.selector.interfaces;

import com.bravotro.common.core.integration.interf.IKeep;

public interface ITrackSelection extends IKeep {
    boolean isSelected();

    void setSelected(boolean z);
}
