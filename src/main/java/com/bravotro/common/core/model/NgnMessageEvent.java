/*
 * Publishes chat message events through NgnObservableObject. notifyEventChange wraps the message
 * and event kind in a new NgnMessageEvent and hands that object to this instance's observers. The
 * publisher's own event and message fields are not touched, so observers must read the passed
 * object.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnObservableObject;

public class NgnMessageEvent extends NgnObservableObject {
    public enum MessageEvent {
        updateMessageReadState,
        SaveMessage,
        DispatchVideo,
        DispatchCall,
        ModifyGroupName,
        ChangeGroupMember,
        SelectUserEntity,
        DeleteGroup
    }

    private MessageEvent event;
    private NgnChatMessage message;

    public MessageEvent getEvent() {
        return event;
    }

    public NgnChatMessage getMessage() {
        return message;
    }

    public void notifyEventChange(NgnChatMessage message, MessageEvent event){
        NgnMessageEvent messageEvent = new NgnMessageEvent();
        messageEvent.setMessage(message);
        messageEvent.setEvent(event);
        super.setChangedAndNotifyObservers(messageEvent);
    }

    public void setEvent(MessageEvent event) {
        this.event = event;
    }

    public void setMessage(NgnChatMessage message) {
        this.message = message;
    }
}
