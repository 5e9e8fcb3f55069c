/*
 * Shown after a password change. Its single button ends the login session, finishes every
 * activity, clears the window, call and channel notifications and opens the login screen. The back
 * key is swallowed, so that button is the only way out.
 */
package com.bravotro.module.standard.ui.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bravotro.common.core.RdsContext;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.utils.NotificationHelper;

public class ModifySuccessActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    @Override
    public int getContentView() {
        return R.layout.login_activity_modify_success;
    }

    @Override
    public void initWidget(Bundle state) {
        super.initWidget(state);
        findViewById(R.id.tv_goBackHome).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_goBackHome) {    //退出并返回登录页
            // exitApp runs before the activities are finished and the login screen is started, so
            // the old session is ended before the new screen appears.
            RdsContext.getLoginServer().exitApp();
            AppActivityManager.getActivityManager().finishAllActivity();
            NotificationHelper.cancelWinNotif(this);
            NotificationHelper.cancelCallNotif(this);
            NotificationHelper.cancelChannelNotif(this);
            RouterManager.startLoginActivity(this,true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * Back key down events return true and are consumed; back key up events and every other key go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断按键是否为返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
