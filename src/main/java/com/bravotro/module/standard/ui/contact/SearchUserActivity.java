/*
 * Search screen that places the search fragment from RouterManager in its container. It passes on
 * the intent's showExpandAll and maxNum options and registers itself as the selection listener.
 * When a user is picked, it opens that user's detail screen.
 */
package com.bravotro.module.standard.ui.contact;

import android.os.Bundle;

import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.bean.NgnSelectUserEntity;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.listener.UserSelectListener;

public class SearchUserActivity extends BaseMvpActivity<IPresenter> implements UserSelectListener {
    private boolean showExpandAll = false;
    private int maxNum;

    @Override
    public int getContentView() {
        return R.layout.customer_activity_serach;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        showExpandAll = getIntent().getBooleanExtra("showExpandAll", false);
        // Read under the "maxNum" key, defaulting to 0 when the extra is absent.
        maxNum = getIntent().getIntExtra("maxNum", 0);
        addFragment(R.id.fl_container, RouterManager.obtainSearchFragment(true, showExpandAll, maxNum, this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void userSelect(NgnSelectUserEntity entity) {
        NgnUserEntity bean = entity.getSelectUser();
        if (bean != null) {
            RouterManager.startUserDetailActivity(mContext, bean);
        }
    }
}
