/*
 * No-argument callback contract asking its implementer to refresh a meeting list.
 */
package com.bravotro.module.standard.listener;

import com.bravotro.common.core.integration.interf.IKeep;

public interface MeetReFreshListener extends IKeep {
    public void refreshMeetList();
}
