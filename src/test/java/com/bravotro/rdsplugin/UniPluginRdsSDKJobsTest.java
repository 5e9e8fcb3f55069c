/*
 * Drives the plugin's JS jobs end to end under Robolectric. One dispatch server runs for the whole
 * class, and each test gets a fresh PluginHost. The call helper sends a method name to the
 * rdsplugin module, or to BackgroundLocation when it carries a "BG." prefix, then polls
 * host.results for the first callback value that call produced. The tests cover permission and
 * settings intents, login and its refusals, location callbacks and heartbeat, contact loading,
 * password change, the screens each page job opens, and SIP calls. Each test ends by stopping
 * location and exiting the app, so the next one starts logged out.
 */
package com.bravotro.rdsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.events.NgnNetworkEventTypes;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.utils.NgnHttpUtils;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession.InviteState;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.ui.NetChangeActivity;
import com.bravotro.module.standard.ui.RdsMainActivity;
import com.bravotro.module.standard.ui.call.CallActivity;
import com.bravotro.module.standard.ui.chat.ChatIndexActivity;
import com.bravotro.module.standard.ui.config.ConfigActivity;
import com.bravotro.module.standard.ui.contact.ContentActivity;
import com.bravotro.module.standard.ui.map.MapActivity;
import com.bravotro.module.standard.ui.meet.MeetingActivity;
import com.bravotro.module.standard.ui.ptt.PttActivity;
import com.bravotro.module.standard.ui.setting.SettingActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import dispatchserver.DispatchServer;
import okhttp3.OkHttpClient;
import example.PluginHost;

/** The JS jobs of the rdsplugin and BackgroundLocation modules, loaded through the hook, against the server on free ports. */
@RunWith(RobolectricTestRunner.class)
public class UniPluginRdsSDKJobsTest {
    /**
     * Shared by all tests of the class; its wsPort goes into every login request and comes back in
     * the saved server address.
     */
    private static DispatchServer server;
    private PluginHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // All three ports are given as 0, so the tests must read the bound ports back from the
        // server, such as wsPort, instead of assuming numbers.
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loadPlugin() throws Exception {
        // Boolean.getBoolean reads the system property "log", so -Dlog=true sends the Android log
        // to standard output and an unset property leaves it off.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        // A new host per test reruns the hook and module registration against the Application
        // Robolectric makes for this test; its screenshots go under target/screens-jobs.
        host = new PluginHost(new File("target/screens-jobs"));
    }

    @After
    public void exit() throws Exception {
        // the location service outlives a log-out; the next test starts it afresh
        call("stopLocationService");
        // Both jobs are called with no wait for a callback; the half second of looper time that
        // follows lets the log-out finish before the next test's setup.
        call("exitApp");
        host.waitFor(0.5);
    }

    /**
     * Builds the one-object argument array doLogin takes; the values are pasted into the JSON text
     * unescaped, so account and password must hold no quote or backslash.
     */
    private JSONArray login(String account, String password) {
        return JSON.parseArray("[{\"account\":\"" + account + "\",\"password\":\"" + password
                + "\",\"server\":\"127.0.0.1:" + server.wsPort + "\",\"remember\":true}]");
    }

    /** Calls the job and returns the first callback value it gave, waiting up to the given seconds. */
    private Object call(String method, JSONArray args, double seconds) throws Exception {
        // Counting results before the call lets this method pick out only this call's callback,
        // although results keeps every earlier value too.
        int before = host.results.size();
        // "BG.start" becomes start on BackgroundLocation, while "doLogin" stays doLogin on
        // rdsplugin; any name without the prefix goes to rdsplugin.
        host.call(method.startsWith("BG.") ? "BackgroundLocation" : "rdsplugin", method.replace("BG.", ""), args);
        // Polls in 0.1 s steps, so seconds = 10 allows up to 100 waits; seconds = 0 skips the loop
        // entirely, leaving only what the call itself delivered.
        for (int i = 0; i < seconds * 10 && host.results.size() == before; i++) {
            host.waitFor(0.1);
        }
        // Returns the value at index before, which is the first one added since the call, not the
        // newest; null if none came in time.
        return host.results.size() > before ? host.results.get(before) : null;
    }

    private Object call(String method) throws Exception {
        // With no wait, the result is only a callback made during host.call, which already idles
        // the main looper or waits out the JS thread.
        return call(method, new JSONArray(), 0);
    }

