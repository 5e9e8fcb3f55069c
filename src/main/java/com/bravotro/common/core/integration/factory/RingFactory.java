/*
 * Supplies five int sound ids: channel in, channel out, incoming call, outgoing call and new
 * message arrival.
 */
package com.bravotro.common.core.integration.factory;

import com.bravotro.common.core.integration.interf.IKeep;

public interface RingFactory extends IKeep {

    int getChannelInSoundId();

    int getCallInComingSoundId();

    int getChannelOutSoundId();

    int getCallOutGoingSoundId();

    int getNewMessageArrive();
}
