package com.bravotro.module.standard.app.base;

import com.bravotro.module.standard.app.base.mvp.IPresenter;

public abstract class BaseMvpFragment<P extends IPresenter> extends BaseFragment {

    protected P mPresenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after the fragment's own teardown, then released.
        if (mPresenter != null)
            mPresenter.onDestroy();

        this.mPresenter = null;
    }
}
