/*
 * Presence states for SIP, listed in declaration order and starting at None.
 */
package com.bravotro.common.core.sip;

public enum  NgnPresenceStatus {
    None,
    Offline,
    Busy,
    Away,
    Online,
    BeRightBack,
    OnThePhone,
    OutToLunch,
    HyperAvailable;

    NgnPresenceStatus() {
    }
}
