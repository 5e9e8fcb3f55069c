/*
 * Contract for activities: whether fragments are used, the content layout ID, and the setup steps
 * for widgets and data from the saved state.
 */
package com.bravotro.module.standard.app.base;

import android.os.Bundle;

import com.bravotro.common.core.integration.interf.IKeep;

/**
 * 接口IActivity
 */
public interface IActivity extends IKeep {
    /**
     * 是否使用fragment
     */
    boolean useFragment();

    /**
     * 获取界面ID
     */
    int getContentView();

    /**
     * 初始化控件
     */
    void initWidget(Bundle savedInstanceState);

    void initData(Bundle savedInstanceState);
}
