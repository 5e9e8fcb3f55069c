/*
 * Contact screen that pages between an organization fragment and a call history fragment under a
 * tab strip. initWidget binds the views and starts a contact reload. initData then reads the
 * intent options, builds the pager and picks the opening tab, so it depends on the views bound
 * earlier. The showExpandAll and max-number options go both into the organization fragment and
 * into the search screen opened from the search bar. The title bar's call button and digit key
 * presses share one call keyboard popup, created on first use and shown again afterwards.
 */
package com.bravotro.module.standard.ui.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.CommonViewPagerAdapter;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.bean.NgnSelectedMode;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.service.KeyCodeManager;
import com.bravotro.module.standard.ui.contact.fragment.CallHistoryFragment;
import com.bravotro.module.standard.ui.contact.fragment.OrganizationFragment;
import com.bravotro.module.standard.widget.CallKeyboardDialog;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class ContentActivity extends BaseMvpActivity<IPresenter> implements CommonTitleBar.OnTitleBarClickListener, View.OnClickListener {
    CommonTitleBar titleBar;
    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView homeImage;
    private List<Fragment> fragments;
    private CommonViewPagerAdapter pagerAdapter;
    NgnUserEntity currentUser;
    private boolean hasMissedCalls;
    private int maxNum;
    public static final String KEY_MAX_NUM = "max_num";
    /**
     * Tab titles are matched by index to the fragments list, so their order must follow the order
     * in which initData adds the fragments.
     */
    private String[] titles = {"组织架构", "呼叫记录"
    };
    private boolean showExpandAll = false;

    @Override
    public int getContentView() {
        return R.layout.customer_activity_content;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        showExpandAll = getIntent().getBooleanExtra("showExpandAll", false);
        hasMissedCalls = getIntent().getBooleanExtra("isHasMissedCalls", false);
        maxNum = getIntent().getIntExtra(KEY_MAX_NUM, 0);
        fragments = new ArrayList<>();
        fragments.add(OrganizationFragment.newInstance(showExpandAll, maxNum));
        fragments.add(CallHistoryFragment.newInstance());
        currentUser = RdsContext.getCurrentUser();
        pagerAdapter = new CommonViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 exceeds the two pages, so both fragments stay attached when switching tabs
        // instead of being recreated.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // When the caller flags missed calls, the screen opens on index 1, the call history tab;
        // otherwise it opens on the organization tab.
        if (hasMissedCalls) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        homeImage = findViewById(R.id.iv_home);
        findViewById(R.id.ll_search).setOnClickListener(this);
        homeImage.setOnClickListener(this);
        titleBar.setListener(this);
        // Each time this screen is built, the contact service is marked not ready before a new
        // load is started.
        RdsContext.getContactService().setReady(false);
        RdsContext.getContactService().load();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_search) {
            RouterManager.startSearchActivity(ContentActivity.this, showExpandAll, maxNum);
        } else if (id == R.id.iv_home) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardDialog != null) {
            keyboardDialog = null;
        }
        // Empties the message service's shared selected-id list when this screen is destroyed.
        RdsContext.getMessageService().getSelectIdList().clear();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press goes to KeyCodeManager first and still reaches the default handling,
        // because the super result is returned.
        KeyCodeManager.onKeyDown(this, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTitleClicked(View view, int status, String title) {
        //当前点击事件是点击发起单呼
        if (status == 4) {
            if (keyboardDialog == null) {
                // The third argument is 0 when IMSmanager.ACTION_CONTACT_MARGEN equals 80 and 1
                // otherwise. The dialog is kept in the field so that later clicks reuse it.
                keyboardDialog = new CallKeyboardDialog(mContext, false, IMSmanager.ACTION_CONTACT_MARGEN == 80 ? 0 : 1);
                showKeyboardDialog();
            } else if (!keyboardDialog.isShow()) {
                showKeyboardDialog();
            }
        }

    }
    private void showKeyboardDialog() {
        // Shows the shared keyboardDialog as a view-mode XPopup capped at the screen height.
        // keyboardDialog must be non-null before this is called.
        new XPopup.Builder(mContext)
                .maxHeight(NgnDeviceUtil.getScreenHeight())
                .isViewMode(true)
                .asCustom(keyboardDialog)
                .show();
    }

    CallKeyboardDialog keyboardDialog = null;

    /**
     * Hides the home button while the given mode is selecting and shows it again otherwise.
     */
    public void setUiSelect(NgnSelectedMode entity) {
        if (entity.isSelect()) {
            homeImage.setVisibility(View.GONE);
        } else {
            homeImage.setVisibility(View.VISIBLE);
        }
    }

    public void showKeyboard(int keyCodes) {
        // key codes 7..16 are the digits 0..9
        keyCodes = keyCodes - 7;
        if (keyCodes >= 0 && keyCodes <= 9) {
            if (keyboardDialog == null) {
                keyboardDialog = new CallKeyboardDialog(mContext, false,
                        IMSmanager.ACTION_CONTACT_MARGEN == 80 ? 0 : 1, keyCodes + "");
                showKeyboardDialog();
            } else {
                if (!keyboardDialog.isShow()) {
                    showKeyboardDialog();
                }
                // An existing dialog receives the digit through setText, while a new dialog
                // receives it through its constructor.
                keyboardDialog.setText(keyCodes + "");
            }
        }
    }

}
