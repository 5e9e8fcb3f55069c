/*
 * Shows the organization tree, with groups and the users inside them. In multi-select mode it lets
 * the user pick people whose ids are returned to the calling activity. Loading is gated on the
 * contact service's ready state: once that state is true, users and organizations are built on
 * background tasks and appended to the one list the tree adapter holds. The chosen user ids live
 * in the message service's select id list. The select listener, the expand listener, the
 * message-event observer and the confirm button all read or change that list. newInstance stores
 * the selection options in static fields, which initWidget and the listeners read later. onResume
 * moves the last clicked user according to that user's current online status.
 */
package com.bravotro.module.standard.ui.contact.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnMessageEvent;
import com.bravotro.common.core.model.NgnOrganization;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpFragment;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.bean.NgnSelectedMode;
import com.bravotro.module.standard.bean.OrganizedItemBean;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.contact.ContentActivity;
import com.bravotro.module.standard.ui.contact.adapter.OrganizedTreeAdapter;
import com.bravotro.module.standard.utils.StringUtils;
import com.bravotro.module.standard.widget.treeview.TreeListView;
import com.bravotro.module.standard.widget.treeview.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

public class OrganizationFragment extends BaseMvpFragment<IPresenter> implements View.OnClickListener {

    /**
     * These views are bound in bindViews, which initWidget calls before the adapter and listeners
     * are set up.
     */
    TreeListView treeListView;

    View selectBottomView;

    RelativeLayout selectLayout;

    TextView selectCountView;

    TextView admitView;

    TextView cancelView;

    private OrganizedTreeAdapter treeAdapter;

    /**
     * The fields are static, so every instance reads whatever the latest newInstance call stored.
     */
    private static boolean multiSelect;
    private static int maxSelectNum;
    /**
     * This is true when the current user's seeall value equals "0". loadOrganizations then keeps
     * only the user's own organization as the top-level root.
     */
    private boolean seeAll;

    public static OrganizationFragment newInstance(boolean multi, int max) {
        OrganizationFragment organizationFragment = new OrganizationFragment();
        multiSelect = multi;
        maxSelectNum = max;
        return organizationFragment;
    }

    /**
     * While this is true, clicking a user only records it and does not open the detail screen.
     */
    private boolean selectModeActive = false;

    /**
     * Remembers the last clicked tree item so onResume can refresh that user's online status after
     * returning from another screen.
     */
    private OrganizedItemBean lastClickedItem = null;

    @Override
    public int getLayoutId() {
        return R.layout.customer_fragment_origin;
    }

    @Override
    public void initWidget(View layoutView) {
        super.initWidget(layoutView);
        bindViews(); //view绑定

        // The adapter starts with an empty list. loadUserList and loadOrganizations both append to
        // this same list in whichever order their tasks finish.
        treeAdapter = new OrganizedTreeAdapter(getContext(), new ArrayList<OrganizedItemBean>());
        treeAdapter.setMaxNum(maxSelectNum);
        treeListView.setAdapter(treeAdapter);
        treeListView.setOnSelectListener(selectListener);
        treeListView.setOnChildItemClickListener(childItemClickListener);
        treeListView.setOnChildLongClickListener(childLongClickListener);
        treeListView.setOnExpandListener(new TreeListView.OnExpandListener() {
            @Override
            public void onExpand(TreeNode node) {
                // Re-applies the selection for every item whose id is in the shared select list,
                // so nodes shown by the expand appear ticked.
                ArrayList<String> selectIds = RdsContext.getMessageService().getSelectIdList();
                List<OrganizedItemBean> itemBeans = treeAdapter.getData();
                for (OrganizedItemBean itemBean : itemBeans) {
                    if (selectIds.contains(itemBean.getId())) {
                        treeAdapter.select(itemBean.getId(), true);
                    }
                }
            }
        });

        // Reading seeall once here means loadOrganizations uses the value from when the view was
        // created.
        seeAll = NgnStringUtils.equals(RdsContext.getCurrentUser().getSeeall(), "0");

        // Both observers are registered here and removed in onDestroy.
        RdsContext.getMessageService().observableMessageEvent().addObserver(messageEventObserver);

        RdsContext.getContactService().observableReadyState().addObserver(readyStateObserver);
        // The load ContentActivity started may have finished before this fragment was created.
        readyStateObserver.onUpdate(null, RdsContext.getContactService().observableReadyState().getData());
    }

