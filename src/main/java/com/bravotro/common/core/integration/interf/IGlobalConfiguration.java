/*
 * A getter-only view of global settings. It covers SOS server and type, GIS and pong cycles, call
 * and PTT auto answer, PTT reminders, video size, bit rate and frame, camera direction and encode,
 * audio track, signal transfer type, speaker and volumes. Nothing here sets a value.
 */
package com.bravotro.common.core.integration.interf;

import com.bravotro.common.core.NgnConstant;

public interface IGlobalConfiguration extends IKeep {

    String getSosServer();

    int getGisCycle();

    boolean isSosEnable();

    boolean isTurnServerEnable();

    /**
     * sosType returns a boolean, so only two kinds can be told apart.
     */
    boolean sosType();

    String sosPhonex();

    boolean isAutoAnswer();

    boolean isPttAutoAnswer();

    boolean isPttRemindEnable();

    boolean isSystemTartEnable();

    NgnConstant.VideoSize getVideoSize();

    float getVideoBitRate();

    int getVideoFrame();

    boolean isSpeakerOn();

    boolean isEnvInitialized();

    NgnConstant.SignalTransferType getSignalTransferType();

    int getCameraDirection();

    int getCameraEncode();

    boolean isShowVideoParamer();

    NgnConstant.AudioTrackType getAudioTrackType();

    int getPongCycle();

    float getVolumeInput();

    float getPttVolumeOut();
}
