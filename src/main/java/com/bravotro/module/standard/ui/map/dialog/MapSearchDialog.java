/*
 * Bottom popup that hosts a search fragment, obtained from RouterManager, inside its fl_container
 * using the host activity's fragment manager. When the popup content is initialised, the fragment
 * is created with whatever UserSelectListener is set at that moment. Because of this,
 * setUserSelectListener has to be called before the popup initialises its content.
 */
package com.bravotro.module.standard.ui.map.dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseActivity;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.listener.UserSelectListener;
import com.bravotro.module.standard.widget.xpopup.core.BottomPopupView;

public class MapSearchDialog extends BottomPopupView {

    private Fragment currentFragment;
    private UserSelectListener userSelectListener;
    private FragmentActivity activity;

    public MapSearchDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Adds the fragment on first use and only shows it afterwards, hiding the fragment shown
     * before it. commitAllowingStateLoss avoids an exception when the activity has already saved
     * its state, but the change may then be lost.
     */
    protected void switchFragment(int containerId, Fragment fragment) {
        if (fragment == null || activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (fragment.isAdded()) {
            if (currentFragment != null) {
                ft.hide(currentFragment).show(fragment);
            } else {
                ft.show(fragment);
            }

        } else {
            if (currentFragment != null) {
                ft.hide(currentFragment).add(containerId, fragment);
            } else {
                ft.add(containerId, fragment);
            }
        }
        // Recorded before the commit, so the next switch knows which fragment to hide.
        currentFragment = fragment;
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.gis_layout_map_dialog;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        // The listener is passed by value at this point; later calls to setUserSelectListener
        // change only this field.
        switchFragment(R.id.fl_container, RouterManager.obtainSearchFragment(false, false, userSelectListener));
    }

    public void setUserSelectListener(UserSelectListener userSelectListener) {
        this.userSelectListener = userSelectListener;
    }
}
