/*
 * Keeps this client's view of meetings and feeds it from three sources: call events from the call
 * service, HTTP requests made through the HTTP client service, and server pushes delivered to the
 * IMeetingListener returned by getMeetingHandler. start() must run before anything else, because
 * it sets up the HTTP service field, the observable meeting list, the event bus and the
 * current-meeting holder, and subscribes to call events; stop() unsubscribes and drops the list.
 * Each request runs on a CPU background task and passes its result to the caller's
 * NgnCallbackFunc. currentMeetId and startBySelf are written by those callbacks, by the call
 * observer and by the listener. Together with the call service's meet-self lock, they let an
 * incoming meeting call be accepted automatically when this user started that meeting.
 */
package com.bravotro.common.core.services.impl;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IMeetingListener;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnCallEvent;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnMeetEvent;
import com.bravotro.common.core.model.NgnMeetEvent.MeetEventType;
import com.bravotro.common.core.model.NgnMeetList;
import com.bravotro.common.core.model.NgnMeetOnAndOff;
import com.bravotro.common.core.model.NgnMeetUserState;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnChannelService;
import com.bravotro.common.core.services.INgnHttpClientService;
import com.bravotro.common.core.services.INgnMeetService;
import com.bravotro.common.core.services.INgnStorageService;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnObservableEntity;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

public class NgnMeetService implements INgnMeetService {
    private static final String logTag = NgnMeetService.class.getSimpleName();

    /**
     * Assigned only in start(); every request method dereferences it inside its background task,
     * so those methods depend on start() having run first.
     */
    private INgnHttpClientService httpClientService;

    /**
     * Created in start(), set to null by stop(), and rebuilt when needed by observableMeetList()
     * or load(). getCurrentMeeting() reads the field directly and returns null after stop(), while
     * code going through observableMeetList() always gets a list.
     */
    private NgnMeetList meetList;

    /**
     * Per-meeting event bus (MeetOn, MeetOff, member events) that the listener below posts to;
     * created in start() or on first use by observableMeetEvent().
     */
    private NgnMeetEvent meetEvent;

    /**
     * Exposed through observableCurrentMeet(); stop() removes its observers but leaves the holder
     * itself in place.
     */
    private NgnObservableEntity<NgnMeetEntity> currentMeet;

    /**
     * Number of the meeting treated as current. startMeeting, addMember, handleMeetSession and the
     * CONNECTED call event set it; quitMeeting, meetingOff and meetingOutUser reset it to the
     * empty value. getCurrentMeeting() looks the meeting up by it.
     */
    private String currentMeetId; //判断当前会议

    /**
     * Only read and written through isMuteAll and setMuteAll; nothing in this class acts on it.
     */
    private boolean muteAll;

    /**
     * Set true after startMeeting completes, or after addMember completes when exactly the current
     * user was added. handleMeetSession reads it to auto-accept the matching incoming call and
     * then resets it to false.
     */
    private boolean startBySelf = false;

    /**
     * Monitor returned by getMeetLock(). meetingOff waits on it without a timeout while meetLocked
     * is true, so other code must notify it to let a temporary meeting be removed.
     */
    private final Object meetLock = new Object();

    /**
     * Read through oUnLock() and written through setMeetLock(); when it is true, meetingOff blocks
     * before it removes a temporary meeting.
     */
    private boolean meetLocked = false;//会议锁定

