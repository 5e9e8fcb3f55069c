/*
 * Shows a group chat's members in a five-column grid whose last cell is a placeholder member with
 * id "-1" that opens a member picker. Members come from the intent or, when that extra is absent,
 * from the message service's asynchronous load. memberIds mirrors the adapter list's ids by
 * position, with the placeholder's id last. Picked ids that are not already present go to
 * addGroupMember, whose callback inserts the new members before the placeholder, updates the title
 * and stored count, sets the activity result and broadcasts a group-member change event. Tapping
 * the group row opens group details, whose result renames the group.
 */
package com.bravotro.module.standard.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnMessageEvent;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.chat.adapter.GroupMemberAdapter;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.FullyGridLayoutManager;
import com.bravotro.module.standard.widget.ImageTextView;
import com.bravotro.module.standard.widget.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GroupUserListActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener
{

    CommonTitleBar titleBar;
    MaxHeightRecyclerView recyclerView;
    ImageTextView groupNameView;
    private NgnChatMessage chatMessage;
    private List<ChatGroupMember> groupMembers;
    private List<String> memberIds;
    private GroupMemberAdapter memberAdapter;
    /**
     * Runs when the load started in initWidget finishes; it rebuilds both parallel lists and
     * pushes the new list into the adapter once one exists.
     */
    private NgnCallbackFunc<List<ChatGroupMember>> loadMembersCallback = new NgnCallbackFunc<List<ChatGroupMember>>()
    {
        @Override
        public void onSuccess(List<ChatGroupMember> members, Object[]... objects)
        {
            // A copy of the fetched list, followed by the placeholder, replaces groupMembers. This
            // list is also the one the item-click position check reads.
            groupMembers = members != null ? new ArrayList<ChatGroupMember>(members)
                    : new ArrayList<ChatGroupMember>();
            addPlaceholderMember();
            memberIds = new ArrayList<>(groupMembers.size());
            for (ChatGroupMember groupMember : groupMembers) {
                if (!memberIds.contains(groupMember.getId())) {
                    memberIds.add(groupMember.getId());
                }
            }
            // With members, the title shows the count stored on chatMessage rather than the
            // fetched size; with a null or empty list it falls back to the receiver name.
            if (members != null && !members.isEmpty()) {
                if (titleBar != null)
                    titleBar.getCenterTextView().setText("聊天信息(" +
                            chatMessage.getGroupMemberCount() + ")");
            } else {
                if (titleBar != null)
                    titleBar.getCenterTextView().setText(chatMessage.getReceiver_name());
            }
            if (memberAdapter != null && groupMembers != null) {
                memberAdapter.setNewData(groupMembers);
                memberAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Runs after addGroupMember succeeds; members is iterated without a null check, so the service
     * must pass a list.
     */
    private NgnCallbackFunc<List<ChatGroupMember>> addMembersCallback = new NgnCallbackFunc<List<ChatGroupMember>>()
    {
        @Override
        public void onSuccess(List<ChatGroupMember> members, Object[]... objects)
        {
            if (memberAdapter != null) {
                // Inserting at size - 1 keeps the placeholder last: with four members plus the
                // placeholder (5 items), adding two puts them at indexes 4 and 5, and the
                // placeholder moves to 6.
                memberAdapter.addData(memberAdapter.getData().size() - 1, members);
                for (ChatGroupMember member : members) {
                    // Each id goes just before "-1", so memberIds keeps the same order and
                    // positions as the adapter data.
                    memberIds.add(memberIds.size() - 1, member.getId());
                }
                // Item count minus the placeholder; in the example above, 7 - 1 = 6 members.
                int itemCount = memberAdapter.getData().size() - 1;
                titleBar.getCenterTextView().setText(String.format("聊天信息(%s)", itemCount));
                // memberIds now holds the new ids before the placeholder, which is not counted.
                chatMessage.setGroupMemberCount(memberIds.size() - 1);
                // The calling screen receives the new member count under "group_member_count".
                setResult(RESULT_OK, new Intent().putExtra("group_member_count", itemCount));
                RdsContext.getMessageService().observableMessageEvent().notifyEventChange(chatMessage,
                        NgnMessageEvent.MessageEvent.ChangeGroupMember);
            }
        }
    };

    @Override
    public int getContentView()
    {
        return R.layout.chat_activity_group_user_list;
    }

    @Override
    public void initWidget(Bundle savedInstanceState)
    {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_title_bar);
        recyclerView = findViewById(R.id.mRecyclerView);
        groupNameView = findViewById(R.id.tv_group);
        findViewById(R.id.rl_group).setOnClickListener(this);

        chatMessage = (NgnChatMessage) getIntent()
                .getSerializableExtra("key_message_group");
        // A list passed in by the caller skips the network load; otherwise an empty list stands in
        // until loadMembersCallback replaces it.
        groupMembers = (ArrayList<ChatGroupMember>) getIntent()
                .getSerializableExtra("key_group_member");
        if (groupMembers == null) {
            groupMembers = new ArrayList<>();
            RdsContext.getMessageService().loadGroupMember(chatMessage.getGroupId(),
                    loadMembersCallback);
        }
        // Before any load completes, the title uses the count carried on chatMessage.
        titleBar.getCenterTextView().setText("聊天信息(" +
                chatMessage.getGroupMemberCount() + ")");

        groupNameView.setText(chatMessage.getGroupName());
        // Appended after the intent list or the empty list, so the add cell is the final adapter
        // item.
        addPlaceholderMember();
        // 5 columns, vertical orientation
        FullyGridLayoutManager layoutManager =
                new FullyGridLayoutManager(this,
                        5, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        memberAdapter = new GroupMemberAdapter();
        memberAdapter.setNewData(groupMembers);
        memberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // The last position is the placeholder; request code 10002 routes the picker's
                // result to onActivityResult.
                if (position == groupMembers.size() - 1)
                    RouterManager.startContentActivity(GroupUserListActivity.this,
                            10002);
                else {
                    // Positions index memberIds, which mirrors the adapter data; if the contact
                    // service has no entry for the id, the tap does nothing.
                    String memberId = memberIds.get(position);
                    NgnUserEntity userEntity = RdsContext.getContactService().getContactById(memberId);
                    if (userEntity != null) RouterManager.startUserDetailActivity(GroupUserListActivity.this, userEntity);
                }

            }
        });
        recyclerView.setAdapter(memberAdapter);

        // Built after the placeholder is added, so "-1" is the last id; a repeated id is kept only
        // once.
        memberIds = new ArrayList<>(groupMembers.size());
        for (ChatGroupMember groupMember : groupMembers) {
            if (!memberIds.contains(groupMember.getId())) {
                memberIds.add(groupMember.getId());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10002) {
                // Ids already in the group are dropped, so only new accounts are sent; an empty
                // selection still leads to an addGroupMember call.
                List<String> result = (ArrayList<String>) data.getSerializableExtra("SELECT_RESULT");
                List<String> account = new ArrayList<>();
                for (String id : result) {
                    if (!memberIds.contains(id)) {
                        account.add(id);
                    }
                }
                RdsContext.getMessageService().addGroupMember(account, chatMessage.getGroupId(),
                        chatMessage.getGroupName(), addMembersCallback);
            } else if (requestCode == 10003) {
                // Group detail (request 10003) returns the edited name, which updates both the
                // visible label and chatMessage.
                String newName = data.getStringExtra("MODIFY_RESULT");
                groupNameView.setText(newName);
                chatMessage.setGroupName(newName);
            }
        }
    }

    // Trailing "-1" entry serves as the add-member item
    private void addPlaceholderMember()
    {
        ChatGroupMember chatGroupMember = new ChatGroupMember();
        chatGroupMember.setId("-1");
        groupMembers.add(chatGroupMember);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {

    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.rl_group) {
            // Request code 10003 brings the rename result back to onActivityResult.
            RouterManager.startGroupDetailActivity(this, chatMessage,
                    10003);
        }
    }
}
