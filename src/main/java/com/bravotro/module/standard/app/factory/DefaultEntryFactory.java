/*
 * Answers every EntryFactory display flag for the standard module with a constant true, so whether
 * an entry appears is left to the code that reads these flags.
 */
package com.bravotro.module.standard.app.factory;

import com.bravotro.common.core.integration.factory.EntryFactory;

/**
 * The standard module shows every home entry.
 */
public class DefaultEntryFactory implements EntryFactory {

    @Override
    public boolean displayMeetingEntry() {
        return true;
    }

    @Override
    public boolean displayMapEntry() {
        return true;
    }

    @Override
    public boolean displayPttEntry() {
        return true;
    }

    @Override
    public boolean displayChatEntry() {
        return true;
    }

    @Override
    public boolean displayContractEntry() {
        return true;
    }

    @Override
    public boolean displayVideoMonitorEntry() {
        return true;
    }
}
