/*
 * Each test writes a copy of the stub data file into a temporary directory with its "version"
 * entry replaced, copies ca.crt beside it, and starts the server on that copy. It then logs in and
 * opens About through the router from the settings page. With versioncode 178 the check opens
 * VersionUpdateActivity, showing the offered name and content; with 177, this build's own code, it
 * only shows a toast. A long press on the version text opens DebuggerActivity, which shows the
 * state of three services.
 */
package com.bravotro.module.standard.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.router.RouterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import dispatchserver.DispatchServer;
import example.PluginHost;

/** About (its menu entry is left out in the plugin's AAR mode, so it opens through the router), the version check, the debugger. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutActivityTest {
    private DispatchServer server;
    private PluginHost host;

    /** Logs in against a server whose data file offers the given newest version (or none), opens About from the settings. */
    private Activity openAbout(JSONObject version) throws Exception {
        // A new temporary directory on each call, so each test's server reads its own data file.
        Path dir = Files.createTempDirectory("dispatch");
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/dispatchserver/data.json")), StandardCharsets.UTF_8));
        // The given object replaces the stub's "version" entry; with null, the entry is set to
        // null.
        data.put("version", version);
        Files.write(dir.resolve("data.json"), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The certificate is copied next to the rewritten data file; the server is started with
        // only the data file's path.
        Files.copy(Paths.get("stubs/dispatchserver/ca.crt"), dir.resolve("ca.crt"));
        server = DispatchServer.start(dir.resolve("data.json").toString(), 0, 0, 0);
        host = new PluginHost(new File("target/screens"));
        host.login("u1001", "pw1001", server.wsPort);
        host.waitFor(3);
        host.call("rdsplugin", "startSettingPage", new JSONArray());
        // About is started from the settings page, the last launched activity.
        RouterManager.startAboutActivity(last());
        host.waitFor(1);
        return last();
    }

    @After
    public void stop() throws Exception {
        host.call("rdsplugin", "stopLocationService", new JSONArray());
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.2);
        server.stop();
    }

    private Activity last() {
        List<Activity> launched = host.getLaunched();
        return launched.get(launched.size() - 1);
    }

    @Test
    public void versionCheckOffersTheServersNewerVersion() throws Exception {
        Activity about = openAbout(JSON.parseObject("{\"versioncode\":178,\"versionname\":\"2.0.0\",\"context\":\"Faster talk groups\",\"updateurl\":\"\"}"));
        about.findViewById(R.id.tv_checkVersion).performClick();
        host.waitFor(0.5);
        Activity update = last();
        // An offered code of 178 is above this build's 177, so the update screen opens.
        assertEquals(VersionUpdateActivity.class, update.getClass());
        assertEquals("2.0.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Faster talk groups", ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void versionCheckWithoutANewerVersionSaysSo() throws Exception {
        // the server offers the version this build is: 1.6.47, code 177
        Activity about = openAbout(JSON.parseObject("{\"versioncode\":177,\"versionname\":\"1.6.47\",\"context\":\"\",\"updateurl\":\"\"}"));
        // The version label is checked before the click; the expected text is compared literally.
        assertEquals("版本号  1.6.47", ((TextView) about.findViewById(R.id.tv_version_code)).getText().toString());
        about.findViewById(R.id.tv_checkVersion).performClick();
        // The toast is asserted straight after the click, with no wait.
        assertEquals("已是最新版本!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnTheVersionOpensTheDebugger() throws Exception {
        // With null, no version is offered; this test does not use the version check.
        Activity about = openAbout(null);
        about.findViewById(R.id.tv_version_code).performLongClick();
        host.waitFor(0.5);
        Activity debugger = last();
        assertEquals(DebuggerActivity.class, debugger.getClass());
        // Each service label is compared literally with its expected text.
        assertEquals("正在运行", ((TextView) debugger.findViewById(R.id.tv_native_service)).getText().toString());
        assertEquals("已注册", ((TextView) debugger.findViewById(R.id.tv_sip_service)).getText().toString());
        assertEquals("已连接", ((TextView) debugger.findViewById(R.id.tv_ws_service)).getText().toString());
    }
}
