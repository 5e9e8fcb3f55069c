/*
 * Shows a chat message search screen that runs a query on every text edit and lists the matches.
 * The intent extras read in initData fix the mode for the whole session. Mode 0 searches
 * conversations through searchMessageDialog and opens the chosen one. Mode 1 searches one
 * conversation's history and returns the chosen message to the caller as the activity result.
 * initData relies on the views that initWidget looks up, and every search delivers its list
 * through the shared searchCallback into the single adapter.
 */
package com.bravotro.module.standard.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.chat.adapter.SearchMessageAdapter;
import com.bravotro.module.standard.ui.chat.adapter.SearchMessageListAdapter;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.MyEditText;

import java.util.List;

public class MessageSearchActivity extends BaseMvpActivity<IPresenter> {

    CommonTitleBar titleBar;
    MyEditText searchInput;
    RecyclerView recyclerView;
    /**
     * Mode from key_search_type: 0 is dialog search and 1 is history search. The adapter type, the
     * click action and the query call all branch on it. Any other value gets a
     * SearchMessageAdapter but no search and no click action.
     */
    private int searchType;
    private BaseQuickAdapter adapter;
    private boolean isGroupChat;
    private String senderId, receiverId;

    @Override
    public int getContentView() {
        return R.layout.chat_activity_message_search;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        searchType = getIntent().getIntExtra("key_search_type", 0);
        isGroupChat = getIntent().getBooleanExtra("key_message_isgroup", false);
        senderId = getIntent().getStringExtra("key_message_senderId");
        receiverId = getIntent().getStringExtra("key_message_receiverId");
        if (searchType == 0) {
            adapter = new SearchMessageListAdapter();
        } else {
            adapter = new SearchMessageAdapter();
        }
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(listLayoutManager);
        // The click listener reads the item from the activity's adapter field, not from the
        // adapter parameter; both refer to the same object.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(searchType==0){
                    // Opens the clicked dialog's detail and finishes, so this search screen leaves
                    // the back stack.
                    RouterManager.startMessageDetailActivity(MessageSearchActivity.this.mContext,(NgnChatMessage) MessageSearchActivity.this.adapter.getItem(position));
                    finish();
                }else if(searchType==1){
                    //搜索聊天记录模式 返回这条消息
                    Intent intent = new Intent();
                    // The caller reads the chosen message from the SELECT_RESULT extra after
                    // getting RESULT_OK.
                    intent.putExtra("SELECT_RESULT", (NgnChatMessage) MessageSearchActivity.this.adapter.getItem(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches again on every edit, including deletions, so clearing the box re-runs
                // the query with an empty string.
                performSearch(s.toString());
            }
        });
        recyclerView.setAdapter(adapter);
        // Issues a search with the empty string at once, before the user types anything.
        performSearch("");
    }

    @Override
    public void initWidget(Bundle rootView) {
        super.initWidget(rootView);
        titleBar = findViewById(R.id.chat_title_bar);
        searchInput = findViewById(R.id.chat_search);
        recyclerView = findViewById(R.id.chat_recycler);
    }

    /**
     * 搜索回调
     */
    private NgnCallbackFunc<List<NgnChatMessage>> searchCallback = new NgnCallbackFunc<List<NgnChatMessage>>() {
        @Override
        public void onSuccess(List<NgnChatMessage> rslt, Object[]... args) {
            // Replaces the adapter's whole list with each result instead of appending to it.
            adapter.setNewData(rslt);
        }
    };

    /**
     * 执行搜索
     *
     * @param queryStr
     */
    private void performSearch(String queryStr) {
        if (searchType == 0) {
            if (isGroupChat) {
                // Dialog search passes "1" for group chats and "0" for one-to-one chats as the
                // second argument.
                RdsContext.getMessageService().searchMessageDialog(queryStr,"1", searchCallback);
            } else {
                RdsContext.getMessageService().searchMessageDialog(queryStr,"0", searchCallback);
            }
            ((SearchMessageListAdapter)adapter).setChangeTextColor(queryStr);
        } else if (searchType == 1) {
            // History search needs both ids. If either is null or empty, no query runs, the
            // highlight text is not updated and the list keeps its previous contents.
            if (!NgnStringUtils.isNullOrEmpty(senderId) && !NgnStringUtils.isNullOrEmpty(receiverId)) {
                RdsContext.getMessageService().searchMessageHistory(isGroupChat, senderId, receiverId, queryStr, searchCallback);
                ((SearchMessageAdapter)adapter).setChangeTextColor(queryStr);
            }
        }
    }

}
