package com.bravotro.rdsplugin;

import static org.junit.Assert.assertTrue;

import com.bravotro.common.core.RdsContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RDSUtilTest {
    @Test
    public void initSdkStartsEveryService() {
        RDSUtil.getInstance().initSdk(RuntimeEnvironment.getApplication());
        assertTrue(RdsContext.isStarted());
        // start() reports whether all 17 services started; init only logs it, so run the sequence again.
        RdsContext.stop();
        assertTrue(RdsContext.start());
    }
}
