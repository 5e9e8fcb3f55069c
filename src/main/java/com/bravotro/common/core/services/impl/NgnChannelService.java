/*
 * Keeps the client's view of its talk groups (channels) and joins their audio. It holds the
 * channel list, member list, current channel and current speaker as observables that others can
 * watch. load() or restoreChannel() fetch channels over HTTP and pick a current one.
 * enterChannel() tells the server about the join and opens one SIP audio session through
 * startChannelSession() and makeChannelSession(). startSpeaking() and stopSpeaking() ask the
 * server for the floor or give it back, and the server's answers arrive through channelHandler,
 * which updates the shared state and mutes or unmutes the microphone. start() must run first,
 * because it creates every collaborator and observable that the other methods use.
 */
package com.bravotro.common.core.services.impl;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IChannelListener;
import com.bravotro.common.core.integration.interf.ISpeechRightListener;
import com.bravotro.common.core.integration.resp.ChannelAddUser;
import com.bravotro.common.core.integration.resp.ChannelDel;
import com.bravotro.common.core.integration.resp.ChannelDelUser;
import com.bravotro.common.core.integration.resp.ChannelOut;
import com.bravotro.common.core.integration.resp.Channelin;
import com.bravotro.common.core.integration.resp.SingleValueHolder;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.media.HeadsetPlugReceiver;
import com.bravotro.common.core.model.NgnChannelEvent;
import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnChannelList;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.model.NgnUserList;
import com.bravotro.common.core.services.INgnCallService;
import com.bravotro.common.core.services.INgnChannelService;
import com.bravotro.common.core.services.INgnConfigurationService;
import com.bravotro.common.core.services.INgnHttpClientService;
import com.bravotro.common.core.services.INgnSipService;
import com.bravotro.common.core.services.INgnSoundService;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnListUtils;
import com.bravotro.common.core.utils.NgnObservableEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.common.core.utils.NgnUriUtils;

import java.util.ArrayList;
import java.util.List;

import org.doubango.tinyWRAP.MediaSessionMgr;
import org.doubango.tinyWRAP.SipStack;

public class NgnChannelService implements INgnChannelService {
    /**
     * This and the other service references stay null until start() assigns them from RdsContext.
     */
    private INgnHttpClientService httpClientService;
    private INgnConfigurationService configurationService;
    /**
     * Every lookup by channel id goes through this list, and load() and loadChannelLists() clear
     * and refill it.
     */
    private NgnChannelList channelList;
    private NgnUserList userList;
    private INgnCallService callService;
    private NgnChannelEvent channelEvent;
    private NgnObservableEntity<NgnChannelInfo> currentChannel;
    private NgnObservableEntity<NgnUserEntity> speaker;
    /**
     * Id used for floor requests, hang-ups and filtering server events. It can stay set while the
     * currentChannel observable holds null, as in reloadChannel() or exitChannel(). It is set to
     * null in most places and to an empty value in channelDelete; isNullOrEmpty treats both as no
     * channel.
     */
    private String currentChannelId;
    /**
     * Holds each listener once because of the contains checks. They are called only when the
     * current user gains or loses the floor.
     */
    private final List<ISpeechRightListener> speechRightListeners = new ArrayList<>();
    /**
     * A null value is the only test isChannelHangUp() uses. Only startChannelSession() assigns a
     * new session, and it does so under channelLock; hangUpAvSession(), exitChannel() and stop()
     * clear it.
     */
    private volatile NgnAVSession avSession = null;
    /**
     * Records whether the user still wants the floor. The waiting task in startChannelSession()
     * and channelRelease() read it to decide whether to ask for the floor again.
     */
    private volatile boolean speaking = false;
    /**
     * Exposed through getChannelLock() so code outside this class can notify the task that waits
     * after a session is created.
     */
    private final Object channelLock = new Object();

    @Override
    public void addSpeechRightListener(ISpeechRightListener listener) {
        if (!speechRightListeners.contains(listener)) {
            speechRightListeners.add(listener);
        }
    }

