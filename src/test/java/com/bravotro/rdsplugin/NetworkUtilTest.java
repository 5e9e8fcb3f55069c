/*
 * Checks how NetworkUtil reacts to the SIP service's network state. A network loss reported
 * through the observable connection makes the observing activity start NetChangeActivity. When the
 * network comes back, every NetChangeActivity on the stack is finished and other screens stay
 * open.
 */
package com.bravotro.rdsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.events.NgnNetworkEventTypes;
import com.bravotro.module.standard.ui.NetChangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NetworkUtil follows the SIP connection: losing the network opens the network-change screen,
 * getting it back has the activity stack finish that screen and only that one.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void reconnectFinishesOnlyTheNetworkChangeScreen() {
        Application application = RuntimeEnvironment.getApplication();
        RDSUtil.getInstance().initSdk(application);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The plain activity is the observer, so screens started on a network change are recorded
        // on it.
        NetworkUtil.getInstance().addNetworkObserver(host);

        RdsContext.getSipService().observableConnection().setNetwork(NgnNetworkEventTypes.DISCONNECTED);
        // Idling the looper delivers the change to the observer before the started intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NetChangeActivity.class.getName(), started.getComponent().getClassName());
        // Two screens on the stack: the one opened now and an earlier one.
        NetChangeActivity earlier = Robolectric.buildActivity(NetChangeActivity.class, started).setup().get();
        NetChangeActivity screen = Robolectric.buildActivity(NetChangeActivity.class, started).setup().get();
        // OtherScreen extends BaseActivity like the network screen, so it shows that the finish is
        // chosen by class and not by base type.
        OtherScreen other = Robolectric.buildActivity(OtherScreen.class).setup().get();

        RdsContext.getSipService().observableConnection().setNetwork(NgnNetworkEventTypes.CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(earlier.isFinishing());
        assertTrue(screen.isFinishing());
        assertFalse(other.isFinishing());

        // The observer is removed so later changes on the shared SIP service don't reach this
        // activity.
        NetworkUtil.getInstance().deleteNetworkObserver();
    }

    /** Another of the module's screens. */
    public static class OtherScreen extends com.bravotro.module.standard.app.base.BaseActivity {
        @Override
        public int getContentView() {
            return android.R.layout.simple_list_item_1;
        }
    }
}
