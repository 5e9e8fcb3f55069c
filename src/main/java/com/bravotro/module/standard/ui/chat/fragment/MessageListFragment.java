/*
 * Shows a paged list of conversations, either one-to-one or group, chosen by the messageType
 * argument. Pages of 20 are read from the message service on a background task and handed to the
 * base list fragment. A message-event observer, added in initData and removed in onDestroy, keeps
 * the list current: saved or read-state events move a conversation to the top, group renames
 * update a row in place, and group deletions remove a row. Opening a row marks it read. Deleting a
 * row removes it from the list and from stored messages, after a server call for groups.
 */
package com.bravotro.module.standard.ui.chat.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.resp.ChatGroup;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnMessageEvent;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.module.standard.app.base.BaseRecyclerViewFragment;
import com.bravotro.module.standard.app.base.mvp.BaseListPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.chat.adapter.MessageListAdapter;
import com.bravotro.module.standard.utils.StringUtils;
import com.bravotro.module.standard.utils.SwipeItemLayout;

import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MessageListFragment extends BaseRecyclerViewFragment<BaseListPresenter, NgnChatMessage> implements MessageListAdapter.OnMessageDeleteListener {

    /**
     * Values for the messageType argument; any other value, or no argument at all, gives the
     * one-to-one list.
     */
    public static final int MESSAGE_TYPE_SINGLE = 0;
    public static final int MESSAGE_TYPE_GROUP = 1;
    private boolean isGroupMode = false;

    @Override
    protected boolean openPullRefresh() {
        return false;
    }

    public static Fragment newInstance(int messageType) {
        Fragment fragment = new MessageListFragment();

        Bundle args = new Bundle();
        args.putInt("messageType", messageType);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void deleteDialog(final int position) {
        // A group conversation is first deleted on the server. The local record is removed only in
        // the success callback, at the conversation's current position in the list.
        if (isGroupMode) {
            // The callback keeps the message object rather than the position, because the list can
            // change before the server answers.
            final NgnChatMessage message = (NgnChatMessage) mAdapter.getData().get(position);
            // The group is named by the entry's receiver. Only success is handled, so if the call
            // fails the row stays.
            RdsContext.getHttpClientService().deleteChatGroup(message.getReceiver(), new NgnCallbackFunc<ChatGroup>() {
                @Override
                public void onSuccess(ChatGroup result, Object[]... objects) {
                    int index = mAdapter.getData().indexOf(message);
                    if (index >= 0) {
                        deleteRecord(index);
                    }
                }
            });
        } else {
            deleteRecord(position);
        }
    }

    @Override
    public void deleteRecord(int position) {
        // The message is read before its row is removed, because after removal the position points
        // at the next entry.
        NgnChatMessage message = (NgnChatMessage) mAdapter.getData().get(position);
        mAdapter.remove(position);
        RdsContext.getMessageService().deleteMessage(message);
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // The fragment registers itself as the adapter's delete listener, which its deleteDialog
        // and deleteRecord overrides implement.
        MessageListAdapter adapter = new MessageListAdapter();
        adapter.setOnMessageDeleteListener(this);
        return adapter;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // 0 - 单聊
        // 1 - 群聊
        Bundle args = getArguments();
        if (args != null) {
            isGroupMode = args.getInt("messageType", MESSAGE_TYPE_SINGLE) == MESSAGE_TYPE_GROUP;
        }

        mPageNumber = 0;

        mRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        // The observer stays registered until onDestroy, so events arrive while the fragment is
        // not visible as well.
        RdsContext.getMessageService().observableMessageEvent().addObserver(messageObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the message service would keep calling into a destroyed fragment.
        RdsContext.getMessageService().observableMessageEvent().deleteObserver(messageObserver);
    }

    /**
     * 上拉加载更多
     *
     * @param page
     */
    @Override
    protected void onLoadMore(int page) {
        super.onLoadMore(page);
        // Passing true sends the results to onLoadMoreSuccess inside loadMessages.
        loadMessages(page, true);
    }

    /**
     * 下拉刷新
     *
     * @param pullRefreshParams
     */
    @Override
    protected void onRefreshing(Map<String, Object> pullRefreshParams) {
        super.onRefreshing(pullRefreshParams);
        // A refresh always reloads the first page and passes false, which sends the results to
        // onRefreshSuccess.
        loadMessages(0, false);
    }

    /**
     * 点击列表条目
     *
     * @param item
     * @param position
     */
    @Override
    protected void onItemClick(NgnChatMessage item, int position) {
        // The row is marked read and redrawn before the detail screen opens; the read state is
        // then stored and broadcast.
        item.setHasRead(1);
        mAdapter.notifyItemChanged(position);
        RouterManager.startMessageDetailActivity(mContext, item);
        RdsContext.getMessageService().updateReadState(item.getMessageId(), true);
        // This event also matches this fragment's own observer, which handles it by moving the
        // conversation to the top.
        RdsContext.getMessageService().observableMessageEvent().notifyEventChange(item, NgnMessageEvent.MessageEvent.updateMessageReadState);
    }

    /**
     * Entries are matched with equals, so an existing entry for the conversation is removed before
     * the new one goes in and never shows twice; an entry at index 5, for example, ends up at
     * index 0.
     */
    private void addMessageToTop(NgnChatMessage chatMessage) {
        if (mAdapter.getData().contains(chatMessage)) {
            int index = mAdapter.getData().indexOf(chatMessage);
            mAdapter.remove(index);
        }
        mAdapter.addData(0, chatMessage);
        // Scrolls to the top so the moved entry is in view.
        mRecyclerView.scrollToPosition(0);
        mAdapter.notifyItemChanged(0);
    }

    /**
     * The page sets the offset: page 2 reads up to 20 entries starting at entry 40. A refresh flag
     * of true takes the load-more result path, and false takes the refresh path.
     */
    private void loadMessages(final int page, final boolean refresh) {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnChatMessage>>() {
            @Override
            public List<NgnChatMessage> doInBackground() throws Throwable {
                if (isGroupMode) {
                    return RdsContext.getMessageService().loadGroupMessageDialog(20, page * 20);
                } else {
                    return RdsContext.getMessageService().loadSingleMessageDialog(20, page * 20);
                }
            }

            @Override
            public void onSuccess(List<NgnChatMessage> result) {
                super.onSuccess(result);
                // A short page means the end was reached: 13 entries, or none, turns further
                // loading off, while exactly 20 keeps it on even if nothing follows.
                if (result == null || result.size() < 20) {
                    // 没有更多数据
                    canLoadMore(false);
                }

                if (refresh) {
                    onLoadMoreSuccess(result);
                } else {
                    onRefreshSuccess(result);
                }
            }
        });
    }

    private NgnObserver messageObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            // The event data must be an NgnMessageEvent for this cast to succeed.
            final NgnMessageEvent messageEvent = (NgnMessageEvent) data;
            NgnChatMessage chatMessage = messageEvent.getMessage();
            if (messageEvent.getEvent() == NgnMessageEvent.MessageEvent.SaveMessage || messageEvent.getEvent() == NgnMessageEvent.MessageEvent.updateMessageReadState) {
                // Events for the other kind of conversation are ignored, so the group list takes
                // only group messages and the single list only one-to-one messages.
                if (isGroupMode && !chatMessage.isGroup()) {
                    return;
                }
                if (!isGroupMode && chatMessage.isGroup()) {
                    return;
                }
                addMessageToTop(messageEvent.getMessage());
            } else if (messageEvent.getEvent() == NgnMessageEvent.MessageEvent.ModifyGroupName) {
                // Only the receiver name and group name are copied onto the matching row; the rest
                // of the stored entry is kept.
                if (mAdapter.getData().contains(chatMessage)) {
                    int index = mAdapter.getData().indexOf(chatMessage);
                    NgnChatMessage message = (NgnChatMessage) mAdapter.getData().get(index);
                    message.setReceiver_name(chatMessage.getReceiver_name());
                    message.setGroupName(chatMessage.getGroupName());
                    mAdapter.notifyItemChanged(index);
                }
            } else if (messageEvent.getEvent() == NgnMessageEvent.MessageEvent.DeleteGroup) {
                String groupId = messageEvent.getMessage().getGroupId();
                // Only the group list reacts to a group being deleted.
                if (!isGroupMode) return;
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    // Entries in the adapter data that are not messages are skipped.
                    if (!(mAdapter.getData().get(i) instanceof NgnChatMessage)) {
                        continue;
                    }
                    if (StringUtils.equals(((NgnChatMessage) mAdapter.getData().get(i)).getGroupId(), groupId)) {
                        mAdapter.remove(i);
                        mAdapter.notifyDataSetChanged();
                        // At most one row is removed, the first whose group id matches; stopping
                        // here also avoids looping on over a list that has just shrunk.
                        break;
                    }
                }
            }
        }
    };
}
