/*
 * Runs the plugin app proxy's onCreate on the Robolectric application, then has RouterManager open
 * the network-change screen from a plain activity. Robolectric only records the started intent, so
 * the test checks that the intent names NetChangeActivity and builds that activity from it. The
 * screen must be open after setup and finishing once AppActivityManager finishes that activity
 * class.
 */
package com.bravotro.module.standard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.rdsplugin.UniPluginRdsSDK_AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetChangeActivityTest {

    @Test
    public void networkLossOpensItAndReconnectClosesIt() {
        // The proxy's startup runs on the application before any screen is opened.
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // What the SIP DISCONNECTED event does, then what CONNECTED does.
        RouterManager.startNetworkChangeActivity(home);
        // The recorded intent is taken from the activity that started it and must name
        // NetChangeActivity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(NetChangeActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from that intent, so it receives whatever extras RouterManager put
        // there.
        NetChangeActivity screen = Robolectric.buildActivity(NetChangeActivity.class, started).setup().get();
        assertFalse(screen.isFinishing());

        // Finishing by class must reach the screen built above, which is then expected to be
        // finishing.
        AppActivityManager.getActivityManager().finishActivity(NetChangeActivity.class);
        assertTrue(screen.isFinishing());
    }
}