    @Override
    public void enterChannel(String channelId) {
        RdsContext.logger().d("enterChannel,channelId=" + channelId, true);
        // The server reply sets currentChannelId from the returned channel, but the session is
        // started with the id that was passed in.
        this.httpClientService.channelIn(channelId, new NgnCallbackFunc<NgnChannelInfo>() {
            @Override
            public void onSuccess(NgnChannelInfo data, Object[]... others) {
                if (data != null) {
                    currentChannelId = data.getChannel_id();
                    observableCurrentChannel().setData(data);

                    // When the reply names no holder, the previous speaker value is left as it
                    // was.
                    if (data.getChannel_holder() != null) {
                        observableSpeaker().setData(data.getChannel_holder());
                    }
                    // A new SIP session is opened only when none exists, so re-entering while
                    // connected just refreshes the observables.
                    boolean hungUp = isChannelHangUp();
                    RdsContext.logger().e("channelHangUp=" + hungUp);
                    if (hungUp) {
                        startChannelSession(channelId);
                    }
                } else {
                    // A missing channel clears the observable but leaves currentChannelId
                    // untouched.
                    RdsContext.logger().e(String.format("对讲组不存在channelId:%s", channelId));
                    observableCurrentChannel().setData(null);
                }
            }

            @Override
            public void onError(NgnResult data) {
                super.onError(data);
                // On error, only the observable is cleared; the id and any open session stay as
                // they are.
                observableCurrentChannel().setData(null);
            }

        });
    }

    @Override
    public NgnAVSession getChannelAvSession() {
        return avSession;
    }

    @Override
    public IChannelListener getChannelHandler() {
        return this.channelHandler;
    }

    @Override
    public Object getChannelLock() {
        return this.channelLock;
    }

    @Override
    public NgnChannelInfo getCurrentChannel() {
        // Returns null when there is no id, or when the id is not found in channelList.
        if (NgnStringUtils.isNullOrEmpty(currentChannelId)) {
            return null;
        }
        return channelList.getChannel(currentChannelId);
    }

    @Override
    public String getDefaultChannel() {
        return configurationService.getString("key_default_channel");
    }

    @Override
    public String getTemporaryChannel() {
        return configurationService.getString("key_temporary_channel");
    }

    @Override
    public void hangUpChannel() {
        // The server is told only when an id is set, but the local session is hung up either way.
        // The id and observables are not cleared.
        if (!NgnStringUtils.isNullOrEmpty(currentChannelId)) {
            httpClientService.channelOut(currentChannelId);
        }
        hangUpAvSession();
    }

    @Override
    public boolean isChannelHangUp() {
        return getChannelAvSession() == null;
    }

    @Override
    public boolean isSpeaking() {
        return this.speaking;
    }

