/*
 * Provides a base activity that runs a fixed sequence in onCreate. It registers with
 * AppActivityManager, applies a shared orientation and calls initWindow before super.onCreate. It
 * then inflates the layout from getContentView and calls onBindViewBefore, initWidget and
 * initData, in that order. Subclasses shape this flow through hooks: inflaterContentView skips it,
 * useDataBinding skips setContentView, and a layout id of 0 finishes the activity. It also offers
 * helpers that swap fragments in a container and forwards permission results to PermissionUtil.
 */
package com.bravotro.module.standard.app.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.InflateException;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravotro.module.standard.utils.PermissionUtil;

public abstract class BaseActivity extends AppCompatActivity implements IActivity {

    /**
     * This value is static and shared by every subclass. It is read in each onCreate, so changing
     * it affects only activities created afterwards.
     */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected Activity mContext;
    /**
     * the fragment currently shown by addFragment
     */
    protected Fragment mFragment;

    /**
     * show the fragment and hide the current one, not added to back stack
     * this way will not execute the lifecycle
     */
    protected void addFragment(int frameId, Fragment fragment) {
        // A null fragment is ignored. The previous fragment is hidden rather than removed, so its
        // view and state stay in the FragmentManager.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // An already-added fragment is only shown, because adding it a second time throws
            // IllegalStateException.
            if (fragment.isAdded()) {
                if (mFragment != null) {
                    fragmentTransaction.hide(mFragment).show(fragment);
                } else {
                    fragmentTransaction.show(fragment);
                }
            } else {
                if (mFragment != null) {
                    fragmentTransaction.hide(mFragment).add(frameId, fragment);
                } else {
                    fragmentTransaction.add(frameId, fragment);
                }
            }
            // mFragment is updated before the commit. commitAllowingStateLoss does not throw after
            // state has been saved, but then the change may be lost when the activity is restored.
            mFragment = fragment;
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A failure here is swallowed, so registration or orientation errors never stop the
        // activity from being created.
        try {
            AppActivityManager.getActivityManager().addActivity(this);
            setRequestedOrientation(screenOrientation);
        }catch (Exception ex){

        }
        mContext = this;
        // This runs before super.onCreate and setContentView, so subclasses can request window
        // features here.
        initWindow();

        super.onCreate(savedInstanceState);
        // Returning false skips the layout and all the init hooks.
        if (!inflaterContentView()) return;

        try {
            int layoutId = getContentView();
            // A layout id of 0 closes the activity at once.
            if (layoutId != 0) {
                if (!useDataBinding()) {
                    setContentView(layoutId);
                }
                onBindViewBefore();
                initWidget(savedInstanceState);
                initData(savedInstanceState);
            } else {
                finish();
            }
        } catch (Exception e) {
            // Inflation errors are rethrown so that layout bugs crash visibly. Any other exception
            // from the hooks is printed and the activity stays open.
            if (e instanceof InflateException) {
                throw e;
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragment = null;
        // Unregisters from AppActivityManager after the superclass teardown.
        AppActivityManager.getActivityManager().finishActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button behaves the same as Back.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * replace fragment and not add back stack
     * this way will execute the lifecycle
     */
    protected void replaceFragment(int frameId, Fragment fragment) {
        // A null fragment is ignored. Unlike addFragment, this does not touch mFragment.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(frameId, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * when true, setContentView is not called for the layout
     */
    protected boolean useDataBinding() {
        return false;
    }

    /**
     * should inflate the layout
     */
    public boolean inflaterContentView() {
        return true;
    }

    public void onBindViewBefore() {
    }

    public void initWindow() {
    }

    @Override
    public void initWidget(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
    }

    public boolean useButterKnife() {
        return false;
    }

    @Override
    public boolean useFragment() {
        return true;
    }
}