    /**
     * Subscribed to the call service's call events in start() and removed in stop(). Only sessions
     * whose isMeeting() is true are handled, and only the INCOMING and CONNECTED states do
     * anything.
     */
    private NgnObserver callEventObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            // The cast assumes the call-event observable delivers NgnCallEvent; any other payload
            // throws ClassCastException here.
            final NgnCallEvent callEvent = (NgnCallEvent) data;
            // Null when the call service has no session for the call id; both handled states check
            // it before use.
            final NgnAVSession avSession = RdsContext.getCallService().getAvSession(callEvent.getCallId());
            switch (callEvent.getInviteState()) {
                case INCOMING:
                    if (avSession != null && avSession.isMeeting()) {
                        RdsContext.logger().e(logTag, String.format("[NgnMeetService] meeting avSession incoming,id:%s,type:%s", avSession.getId(), avSession.getMediaType()));
                        // Resolved on the observer's thread before handing off, so the background
                        // task works with the display info as it was at the moment of the INCOMING
                        // event.
                        final NgnUserEntity userEntity =
                                RdsContext.getCallService().getRemoteDisplayInfo(avSession.getId());

                        // The wait below can block for up to three seconds, so it runs on a
                        // background task rather than on the thread delivering call events.
                        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
                            @Override
                            public String doInBackground() throws Throwable {
                                // The meet-self flag on the call service marks that this user is
                                // starting a meeting. startMeeting and addMember clear it and
                                // notify its lock once the server answers, which is when
                                // currentMeetId and startBySelf hold the right values for
                                // handleMeetSession.
                                boolean isCallSelfing =  RdsContext.getCallService().isCallMeetSelfing();
                                RdsContext.logger().e("meet---rds---callMeetSelfing="+isCallSelfing);
                                if (isCallSelfing) {
                                    synchronized (RdsContext.getCallService().getCallMeetSelfLock()) {
                                        try {
                                            //等待主动创建
                                            RdsContext.getCallService().getCallMeetSelfLock().wait(3000);
                                            handleMeetSession(userEntity, avSession);
                                        } catch (InterruptedException e) {
                                            // An interrupted wait ends here, so handleMeetSession
                                            // is not called for this incoming call.
                                            e.printStackTrace();
                                        }
                                    }
                                }else {
                                    handleMeetSession(userEntity, avSession);
                                }
                                return null;
                            }
                        });
                    }
                    break;
                case CONNECTED:
                    if (avSession != null && avSession.isMeeting()) {
                        final NgnUserEntity userEntity =
                                RdsContext.getCallService().getRemoteDisplayInfo(avSession.getId());
                        // Connecting to a meeting call makes its number current even if
                        // handleMeetSession has not run yet for it.
                        currentMeetId = userEntity.getPhorex();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs for each incoming meeting call. If startBySelf is set and the caller's Phorex equals
     * currentMeetId, the session is marked self-started and accepted, and startBySelf is cleared
     * so that only one call is auto-accepted. Example: after startMeeting("8001") succeeds,
     * currentMeetId is "8001" and startBySelf is true. A call from 8001 is accepted and
     * startBySelf becomes false. A call from 8002 is not accepted, but it still becomes the
     * current meeting on the last line.
     */
    private void handleMeetSession(NgnUserEntity userEntity, NgnAVSession avSession) {
        RdsContext.logger().e("meet---rds---mCurrentMeetId="+currentMeetId+",mStartBySelf="+startBySelf);
        if (startBySelf && NgnStringUtils.equals(userEntity.getPhorex(), currentMeetId)) {
            avSession.setStartMeetBySelf(true);
            avSession.acceptCall();
            startBySelf = false;
        }
        // Records on the listed meeting, if there is one, whether this call carries audio and
        // video (CallType.AudioVideo) or not, so later code can see which kind of call was last
        // active.
        NgnMeetEntity meetEntity = observableMeetList().getMeet(userEntity.getPhorex());
        if (meetEntity != null) {
            meetEntity.setLastActiveIsVideo(
                    avSession.getMediaType() == CallType.AudioVideo ? true : false);
        }
        currentMeetId = userEntity.getPhorex();
    }

    @Override
    public boolean start() {
        httpClientService = RdsContext.getHttpClientService();
        meetEvent = new NgnMeetEvent();
        meetList = new NgnMeetList();
        currentMeet = new NgnObservableEntity<>(true);
        RdsContext.getCallService().observableCallEvent().addObserver(callEventObserver);
        return true;
    }

    /**
     * Removes the holder's observers, drops the meeting list (observableMeetList() will build an
     * empty one later) and unsubscribes from call events. meetEvent, currentMeetId and the flags
     * keep their values. Always returns true.
     */
    @Override
    public boolean stop() {
        if (currentMeet != null) {
            currentMeet.deleteObservers();
        }
        meetList = null;
        RdsContext.getCallService().observableCallEvent().deleteObserver(callEventObserver);
        return true;
    }

    @Override
    public boolean isStartBySelf() {
        return startBySelf;
    }

    @Override
    public void setStartBylf(boolean selfSet) {
        this.startBySelf = selfSet;
    }

    @Override
    public String getCurrentMeetingId() {
        return currentMeetId;
    }

    /**
     * Replaces the local meeting list with the server's list for the current user. Only a
     * successful request reaches this callback, because getMeetingList forwards nothing on
     * failure. On success the list is cleared first, so a null or empty reply leaves it empty, and
     * observers are notified in every success case.
     */
    @Override
    public void load() {
        getMeetingList(RdsContext.getCurrentUser().getPhorex(), new NgnCallbackFunc<List<NgnMeetEntity>>() {
            @Override
            public void onSuccess(List<NgnMeetEntity> meetList, Object[]... objects) {
                // stop() may have nulled the list while the request was running; it is rebuilt
                // here instead of failing.
                if (NgnMeetService.this.meetList == null) {
                    NgnMeetService.this.meetList = new NgnMeetList();
                }
                NgnMeetService.this.meetList.clear();
                if (meetList != null && meetList.size() > 0) {
                    for (NgnMeetEntity meet : meetList) {
                        // A separate copy of the members, as a created meeting gets.
                        meet.setMembersCopy(new CopyOnWriteArrayList<>(meet.getMembers()));
                        // Holds the accounts of members whose isComein() is true. It is handed to
                        // the meeting only inside the loop, so a meeting with no such member never
                        // has setOnlineMember called and keeps whatever set it had before.
                        HashSet<String> onlineMembers = new HashSet<>();
                        onlineMembers.clear();
                        for (NgnUserEntity userEntity : meet.getMembers()) {
                            if (userEntity.isComein()) {
                                onlineMembers.add(userEntity.getAccount());
                                meet.setOnlineMember(onlineMembers);
                            }
                        }
                    }
                    // Adds all fetched meetings in one call, after every meeting's copy and online
                    // set are prepared.
                    NgnMeetService.this.meetList.addMeet(meetList);
                }
                // Index -1 goes with whole-list changes, here, in createMeeting and when
                // meetingOff removes a temporary meeting. Single-meeting updates pass that
                // meeting's meetIndex instead.
                NgnMeetService.this.meetList.notifyDataSetChange(-1);
            }
        });
    }

    @Override
    public void getMeetingList(final String userPhone, final NgnCallbackFunc<List<NgnMeetEntity>>
            callbackFunc) {
        // Only a successful fetch reaches callbackFunc, which may be null. Errors are left to
        // SimpleTask's default onFail, and local state is not touched.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnMeetEntity>>() {
            @Override
            public List<NgnMeetEntity> doInBackground() throws Throwable {
                return httpClientService.getMeetingInfoList(userPhone);
            }

            @Override
            public void onSuccess(List<NgnMeetEntity> meetList) {
                super.onSuccess(meetList);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(meetList);
                }
            }
        });
    }

    @Override
    public void getMeetingDetail(final String meetNumber, final NgnCallbackFunc<NgnMeetEntity>
            callbackFunc) {
        // Same relay as getMeetingList, for a single meeting; the local list is not updated with
        // the returned entity.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<NgnMeetEntity>() {
            @Override
            public NgnMeetEntity doInBackground() throws Throwable {
                return httpClientService.getMeetingDetail(meetNumber);
            }

            @Override
            public void onSuccess(NgnMeetEntity entity) {
                super.onSuccess(entity);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(entity);
                }
            }
        });
    }

    /**
     * Asks the server to start the meeting. When the request completes, whatever the Boolean
     * value, meetingNumber becomes current and startBySelf is set, so the meeting's incoming call
     * will be auto-accepted. It also clears the call service's meet-self flag and wakes one
     * waiting observer task. An exception goes to onError with its message.
     */
    @Override
    public void startMeeting(final String meetingNumber, final boolean video,
                             final NgnCallbackFunc<Boolean> callbackFunc) {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return httpClientService.startMeeting(meetingNumber, video);
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                currentMeetId = meetingNumber;
                startBySelf = true;
                //通知主动创建会议
                synchronized (RdsContext.getCallService().getCallMeetSelfLock()) {
                    // notify() needs the lock's monitor, hence the synchronized block; it wakes at
                    // most one waiting task. Clearing the flag in the same block means later
                    // INCOMING events skip the wait.
                    RdsContext.getCallService().getCallMeetSelfLock().notify();
                    RdsContext.getCallService().setCallMeetSelfing(false);
                }

                if (callbackFunc != null) {
                    callbackFunc.onSuccess(result);
                }
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                if (callbackFunc != null) {
                    callbackFunc.onError(NgnResult.makeError(t.getMessage()));
                }
            }
        });
    }

    @Override
    public void stopMeeting(final String meetingNumber, final NgnCallbackFunc<Boolean>
            callbackFunc) {
        // Only relays the server's answer; the local list, status and currentMeetId change only
        // when meetingOff is delivered.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return httpClientService.stopMeeting(meetingNumber);
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(result);
                }
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                if (callbackFunc != null) {
                    callbackFunc.onError(NgnResult.makeError(t.getMessage()));
                }
            }
        });
    }

    @Override
    public void createMeeting(final String meetingName, final boolean video, final boolean temp,
                              final List<NgnUserEntity> members, final NgnCallbackFunc<String>
                                      callbackFunc) {
        // Creates the meeting on the server. If the returned id is non-empty, a local
        // NgnMeetEntity built from the arguments is added and observers are notified. A null or
        // empty id is reported as an error without touching the list.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                return httpClientService.createMeeting(meetingName, video, temp, members);
            }

            @Override
            public void onSuccess(String meetingId) {
                super.onSuccess(meetingId);
                if (!NgnStringUtils.isNullOrEmpty(meetingId)) {
                    NgnMeetEntity meet = new NgnMeetEntity();
                    meet.setMeetnum(meetingId);
                    meet.setMeetname(meetingName);
                    meet.setVideo(video);
                    meet.setLastActiveIsVideo(video);
                    // members and membersCopy are separate copy-on-write lists. meetingAddUser and
                    // meetingKickUser update both, and meetingOff removes the membersCopy entries
                    // from members.
                    meet.setMembers(new CopyOnWriteArrayList<>(members));
                    meet.setMembersCopy(new CopyOnWriteArrayList<>(members));
                    // A new meeting starts with status 0, the value meetingOff also sets;
                    // meetingOn sets 1.
                    meet.setStatus(0);
                    meet.setTemp(temp);
                    meet.setOpenUserPhone(RdsContext.getCurrentUser().getPhorex());
                    // addMeet takes a list, so the single new meeting is wrapped in one.
                    List<NgnMeetEntity> meetList = new ArrayList<>();
                    meetList.add(meet);
                    NgnMeetService.this.observableMeetList().addMeet(meetList);
                    NgnMeetService.this.observableMeetList().notifyDataSetChange(-1);
                    if (callbackFunc != null) {
                        callbackFunc.onSuccess(meetingId);
                    }
                } else {
                    if (callbackFunc != null) {
                        callbackFunc.onError(NgnResult.makeError("创建会议失败"));
                    }
                }
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                if (callbackFunc != null) {
                    callbackFunc.onError(NgnResult.makeError(t.getMessage()));
                }
            }
        });
    }

    @Override
    public void addMember(final String meetingNumber, final boolean video, final List<NgnUserEntity>
            members, final NgnCallbackFunc<Boolean> callbackFunc) {
        // Adds members on the server. Failures reach no callback, since only onSuccess is
        // overridden.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return httpClientService.addMember(meetingNumber, video, members);
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                // When the request completes, whatever its result, meetingNumber becomes current,
                // and the meet-self lock is notified as in startMeeting.
                currentMeetId = meetingNumber;
                // Matched by id. Example: members = [current user] sets startBySelf, so the
                // resulting incoming call is auto-accepted; [current user, other] or [other]
                // leaves startBySelf unchanged.
                if (members != null && members.size() == 1) {
                    if (NgnStringUtils.equals(RdsContext.getCurrentUser().getId(),
                            members.get(0).getId())) {
                        startBySelf = true;
                    }
                }
                //通知主动创建会议
                synchronized (RdsContext.getCallService().getCallMeetSelfLock()) {
                    RdsContext.getCallService().getCallMeetSelfLock().notify();
                    RdsContext.getCallService().setCallMeetSelfing(false);
                }

                if (callbackFunc != null) {
                    callbackFunc.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void deleteMember(final String meetingNumber, final List<NgnUserEntity> members, final
    NgnCallbackFunc<Boolean> callbackFunc) {
        // callbackFunc is called without a null check, so callers must pass one, as quitMeeting
        // does. Failures are not forwarded.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return httpClientService.deleteMember(meetingNumber, members);
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                callbackFunc.onSuccess(result);
            }
        });
    }

    @Override
    public void getMeetingMemberDetail(final String meetingNumber, final NgnCallbackFunc<List
            <NgnUserEntity>> callbackFunc) {
        // Relays the server's member list; the meeting's local member lists are not updated from
        // it.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnUserEntity>>() {
            @Override
            public List<NgnUserEntity> doInBackground() throws Throwable {
                return httpClientService.getMeetingMemberDetail(meetingNumber);
            }

            @Override
            public void onSuccess(List<NgnUserEntity> members) {
                super.onSuccess(members);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(members);
                }
            }
        });

    }

    @Override
    public void muteMember(final String meetingNumber, final List<NgnUserEntity> members, final
    NgnCallbackFunc<Boolean> callbackFunc) {
        // A null or empty list returns at once, before any request is made, and callbackFunc is
        // never called in that case.
        if (members == null || members.size() == 0) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                // Joins the members' Phorex values with commas and cuts at the last comma.
                // Example: 101 and 102 build "101,102," and send "101,102".
                StringBuilder sb = new StringBuilder();
                for (NgnUserEntity userEntity : members) {
                    sb.append(userEntity.getPhorex() + ",");
                }
                return httpClientService.muteMember(meetingNumber, sb.substring(0, sb
                        .lastIndexOf(",")));
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void unMuteMember(final String meetingNumber, final List<NgnUserEntity> members, final
    NgnCallbackFunc<Boolean> callbackFunc) {
        // Same guard and comma-joined Phorex list as muteMember, sent to the unmute request.
        if (members == null || members.size() == 0) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                StringBuilder sb = new StringBuilder();
                for (NgnUserEntity userEntity : members) {
                    sb.append(userEntity.getPhorex() + ",");
                }
                return httpClientService.unMuteMember(meetingNumber, sb.substring(0, sb
                        .lastIndexOf(",")));
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void deafMember(final String meetingNumber, final List<NgnUserEntity> members, final
    NgnCallbackFunc<Boolean> callbackFunc) {
        // Same guard and comma-joined Phorex list as muteMember, sent to the deaf request.
        if (members == null || members.size() == 0) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                StringBuilder sb = new StringBuilder();
                for (NgnUserEntity userEntity : members) {
                    sb.append(userEntity.getPhorex() + ",");
                }
                return httpClientService.deafMember(meetingNumber, sb.substring(0, sb.lastIndexOf
                        (",")));
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void unDeafMember(final String meetingNumber, final List<NgnUserEntity> members, final
    NgnCallbackFunc<Boolean> callbackFunc) {
        // Same guard and comma-joined Phorex list as muteMember, sent to the undeaf request.
        if (members == null || members.size() == 0) {
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                StringBuilder sb = new StringBuilder();
                for (NgnUserEntity userEntity : members) {
                    sb.append(userEntity.getPhorex() + ",");
                }
                return httpClientService.unDeafMember(meetingNumber, sb.substring(0, sb
                        .lastIndexOf(",")));
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void setVideoLayout(final String meetingNumber, final String layout, final
    NgnCallbackFunc<Boolean> callbackFunc) {
        // Passes the layout string through unchanged and relays the server's Boolean; failures are
        // not forwarded.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return httpClientService.setVideoLayout(meetingNumber, layout);
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if (callbackFunc != null) {
                    callbackFunc.onSuccess(result);
                }
            }
        });
    }

    @Override
    public NgnObservableEntity<NgnMeetEntity> observableCurrentMeet() {
        return currentMeet;
    }

    @Override
    public NgnMeetList observableMeetList() {
        // Builds an empty list when start() has not run or stop() cleared it, so callers never get
        // null here.
        if (meetList == null) {
            meetList = new NgnMeetList();
        }
        return meetList;
    }

    @Override
    public NgnMeetEvent observableMeetEvent() {
        if (meetEvent == null) {
            meetEvent = new NgnMeetEvent();
        }
        return meetEvent;
    }

    @Override
    public Object getMeetLock() {
        return meetLock;
    }

    @Override
    public void saveMeetTempFile(final String meetNumber) {
        // On a background task, stores the listed meeting with this number in the storage
        // service's current directory under "meet_temp_file", the name readMeetTempFile and
        // deleteMeetTempFile also use. If the meeting is not in the local list, nothing is
        // written.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                INgnStorageService storageService = RdsContext.getStorageService();
                NgnMeetEntity meetEntity = observableMeetList().getMeet(meetNumber);
                if (meetEntity == null) {
                    return false;
                }
                storageService.saveObject(storageService.getCurrentDir(), "meet_temp_file",
                        meetEntity);
                return true;
            }
        });
    }

    @Override
    public NgnMeetEntity readMeetTempFile() {
        INgnStorageService storageService = RdsContext.getStorageService();
        // Runs on the caller's thread and returns what the storage service reads back, or null.
        NgnMeetEntity meetEntity = (NgnMeetEntity) storageService.readObject(storageService
                .getCurrentDir(), "meet_temp_file", NgnMeetEntity.class);
        if (meetEntity != null) {
            return meetEntity;
        }
        return null;
    }

    @Override
    public boolean isMuteAll() {
        return muteAll;
    }

    @Override
    public void setMuteAll(boolean mute) {
        this.muteAll = mute;
    }

    @Override
    public void quitMeeting(String meetingNumber) {
        List<NgnUserEntity> ngnUserEntities = new ArrayList<>(1);
        ngnUserEntities.add(RdsContext.getCurrentUser());
        deleteMember(meetingNumber, ngnUserEntities, new NgnCallbackFunc<Boolean>() {
            @Override
            public void onSuccess(Boolean result, Object[]... extArgs) {
                if (result) {
                    currentMeetId = NgnStringUtils.emptyValue();
                }
            }
        });
    }

    @Override
    public void deleteMeetTempFile() {
        // Deletes on the caller's thread, unlike saveMeetTempFile; the result of File.delete() is
        // ignored.
        INgnStorageService storageService = RdsContext.getStorageService();
        File file = new File(storageService.getCurrentDir(), "meet_temp_file");
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public boolean oUnLock() {
        return meetLocked;
    }

    @Override
    public void setMeetLock(boolean isLock) {
        meetLocked = isLock;
    }

    @Override
    public NgnMeetEntity getCurrentMeeting() {
        if (meetList != null && !NgnStringUtils.isNullOrEmpty(currentMeetId)) {
            return meetList.getMeet(currentMeetId);
        }
        return null;
    }

    /**
     * Returns the member object stored in the meeting whose account equals the given member's
     * account, so that list remove() calls find the stored instance. Returns null when the meeting
     * is not listed, has no member list, or no account matches.
     */
    private NgnUserEntity findMember(String meetingId, NgnUserEntity member) {
        NgnUserEntity rSet = null;
        NgnMeetEntity meetEntity = observableMeetList().getMeet(meetingId);
        if (meetEntity != null && meetEntity.getMembers() != null) {
            Iterator<NgnUserEntity> itor = meetEntity.getMembers().iterator();
            while (itor.hasNext()) {
                NgnUserEntity userEntity = itor.next();
                if (NgnStringUtils.equals(userEntity.getAccount(), member.getAccount())) {
                    rSet = userEntity;
                    break;
                }
            }
        }
        return rSet;
    }

    /**
     * Turns server pushes into local state changes and MeetEventType events; getMeetingHandler
     * hands out this single instance. Most handlers drop pushes of type 2. meetingInUser and
     * meetingOutUser instead check type-2 pushes against the current channel.
     */
    private IMeetingListener meetingListener = new IMeetingListener() {
        @Override
        public void meetingOn(NgnMeetOnAndOff onAndOff) {
            // Here the type is compared as the string "2"; the user-state handlers below compare
            // an int.
            if (onAndOff == null || onAndOff.getMeetnum() == null || NgnStringUtils.equals("2",
                    onAndOff.getType())) {
                return;
            }
            // MeetOn is posted even when the meeting is not in the local list; only the status
            // update below needs the entry.
            observableMeetEvent().notifyEventChange(onAndOff.getMeetnum(),
                    MeetEventType.MeetOn,
                    null);
            NgnMeetEntity meetEntity = observableMeetList().getMeet(onAndOff.getMeetnum());
            if (meetEntity == null) {
                return;
            }
            // Status 1 is set only here; meetingOff and createMeeting set 0.
            meetEntity.setStatus(1);
            // Refreshes only this meeting's row, looked up by meetIndex.
            observableMeetList().notifyDataSetChange(observableMeetList().meetIndex(onAndOff
                    .getMeetnum()));

            RdsContext.logger().e(logTag, "[NgnMeetService] meetingOn,state=" + meetEntity
                    .getStatus() + ",meetingNumber=" + onAndOff.getMeetnum());
        }

        @Override
        public void meetingOff(NgnMeetOnAndOff onAndOff) {
            if (onAndOff == null || onAndOff.getMeetnum() == null || NgnStringUtils.equals("2",
                    onAndOff.getType())) {
                return;
            }
            observableMeetEvent().notifyEventChange(onAndOff.getMeetnum(),
                    MeetEventType.MeetOff,
                    null);
            NgnMeetEntity meetEntity = observableMeetList().getMeet(onAndOff.getMeetnum());
            if (meetEntity == null) {
                return;
            }
            meetEntity.setStatus(0);
            // The opener's phone is cleared, and the meeting stops being current if it was.
            meetEntity.setOpenUserPhone(NgnStringUtils.emptyValue());
            if (NgnStringUtils.equals(onAndOff.getMeetnum(), currentMeetId)) {
                currentMeetId = NgnStringUtils.emptyValue();
            }
            // Removes from members every entity listed in membersCopy, using List.remove's equals
            // matching; membersCopy itself is kept.
            if (meetEntity.getMembersCopy() != null && meetEntity.getMembersCopy().size() > 0) {
                for (NgnUserEntity userEntity : meetEntity.getMembersCopy()) {
                    meetEntity.getMembers().remove(userEntity);
                }
            }
            // While the meeting is locked, a temporary meeting is removed only after another
            // thread notifies getMeetLock(). wait() has no timeout, so this listener thread blocks
            // until then. When not locked, it is removed at once; a full refresh follows either way.
            if (meetEntity.isTemp()) {
                synchronized (getMeetLock()) {
                    try {
                        if (RdsContext.getMeetService().oUnLock()) {  //当前锁定
                            //等待被唤醒
                            getMeetLock().wait();
                            RdsContext.logger().e("---------wait-----");
                        }
                        observableMeetList().removeMeet(meetEntity.getMeetnum());
                        observableMeetList().notifyDataSetChange(-1);
                    } catch (InterruptedException e) {
                        // An interrupted wait ends here, so the temporary meeting stays in the
                        // list and no refresh is sent.
                        e.printStackTrace();
                    }
                }
            } else {
                // A meeting that is not temporary stays listed; only its row is refreshed.
                observableMeetList().notifyDataSetChange(observableMeetList().meetIndex(onAndOff
                        .getMeetnum()));
            }
            RdsContext.logger().e(logTag, "[NgnMeetService] meetingOff,state=" + meetEntity
                    .getStatus() + ",meetingNumber=" + onAndOff.getMeetnum());
        }

        @Override
        public void meetingAddUser(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null || state
                    .getType() == 2) {
                return;
            }
            for (NgnUserEntity userEntity : state.getUsers()) {  //可能存在重复
                if (findMember(state.getMeetnum(), userEntity) == null) {
                    NgnMeetEntity meetEntity = observableMeetList().getMeet(state.getMeetnum());
                    if (meetEntity != null) {
                        meetEntity.getMembersCopy().add(userEntity);
                        meetEntity.getMembers().add(userEntity);
                    }
                }
            }
            observableMeetEvent().notifyEventChange(state.getMeetnum(),
                    MeetEventType.MeetAdd,
                    state.getUsers());
        }

        @Override
        public void meetingInUser(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null) {
                return;
            }
            if (state.getType() == 2 && RdsContext.getChannelService() != null && RdsContext
                    .getChannelService().getCurrentChannel() != null && RdsContext
                    .getChannelService().getCurrentChannel().getChannel_id().equals(state
                            .getMeetnum()) && RdsContext.getChannelService()
                    .getChannelAvSession() != null && RdsContext.getChannelService()
                    .getChannelAvSession().getmSessionType() == 1) {
                if (state.getUsers().contains(RdsContext.getCurrentUser())) {  //在用户列表查找
                    // notify() needs the channel lock's monitor and releases at most one waiting
                    // thread.
                    synchronized (RdsContext.getChannelService().getChannelLock()) {
                        RdsContext.logger().e("对讲组进入,去抢话");
                        RdsContext.getChannelService().getChannelLock().notify();
                    }
                }
                //不需要刷新列表
            } else {
                observableMeetEvent().notifyEventChange(state.getMeetnum(), MeetEventType.Meetin,
                        state.getUsers());
            }
        }

        @Override
        public void meetingOutUser(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null) {
                return;
            }
            if (state.getType() == 2) {
                INgnChannelService channelService = RdsContext.getChannelService();
                if (channelService == null) {
                    return;
                }
                // A missing channel maps to an empty id, which the next check turns into an early
                // return.
                String currentChannelId = channelService.getCurrentChannel() == null ? "" :
                        channelService.getCurrentChannel().getChannel_id();
                if (NgnStringUtils.isNullOrEmpty(currentChannelId)) {
                    return;
                }
                if (currentChannelId.equals(state.getMeetnum()) && state.getUsers().contains
                        (RdsContext.getCurrentUser())) {  //在用户列表查找
                    channelService.hangUpChannel();
                }
                //不需要刷新列表
            } else {
                for (NgnUserEntity userEntity : state.getUsers()) {
                    //自己退出当前会议
                    if (NgnStringUtils.equals(userEntity.getPhorex(), RdsContext.getCurrentUser()
                            .getPhorex()) && NgnStringUtils.equals(state.getMeetnum(),
                            currentMeetId)) {
                        currentMeetId = NgnStringUtils.emptyValue();
                    }
                }
                RdsContext.logger().e("mCurrentMeetId===" + currentMeetId);
                observableMeetEvent().notifyEventChange(state.getMeetnum(),
                        MeetEventType.MeetOut,
                        state.getUsers());
            }
        }

        @Override
        public void meetingKickUser(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null || state
                    .getType() == 2) {
                return;
            }
            for (NgnUserEntity userEntity : state.getUsers()) {
                NgnUserEntity findUser = findMember(state.getMeetnum(), userEntity);//查找会议中对应成员
                if (findUser == null) {
                    continue;
                }
                NgnMeetEntity meetEntity = observableMeetList().getMeet(state.getMeetnum());
                if (meetEntity != null) {
                    meetEntity.getMembersCopy().remove(findUser);
                    meetEntity.getMembers().remove(findUser);
                }
            }
            observableMeetEvent().notifyEventChange(state.getMeetnum(),
                    MeetEventType.MeetKick,
                    state.getUsers());
        }

        @Override
        public void meetingMuteUser(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null || state
                    .getType() == 2) {
                return;
            }
            observableMeetEvent().notifyEventChange(state.getMeetnum(),
                    MeetEventType.MeetMute,
                    state.getUsers());

        }

        @Override
        public void meetingUnMuteUser(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null || state
                    .getType() == 2) {
                return;
            }
            observableMeetEvent().notifyEventChange(state.getMeetnum(),
                    MeetEventType.MeetUnMute,
                    state.getUsers());
        }

        @Override
        public void meetingDeaf(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null || state
                    .getType() == 2) {
                return;
            }
            observableMeetEvent().notifyEventChange(state.getMeetnum(),
                    MeetEventType.MeetDeaf,
                    state.getUsers());
        }

        @Override
        public void meetingUnDeaf(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null || state
                    .getType() == 2) {
                return;
            }
            observableMeetEvent().notifyEventChange(state.getMeetnum(),
                    MeetEventType.MeetUnDeaf,
                    state.getUsers());
        }

        @Override
        public void meetingMemberStartTalk(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null || state
                    .getType() == 2) {
                return;
            }
            observableMeetEvent().notifyEventChange(state.getMeetnum(),
                    MeetEventType.MeetStartTalk,
                    state.getUsers());

        }

        @Override
        public void meetingMemberStopTalk(NgnMeetUserState state) {
            if (state == null || state.getUsers() == null || state.getMeetnum() == null || state
                    .getType() == 2) {
                return;
            }
            observableMeetEvent().notifyEventChange(state.getMeetnum(),
                    MeetEventType.MeetStopTalk,
                    state.getUsers());
        }
    };

    @Override
    public IMeetingListener getMeetingHandler() {
        return meetingListener;
    }

}
