/*
 * Personal settings screen that shows the logged-in user's name and number and a list of settings
 * rows. Rows come from an ISetMenu controller, which is SetMenuController unless a subclass
 * overrides obtainMenuController. Row clicks are passed back to that controller by position. The
 * quit button asks for confirmation, then stops the location service, logs out, closes all
 * activities and ends the process.
 */
package com.bravotro.module.standard.ui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.bean.ISetMenu;
import com.bravotro.module.standard.bean.SetMenuItem;
import com.bravotro.module.standard.service.NgnLocationService;
import com.bravotro.module.standard.ui.setting.adapter.SetMenuAdapter;
import com.bravotro.module.standard.utils.NotificationHelper;
import com.bravotro.module.standard.widget.ConfirmDialog;

import java.util.List;

/**
 * 个人设置界面
 *
 */
public class SettingActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {
    protected TextView tv_setName;
    protected TextView tv_setPhone;
    TextView quitButton;
    RecyclerView menuRecyclerView;
    private SetMenuAdapter menuAdapter;
    /**
     * The same list instance the controller caches, so adapter positions match getSetMenu
     * positions.
     */
    private List<SetMenuItem> setMenuItems;
    private ConfirmDialog confirmDialog;

    protected NgnUserEntity mUserInfo;
    protected ISetMenu mSetMenuController;

    private void onMenuItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Looks the item up again through the controller, which works because both use the same
        // cached list.
        mSetMenuController.onSetMenuClick(this, position,
                mSetMenuController.getSetMenu(position));
    }

    private void initMenuList() {
        // With no controller, the menu is never populated.
        if (mSetMenuController == null) {
            return;
        }
        setMenuItems = mSetMenuController.obtainSetMenuItem();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        menuRecyclerView.setLayoutManager(layoutManager);
        try {
            // getAppVersionName declares a checked Exception, so building the adapter has to be
            // wrapped in try.
            menuAdapter = new SetMenuAdapter(
                    R.layout.set_layout_setitem, setMenuItems,
                    this, "set",getAppVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        menuAdapter.openLoadAnimation(2);
        menuAdapter.setOnItemClickListener((adapter, view, position)
                -> onMenuItemClick(adapter, view, position));
        menuRecyclerView.setAdapter(menuAdapter);
    }

    @Override
    public int getContentView() {
        return R.layout.set_activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        tv_setName = (TextView) findViewById(R.id.tv_setName);
        tv_setPhone = (TextView) findViewById(R.id.tv_setPhone);
        quitButton = (TextView) findViewById(R.id.tv_setQuit);
        menuRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        quitButton.setOnClickListener(this);
        this.findViewById(R.id.iv_home).setOnClickListener(this);
        mUserInfo = RdsContext.getCurrentUser();
        // The screen refuses to open without a current user that has a non-empty id, throwing
        // IllegalArgumentException.
        if (mUserInfo == null || NgnStringUtils.isNullOrEmpty(mUserInfo.getId())) {
            throw new IllegalArgumentException("user info is null");
        }
        // The controller has to be set before initMenuList, which returns early when it is null.
        mSetMenuController = obtainMenuController();
        tv_setName.setText(mUserInfo.getName());
        tv_setPhone.setText(mUserInfo.getPhorex());
        initMenuList();
        // Hidden in AAR mode, matching the controller, which also drops its account rows there.
        quitButton.setVisibility(IMSmanager.AAR_MODEL ? View.GONE : View.VISIBLE);
    }

    protected ISetMenu obtainMenuController() {
        return new SetMenuController();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_setQuit) {
            // Created once and reused. Each click re-applies the texts before showing it.
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog(SettingActivity.this, this::onQuitConfirmed);
            }
            confirmDialog.setContent(getResources().getString(R.string.set_quit))
                    .setSure_Double(getResources().getString(R.string.set_yes))
                    .setCancel(getResources().getString(R.string.set_no))
                    .setVisibleDouble(true)
                    .show();
        } else if (i == R.id.iv_home) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving its activity's window.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }


    /**
     * Passing 0 as flags asks for basic package info only. An unknown package name throws, and the
     * exception propagates to the caller.
     */
    private String getAppVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0表示不带额外标志
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    private void onQuitConfirmed(int state) {
        // Only state 1 runs the teardown, and any other state just closes the dialog.
        if (state == 1) {

            NotificationHelper.cancelWinNotif(this);
            NotificationHelper.cancelCallNotif(this);
            NotificationHelper.cancelChannelNotif(this);
            // The location work is stopped and its service is stopped explicitly before logout.
            NgnLocationService.stopWork(RdsContext.getContext());
            RdsContext.getContext().stopService(new Intent(RdsContext.getContext(), NgnLocationService.class));
            RdsContext.getLoginServer().exitApp();
            finish();
            AppActivityManager.getActivityManager().finishAllActivity();
            // Ends the whole process after the activities are finished, so nothing of the app
            // keeps running.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        // In practice this runs only for the non-confirm states, because the confirm branch ends
        // the process first.
        confirmDialog.dismiss();
    }

}
