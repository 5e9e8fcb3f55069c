/*
 * Two chat callbacks, oneToManyMessage and messageArrive, each passing an NgnChatMessage.
 */
package com.bravotro.common.core.integration.interf;

import com.bravotro.common.core.model.NgnChatMessage;

public interface IMessageEventListener extends IKeep {

    void oneToManyMessage(NgnChatMessage message);

    void messageArrive(NgnChatMessage message);

}
