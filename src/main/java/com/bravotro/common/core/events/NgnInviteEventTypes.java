/*
 * Stages an INVITE session passes through, from arrival or progress to termination.
 */
package com.bravotro.common.core.events;

public enum NgnInviteEventTypes {
    INCOMING,
    INPROGRESS,
    RINGING,
    EARLY_MEDIA,
    CONNECTED,
    TERMWAIT,
    TERMINATED
}
