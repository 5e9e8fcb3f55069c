/*
 * Network link states that a network event can report.
 */
package com.bravotro.common.core.events;

public enum NgnNetworkEventTypes {
    CONNECTED,
    CELLULAR_AVAILABLE,
    DISCONNECTED
}
