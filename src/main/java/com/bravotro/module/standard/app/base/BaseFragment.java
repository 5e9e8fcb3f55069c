/*
 * Provides a base fragment whose onCreate reads the arguments into mBundle and passes them to
 * initBundle. The first onCreateView inflates getLayoutId, restores saved state if there is any,
 * and runs onBindViewBefore, initWidget and initData. Later onCreateView calls reuse the same root
 * view and only call onReload. References are cleared in onDestroy and onDetach, permission
 * results go to PermissionUtil, and small helpers cover finding views, reading bundle values and
 * starting activities.
 */
package com.bravotro.module.standard.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravotro.module.standard.utils.PermissionUtil;

import java.io.Serializable;

@SuppressWarnings({"unchecked", "SameParameterValue", "unused"})
public abstract class BaseFragment extends Fragment implements IFragment {

    protected Context mContext;

    // Fragment 的容器
    protected ViewGroup mContainer;
    protected LayoutInflater mInflater;
    // Fragment 的 View
    protected View mRoot;


    // Fragment 的参数
    protected Bundle mBundle;


    // This needs mRoot, so call it only after onCreateView has set it. It returns null when no
    // view has the given id.
    protected  <T extends View> T findView(int id){
        return mRoot.findViewById(id);

    }


    @SuppressWarnings("unchecked")
    protected <T extends Serializable> T getBundleSerializable(String key) {
        // A value of the wrong type still compiles, but it throws ClassCastException where the
        // result is assigned.
        if (mBundle == null) return null;
        return (T) mBundle.getSerializable(key);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null when no arguments were set, and initBundle receives it as is.
        mBundle = getArguments();
        initBundle(mBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContainer = container;
        this.mInflater = inflater;

        // The old root is detached from its previous container, because a view can have only one
        // parent. The init hooks do not run again.
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                parent.removeView(mRoot);
            }
            onReload();
        } else {
            // With data binding, nothing is inflated here. A subclass has to assign mRoot itself,
            // or this method returns null.
            if (!useDataBinding()) {
                mRoot = inflater.inflate(getLayoutId(), container, false);
            }
            if (savedInstanceState != null) {
                onRestartInstance(savedInstanceState);
            }
            onBindViewBefore(mRoot);
            initWidget(mRoot);
            initData(savedInstanceState);
        }
        return mRoot;
    }

    protected void initBundle(Bundle bundle) {
    }

    @Override
    public void initWidget(View root) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    protected void onBindViewBefore(View root) {

    }



    /*
     * 是否使用 ButterKnife
     */
    public boolean useButterKnife() {
        return false;
    }

    public boolean useDataBinding() {
        return false;
    }


    public boolean isBackPressed() {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the bundle is dropped here. mRoot is kept for reuse on the next onCreateView.
        mBundle = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * reload
     */
    protected void onReload() {
    }

    protected void onRestartInstance(Bundle savedInstanceState) {
    }

    /**
     * start Activity
     */
    public void startActivity(Class<?> cls, @Nullable Bundle bundle) {
        Intent intent = new Intent(getContext(), cls);
        // A null bundle simply adds no extras.
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(getContext(), cls);
        startActivity(intent);
    }
}
