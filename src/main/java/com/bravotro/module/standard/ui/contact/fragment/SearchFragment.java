/*
 * Shows a searchable contact list, with an optional A–Z side bar for jumping to a letter.
 * initWidget reads the arguments and the shared select id list, then builds the adapter. initData
 * then loads every user in the background, skips entries whose orgid is "-2", marks users already
 * chosen as selected, and shows the rest. Each text change replaces the list with the contact
 * service's search results. A click passes the user to the registered UserSelectListener, unless
 * expand-all mode is on.
 */
package com.bravotro.module.standard.ui.contact.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpFragment;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.bean.NgnSelectUserEntity;
import com.bravotro.module.standard.listener.UserSelectListener;
import com.bravotro.module.standard.ui.contact.adapter.ContactsAdapter;
import com.bravotro.module.standard.utils.SoftKeyBoardUtils;
import com.bravotro.module.standard.utils.StringUtils;
import com.bravotro.module.standard.widget.MyEditText;
import com.bravotro.module.standard.widget.PinnedHeaderDecoration;
import com.bravotro.module.standard.widget.WaveSideBarView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseMvpFragment<IPresenter> implements BaseQuickAdapter.OnItemClickListener {

    MyEditText searchEdit;
    RecyclerView recyclerView;
    WaveSideBarView sideBar;
    private ContactsAdapter contactsAdapter;
    /**
     * These three values keep their defaults of false, false and 0 unless the arguments contain
     * "extra_show_wave".
     */
    private boolean showWaveBar = false;

    private boolean showExpandAll = false;

    private int maxNum = 0;

    private UserSelectListener userSelectListener;

    /**
     * Holds the message service's select id list, which the initData callback reads to pre-mark
     * users.
     */
    private ArrayList<String> selectedIds;

    @Override
    public int getLayoutId() {
        return R.layout.customer_fragment_search;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Loads all users on a CPU task, then filters and marks them in onSuccess.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnUserEntity>>() {
            @Override
            public List<NgnUserEntity> doInBackground() throws Throwable {
                return RdsContext.getContactService().loadAllUser();
            }

            @Override
            public void onSuccess(List<NgnUserEntity> result) {
                super.onSuccess(result);
                if (result != null && result.size() > 0) {
                    ArrayList<NgnUserEntity> itemList = new ArrayList<>();
                    for (NgnUserEntity entity : result) {
                        // Users whose orgid is "-2" are left out of the initial list.
                        if (!NgnStringUtils.equals(entity.getOrgid(), "-2")) {
                            // Each user whose id matches an entry in selectedIds is set as
                            // selected. Nothing is ever set back to unselected here.
                            if (selectedIds.size() > 0) {
                               for (String sel : selectedIds){
                                   if (NgnStringUtils.equals(entity.getId(), sel)){
                                       entity.setSelect(true);
                                   }
                               }
                            }
                            itemList.add(entity);
                        }
                    }
                    // The adapter data is replaced only when the load returned at least one user.
                    contactsAdapter.setNewData(itemList);
                }

            }
        });

    }

    @Override
    public void initWidget(View layoutView) {
        super.initWidget(layoutView);

        searchEdit = (MyEditText) findView(R.id.main_search);
        recyclerView = (RecyclerView) findView(R.id.main_recycler);
        sideBar = (WaveSideBarView) findView(R.id.main_side_bar);

        // This must run before the initData callback uses selectedIds.
        selectedIds = RdsContext.getMessageService().getSelectIdList();

        Bundle args = getArguments();
        if (args != null) {
            // All three options are read only when "extra_show_wave" is present. maxNum falls back
            // to 0 if it is missing.
            if (args.containsKey("extra_show_wave")) {
                showWaveBar = args.getBoolean("extra_show_wave");
                showExpandAll = args.getBoolean("showExpandAll");
                maxNum = args.getInt("maxNum", 0);
            }
        }

        //设置悬停Item
        PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();
        // Registers pinned headers for item view type 1. The creator always returns true, so every
        // item of that type stays pinned at the top.
        decoration.registerTypePinnedHeader(1, new PinnedHeaderDecoration.PinnedHeaderCreator() {
            @Override
            public boolean create(RecyclerView parent, int AdapterPosition) {
                return isPinnedHeaderType(parent, AdapterPosition);
            }
        });

        // The adapter starts with no data, and the expand-all flag and selection limit come from
        // the arguments.
        contactsAdapter = new ContactsAdapter(null, showExpandAll);
        contactsAdapter.setMaxNum(maxNum);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        recyclerView.addItemDecoration(decoration);
        contactsAdapter.setOnItemClickListener(this);
        contactsAdapter.bindToRecyclerView(recyclerView);

        if (showWaveBar) {
            // The bar shows 26 letters, and choosing one scrolls to that letter's first contact.
            sideBar.setIndexItems("A", "B", "C", "D", "E", "F",
                    "G", "H", "I", "J", "K", "L",
                    "M", "N", "O", "P", "Q", "R",
                    "S", "T", "U", "V", "W", "X",
                    "Y", "Z");
            //设置索引字母选中的监听
            sideBar.setOnSelectIndexItemListener(new WaveSideBarView.OnSelectIndexItemListener() {
                @Override
                public void onSelectIndexItem(String index) {
                    scrollToLetter(index);
                }
            });
        } else {
            sideBar.setVisibility(View.GONE);
        }
        searchEdit.addTextChangedListener(searchTextWatcher);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // In expand-all mode clicks are ignored here. Otherwise the entity is read before the text
        // is cleared, because clearing fires the text watcher and replaces the list.
        if (!showExpandAll) {
            NgnUserEntity entity = contactsAdapter.getItem(position);
            SoftKeyBoardUtils.closeKeyBord(getActivity());
            searchEdit.setText("");
            if (userSelectListener != null) {
                userSelectListener.userSelect(new NgnSelectUserEntity(entity));
            }
        }
    }

    public void setUserSelectListener(UserSelectListener listener) {
        userSelectListener = listener;
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed first. Input with special characters shows a toast and leaves
            // the current list as it is.
            String text = s.toString().trim();
            if (StringUtils.isSpecialChar(text)) {
                NgnToastUtil.show("请输入有效数据!");
                return;
            }
            contactsAdapter.setSearchText(text);
            // The search runs synchronously on the main thread. Its result replaces the list
            // without the "-2" filter or the selection marking done in initData.
            List<NgnUserEntity> entities = RdsContext.getContactService().getContactBySearchText(text);
            contactsAdapter.setNewData(entities);
        }
    };


    private void scrollToLetter(String letter) {
        // Asks the adapter for the letter's position and scrolls so that item sits at the top with
        // no offset.
        int posit = contactsAdapter.getWaveSlidIndex(letter);
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        mLayoutManager.scrollToPositionWithOffset(posit, 0);
    }

    /**
     * Ignores both arguments and always returns true.
     */
    private static boolean isPinnedHeaderType(RecyclerView parent, int adapterPosition) {
        //该类型的条目都作为悬停头部
        return true;
    }

}
