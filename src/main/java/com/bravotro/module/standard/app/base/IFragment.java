/*
 * Contract for fragments: the layout ID, widget setup on the root view, and data setup from the
 * saved state.
 */
package com.bravotro.module.standard.app.base;

import android.os.Bundle;
import android.view.View;

import com.bravotro.common.core.integration.interf.IKeep;

/**
 * @desc Fragment接口
 */
public interface IFragment extends IKeep {

    int getLayoutId();

    void initWidget(View root);

    void initData(Bundle savedInstanceState);
}
