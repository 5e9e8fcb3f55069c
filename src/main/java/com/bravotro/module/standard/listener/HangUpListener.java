/*
 * Single no-argument callback through which an implementer is asked to hang up.
 */
package com.bravotro.module.standard.listener;

import com.bravotro.common.core.integration.interf.IKeep;

public interface HangUpListener extends IKeep {

    /**
     * 挂断
     */
    void hangUp();
}
