/*
 * Drives the group detail screen under Robolectric in two cases. In the first, the screen is
 * opened through the router from a plain activity; the test checks the shown name and member
 * count, then checks that saving a padded name returns the trimmed name as the result. In the
 * second, the screen is opened with a hand-built intent and a whitespace-only name is refused.
 * Each test first runs the plugin's application proxy onCreate on the Robolectric application,
 * before any screen is built.
 */
package com.bravotro.module.standard.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.rdsplugin.UniPluginRdsSDK_AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    @Test
    public void showsTheGroupAndReturnsTheNewNameUnderTheKeyTheMemberListReads() {
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        NgnChatMessage group = new NgnChatMessage();
        group.setIs_group(1);
        group.setGroupId("g-7");
        group.setGroupName("Patrol");
        group.setGroupMemberCount(4);
        Activity memberList = Robolectric.buildActivity(Activity.class).setup().get();
        // The router starts the screen for a result with request code 10003, and the test takes
        // the intent it produced from the shadow, so the screen gets exactly the extras the router
        // writes.
        RouterManager.startGroupDetailActivity(memberList, group, 10003);
        Intent started = shadowOf(memberList).getNextStartedActivityForResult().intent;

        // setup() runs create, start and resume with that intent, so the views already hold the
        // group's data when they are read.
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, started).setup().get();
        EditText name = detail.findViewById(R.id.edit_group_name);
        assertEquals("Patrol", name.getText().toString());
        // The count is compared with the string resource formatted for 4, so the check follows
        // whatever wording that resource holds.
        assertEquals(detail.getString(R.string.chat_group_member_count, 4),
                ((TextView) detail.findViewById(R.id.tv_member_count)).getText().toString());

        // Spaces are typed on both sides on purpose: the result read below is "Night patrol", so
        // save trims the name before returning it.
        name.setText(" Night patrol ");
        detail.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The new name comes back under the MODIFY_RESULT extra, with the spaces typed above
        // removed.
        assertEquals("Night patrol", shadowOf(detail).getResultIntent().getStringExtra("MODIFY_RESULT"));
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsReturned() {
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        NgnChatMessage group = new NgnChatMessage();
        group.setIs_group(1);
        group.setGroupId("g-8");
        group.setGroupName("Depot");
        // Here the intent is built by hand with the key_message_group extra instead of through the
        // router, which pins that key as the one the screen reads its group from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        intent.putExtra("key_message_group", group);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();

        ((EditText) detail.findViewById(R.id.edit_group_name)).setText("   ");
        detail.findViewById(R.id.btn_save).performClick();
        // Three spaces trim to an empty name, so save sets no result: the code stays
        // RESULT_CANCELED and the screen does not finish.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertFalse(detail.isFinishing());
    }
}
