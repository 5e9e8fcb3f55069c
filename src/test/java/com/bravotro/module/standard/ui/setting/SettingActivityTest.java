/*
 * Drives the settings screens as a user would and checks that each value is kept and shown again.
 * Before each test, a local dispatch server is started, the plugin host logs in, and the host
 * opens the settings list, which is remembered in settings. Each test then follows the same path:
 * tap a row with open, change its widgets directly or through pick, confirm, read the stored value
 * back through config(), and reopen the row to check that the screen shows it again. After each
 * test, the location service and the app are stopped, and then the server.
 */
package com.bravotro.module.standard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IGlobalConfiguration;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.widget.spinner.NiceSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import dispatchserver.DispatchServer;
import example.PluginHost;

/** Each setting is set through its screen, kept by the setting service, and shown again when its screen reopens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {
    /**
     * Created anew for every test in openSettings and stopped in stop, so no test sees another
     * test's server.
     */
    private DispatchServer server;
    private PluginHost host;
    /**
     * The settings list opened by startSettingPage; every open call in the tests starts from this
     * list or from a screen it led to.
     */
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        host = new PluginHost(new File("target/screens"));
        // The server's wsPort is passed so the host's login reaches this test's server rather than
        // a fixed address.
        host.login("u1001", "pw1001", server.wsPort);
        host.waitFor(3);
        host.call("rdsplugin", "startSettingPage", new JSONArray());
        host.waitFor(1);
        // Taken as the last launched activity, so it depends on startSettingPage having launched
        // its screen before the wait ends.
        settings = last();
    }

    @After
    public void stop() throws Exception {
        // The location service is stopped before exitApp, because the location cycle test restarts
        // it with a new interval.
        host.call("rdsplugin", "stopLocationService", new JSONArray());
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.2);
        server.stop();
    }

    /**
     * Returns the screen launched most recently; with nothing launched, size() - 1 is -1 and get
     * throws.
     */
    private Activity last() {
        List<Activity> launched = host.getLaunched();
        return launched.get(launched.size() - 1);
    }

    private static IGlobalConfiguration config() {
        // Read fresh on every call, so assertions see what the setting service holds at that
        // moment, not a copy taken earlier.
        return RdsContext.getSettingService().globalConfig();
    }

    /** Taps the menu row with this title on a settings list and gives the screen it opens. */
    private Activity open(Activity list, String title) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Only rows currently attached to the RecyclerView are searched, so a title scrolled out
        // of view ends in the AssertionError below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_select);
            // contentEquals compares characters, so a styled CharSequence from getText still
            // matches a plain String title.
            if (title.contentEquals(text.getText())) {
                rows.getChildAt(i).performClick();
                // The wait lets the tapped row launch its screen, so last() returns that screen
                // and not the list.
                host.waitFor(0.5);
                return last();
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Picks an entry of a spinner's drop-down. */
    private void pick(NiceSpinner spinner, int position) throws Exception {
        spinner.performClick();
        ((ListPopupWindow) ReflectionHelpers.getField(spinner, "popup")).performItemClick(position);
        host.waitFor(0.2);
    }

    @Test
    public void sosNumberAndTypeAreKept() throws Exception {
        Activity sos = open(settings, "紧急告警设置");
        // Ticks the check box; the later reopen expects it checked, which ties it to the true read
        // from sosType().
        sos.findViewById(R.id.sos_select).performClick();
        pick(sos.findViewById(R.id.sostypeSpinner), 1);
        ((TextView) sos.findViewById(R.id.et_sosphonex)).setText("1004");
        // Confirming both stores the values and closes the screen, which the isFinishing check
        // proves.
        sos.findViewById(R.id.btn_admit).performClick();
        assertTrue(sos.isFinishing());
        assertEquals("1004", config().sosPhonex());
        assertTrue(config().sosType());

        // A fresh screen, so the values below can only come from the stored configuration: spinner
        // entry 1 is shown as "视频".
        sos = open(settings, "紧急告警设置");
        assertTrue(((CheckBox) sos.findViewById(R.id.sos_select)).isChecked());
        assertEquals("视频", ((TextView) sos.findViewById(R.id.sostypeSpinner)).getText().toString());
        assertEquals("1004", ((TextView) sos.findViewById(R.id.et_sosphonex)).getText().toString());
        host.screenshot(sos);
    }

    @Test
    public void volumesAreKept() throws Exception {
        Activity voice = open(settings, "设置音量");
        ((TextView) voice.findViewById(R.id.et_AdjustVolume_output)).setText("9");
        ((TextView) voice.findViewById(R.id.et_AdjustVolume_Input)).setText("3");
        voice.findViewById(R.id.btn_admit).performClick();
        // Typed as "9" and "3" but stored as floats, so the reopened screen below shows "9.0" and
        // "3.0".
        assertEquals(9f, config().getPttVolumeOut(), 0);
        assertEquals(3f, config().getVolumeInput(), 0);

        voice = open(settings, "设置音量");
        assertEquals("9.0", ((TextView) voice.findViewById(R.id.et_AdjustVolume_output)).getText().toString());
        assertEquals("3.0", ((TextView) voice.findViewById(R.id.et_AdjustVolume_Input)).getText().toString());
    }

    @Test
    public void pttReminderIsKept() throws Exception {
        Activity remind = open(settings, "对讲来电提醒");
        // No confirm button here: a tap on the check box alone updates isPttRemindEnable.
        remind.findViewById(R.id.sos_select).performClick();
        assertTrue(config().isPttRemindEnable());

        remind = open(settings, "对讲来电提醒");
        assertTrue(((CheckBox) remind.findViewById(R.id.sos_select)).isChecked());
        assertEquals("打开", ((TextView) remind.findViewById(R.id.tv_sosTip)).getText().toString());
    }

    @Test
    public void autoAnswerIsKept() throws Exception {
        // Row index 3 is taken on trust from the list's order; if rows are reordered, this clicks
        // another setting.
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // the in-row check box of "自动接听"
        rows.getChildAt(3).findViewById(R.id.iv_select).performClick();
        assertTrue(config().isAutoAnswer());
        // The old list is finished and startSettingPage is called again, so the check reads a
        // newly built list and not the old views.
        settings.finish();
        host.call("rdsplugin", "startSettingPage", new JSONArray());
        host.waitFor(0.5);
        rows = last().findViewById(R.id.recyclerView);
        assertTrue(((CheckBox) rows.getChildAt(3).findViewById(R.id.iv_select)).isChecked());
    }

    @Test
    public void avParametersAreKept() throws Exception {
        Activity av = open(settings, "音视频参数");
        // Entry 3 of the size spinner is stored as SIZE_720P and shown again as "1280x720".
        pick(av.findViewById(R.id.spinner), 3);
        pick(av.findViewById(R.id.spinner_camera), 1);
        pick(av.findViewById(R.id.spinner_encode), 1);
        ((TextView) av.findViewById(R.id.et_frame)).setText("15");
        ((TextView) av.findViewById(R.id.et_BitRate)).setText("1.5");
        // Ticking this box saves the whole form, so the spinners and text fields above are stored
        // with it.
        av.findViewById(R.id.iv_paramer_select).performClick();
        assertEquals(NgnConstant.VideoSize.SIZE_720P, config().getVideoSize());
        assertEquals(15, config().getVideoFrame());
        assertEquals(1.5f, config().getVideoBitRate(), 0);
        assertTrue(config().isShowVideoParamer());

        av.finish();
        av = open(settings, "音视频参数");
        assertEquals("1280x720", ((TextView) av.findViewById(R.id.spinner)).getText().toString());
        assertEquals("后置", ((TextView) av.findViewById(R.id.spinner_camera)).getText().toString());
        assertEquals("硬编", ((TextView) av.findViewById(R.id.spinner_encode)).getText().toString());
        assertEquals("15", ((TextView) av.findViewById(R.id.et_frame)).getText().toString());
        // The frame rate is an int and comes back as "15", while the bit rate is a float kept as
        // "1.5".
        assertEquals("1.5", ((TextView) av.findViewById(R.id.et_BitRate)).getText().toString());
        assertTrue(((CheckBox) av.findViewById(R.id.iv_paramer_select)).isChecked());
        host.screenshot(av);
    }

    @Test
    public void advancedAudioChannelKeepAliveAndLocationCycleAreKept() throws Exception {
        Activity advance = open(settings, "高级设置");
        RecyclerView rows = advance.findViewById(R.id.recyclerView);
        // Picking entry 1 of the first row's spinner stores STREAM_MUSIC at once, and the reopened
        // list shows it as "媒体".
        pick(rows.getChildAt(0).findViewById(R.id.transSpinner), 1);
        assertEquals(NgnConstant.AudioTrackType.STREAM_MUSIC, config().getAudioTrackType());

        Activity pong = open(advance, "链路保持周期");
        ((TextView) pong.findViewById(R.id.et_AdjustVolume)).setText("60");
        pong.findViewById(R.id.btn_admit).performClick();
        assertEquals(60, config().getPongCycle());
        // a cycle of 0 is refused, the kept one stays
        pong = open(advance, "链路保持周期");
        ((TextView) pong.findViewById(R.id.et_AdjustVolume)).setText("0");
        pong.findViewById(R.id.btn_admit).performClick();
        assertEquals(60, config().getPongCycle());
        // Closes the screen left open after the refused entry, before the next row is opened from
        // the same list.
        pong.finish();

        Activity gis = open(advance, "定位周期");
        ((TextView) gis.findViewById(R.id.et_AdjustVolume)).setText("10");
        gis.findViewById(R.id.btn_admit).performClick();
        // Gives the location service time to pick up the new cycle before the stored value and the
        // location request are checked.
        host.waitFor(1);
        assertEquals(10, config().getGisCycle());
        Activity refused = open(advance, "定位周期");
        ((TextView) refused.findViewById(R.id.et_AdjustVolume)).setText("0");
        refused.findViewById(R.id.btn_admit).performClick();
        assertEquals(10, config().getGisCycle());
        refused.finish();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // the location service asks the device for a fix each 10 s now
        assertEquals(10000, shadowOf(locations).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        // Reopening the advanced list and both cycle rows shows that all three values survive a
        // fresh screen.
        advance.finish();
        advance = open(settings, "高级设置");
        rows = advance.findViewById(R.id.recyclerView);
        assertEquals("媒体", ((TextView) rows.getChildAt(0).findViewById(R.id.transSpinner)).getText().toString());
        assertEquals("60", ((TextView) open(advance, "链路保持周期").findViewById(R.id.et_AdjustVolume)).getText().toString());
        assertEquals("10", ((TextView) open(advance, "定位周期").findViewById(R.id.et_AdjustVolume)).getText().toString());
    }
}