    /**
     * Null data is ignored and a false value does nothing. A true value starts both loaders and,
     * in multi-select mode, enters select mode and expands the whole tree after a 300 ms delay.
     */
    private NgnObserver readyStateObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object o) {
            if (o == null) {
                return;
            }
            boolean ready = (boolean) o;
            RdsContext.logger().e("ngnReadyState=" + ready);
            if (ready) {
                loadUserList();
                loadOrganizations();
                if(multiSelect){
                    enterSelectMode();
                    // The delayed task runs off the main thread, so it posts the expand and
                    // refresh back through runOnUiThread, where the adapter may be touched.
                    NgnThreadTask.executeByCpuWithDelay(new NgnThreadTask.SimpleTask<String>() {
                        @Override
                        public String doInBackground() throws Throwable {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    treeAdapter.expandAll();
                                    treeAdapter.notifyDataSetChanged();
                                }
                            });
                            return null;
                        }
                    }, 300, TimeUnit.MILLISECONDS);
                }
            }
        }
    };

    /**
     * Reacts only to SelectUserEntity events. It refreshes the selected count label and copies the
     * message's selected flag onto the matching tree node, if that node exists.
     */
    private NgnObserver messageEventObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            if (data == null) {
                return;
            }
            NgnMessageEvent messageEvent = (NgnMessageEvent) data;
            if (messageEvent.getEvent() == NgnMessageEvent.MessageEvent.SelectUserEntity) {
                // The label is the string resource followed by the list size and "人". For example,
                // three selected ids produce the resource text then "3人".
                selectCountView.setText(mContext.getString(R.string.customer_select_user_count) + RdsContext.getMessageService().getSelectIdList().size() + "人");
                NgnChatMessage message = messageEvent.getMessage();
                TreeNode treeNode = treeAdapter.getTreeNode(message.getId());
                if(treeNode != null){
                    treeNode.setSelected(message.isSelect());
                }
                treeAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Confirm returns the select id list under the extra "SELECT_RESULT" with RESULT_OK and
        // closes the activity.
        if (viewId == R.id.tv_admit) {
            Intent data = new Intent();
            data.putExtra("SELECT_RESULT", RdsContext.getMessageService().getSelectIdList());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else if (viewId == R.id.tv_cancle) {
            selectLayout.setVisibility(View.GONE);
            if (getActivity() instanceof ContentActivity) {
                ((ContentActivity) getActivity()).setUiSelect(new NgnSelectedMode(false));
            }
            treeAdapter.setLongClickType(false);
            selectBottomView.setVisibility(View.GONE);
            selectModeActive = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the two observers registered in initWidget.
        RdsContext.getMessageService().observableMessageEvent().deleteObserver(messageEventObserver);
        RdsContext.getContactService().observableReadyState().deleteObserver(readyStateObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after a child has been clicked and the adapter exists. If the contact can no
        // longer be found, the list stays unchanged.
        if (lastClickedItem != null && treeAdapter != null) {
            NgnUserEntity userEntity = RdsContext.getContactService().getContactById(lastClickedItem.getId());
            if (userEntity == null) { return; }
            // Builds a fresh item, where status 0 counts as online. An online user moves to the
            // front of the list. An offline user who was online before moves to the end. An
            // offline user who was already offline keeps the old item in place. For example, a
            // user who went online while the details screen was open appears first on return.
            OrganizedItemBean itemBean = new OrganizedItemBean(userEntity.getId(), userEntity.getOrgid(), false, userEntity.getName());
            itemBean.setOnline(userEntity.getNow_extension_status() == 0);
            if (itemBean.isOnline()) {
                treeAdapter.getData().remove(lastClickedItem);
                treeAdapter.getData().add(0, itemBean);
            } else {
                if (lastClickedItem.isOnline()) {
                    treeAdapter.getData().remove(lastClickedItem);
                    treeAdapter.getData().add(itemBean);
                }
            }
            treeAdapter.notifyDataSetChanged(treeAdapter.getData());

            // After the list changes, the tree is expanded again 100 ms later on the main thread.
            NgnThreadTask.executeByCpuWithDelay(new NgnThreadTask.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            treeAdapter.expandAll();
                            treeAdapter.notifyDataSetChanged();
                        }
                    });
                    return null;
                }
            }, 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sets long-click selection on in the adapter, shows the bottom bar and the count layout, and
     * tells ContentActivity that selection is on.
     */
    private void enterSelectMode() {
        treeAdapter.setLongClickType(true);
        selectBottomView.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.VISIBLE);
        selectModeActive = true;
        if (getActivity() instanceof ContentActivity) {
            ((ContentActivity) getActivity()).setUiSelect(new NgnSelectedMode(true));
        }
    }

    /**
     * Adds the id only for a selected node that is not a group, has a non-empty id and is not
     * already in the list. Every other case, including deselection or a group node, removes the id
     * if it is present. The count label is refreshed afterwards either way.
     */
    private TreeListView.OnSelectListener selectListener = new TreeListView.OnSelectListener() {
        @Override
        public void onSelect(TreeNode treeNode, boolean isSelected) {
            OrganizedItemBean itemBean = (OrganizedItemBean) treeNode.getSelfData();
            boolean isUserNode = !treeNode.isGroup() && !StringUtils.isEmpty(itemBean.getId());
            if (isSelected && isUserNode) {
                if (!RdsContext.getMessageService().getSelectIdList().contains(itemBean.getId())) {
                    RdsContext.getMessageService().getSelectIdList().add(itemBean.getId());
                }
            } else {
                if (RdsContext.getMessageService().getSelectIdList().contains(itemBean.getId())) {
                    RdsContext.getMessageService().getSelectIdList().remove(itemBean.getId());
                }
            }
            selectCountView.setText(mContext.getString(R.string.customer_select_user_count) + RdsContext.getMessageService().getSelectIdList().size() + "人");
        }

    };

    /**
     * Looks up the tree, the selection bar and the two buttons, and makes this fragment handle
     * both button clicks.
     */
    private void bindViews() {
        treeListView = (TreeListView) findView(R.id.exListview);
        selectBottomView = (View) findView(R.id.view);
        selectLayout = (RelativeLayout) findView(R.id.rl_selcetLayout);
        selectCountView = (TextView) findView(R.id.tv_selectNum);
        admitView = (TextView) findView(R.id.tv_admit);
        cancelView = (TextView) findView(R.id.tv_cancle);
        admitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /***
     * 加载组织
     */
    private void loadOrganizations() {
        // A null or empty organization list returns null, so nothing is appended.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<ArrayList<OrganizedItemBean>>() {
            @Override
            public ArrayList<OrganizedItemBean> doInBackground() throws Throwable {
                List<NgnOrganization> organizationList = RdsContext.getContactService().loadAllOrganization();
                if (organizationList != null && organizationList.size() > 0) {
                    ArrayList<OrganizedItemBean> organizedItemList = new ArrayList<>();
                    // With seeAll, the current user's organization gets pid "-1" and becomes the
                    // root, and every other organization whose pid is already "-1" is skipped.
                    // Without seeAll, each organization keeps its own pid.
                    for (NgnOrganization organization : organizationList) {
                        if (seeAll) { //只能看自己的
                            NgnUserEntity currentUser = RdsContext.getCurrentUser();
                            if (NgnStringUtils.equals(organization.getId(), currentUser.getOrgid())) { //本人，pid根据传递的不同，都变成-1
                                organizedItemList.add(new OrganizedItemBean(organization.getId(), "-1", true, organization.getName()));
                            } else {
                                if (!organization.getPid().equals("-1")) { //去掉上级组织
                                    organizedItemList.add(new OrganizedItemBean(organization.getId(), organization.getPid(), true, organization.getName()));
                                }
                            }
                        } else {
                            organizedItemList.add(new OrganizedItemBean(organization.getId(), organization.getPid(), true, organization.getName()));
                        }
                    }
                    return organizedItemList;
                }
                return null;
            }

            @Override
            public void onSuccess(ArrayList<OrganizedItemBean> beanList) {
                super.onSuccess(beanList);
                // A null result leaves the adapter's data unchanged.
                if (beanList != null) {
                    List<OrganizedItemBean> itemBeans = treeAdapter.getData();
                    appendItems(itemBeans, beanList);
                }
            }
        });
    }

    /***
     * 加载用户
     */
    private void loadUserList() {
        // Builds the user items off the main thread, then appends them to the adapter's list on
        // success.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<ArrayList<OrganizedItemBean>>() {
            @Override
            public ArrayList<OrganizedItemBean> doInBackground() throws Throwable {
                return buildUserItems();
            }

            @Override
            public void onSuccess(ArrayList<OrganizedItemBean> beanList) {
                super.onSuccess(beanList);
                if (beanList != null) {
                    List<OrganizedItemBean> itemBeans = treeAdapter.getData();
                    itemBeans.addAll(beanList);
                    treeAdapter.notifyDataSetChanged(itemBeans);
                    // In multi-select mode the tree is expanded fully so every user is visible.
                    if (multiSelect) { treeAdapter.expandAll(); treeAdapter.notifyDataSetChanged(); }
                }
            }
        });
    }

    /**
     * 构建用户Tree数据
     */
    private ArrayList<OrganizedItemBean> buildUserItems() {
        // loadAllUser only decides whether anything is built and sets the capacity. The items
        // themselves come from the status 0 list followed by the status 1 list, so online users
        // come before offline ones. A user in neither list gets no item.
        List<NgnUserEntity> userList = new ArrayList<>();
        userList.clear();
        List<NgnUserEntity> allUserList = RdsContext.getContactService().loadAllUser();
        if (allUserList != null && allUserList.size() > 0) {
            ArrayList<OrganizedItemBean> userItemList = new ArrayList<>(allUserList.size());
            userList.addAll(RdsContext.getContactService().getExtensionStatusUserList(0)); //在线
            userList.addAll(RdsContext.getContactService().getExtensionStatusUserList(1)); //离线
            for (NgnUserEntity entity : userList) {
                OrganizedItemBean organizedItemBean = new OrganizedItemBean(entity.getId(), entity.getOrgid(), false, entity.getName());
                organizedItemBean.setOnline(entity.getNow_extension_status() == 0);
                userItemList.add(organizedItemBean);

                // When the current user's entity is found, it is also saved through the login
                // server, which refreshes the stored copy of that user.
                if (NgnStringUtils.equals(entity.getId(), RdsContext.getCurrentUser().getId())) {
                    RdsContext.getLoginServer().saveUser(entity);
                }
            }
            return userItemList;
        }
        return null;
    }

    /***
     * 添加项目
     */
    private void appendItems(List<OrganizedItemBean> items, List<OrganizedItemBean> subItems) {
        // Appends the new items to the adapter's backing list and refreshes the tree with it. In
        // multi-select mode the tree is then expanded fully.
        items.addAll(subItems);
        treeAdapter.notifyDataSetChanged(items);
        if (multiSelect) { treeAdapter.expandAll(); treeAdapter.notifyDataSetChanged(); }
    }

    /**
     * The item is recorded even in select mode. Details open only outside select mode, and only
     * when a contact with that id exists.
     */
    private TreeListView.OnChildItemClickListener childItemClickListener = new TreeListView.OnChildItemClickListener() {
        @Override
        public void onChildItemClick(AdapterView<?> parent, View view, int position, TreeNode treeNode) {
            OrganizedItemBean itemBean = (OrganizedItemBean) treeNode.getSelfData();
            lastClickedItem = itemBean;

            if (!selectModeActive) {
                String userId = itemBean.getId();
                NgnUserEntity userEntity = RdsContext.getContactService().getContactById(userId);
                if (userEntity != null) {
                    RouterManager.startUserDetailActivity(mContext, userEntity);
                }
            }
        }
    };

    private TreeListView.OnChildLongClickListener childLongClickListener = new TreeListView.OnChildLongClickListener() {
        @Override
        public void onChildLongClick(AdapterView<?> parent, View view, int position, TreeNode treeNode) {
            // A long click enters select mode only when multi-select was requested.
            if (multiSelect) {
                enterSelectMode();
            }
        }
    };
}