    private void waitUntil(double seconds, java.util.function.BooleanSupplier done) throws Exception {
        // Same 0.1 s polling as call, but the final assertTrue fails the test if done still does
        // not hold when the time runs out.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            host.waitFor(0.1);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shows(View v, Predicate<View> what) {
        // isShown also needs every ancestor visible, so a matching view in a hidden subtree does
        // not satisfy a page check.
        if (what.test(v) && v.isShown()) {
            return true;
        }
        // Depth-first over the children; the instanceof test in the loop condition ends the loop
        // at once for a leaf view.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), what)) {
                return true;
            }
        }
        return false;
    }

    private static Predicate<View> text(String s) {
        // Contains, not equals, so a label with extra text around the wanted words still matches.
        return v -> v instanceof TextView && ((TextView) v).getText().toString().contains(s);
    }

    private Activity lastLaunched() {
        // Throws if nothing was launched yet; unlike PluginHost's top(), the newest screen is
        // returned even if it is already finishing.
        return host.getLaunched().get(host.getLaunched().size() - 1);
    }

    @Test
    public void permissionsSettingsAndBackgroundLocation() throws Exception {
        // requestPermission answers with a JSON string; the host allows everything asked, so the
        // code is "1".
        assertEquals("1", JSON.parseObject((String) call("requestPermission", new JSONArray(), 1)).getString("code"));
        call("goTosetting");
        // started records every activity intent whether or not one answers it, so its last entry
        // is the one goTosetting sent.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.started.get(host.started.size() - 1).getAction());

        // Marks where BG.requestPermission's intents begin, so only those are looked at below.
        int asked = host.started.size();
        call("BG.requestPermission");
        List<String> actions = host.started.subList(asked, host.started.size()).stream().map(Intent::getAction).collect(Collectors.toList());
        // background location was never asked for, so it is requested, beside the battery exemption
        assertTrue(actions.contains(PackageManager.ACTION_REQUEST_PERMISSIONS));
        assertTrue(actions.contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        call("BG.start");
        // A second of host time lets runServices create and start whatever service the start job
        // asked for.
        host.waitFor(1);
        // host.call is used directly here to get the method's return value, where the helper would
        // return a callback value.
        assertEquals(true, host.call("BackgroundLocation", "isRunning", new JSONArray()));
        // the AMap SDK locates only with its key and servers, so no fix comes here
        assertEquals("", host.call("BackgroundLocation", "getLocation", new JSONArray()));
        call("BG.stop");
        // host.call idles after stop, so the service is already down when isRunning is asked right
        // after.
        assertEquals(false, host.call("BackgroundLocation", "isRunning", new JSONArray()));
    }

    @Test
    public void loginStateDataLocationPasswordAndExit() throws Exception {
        // An empty password is answered within 1 s; the wrong one waits up to 10 s, and its
        // message is the server's res_msg passed through.
        assertEquals("{\"code\":\"0\",\"message\":\"密码不能为空\"}", call("doLogin", login("u1001", ""), 1));
        assertEquals("{\"code\":\"0\",\"message\":\"wrong password\"}", call("doLogin", login("u1001", "wrong"), 10));
        host.waitFor(0.5);

        call("requestPermission", new JSONArray(), 1);
        RdsContext.getSettingService().setGisCycle(1);
        assertEquals("{\"code\":\"1\",\"message\":\"登录成功\"}", call("doLogin", login("u1001", "pw1001"), 10));
        // remember:true in login() makes the config come back with the same account and server
        // address as sent.
        JSONObject config = JSON.parseObject((String) call("getLastLoginConfig"));
        assertEquals("u1001", config.getString("account"));
        assertEquals("127.0.0.1:" + server.wsPort, config.getString("serverIpAndPort"));
        assertEquals(true, call("getLoginState"));
        assertEquals(true, call("checkOnline"));

        // Reads NgnHttpUtils' private static OkHttp client and keeps its current socket factory,
        // so the wait below can tell when initHttps has put in a new client.
        Field client = NgnHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Object factory = ((OkHttpClient) client.get(null)).sslSocketFactory();
        call("initHttps");
        // the image loader gets the file first, the HTTP client right after
        waitUntil(5, () -> {
            try {
                return ((OkHttpClient) client.get(null)).sslSocketFactory() != factory;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The CA file the image loader holds must match the server's ca.crt byte for byte.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/dispatchserver/ca.crt"))),
                new String(Files.readAllBytes(ImageLoader.getCaCrtFile().toPath())));

        // location: the callback gets each fix, the heartbeat carries it to the server
        call("startLocationService");
        // The observer keeps its callback; the first value comes within 3 s because PluginHost
        // simulates a GPS position each second while it waits.
        JSONObject fix = (JSONObject) call("addLocationObserver", new JSONArray(), 3);
        assertEquals(31.2304, fix.getDoubleValue("lat"), 1e-6);
        assertEquals(121.4737, fix.getDoubleValue("lon"), 1e-6);
        assertTrue(fix.getIntValue("count") >= 1);
        host.waitFor(2.5);
        call("deleteLocationObserver");
        // Sampled after deleteLocationObserver; 1.5 s of simulated positions must then add no
        // callback value.
        int seen = host.results.size();
        host.waitFor(1.5);
        assertEquals(seen, host.results.size());
        call("stopLocationService");
        call("deleteNetworkObserver");
        // with the observer gone, a network loss opens no network-change screen
        RdsContext.getSipService().observableConnection().setNetwork(NgnNetworkEventTypes.DISCONNECTED);
        host.waitFor(0.3);
        assertTrue(host.getLaunched().stream().noneMatch(a -> a instanceof NetChangeActivity));
        // Restored so the contact load below runs with the network up.
        RdsContext.getSipService().observableConnection().setNetwork(NgnNetworkEventTypes.CONNECTED);

        call("loadContact");
        // Waits until three organizations are loaded and user 101 carries a latitude, which only
        // the heartbeat can have given the server.
        waitUntil(5, () -> {
            com.bravotro.common.core.model.NgnUserEntity me = RdsContext.getContactService().getContactById("101");
            return RdsContext.getContactService().loadAllOrganization().size() == 3 && me != null && me.getApp_lat() != 0;
        });
        // Compared with the simulated latitude 31.2304, with a looser tolerance than the callback
        // check above.
        assertEquals(31.2304, RdsContext.getContactService().getContactById("101").getApp_lat(), 1e-4);
        assertEquals("1004", RdsContext.getContactService().getContactById("104").getPhorex());

        assertEquals("{\"code\":\"1\",\"message\":\"修改成功\"}", call("modifyLoginPwd", JSON.parseArray("[{\"newPwd\":\"pw1001b\"}]"), 5));
        call("exitApp");
        host.waitFor(1);
        // After exitApp both checks are false; the next doLogin proves the server stored the
        // changed password.
        assertEquals(false, call("getLoginState"));
        assertEquals(false, call("checkOnline"));
        // the server keeps the new password for the next login
        assertEquals("{\"code\":\"1\",\"message\":\"登录成功\"}", call("doLogin", login("u1001", "pw1001b"), 10));
        // Puts pw1001 back, since the server lives for the whole class and the other tests log in
        // with it.
        assertEquals("{\"code\":\"1\",\"message\":\"修改成功\"}", call("modifyLoginPwd", JSON.parseArray("[{\"newPwd\":\"pw1001\"}]"), 5));
        call("exitApp");
    }

    @Test
    public void pagesAndCalls() throws Exception {
        call("doLogin", login("u1001", "pw1001"), 10);
        // Each row holds the page job, the activity class it must open, and a test some shown view
        // of that screen must pass.
        Object[][] pages = {
                {"startMainPage", RdsMainActivity.class, text("Patrol talk group")},
                {"startContactPage", ContentActivity.class, text("组织架构")},
                {"startChatPage", ChatIndexActivity.class, text("单聊")},
                {"startGisPage", MapActivity.class, text(RdsContext.getContext().getString(R.string.map_title))},
                {"startPttPage", PttActivity.class, text("Zhang Wei")},
                {"startSettingPage", SettingActivity.class, text("1001")},
                {"startMeetingPage", MeetingActivity.class, text("语音会议")},
                {"startConfigPage", ConfigActivity.class, (Predicate<View>) v -> v.getId() == R.id.transSpinner},
        };
        for (Object[] page : pages) {
            call((String) page[0]);
            // Half a second lets the host build, lay out and draw the screen the job started.
            host.waitFor(0.5);
            Activity shown = lastLaunched();
            // The job name is the assertion message, so a failure names the page.
            assertEquals(page[0].toString(), page[1], shown.getClass());
            @SuppressWarnings("unchecked") Predicate<View> own = (Predicate<View>) page[2];
            assertTrue(page[0] + " shows its views", shows(shown.getWindow().getDecorView(), own));
        }

        for (String job : new String[]{"callVoicePhone", "callVideoPhone"}) {
            int screens = host.getLaunched().size();
            // The call returns at once; the host launches CallActivity while idling, so it is
            // already the newest screen.
            call(job, JSON.parseArray("[\"1004\"]"), 0);
            assertEquals(CallActivity.class, lastLaunched().getClass());
            assertTrue(host.getLaunched().size() > screens);
            NgnAVSession session = RdsContext.getCallService().getCurrentAvSession();
            // 1004 is the server's answering terminal, so the session reaches INCALL once it picks
            // up, within 10 s.
            waitUntil(10, () -> session.getState() == InviteState.INCALL);
            session.hangUpCall();
            // Waiting for TERMINATED keeps a live session from spilling into the next job.
            waitUntil(5, () -> session.getState() == InviteState.TERMINATED);
        }
        // 1999 is unknown to the server, so CallActivity must finish by itself within 5 s, and no
        // session may be left INCALL.
        call("callVoicePhone", JSON.parseArray("[\"1999\"]"), 0);
        Activity refused = lastLaunched();
        assertEquals(CallActivity.class, refused.getClass());
        waitUntil(5, refused::isFinishing);
        assertEquals(0, NgnAVSession.getSize(s -> s.getState() == InviteState.INCALL));

        int screens = host.getLaunched().size();
        call("callPhone", JSON.parseArray("[\"1004\"]"), 0);
        NgnAVSession direct = RdsContext.getCallService().getCurrentAvSession();
        waitUntil(10, () -> direct.getState() == InviteState.INCALL);
        // callPhone dials without a screen of its own: the launched count must be unchanged once
        // the call is up.
        assertEquals(screens, host.getLaunched().size());
        direct.hangUpCall();
    }
}
