/*
 * Singleton of null-guarded launchers that the plugin calls to open SDK screens. Each method
 * returns silently for a null Context and otherwise forwards to RouterManager.
 */
package com.bravotro.rdsplugin;

import android.content.Context;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.integration.router.RouterManager;

public class PageUtil {


    private PageUtil() {
    }

    private static class PageUtilHolder {
        private static final PageUtil INSTANCE = new PageUtil();
    }

    static PageUtil getInstance() {
        return PageUtilHolder.INSTANCE;
    }


    void startMainPage(Context context) {
        // A null Context returns without any feedback. Every method in this class starts with the
        // same guard.
        if (context == null) {
            return;
        }
        // 跳转到主界面
        RouterManager.startMainActivity(context);
    }

    void startContactPage(Context context) {
        if (context == null) {
            return;
        }
        // While the contact service is still loading, the contact page is not opened. A toast asks
        // the user to retry, and the caller gets no signal that the page was skipped.
        if (RdsContext.getContactService().isLoading()) {
            NgnToastUtil.show("正在同步数据，请稍后重试");
            return;
        }
        RouterManager.startContentActivity(context);
    }

    void startChatPage(Context context) {
        if (context == null) {
            return;
        }
        RouterManager.startChatActivity(context);
    }

    void startGisPage(Context context) {
        if (context == null) {
            return;
        }
        RouterManager.startGisActivity(context);
    }

    void startPttPage(Context context) {
        if (context == null) {
            return;
        }
        // No user entity is chosen here; null is passed for it.
        RouterManager.startPttActivity(context,null);
    }

    void startSettingPage(Context context) {
        if (context == null) {
            return;
        }
        RouterManager.startSettingActivity(context);
    }

    void startMeetingPage(Context context) {
        if (context == null) {
            return;
        }
        RouterManager.startMeetingActivity(context);
    }

    void startConfigPage(Context context) {
        if (context == null) {
            return;
        }
        RouterManager.startConfigActivity(context);
    }
}