    @Override
    public void load() {
        // When channels are already loaded, nothing is fetched and reloadChannel() republishes the
        // cached state. Otherwise the list is fetched on a background task.
        if (NgnListUtils.hasValue(observableChannelList().getList())) {
            reloadChannel();
        } else {
            NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnChannelInfo>>() {
                @Override
                public List<NgnChannelInfo> doInBackground() throws Throwable {
                    return httpClientService.loadChannelsByUser();
                }

                @Override
                public void onSuccess(List<NgnChannelInfo> channelInfos) {
                    super.onSuccess(channelInfos);
                    // The list is cleared before the size check, so an empty reply leaves it empty
                    // and clears the current channel.
                    channelList.clear();
                    if (channelInfos != null && channelInfos.size() > 0) {
                        channelList.addChannel(channelInfos);
                        NgnChannelInfo channel;
                        // A temporary channel takes priority over the default, and either falls
                        // back to index 0 when its id is not in the list. For example, with list
                        // [A, B]: temporary "" and default "B" picks B, and temporary "C" picks A.
                        if (!NgnStringUtils.isNullOrEmpty(getTemporaryChannel())) {
                            channel = channelList.getChannel(getTemporaryChannel());
                            if (channel == null) {
                                channel = channelList.getChannel(0);
                            }
                        } else {
                            String defaultChannelId = getDefaultChannel();
                            channel = channelList.getChannel(defaultChannelId);
                            if (channel == null) {
                                channel = channelList.getChannel(0);
                            }
                        }
                        currentChannelId = channel.getChannel_id();
                        loadChannelUsers(currentChannelId);
                        // Both branches publish the channel, but the client joins only when the
                        // server reports at least one user in it.
                        if (channel.getIn_user_num() > 0) {
                            observableCurrentChannel().setData(channel);
                            enterChannel(currentChannelId);
                        } else {
                            observableCurrentChannel().setData(channel);
                        }
                        // The temporary channel is used once: clearing it makes the next load fall
                        // back to the default channel.
                        setTemporaryChannel("");
                        observableChannelList().notifyDataSetChange(-1);
                    } else {
                        observableCurrentChannel().setData(null);
                        currentChannelId = null;
                    }
                }
            });
        }
    }

    @Override
    public void loadChannelLists() {
        // Unlike load(), this only refreshes the list; it neither chooses nor enters a channel.
        // The observableChannelList() it fills is the same object as channelList.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnChannelInfo>>() {
            @Override
            public List<NgnChannelInfo> doInBackground() throws Throwable {
                return httpClientService.loadChannelsByUser();
            }

            @Override
            public void onSuccess(List<NgnChannelInfo> channelInfos) {
                super.onSuccess(channelInfos);
                // Guards against a call before start(), when channelList is still null.
                if (channelList != null) {
                    channelList.clear();
                    if (channelInfos != null && channelInfos.size() > 0) {
                        observableChannelList().addChannel(channelInfos);
                        observableChannelList().notifyDataSetChange(-1);
                    } else {
                        observableCurrentChannel().setData(null);
                        currentChannelId = null;
                    }
                }
            }
        });
    }

    @Override
    public void loadChannelUsers(String channelId) {
        if (NgnStringUtils.isNullOrEmpty(channelId)) {
            return;
        }
        httpClientService.loadUsersByChannel(channelId, new NgnCallbackFunc<List<NgnUserEntity>>() {
            @Override
            public void onSuccess(List<NgnUserEntity> data, Object[]... others) {
                // The member list is replaced as a whole rather than merged. An empty reply leaves
                // it empty.
                observableChannelUser().clear();
                if (NgnListUtils.hasValue(data)) {
                    observableChannelUser().add(data);
                } else {
                    observableChannelUser().clear();
                }
            }
        });
    }

    @Override
    public NgnAVSession makeChannelSession(String channelId) {
        // Sets the output audio gain from the settings before the session exists.
        MediaSessionMgr.defaultsSetAudioGain(0, (int) RdsContext.getSettingService().globalConfig().getPttVolumeOut());
        INgnSipService sipService = RdsContext.getSipService();
        final String validUri = NgnUriUtils.makeValidSipUri(channelId);
        // A null result from either check makes startChannelSession() skip audio routing and the
        // waiting task.
        if (validUri == null) {
            return null;
        }
        final SipStack stack = sipService.getSipStack();
        if (stack == null) {
            return null;
        }
        // These header changes apply to the shared SIP stack, not only to this session.
        stack.addHeader("User-Agent", "RdsApp");
        stack.removeHeader("X-RDS-EXTEND");
        // A history entry is written only when the channel is in the local list.
        NgnChannelInfo channelInfo = channelList.getChannel(channelId);
        if (channelInfo != null) {
            NgnHistoryEvent event = new NgnHistoryEvent.EnterChannelEvent(channelInfo.getChannel_name());
            event.setStartTime(System.currentTimeMillis());
            event.setmDisplayAccount(RdsContext.getCurrentUser().getAccount());
            RdsContext.getHistoryService().addEvent(event);
        }

        // The new audio session is referenced, bound to the app context and dialled to the
        // validated channel URI before it is returned.
        final NgnAVSession createdSession = NgnAVSession.createChannelSession(sipService.getSipStack(), CallType.Audio);
        createdSession.incRef();
        createdSession.setContext(RdsContext.getContext());
        createdSession.makeCall(validUri);
        return createdSession;
    }

    @Override
    public void notifyChannel() {
        // Tears down locally without sending channelOut, unlike hangUpChannel(). It then zeroes
        // the channel's counters and raises a ChannelHangUp event.
        hangUpAvSession();
        if (!NgnStringUtils.isNullOrEmpty(currentChannelId)) {
            resetChannelState(currentChannelId);
            notifyChannelHangUp(currentChannelId);
        }
    }

    @Override
    public NgnChannelEvent observableChannelEvent() {
        return this.channelEvent;
    }

    @Override
    public NgnChannelList observableChannelList() {
        return this.channelList;
    }

    @Override
    public NgnUserList observableChannelUser() {
        return this.userList;
    }

    @Override
    public NgnObservableEntity<NgnChannelInfo> observableCurrentChannel() {
        return this.currentChannel;
    }

    @Override
    public NgnObservableEntity<NgnUserEntity> observableSpeaker() {
        return this.speaker;
    }

    @Override
    public void reEnterChannel(String currentChannelId) {
        // The parameter shadows the field, so the log shows both the requested id and the stored
        // one.
        RdsContext.logger().d("重新进入对讲组currentChannelId=" + currentChannelId + ",mCurrentChannelId=" + this.currentChannelId, true);
        if (NgnStringUtils.isNullOrEmpty(currentChannelId)) {
            return;
        }
        // When another call session exists, re-entry goes ahead only if that session's type is 1.
        if (RdsContext.getCallService().getCurrentAvSession() != null) {
            if (RdsContext.getCallService().getCurrentAvSession().getmSessionType() != 1) {
                return;
            }
        }

        // restoreChannel() refetches the channel and joins it only if the server reports users in
        // it.
        hangUpChannel();
        restoreChannel(currentChannelId);
    }

    @Override
    public void removeSpeechRightListener(ISpeechRightListener listener) {
        if (speechRightListeners.contains(listener)) {
            speechRightListeners.remove(listener);
        }
    }

    /**
     * Sets the id only; the observables and the session are left unchanged.
     */
    public void setCurrentChannelId(String value) {
        this.currentChannelId = value;
    }

    @Override
    public void setDefaultChannel(String data) {
        configurationService.putString("key_default_channel", data, true);
    }

    @Override
    public void setTemporaryChannel(String data) {
        configurationService.putString("key_temporary_channel", data, true);
    }

    /**
     * Calling this again replaces every observable, which drops earlier observers and data.
     */
    @Override
    public boolean start() {
        this.httpClientService = RdsContext.getHttpClientService();
        this.configurationService = RdsContext.getConfigurationService();
        this.callService = RdsContext.getCallService();
        this.channelList = new NgnChannelList();
        this.userList = new NgnUserList();
        this.channelEvent = new NgnChannelEvent();
        this.currentChannel = new NgnObservableEntity<>(true);
        this.speaker = new NgnObservableEntity<>(true);
        return true;
    }

    @Override
    public NgnResult startSpeaking() {
        String tipMessage = null;
        // The checks run in order: network, SIP registration and web socket, then video recording.
        // The first one that fails picks the tip, which is shown as a toast, and null is returned.
        if (!RdsContext.getSipService().observableConnection().isNetworkConnect()) {
            tipMessage = "网络中断,请检查网络配置";
        } else if (!RdsContext.getSipService().isRegistered() || !RdsContext.getSipService().observableConnection().isWsConnected()) {
            tipMessage = "服务中断,请稍等";
        } else if (RdsContext.getMessageService().isRecordVideo()) {
            tipMessage = "正在录制,录制完成后可进行对讲";
        } else {
            // speaking is set before the active-call check. A request refused with an error result
            // therefore leaves it true until stopSpeaking().
            speaking = true;
            if (RdsContext.getCallService().callActiveSession() > 0) {
                tipMessage = "正在通话中,不能发起对讲";
            } else {
                if (!NgnStringUtils.isNullOrEmpty(currentChannelId)) {
                    // With a session present and the channel service from RdsContext reporting no
                    // session or a connected one, the floor is requested directly. Otherwise the
                    // channel is entered first, and the waiting task in startChannelSession()
                    // requests the floor afterwards.
                    if (!isChannelHangUp() && (RdsContext.getChannelService().getChannelAvSession() == null || RdsContext.getChannelService().getChannelAvSession().isConnected())) {
                        httpClientService.channelGet(currentChannelId);
                    } else {
                        // not in the channel's call yet, or it was hung up: enter the channel first
                        enterChannel(currentChannelId);
                    }
                    return NgnResult.makeSuccess();
                } else {
                    tipMessage = "暂无对讲组";
                }
            }
            // An active call, or no current channel, returns an error result carrying the tip; no
            // toast is shown on this path.
            return NgnResult.makeErrorAndTip(tipMessage);
        }

        NgnToastUtil.show(tipMessage);
        return null;
    }

    @Override
    public boolean stop() {
        // Removes observers and empties the lists, but keeps the observable objects, so getters
        // still return them after stop().
        if (this.currentChannel != null) {
            this.currentChannel.deleteObservers();
        }

        if (this.speaker != null) {
            this.speaker.deleteObservers();
        }

        if (userList != null) {
            userList.deleteObservers();
            userList.clear();
        }

        if (channelList != null) {
            channelList.deleteObservers();
            channelList.clear();
        }
        currentChannelId = null;
        if (avSession != null) {
            if (avSession != null) {
                avSession.hangUpCall();
            }
            avSession = null;
        }
        return true;
    }

    @Override
    public NgnResult stopSpeaking() {
        // Runs the same three checks as startSpeaking(). On success it clears speaking and asks
        // the server to release the floor; muting and the release sound follow later from
        // channelRelease().
        String tipMessage = null;
        if (!RdsContext.getSipService().observableConnection().isNetworkConnect()) {
            tipMessage = "网络中断,请检查网络配置";
        } else if (!RdsContext.getSipService().isRegistered() || !RdsContext.getSipService().observableConnection().isWsConnected()) {
            tipMessage = "服务中断,请稍等";
        } else if (RdsContext.getMessageService().isRecordVideo()) {
            tipMessage = "正在录制,录制完成后可进行对讲";
        } else {
            speaking = false;
            releaseChannel(currentChannelId);
            return NgnResult.makeSuccess();
        }
        NgnToastUtil.show(tipMessage);
        return null;
    }

    @Override
    public void switchChannel(String newChannelId) {
        RdsContext.logger().d("切换组" + "newChannelId=" + newChannelId + ",mCurrentChannelId=" + currentChannelId, true);
        if (NgnStringUtils.isNullOrEmpty(newChannelId)) {
            return;
        } else {
            // A call session of a type other than 1 is hung up, and the switch then proceeds even
            // to the same channel. Otherwise an equal id returns early.
            if (RdsContext.getCallService().getCurrentAvSession() != null) {
                if (RdsContext.getCallService().getCurrentAvSession().getmSessionType() != 1) {
                    RdsContext.getCallService().getCurrentAvSession().hangUpCall();
                } else {
                    if (NgnStringUtils.equals(newChannelId, currentChannelId, true)) {
                        return;
                    }
                }
            } else {
                if (NgnStringUtils.equals(newChannelId, currentChannelId, true)) {
                    return;
                }
            }
        }

        // The old channel is left on the server and locally before the new one is fetched and
        // possibly joined.
        hangUpChannel();
        restoreChannel(newChannelId);
    }

    /**
     * Ends the session without telling the server, so callers that need the server informed send
     * channelOut themselves.
     */
    private void hangUpAvSession() {
        if (avSession != null) {
            avSession.hangUpCall();
            avSession = null;
        }
    }

    /**
     * Used when the server reports that the current user left. It clears the observable but keeps
     * currentChannelId.
     */
    private void exitChannel(String channelId) {
        if (!NgnStringUtils.isNullOrEmpty(channelId)) {
            httpClientService.channelOut(channelId);
        }
        if (avSession != null) {
            avSession.hangUpCall();
            avSession = null;
        }
        observableCurrentChannel().setData(null);
    }

    /**
     * Does nothing when no session is open.
     */
    private void setMicrophoneMute(boolean mute) {
        if (avSession != null) {
            avSession.setMicrophoneMute(mute);
        }
    }

    private void reloadChannel() {
        RdsContext.logger().d("reload,mCurrentChannelId=" + currentChannelId, true);
        // The current channel is republished only when a session exists; otherwise observers get
        // null even though the id is kept.
        if (isChannelHangUp()) {
            observableCurrentChannel().setData(null);
        } else {
            observableCurrentChannel().setData(channelList.getChannel(currentChannelId));
        }
        loadChannelUsers(currentChannelId);
        observableChannelList().notifyDataSetChange(-1);
        observableChannelUser().notifyDataSetChange(-1);
    }

    private void startChannelSession(String channelId) {
        // Any old session is hung up outside the lock, before the new one is created under it.
        if (avSession != null) {
            avSession.hangUpCall();
            avSession = null;
        }

        synchronized (getChannelLock()) {
            avSession = makeChannelSession(channelId);
            if (avSession != null) {
                // checkSpeakerPhone() is called twice; a non-zero result is passed to
                // HeadsetPlugReceiver, and zero turns the speakerphone on.
                if (RdsContext.getCallService().checkSpeakerPhone() != 0) {
                    HeadsetPlugReceiver.microSpeaker(RdsContext.getCallService().checkSpeakerPhone());
                } else {
                    avSession.setSpeakerphoneOn(true);
                }

                // The task waits on the channel lock until some holder of getChannelLock() calls
                // notify (at most 2 s: a join notified before the wait began is not lost). It then asks for the floor only if speaking is
                // still true, which is how a press that had to enter the channel first gets the
                // floor.
                NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
                    @Override
                    public String doInBackground() throws Throwable {
                        // The task runs on another thread, so it cannot take the lock until the
                        // enclosing synchronized block here has exited. It requests the floor for
                        // whatever currentChannelId holds when it wakes, not necessarily
                        // channelId.
                        synchronized (getChannelLock()) {
                            try {
                                getChannelLock().wait(2000);
                                if (speaking) {
                                    httpClientService.channelGet(currentChannelId);
                                }
                            } catch (InterruptedException e) {
                                // An interrupt skips the floor request.
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            }
        }

    }

    /**
     * Clears the current channel and speaker when channelId is the current one, then tells the
     * observers.
     */
    private void notifyChannelHangUp(String channelId) {
        if (NgnStringUtils.equals(channelId, currentChannelId)) {
            observableCurrentChannel().setData(null);
            observableSpeaker().setData(null);
        }
        // The event is raised for any channel id. Its channel info is looked up in channelList and
        // is null when the id is unknown.
        NgnChannelEvent channelEvent = new NgnChannelEvent();
        channelEvent.setUserInfo(null);
        channelEvent.setEventType(NgnChannelEvent.ChannelEventType.ChannelHangUp);
        channelEvent.setChannelInfo(channelList.getChannel(channelId));
        observableChannelEvent().notifyEventChange(channelEvent);
    }

    /**
     * Zeroes both the channel type and its user count in the local list.
     */
    private void resetChannelState(String channelId) {
        channelList.updateChannelType(channelId, 0);
        channelList.updateChannelUserNumber(channelId, 0);
    }

    private void releaseChannel(String channelId) {
        // With no id, nothing is sent.
        if (!NgnStringUtils.isNullOrEmpty(channelId)) {
            httpClientService.channelRelease(channelId);
        }
    }

    private void restoreChannel(String channelId) {
        // Only the first channel in the reply is used. An empty reply changes nothing, so a caller
        // that has already hung up stays without a session.
        httpClientService.loadChannelById(channelId, new NgnCallbackFunc<List<NgnChannelInfo>>() {
            @Override
            public void onSuccess(List<NgnChannelInfo> data, Object[]... others) {
                if (NgnListUtils.hasValue(data)) {
                    NgnChannelInfo channelInfo = data.get(0);
                    currentChannelId = channelInfo.getChannel_id();
                    channelList.updateChannelUserNumber(currentChannelId, channelInfo.getIn_user_num());
                    observableCurrentChannel().setData(channelInfo);
                    loadChannelUsers(currentChannelId);
                    // The channel is joined only when the server reports users in it; otherwise it
                    // is just published.
                    if (channelInfo.getIn_user_num() > 0) {
                        enterChannel(currentChannelId);
                    }
                }
            }
        });
    }

    /**
     * Receives server events. It is created with the object, but its handlers use the lists and
     * services that start() creates, so events must come only after start().
     */
    private IChannelListener channelHandler = new IChannelListener() {
        @Override
        public void channelAddUser(ChannelAddUser data) {
            if (data == null || data.getUsers() == null) {
                return;
            }
            // Members are added to the user list only for the current channel, but the event is
            // raised for every channel.
            if (NgnStringUtils.equals(data.getChannel_id(), currentChannelId)) {
                observableChannelUser().add(data.getUsers());
            }
            NgnChannelInfo channelInfo = new NgnChannelInfo();
            channelInfo.setChannel_id(data.getChannel_id());
            channelInfo.setChannel_name(data.getChannel_name());
            // contains relies on NgnChannelInfo equality. The channel is added straight to the
            // backing list without a change notification.
            if (!observableChannelList().getList().contains(channelInfo)) {
                observableChannelList().getList().add(channelInfo);
            }

            NgnChannelEvent channelEvent = new NgnChannelEvent();
            channelEvent.setmAddUserInfo(data.getUsers());
            channelEvent.setEventType(NgnChannelEvent.ChannelEventType.ChannelAddUser);
            NgnChannelInfo info = channelList.getChannel(data.getChannel_id());

            // Prefers the stored channel info, and falls back to the minimal one built from the
            // event's id and name.
            channelEvent.setChannelInfo(info == null ? channelInfo : info);
            observableChannelEvent().notifyEventChange(channelEvent);
        }

        @Override
        public void channelCreate() {

        }

        @Override
        public void channelDelete(ChannelDel data) {
            if (data == null || data.getChannel() == null) {
                return;
            }
            // Deleting the current channel empties both lists, so load() then refetches from the
            // server and picks a new current channel. No ChannelDelete event is raised on this
            // path.
            if (NgnStringUtils.equals(data.getChannel().getChannel_id(), currentChannelId)) {
                currentChannelId = NgnStringUtils.emptyValue();
                observableChannelList().clear();
                observableChannelUser().clear();
                load();
                return;
            }
            channelList.removeChannel(data.getChannel().getChannel_id());
            NgnChannelEvent channelEvent = new NgnChannelEvent();
            channelEvent.setEventType(NgnChannelEvent.ChannelEventType.ChannelDelete);
            channelEvent.setChannelInfo(data.getChannel());
            channelEvent.setUserInfo(data.getUser());
            observableChannelEvent().notifyEventChange(channelEvent);
        }

        @Override
        public void channelDeleteUser(ChannelDelUser data) {
            if (data == null || NgnStringUtils.isNullOrEmpty(data.getChannel_id())) {
                return;
            }
            if (NgnStringUtils.equals(data.getChannel_id(), currentChannelId)) {
                observableChannelUser().removeAll(data.getUsers());
            }
            // When the current user is among the removed users, the client leaves, drops the
            // channel and switches to the first remaining one. Because currentChannelId still
            // holds the removed id, the switch goes ahead.
            if (data.getUsers().contains(RdsContext.getCurrentUser())) {
                hangUpChannel();
                observableChannelUser().clear();
                observableChannelList().removeChannel(data.getChannel_id());
                if (observableChannelList().getList() != null && observableChannelList().getList().size() > 0) {
                    switchChannel(observableChannelList().getList().get(0).getChannel_id());
                } else {
                    currentChannelId = null;
                }

            }
            NgnChannelEvent channelEvent = new NgnChannelEvent();
            channelEvent.setDeteleUserInfo(data.getUsers());
            channelEvent.setEventType(NgnChannelEvent.ChannelEventType.ChannelDeleteUser);
            // When the current user was removed, the channel is already gone from the list, so
            // this lookup can give null.
            channelEvent.setChannelInfo(channelList.getChannel(data.getChannel_id()));
            observableChannelEvent().notifyEventChange(channelEvent);
        }

        @Override
        public void channelGet(NgnChannelInfo data) {
            RdsContext.logger().d("onEvent:  获取话语权");
            if (data == null || data.getChannel_holder() == null) {
                return;
            }
            // Local state changes only for the current channel, whose type is set to 2. The event
            // below is raised for any channel whose reply names a holder.
            if (NgnStringUtils.equals(data.getChannel_id(), currentChannelId)) {
                userList.updateUserOnlineState(data.getAccount(), true);
                observableSpeaker().setData(data.getChannel_holder());
                channelList.updateChannelType(data.getChannel_id(), 2);
                // Only when the current user holds the floor are the microphone unmuted, the sound
                // played and the listeners told.
                if (NgnStringUtils.equals(RdsContext.getCurrentUser().getAccount(), data.getChannel_holder().getAccount())) {
                    setMicrophoneMute(false);
                    RdsContext.getSoundService().startSound(INgnSoundService.Sound.ChannelIn);
                    for (ISpeechRightListener listener : speechRightListeners) {
                        listener.getSpeechRight(getChannelAvSession(), data.getChannel_holder());
                    }
                }
            }
            NgnChannelEvent channelEvent = new NgnChannelEvent();
            channelEvent.setUserInfo(data.getChannel_holder());
            channelEvent.setEventType(NgnChannelEvent.ChannelEventType.ChannelGet);
            channelEvent.setChannelInfo(data);
            observableChannelEvent().notifyEventChange(channelEvent);
        }

        @Override
        public void channelHangUp(SingleValueHolder data) {
            if (data == null || NgnStringUtils.isNullOrEmpty(currentChannelId)) {
                return;
            }
            // The session is torn down, and the current channel and speaker cleared, only for the
            // current channel.
            if (NgnStringUtils.equals(data.getValue(), currentChannelId)) {
                RdsContext.logger().d("ChannelHungUpMsg,mCurrentChannelId=" + currentChannelId, true);
                hangUpAvSession();
                resetChannelState(data.getValue());
            }
            // The event is raised whatever channel was hung up, as long as a current channel
            // exists.
            notifyChannelHangUp(data.getValue());
        }

        @Override
        public void channelIn(Channelin data) {
            if (data == null || data.getUser() == null || data.getChannel() == null) {
                return;
            }
            // While video is recording, the event is dropped entirely, including the user-count
            // update.
            if (RdsContext.getMessageService().isRecordVideo()) {
                return;
            }
            channelList.updateChannelUserNumber(data.getChannel().getChannel_id(), data.getChannel().getIn_user_num());
            userList.updateUserOnlineState(data.getUser().getAccount(), true);
            NgnChannelEvent channelEvent = new NgnChannelEvent();
            channelEvent.setUserInfo(data.getUser());
            channelEvent.setEventType(NgnChannelEvent.ChannelEventType.ChannelIn);
            channelEvent.setChannelInfo(data.getChannel());
            observableChannelEvent().notifyEventChange(channelEvent);
            boolean eventChannel = NgnStringUtils.equals(currentChannelId, data.getChannel().getChannel_id());
            // Auto-joins only when no session exists, no call is active and the event is for the
            // current channel. For example, another user entering an idle current channel makes
            // this client join its audio.
            if (isChannelHangUp() && callService.callActiveSession() == 0 && eventChannel) {
                enterChannel(data.getChannel().getChannel_id());
            }
        }

        @Override
        public void channelOut(ChannelOut data) {
            if (data == null || data.getUser() == null) {
                return;
            }
            // The current user is matched by account, and the client leaves currentChannelId
            // whichever channel the event names.
            boolean currentUser = data.getUser().getAccount().equals(RdsContext.getCurrentUser().getAccount());
            if (currentUser) {
                RdsContext.logger().d("本人,ChannelOut", true);
                exitChannel(currentChannelId);
            }
            if (data.getChannel() != null) {
                // The user count changes only when the event carries a channel; the user is marked
                // offline either way.
                channelList.updateChannelUserNumber(data.getChannel().getChannel_id(), data.getChannel().getIn_user_num());
            }
            userList.updateUserOnlineState(data.getUser().getAccount(), false);
            NgnChannelEvent channelEvent = new NgnChannelEvent();
            channelEvent.setUserInfo(data.getUser());
            channelEvent.setEventType(NgnChannelEvent.ChannelEventType.ChannelOut);
            channelEvent.setChannelInfo(data.getChannel());
            observableChannelEvent().notifyEventChange(channelEvent);
        }

        @Override
        public void channelOverOut(ChannelOut data) {

        }

        @Override
        public void channelRelease(NgnChannelInfo data) {
            RdsContext.logger().d("onEvent: 释放话语权");
            // Ignored unless the current channel is in the local list and the event is for it.
            if (data == null || channelList.getChannel(currentChannelId) == null) {
                return;
            }
            if (!data.getChannel_id().equals(currentChannelId)) {
                return;
            }
            // Only the user who held the floor tells the listeners, mutes the microphone and plays
            // the release sound.
            if (data.getChannel_holder() != null && RdsContext.getCurrentUser().getAccount().equals(data.getChannel_holder().getAccount())) {
                for (ISpeechRightListener listener : speechRightListeners) {
                    listener.releaseSpeechRight(getChannelAvSession(), data.getChannel_holder());
                }
                setMicrophoneMute(true);
                RdsContext.getSoundService().startSound(INgnSoundService.Sound.ChannelOut);
            }
            observableSpeaker().setData(null);
            channelList.updateChannelType(data.getChannel_id(), 1);
            NgnChannelEvent channelEvent = new NgnChannelEvent();
            channelEvent.setUserInfo(data.getChannel_holder());
            channelEvent.setEventType(NgnChannelEvent.ChannelEventType.ChannelRelease);
            channelEvent.setChannelInfo(data);
            observableChannelEvent().notifyEventChange(channelEvent);
            // Asks for the floor again while speaking is true and the released holder was someone
            // else, compared by id. For example, pressing while user B talks sets speaking to
            // true, and B's release then calls startSpeaking() for this user.
            if ((data.getChannel_holder() == null || !NgnStringUtils.equals(RdsContext.getCurrentUser().getId(),data.getChannel_holder().getId())) && speaking) {
                startSpeaking();
            }
        }
    };
}
