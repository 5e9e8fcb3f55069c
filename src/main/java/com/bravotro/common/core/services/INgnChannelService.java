/*
 * Declares a channel service on top of the start and stop lifecycle: loading channel lists and
 * members, entering, re-entering, switching and hanging up a channel, and starting or stopping
 * speaking. State is exposed through observable holders for the channel list, the current channel,
 * the speaker and the channel users. Speech-right listeners can be registered and unregistered.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.integration.interf.IChannelListener;
import com.bravotro.common.core.integration.interf.ISpeechRightListener;
import com.bravotro.common.core.model.NgnChannelEvent;
import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnChannelList;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.model.NgnUserList;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.utils.NgnObservableEntity;

public interface INgnChannelService extends INgnBaseService {
    void load();

    NgnChannelEvent observableChannelEvent();

    NgnChannelList observableChannelList();

    NgnObservableEntity<NgnChannelInfo> observableCurrentChannel();

    NgnObservableEntity<NgnUserEntity> observableSpeaker();

    NgnUserList observableChannelUser();

    /**
     * A plain monitor object that callers share to synchronize on channel state.
     */
    Object getChannelLock();

    boolean isChannelHangUp();

    void switchChannel(String channelId);

    IChannelListener getChannelHandler();

    void loadChannelLists();

    /**
     * Starting and stopping speaking report their outcome through NgnResult, while isSpeaking only
     * reads the state.
     */
    NgnResult stopSpeaking();

    NgnResult startSpeaking();

    NgnAVSession makeChannelSession(String channelId);

    NgnAVSession getChannelAvSession();

    void enterChannel(String channelId);

    void hangUpChannel();

    void notifyChannel();

    void reEnterChannel(String channelId);

    /**
     * Temporary and default channel ids are held separately, and each has its own setter and
     * getter.
     */
    void setTemporaryChannel(String channelId);

    String getTemporaryChannel();

    void setDefaultChannel(String channelId);

    String getDefaultChannel();

    boolean isSpeaking();

    NgnChannelInfo getCurrentChannel();

    void loadChannelUsers(String channelId);

    void addSpeechRightListener(ISpeechRightListener channelRight);

    void removeSpeechRightListener(ISpeechRightListener channelRight);
}
