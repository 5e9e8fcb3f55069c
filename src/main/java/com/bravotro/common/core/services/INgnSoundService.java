/*
 * Declares ring-tone and sound playback: startSound plays one of the Sound kinds, optionally with
 * an int time, and a RingFactory can be supplied.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.integration.factory.RingFactory;

public interface INgnSoundService extends INgnBaseService {

    // play ring tone
    void startRingTone();

    void stopRingTone();

    void startSound(Sound type);

    void startNoticeSound(Sound type);

    void startSound(Sound type, int time);

    void stopSound();

    void setRingFactory(RingFactory factory);

    boolean isPlayingRing();

    /**
     * The sound kinds accepted by startSound and startNoticeSound.
     */
    enum Sound {
        ChannelIn,

        ChannelOut,

        OutgoingCall,

        IncomingCall,

        MessageArrive
    }
}
