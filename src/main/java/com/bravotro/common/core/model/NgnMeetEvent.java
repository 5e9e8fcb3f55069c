/*
 * Carries one meeting event, made of a meeting number, an event kind and the users involved, and
 * broadcasts it through NgnObservableObject. A long-lived instance acts as the publisher.
 * notifyEventChange builds a fresh NgnMeetEvent from its arguments and hands it to this instance's
 * observers. The publisher's own fields are left unchanged, so observers must read the passed
 * event.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnObservableObject;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.ArrayList;

public class NgnMeetEvent extends NgnObservableObject {
    public enum MeetEventType {
        MeetOn,
        MeetOff,
        Meetin,
        MeetOut,
        MeetAdd,
        MeetKick,
        MeetMute,
        MeetUnMute,
        MeetDeaf,
        MeetUnDeaf,
        MeetStartTalk,
        MeetStopTalk,
        None
    }

    private String meetNumber;
    private MeetEventType eventType;
    private ArrayList<NgnUserEntity> userInfo;

    public MeetEventType getEventType() {
        return eventType;
    }

    public String getMeetNumber() {
        return meetNumber;
    }

    public ArrayList<NgnUserEntity> getUserInfo() {
        return userInfo;
    }

    /**
     * Returns false when the meet service has no current meeting or when this event's number is
     * null or empty. Otherwise it compares the event's number with the current meeting's meetnum.
     * The current meeting is fetched once for the null check and again for the comparison.
     */
    public boolean isCurrentMeet() {
        if (RdsContext.getMeetService().getCurrentMeeting() == null)
            return false;
        if (NgnStringUtils.isNullOrEmpty(meetNumber))
            return false;
        return NgnStringUtils.equals(meetNumber, RdsContext.getMeetService().getCurrentMeeting().getMeetnum());
    }

    public void notifyEventChange(String meetNumber, MeetEventType eventType, ArrayList<NgnUserEntity> userInfo) {
        NgnMeetEvent meetEvent = new NgnMeetEvent();
        meetEvent.setMeetNumber(meetNumber);
        meetEvent.setUserInfo(userInfo);
        meetEvent.setEventType(eventType);
        super.setChangedAndNotifyObservers(meetEvent);
    }

    public void setEventType(MeetEventType eventType) {
        this.eventType = eventType;
    }

    public void setMeetNumber(String meetNumber) {
        this.meetNumber = meetNumber;
    }

    public void setUserInfo(ArrayList<NgnUserEntity> userInfo) {
        this.userInfo = userInfo;
    }
}
