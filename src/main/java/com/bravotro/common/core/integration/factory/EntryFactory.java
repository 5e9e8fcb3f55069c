/*
 * Six boolean switches, each taking no arguments and answering whether one entry point (meeting,
 * map, PTT, chat, contract, video monitor) should be shown.
 */
package com.bravotro.common.core.integration.factory;

import com.bravotro.common.core.integration.interf.IKeep;

public interface EntryFactory extends IKeep {

    boolean displayMeetingEntry();

    boolean displayMapEntry();

    boolean displayPttEntry();

    boolean displayChatEntry();

    boolean displayContractEntry();

    boolean displayVideoMonitorEntry();

}
