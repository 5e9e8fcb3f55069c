/*
 * Delays lazyLoadData until the fragment has resumed, is visible to the user and its parent is
 * visible, and then runs it only once. Both onResume and setUserVisibleHint call tryLoadData.
 * After loading, it retries its own visible child lazy fragments, because those returned early
 * while their parent was hidden.
 */
package com.bravotro.module.standard.app.base;

import androidx.fragment.app.Fragment;

import com.bravotro.module.standard.app.base.mvp.IPresenter;

import java.util.List;

public abstract class BaseLazyLoadFragment<P extends IPresenter> extends BaseMvpFragment<P> {

    private boolean resumed;
    private boolean visibleToUser;
    private boolean dataLoaded;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        tryLoadData();
    }

    /**
     * 触发Data的加载
     */
    public void tryLoadData() {
        // All three conditions must hold at the same moment. For example, a resumed page that is
        // hidden in a ViewPager waits until setUserVisibleHint(true) arrives.
        if (!resumed || !visibleToUser || !isParentVisible())
            return;

        if (dataLoaded) return;
        lazyLoadData();
        // This is never reset, so the load runs at most once per fragment instance.
        dataLoaded = true;


        loadVisibleChildren();
    }


    private void loadVisibleChildren() {
        List<Fragment> mFragments = getChildFragmentManager().getFragments();
        if (mFragments.isEmpty()) return;
        for (Fragment fragment : mFragments) {
            if (fragment instanceof BaseLazyLoadFragment) {
                BaseLazyLoadFragment childVisibleFragment = (BaseLazyLoadFragment) fragment;
                if (childVisibleFragment.visibleToUser)
                    childVisibleFragment.tryLoadData();
            }
        }
    }

    private boolean isParentVisible() {
        Fragment fragment = getParentFragment();
        // && binds tighter than ||. So having no parent gives true, and a parent that is not a
        // lazy fragment gives false.
        return fragment == null
                || fragment instanceof BaseLazyLoadFragment
                && ((BaseLazyLoadFragment) fragment).visibleToUser;
    }

    /**
     * 执行懒加载操作
     */
    protected abstract void lazyLoadData();
}
