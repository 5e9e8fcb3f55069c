/*
 * Builds two conversation pages in initWidget, one MessageListFragment per type, hands them to
 * TabPagerAdapter and replaces each tab's view with one the adapter creates. Unread counts are
 * pushed to the adapter on every event from the message service's observable and again in
 * onResume. The observer is added in initWidget and removed in onDestroy, so those two calls must
 * stay paired.
 */
package com.bravotro.module.standard.ui.chat;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.chat.adapter.TabPagerAdapter;
import com.bravotro.module.standard.ui.chat.fragment.MessageListFragment;
import com.bravotro.module.standard.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Chat entry: the single and the group conversation lists in two tabs, each tab with an unread
 * badge. The title bar's search button searches the conversations of the tab shown.
 */
public class ChatIndexActivity extends BaseMvpActivity<IPresenter> implements CommonTitleBar.OnTitleBarClickListener {

    CommonTitleBar titleBar;
    TabLayout tabLayout;
    ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    /**
     * Page order matches MessageListFragment's types: 0 single, 1 group.
     */
    private String[] tabTitles = new String[]{"单聊", "群聊"};

    /**
     * Registered only after pagerAdapter is set in initWidget, so each update finds the adapter
     * ready.
     */
    private NgnObserver messageObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            showUnreadCounts();
        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_chat_index;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_title_bar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        titleBar.getCenterTextView().setText(R.string.chat_index_title);
        titleBar.setRightImageResource(android.R.drawable.ic_menu_search);
        titleBar.setListener(this);

        // The list order fixes page positions: index 0 single, index 1 group, which onTitleClicked
        // and showUnreadCounts rely on.
        List<Fragment> fragments = new ArrayList<>(2);
        fragments.add(MessageListFragment.newInstance(MessageListFragment.MESSAGE_TYPE_SINGLE));
        fragments.add(MessageListFragment.newInstance(MessageListFragment.MESSAGE_TYPE_GROUP));
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), fragments, tabTitles);
        // With only two pages, a limit of one keeps both fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // The custom tab views can only be set once setupWithViewPager has made the tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setCustomView(pagerAdapter.createFirstTabView());
        tabLayout.getTabAt(1).setCustomView(pagerAdapter.createSecondTabView());

        RdsContext.getMessageService().observableMessageEvent().addObserver(messageObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Conversations read in the chat window are counted again on return.
        showUnreadCounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the message service from calling back into this finished
        // activity.
        RdsContext.getMessageService().observableMessageEvent().deleteObserver(messageObserver);
    }

    @Override
    public void onTitleClicked(View v, int action, String extra) {
        if (action == 4) {
            // Passes true only when the group page (position 1) is showing, and false for the
            // single page.
            RouterManager.startCharDialogSearchActivity(this, viewPager.getCurrentItem() == 1);
        }
    }

    private void showUnreadCounts() {
        // Nothing to update until initWidget has built the adapter.
        if (pagerAdapter == null) {
            return;
        }
        // The single result goes first and the group result second, matching the tab order; both
        // loads take the same arguments, 20 and 0.
        pagerAdapter.setMessageCounts(RdsContext.getMessageService().loadMessageSingleHasRead(20, 0),
                RdsContext.getMessageService().loadMessageGroupHasRead(20, 0));
    }
}
