/*
 * Shows one chat group's member count and lets the user rename it. The group comes in as a
 * serialized chat message; its name and stored member count fill the screen at once, then a server
 * member load refreshes the count. Save validates the trimmed name, asks the message service to
 * rename only when it differs, and returns the new name to the caller without waiting for the
 * server.
 */
package com.bravotro.module.standard.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.CommonTitleBar;

import java.util.List;

/**
 * Detail of a chat group opened from its member list ("key_message_group"): the member count and
 * the group name. Saving renames the group on the server and hands the new name back under
 * "MODIFY_RESULT".
 */
public class GroupDetailActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    CommonTitleBar titleBar;
    EditText groupNameEdit;
    TextView memberCountView;
    /**
     * Read from the intent extra in initWidget; every later step assumes it is present.
     */
    private NgnChatMessage chatMessage;
    /**
     * The name as first shown, kept so saving can tell whether the user changed it.
     */
    private String groupName;

    /**
     * A field, because the message service keeps only a weak reference to it.
     */
    private NgnCallbackFunc<List<ChatGroupMember>> loadMembersCallback = new NgnCallbackFunc<List<ChatGroupMember>>() {
        @Override
        public void onSuccess(List<ChatGroupMember> members, Object[]... objects) {
            // A null member list leaves the count taken from the message on screen.
            if (members != null) {
                // The result may arrive off the main thread, so the view update is posted back to
                // it.
                runOnUiThread(() -> showMemberCount(members.size()));
            }
        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_title_bar);
        groupNameEdit = findViewById(R.id.edit_group_name);
        memberCountView = findViewById(R.id.tv_member_count);
        findViewById(R.id.btn_save).setOnClickListener(this);
        titleBar.getCenterTextView().setText(R.string.chat_group_detail_title);

        // The extra must hold an NgnChatMessage; the cast and the next lines depend on it.
        chatMessage = (NgnChatMessage) getIntent().getSerializableExtra("key_message_group");
        // A group made on this device carries its name only as the receiver name.
        groupName = NgnStringUtils.isNullOrEmpty(chatMessage.getGroupName())
                ? chatMessage.getReceiver_name() : chatMessage.getGroupName();
        groupNameEdit.setText(groupName);
        // Shows the count stored in the message first so the field is not empty while the server
        // load runs.
        showMemberCount(chatMessage.getGroupMemberCount());
        // Passes the field, not a new object, so the callback stays reachable while the request is
        // pending.
        RdsContext.getMessageService().loadGroupMember(chatMessage.getGroupId(), loadMembersCallback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            saveGroupName();
        }
    }

    private void showMemberCount(int count) {
        memberCountView.setText(getString(R.string.chat_group_member_count, count));
    }

    private void saveGroupName() {
        String newName = groupNameEdit.getText().toString().trim();
        // An all-space name trims to empty and is refused; the screen stays open.
        if (NgnStringUtils.isNullOrEmpty(newName)) {
            NgnToastUtil.show(this, getString(R.string.chat_group_name_empty));
            return;
        }
        // An unchanged name skips the server call but still returns a result.
        if (!newName.equals(groupName)) {
            RdsContext.getMessageService().modifyGroupName(chatMessage.getGroupId(), newName, true);
        }
        // The new name is handed back right after the request is issued, without waiting for the
        // rename to complete.
        Intent data = new Intent();
        data.putExtra("MODIFY_RESULT", newName);
        setResult(RESULT_OK, data);
        finish();
    }
}
