/*
 * Shows the advanced settings as a vertical list of menu items supplied by an ISetMenu controller.
 * initWidget gets the controller from obtainMenuController, which subclasses may override, and
 * then builds the list. Item clicks are handed back to the same controller with the position and
 * the item at it.
 */
package com.bravotro.module.standard.ui.setting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.bean.ISetMenu;
import com.bravotro.module.standard.bean.SetMenuItem;
import com.bravotro.module.standard.ui.setting.adapter.SetMenuAdvanceAdapter;

import java.util.List;

public class AdvanceActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {


    RecyclerView recyclerView;
    private SetMenuAdvanceAdapter menuAdapter;
    private List<SetMenuItem> menuItems;
    /**
     * This controller is the source of both the list items and the click handling. When it is
     * null, the list gets no adapter.
     */
    protected ISetMenu mSetMenuController;
    protected NgnUserEntity mUserInfo;

    /**
     * Needs recyclerView and mSetMenuController to be set first, which initWidget does just before
     * calling it.
     */
    private void setupRecyclerView() {
        if (mSetMenuController == null)
            return;
        // The item list is fetched once, here, when the screen is built.
        menuItems = mSetMenuController.obtainSetMenuItem();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        try {
            menuAdapter = new SetMenuAdvanceAdapter(R.layout.set_layout_setitem, menuItems, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        menuAdapter.openLoadAnimation(2);
        menuAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onMenuItemClick(baseQuickAdapter, view, i));
        recyclerView.setAdapter(menuAdapter);
    }

    @Override
    public int getContentView() {
        return R.layout.set_activity_advance;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        recyclerView = findViewById(R.id.recyclerView);
        findViewById(R.id.iv_home).setOnClickListener(this);
        mSetMenuController = obtainMenuController();
        setupRecyclerView();
    }


    /**
     * Returns the default controller; a subclass can override it to show a different menu.
     */
    protected ISetMenu obtainMenuController() {
        return new SetMenuAdvanceController();
    }

    @Override
    public void onClick(View v) {
        // The home icon only closes this screen.
        if (v.getId() == R.id.iv_home) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    private void onMenuItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        ISetMenu iSetMenu = mSetMenuController;
        // The item is looked up by position again through the controller rather than through the
        // adapter list.
        iSetMenu.onSetMenuClick(this, i, iSetMenu.getSetMenu(i));
    }
}
