/*
 * Checks that touching a letter on the search fragment's side bar scrolls the contact list so that
 * letter's first contact is at the top. The test saves a current user, inserts 78 users into the
 * user table, three for each letter A to Z, and hosts the fragment from RouterManager in a bare
 * FragmentActivity. It waits for the list to load, then lays the window out at 1080 by 1920 so the
 * side bar has a known height to map touches onto. waitUntil polls every 20 ms for up to 250
 * rounds, draining the main looper each time so the fragment's loaded data gets bound.
 */
package com.bravotro.module.standard.ui.contact.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.db.NgnDbHelper;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.widget.WaveSideBarView;
import com.bravotro.rdsplugin.UniPluginRdsSDK_AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentSideBarTest {

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void touchingALetterBringsItsFirstContactToTheTop() throws Exception {
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        NgnUserEntity me = new NgnUserEntity();
        me.setId("me-1");
        me.setName("Wang");
        RdsContext.getLoginServer().saveUser(me);
        List<NgnUserEntity> users = new ArrayList<>();
        // Names run Auser0 to Zuser2, so each letter has exactly three contacts and the one for M
        // starts with Muser.
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            for (int i = 0; i < 3; i++) {
                NgnUserEntity user = new NgnUserEntity();
                user.setId(letter + "-" + i);
                user.setName(letter + "user" + i);
                user.setOrgid("org-1");
                users.add(user);
            }
        }
        // Rows go straight into the database table the fragment loads from.
        NgnDbHelper.getInstance().getUserTable().insert(users);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment search = RouterManager.obtainSearchFragment(true, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        RecyclerView list = search.getView().findViewById(R.id.main_recycler);
        // Loading is asynchronous, so the test waits until all 78 rows are in the adapter before
        // laying out.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == users.size());
        View root = host.getWindow().getDecorView();
        // An explicit measure and layout at 1080 by 1920 gives the side bar and the list fixed
        // sizes, so the letter height below is known.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        WaveSideBarView sideBar = search.getView().findViewById(R.id.main_side_bar);
        // The bar's inner height is split into 26 equal bands, one per letter; an inner height of
        // 1300 px, for example, gives 50 px per letter.
        float letterHeight = (sideBar.getHeight() - sideBar.getPaddingTop() - sideBar.getPaddingBottom()) / 26f;
        // A y of 12.5 bands below the top padding is the middle of the 13th band; with 50 px bands
        // that is the padding plus 625. x sits 2 px inside the bar's right edge.
        long now = SystemClock.uptimeMillis();
        // "M", the 13th letter.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                sideBar.getWidth() - 2, sideBar.getPaddingTop() + letterHeight * 12.5f, 0));
        // The up event at the same point completes the touch.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP,
                sideBar.getWidth() - 2, sideBar.getPaddingTop() + letterHeight * 12.5f, 0));
        // Layout runs again so the list applies the scroll the touch requested before the first
        // visible row is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        NgnUserEntity top = (NgnUserEntity) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(first);
        // The contact's name is the failure message, so a miss shows which contact ended up on
        // top.
        assertTrue(top.getName(), top.getName().startsWith("Muser"));
    }
}
