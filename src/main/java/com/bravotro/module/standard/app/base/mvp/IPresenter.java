/*
 * Presenter contract with start and destroy lifecycle calls.
 */
package com.bravotro.module.standard.app.base.mvp;

import com.bravotro.common.core.integration.interf.IKeep;

/**
 * @desc MVP接口
 */
public interface IPresenter extends IKeep {
    void onStart();

    void onDestroy();

}
