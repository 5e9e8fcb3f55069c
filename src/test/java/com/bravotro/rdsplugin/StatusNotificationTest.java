/*
 * Checks the ongoing status notification after a login against a local dispatch server. The last
 * posted notification's custom view is built into a throwaway parent; the test then reads its text
 * and taps its root. The tap is expected to launch ContentActivity as the newest screen.
 */
package com.bravotro.rdsplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.module.standard.ui.contact.ContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import dispatchserver.DispatchServer;
import example.PluginHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusNotificationTest {
    /**
     * Started inside the test, not in a setup method, and stopped in stop after the location
     * service and the app.
     */
    private DispatchServer server;
    private PluginHost host;

    @After
    public void stop() throws Exception {
        // The app is shut down while the server is still up, and only then is the server stopped.
        host.call("rdsplugin", "stopLocationService", new JSONArray());
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.2);
        server.stop();
    }

    @Test
    public void theStatusNotificationShowsTheUserOnlineAndOpensContacts() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        host = new PluginHost(new File("target/screens"));
        host.login("u1001", "pw1001", server.wsPort);
        host.waitFor(3);
        Context app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last posted notification is taken as the status notification, so it must be posted
        // after any others shown during login.
        Notification status = shown.get(shown.size() - 1);
        FrameLayout tray = new FrameLayout(app);
        // RemoteViews are built into a real view with a dummy parent, so its child views can be
        // found and clicked.
        View view = status.contentView.apply(app, tray);
        // The text is the user's display name, then "@", then the online status text.
        assertEquals("Zhang Wei@在线", ((TextView) view.findViewById(com.bravotro.module.standard.R.id.tv_content)).getText().toString());
        // Clicking the root runs the click set in the notification's layout, which should open the
        // contacts screen.
        view.findViewById(com.bravotro.module.standard.R.id.ll_root).performClick();
        host.waitFor(1);
        List<Activity> launched = host.getLaunched();
        assertEquals(ContentActivity.class, launched.get(launched.size() - 1).getClass());
    }
}
