/*
 * Runs the plugin through PluginHost against a local DispatchServer to check that settings saved
 * on the config screen survive an exit and steer the next login. The test logs in, opens the
 * config page through the plugin's startConfigPage call, toggles the TURN box, picks the second
 * transport from the spinner's popup and saves. After exitApp and a fresh login it reads the
 * stored transport and ICE flag, the SIP registration, and the reopened screen's controls. stop
 * tears down in a fixed order: location service, app exit, a short wait, then the server.
 */
package com.bravotro.module.standard.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.widget.spinner.NiceSpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import dispatchserver.DispatchServer;
import example.PluginHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigActivityTest {
    private DispatchServer server;
    private PluginHost host;

    @After
    public void stop() throws Exception {
        host.call("rdsplugin", "stopLocationService", new JSONArray());
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.2);
        server.stop();
    }

    /**
     * The newest launched activity is taken as the screen just opened; an empty list would throw
     * here.
     */
    private Activity last() {
        List<Activity> launched = host.getLaunched();
        return launched.get(launched.size() - 1);
    }

    private void login() throws Exception {
        host.login("u1001", "pw1001", server.wsPort);
        // A fixed wait in seconds gives the asynchronous login time to finish; no condition is
        // polled.
        host.waitFor(3);
    }

    private Activity openConfig() throws Exception {
        host.call("rdsplugin", "startConfigPage", new JSONArray());
        host.waitFor(0.5);
        return last();
    }

    @Test
    public void transportAndTurnAreKeptAndUsedByTheNextLogin() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        host = new PluginHost(new File("target/screens"));
        login();
        Activity config = openConfig();
        // the plugin has no VPN factory: the VPN row stays hidden
        assertEquals(View.GONE, config.findViewById(R.id.rl_vpn).getVisibility());
        // One click flips cb_turn; the later check expects it unchecked, so the box starts out
        // checked.
        config.findViewById(R.id.cb_turn).performClick();
        NiceSpinner transport = config.findViewById(R.id.transSpinner);
        // The spinner keeps its list in a private field named popup, reached by reflection so item
        // 1 can be clicked; the checks further down show that item 1 is udp.
        transport.performClick();
        ((ListPopupWindow) ReflectionHelpers.getField(transport, "popup")).performItemClick(1);
        config.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // Saving shows a success toast and finishes the screen.
        assertTrue(config.isFinishing());

        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(1);
        login();
        // The last result the host recorded is the login reply, and code 1 marks success.
        assertEquals("{\"code\":\"1\",\"message\":\"登录成功\"}", host.results.get(host.results.size() - 1));
        // the SIP account of the new login registers over the transport chosen, TURN and ICE off
        assertEquals("udp", RdsContext.getConfigurationService().getString(NgnConfigurationEntry.NETWORK_TRANSPORT, null));
        // The chosen transport is stored both as the string udp and as the global config's signal
        // transfer type; ICE reads false even though true is the default, so the save wrote it.
        assertEquals(NgnConstant.SignalTransferType.UDP, RdsContext.getSettingService().globalConfig().getSignalTransferType());
        assertFalse(RdsContext.getConfigurationService().getBoolean(NgnConfigurationEntry.NATT_USE_ICE, true));
        assertTrue(RdsContext.getSipService().isRegistered());

        config = openConfig();
        assertFalse(((CheckBox) config.findViewById(R.id.cb_turn)).isChecked());
        assertEquals("udp", ((TextView) config.findViewById(R.id.transSpinner)).getText().toString());
        // The reopened screen must show the saved values: TURN unchecked and udp in the spinner.
        host.screenshot(config);
    }
}
