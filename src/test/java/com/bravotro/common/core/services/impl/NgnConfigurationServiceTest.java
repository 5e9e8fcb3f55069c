/*
 * Checks how configuration persists. A setting written through the setting service survives
 * stopping the configuration service and starting a new one. A value staged with setGisCycle is
 * visible in memory at once, but a new NgnConfigurationService reads it only after commit.
 */
package com.bravotro.common.core.services.impl;

import static org.junit.Assert.assertEquals;

import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnConfigurationEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NgnConfigurationServiceTest {

    @Before
    public void setUp() {
        RdsContext.init(RuntimeEnvironment.getApplication(), new RdsContext.Builder());
    }

    @Test
    public void transportChosenInSettingsIsReadBackAfterARestart() {
        RdsContext.getSettingService().setSignalTransferType(NgnConstant.SignalTransferType.TCP);
        // The test expects stop to save the staged transport, because the new service on the next
        // line reads only what was persisted.
        RdsContext.getConfigurationService().stop();

        NgnConfigurationService restarted = new NgnConfigurationService();
        restarted.start();
        assertEquals(NgnConstant.SignalTransferType.TCP.getValue(),
                restarted.getString(NgnConfigurationEntry.NETWORK_TRANSPORT, NgnConfigurationEntry.DEFAULT_NETWORK_TRANSPORT));
    }

    @Test
    public void aStagedSettingIsReadAtOnceButSavedOnlyByCommit() {
        RdsContext.getSettingService().setGisCycle(25);
        assertEquals(25, RdsContext.getSettingService().globalConfig().getGisCycle());
        // A fresh instance returning the -1 default shows the value has not been saved yet.
        assertEquals(-1, new NgnConfigurationService().getInt("key_show_gis_cycle", -1));

        RdsContext.getConfigurationService().commit();
        assertEquals(25, new NgnConfigurationService().getInt("key_show_gis_cycle", -1));
    }
}
