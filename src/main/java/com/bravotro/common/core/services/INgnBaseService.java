package com.bravotro.common.core.services;

import com.bravotro.common.core.integration.interf.IKeep;

/**
 * Lifecycle contract that every Ngn service inherits. It also carries the IKeep marker.
 */
public interface INgnBaseService extends IKeep {
    /**
     * Starts the service.
     *
     * @return true if the operation succeeded, false otherwise.
     */
    boolean start();

    /**
     * Stops the service.
     *
     * @return true if the operation succeeded, false otherwise.
     */
    boolean stop();
}
