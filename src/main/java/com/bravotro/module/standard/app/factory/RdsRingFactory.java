/*
 * Maps each RingFactory sound event to a fixed raw resource id from this module's generated R
 * class. Renaming or removing one of those raw files breaks these references at compile time.
 */
package com.bravotro.module.standard.app.factory;

import com.bravotro.common.core.integration.factory.RingFactory;
import com.bravotro.module.standard.R;

/**
 * The module's sounds under res/raw, loaded by the sound service.
 */
public class RdsRingFactory implements RingFactory {

    @Override
    public int getChannelInSoundId() {
        return R.raw.ring_channel_in;
    }

    @Override
    public int getCallInComingSoundId() {
        return R.raw.ring_call_incoming;
    }

    @Override
    public int getChannelOutSoundId() {
        return R.raw.ring_channel_out;
    }

    @Override
    public int getCallOutGoingSoundId() {
        return R.raw.ring_call_outgoing;
    }

    @Override
    public int getNewMessageArrive() {
        return R.raw.ring_message_arrive;
    }
}
