/*
 * Checks that the chat index screen lists a one-to-one conversation that the message service
 * already holds. The test starts the plugin's app proxy and saves a logged-in user. It then hands
 * an incoming message to the service's event listener and waits until the service's single-dialog
 * query returns it. Finally it opens ChatIndexActivity from the intent RouterManager builds and
 * reads the list of the single-message fragment. Both waits go through waitUntil, which pumps the
 * main looper so that work posted to it can finish.
 */
package com.bravotro.module.standard.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.chat.fragment.MessageListFragment;
import com.bravotro.rdsplugin.UniPluginRdsSDK_AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatIndexActivityTest {

    /**
     * Polls up to 250 times with a 20 ms sleep each, about 5 seconds in all, and idles the main
     * looper after every sleep so callbacks posted to it run; the closing assertTrue fails the
     * test when the condition never held, rather than letting it go on.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsTheConversationsTheMessageServiceHolds() throws Exception {
        // Runs the plugin's app proxy against the Robolectric application before any RdsContext
        // call below.
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        NgnUserEntity me = new NgnUserEntity();
        me.setId("me-1");
        me.setName("Wang");
        // The message built next is addressed to this saved user's id, me-1.
        RdsContext.getLoginServer().saveUser(me);
        NgnChatMessage arrived = new NgnChatMessage();
        arrived.setSender("u-2");
        arrived.setSender_name("Li");
        arrived.setReceiver("me-1");
        arrived.setReceiver_name("Wang");
        arrived.setContent("on my way");
        arrived.setCreatetime(System.currentTimeMillis());
        // The message is handed to the listener directly, as if it had arrived from the network.
        RdsContext.getMessageService().getMessageEventListener().messageArrive(arrived);
        // Waits for exactly one stored single conversation before any screen opens, so the list
        // that opens starts from data the service already has.
        waitUntil(() -> RdsContext.getMessageService().loadSingleMessageDialog(20, 0).size() == 1);

        // As the home menu and startChatPage open it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RouterManager.startChatActivity(home);
        // Robolectric only records the started activity, so the intent is taken from the shadow
        // and ChatIndexActivity is built from it with the same extras real navigation would give.
        Intent started = shadowOf(home).getNextStartedActivity();
        ChatIndexActivity chatIndex = Robolectric.buildActivity(ChatIndexActivity.class, started).setup().get();

        MessageListFragment singles = null;
        // The last fragment matching the single-message type wins; if none matches, singles stays
        // null and the findViewById call below throws.
        for (Fragment fragment : chatIndex.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageListFragment && fragment.getArguments().getInt("messageType") == MessageListFragment.MESSAGE_TYPE_SINGLE) {
                singles = (MessageListFragment) fragment;
            }
        }
        RecyclerView list = singles.getView().findViewById(R.id.rv_pub);
        // The adapter may be filled after setup returns, so the test waits for one row before
        // reading it.
        waitUntil(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 1);
        List<?> shown = ((BaseQuickAdapter) list.getAdapter()).getData();
        assertEquals("u-2", ((NgnChatMessage) shown.get(0)).getSender());
        assertEquals("on my way", ((NgnChatMessage) shown.get(0)).getContent());
    }
}
