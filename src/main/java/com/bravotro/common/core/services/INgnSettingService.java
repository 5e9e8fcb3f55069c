/*
 * Declares setters for call, SOS, audio, video and periodic-task settings, plus access to the
 * global configuration object.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.integration.interf.IGlobalConfiguration;

/**
 * This interface mandates all setting setters.
 */
public interface INgnSettingService extends INgnBaseService {
    IGlobalConfiguration globalConfig();

    void setSosType(boolean udp);

    void setSosServer(String server);

    void setSosPhonex(String phone);

    void setVieoShowParamer(boolean on);

    void setPttAutoAnswer(boolean on);

    void setAutoAnswer(boolean on);

    void setSpeakerOn(boolean on);

    void setPttReminedEnable(boolean on);

    void setSystemStartEnable(boolean on);

    /**
     * The cycle setters take their period in seconds.
     */
    void setPongCycle(int seconds);

    void setSosEnable(boolean on);

    void setGisCycle(int seconds);

    /**
     * Takes an NgnConstant enum value rather than a raw int, so only the declared constants can be
     * passed, as with video size and audio track.
     */
    void setSignalTransferType(NgnConstant.SignalTransferType recorderFormat);

    void setEnvInitialize(boolean initialized);

    void setVideoSize(NgnConstant.VideoSize videoSize);

    void setAudiotrack(NgnConstant.AudioTrackType audiotrack);

    /**
     * Volumes and bit rate are floats, while frame, encoder and camera direction are ints, and
     * this interface enforces no range on any of them.
     */
    void setPttVolumeOut(float volume);

    void setVolumeInput(float volume);

    void setDefaultVideoBitRate(float videoBitRate);

    void setDefaultVideoFrame(int videoFrame);

    void setDefaultCameraEncode(int cameraEncode);

    void setDefaultCameraDirection(int cameraDirection);

    void setTurnServerEnable(boolean on);
}
