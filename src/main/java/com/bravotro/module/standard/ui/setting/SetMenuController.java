/*
 * Main settings menu that builds its row list once, caches it, and routes a row click by its item
 * id. Most rows only open another screen through RouterManager. Switching account first tears down
 * the session. When IMSmanager.AAR_MODEL is set, the password, account-switch and about rows are
 * left out. changeLogin is protected, so subclasses can change how the login screen is reopened.
 */
package com.bravotro.module.standard.ui.setting;

import android.app.Activity;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.bean.ISetMenu;
import com.bravotro.module.standard.bean.SetMenuItem;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class SetMenuController implements ISetMenu{

    public final static int SET_MENU_Voice_ID     = 1;
    public final static int SET_MENU_AUTOCALL_ID = 3;
    public final static int SET_MENU_PARERE_ID = 5;
    public final static int SET_MENU_MODIFY_ID  = 6;
    public final static int SET_MENU_CHANGE_ID  = 7;
    public final static int SET_MENU_ABOUT_ID   = 8;
    public final static int SET_MENU_SOS_ID   = 9;
    public final static int SET_MENU_PttSPEETCH_ID   = 17;
    public final static int SET_MENU_ADVANCED_ID   = 16;
    /**
     * Null until obtainSetMenuItem first runs, and the list is cached afterward.
     */
    protected List<SetMenuItem> setMenuItems;


    /**
     * Last step of an account switch, run after the session and activities are cleared.
     */
    protected void changeLogin(Activity activity) {
        RouterManager.startLoginActivity(activity,true);
    }

    @Override
    public SetMenuItem getSetMenu(int position) {
        // Returns null only for a missing or empty list. An out-of-range position throws
        // IndexOutOfBoundsException.
        return setMenuItems != null && setMenuItems.size() > 0
                ? setMenuItems.get(position) : null;
    }

    @Override
    public int getSetMenuPosition(int itemId) {
        if (setMenuItems == null || setMenuItems.size() == 0) {
            return -1;
        }
        // Returns the index of the first row with the id. For example, SET_MENU_ADVANCED_ID gives
        // 5, and an id that is not listed gives -1.
        for (SetMenuItem item : setMenuItems) {
            if (item.getItemId() == itemId) {
                return setMenuItems.indexOf(item);
            }
        }
        return -1;
    }

    @Override
    public List<SetMenuItem> obtainSetMenuItem() {
        // Returning the cached instance keeps positions stable for the adapter and for getSetMenu.
        if (setMenuItems != null) {
            return setMenuItems;
        }
        setMenuItems = new ArrayList<>();
        setMenuItems.add(new SetMenuItem(SET_MENU_SOS_ID, R.mipmap.main_icon_seting, "紧急告警设置"));
        setMenuItems.add(new SetMenuItem(SET_MENU_Voice_ID, R.mipmap.main_icon_seting, "设置音量"));
        setMenuItems.add(new SetMenuItem(SET_MENU_PttSPEETCH_ID, R.mipmap.main_icon_seting, "对讲来电提醒"));
        setMenuItems.add(new SetMenuItem(SET_MENU_AUTOCALL_ID, R.mipmap.main_icon_seting, "自动接听"));
        setMenuItems.add(new SetMenuItem(SET_MENU_PARERE_ID, R.mipmap.main_icon_seting, "音视频参数"));
        setMenuItems.add(new SetMenuItem(SET_MENU_ADVANCED_ID, R.mipmap.main_icon_seting, "高级设置"));

        // Decided only on the first build: 6 rows when AAR_MODEL is true and 9 otherwise. Because
        // the list is cached, a later change to the flag has no effect.
        if (!IMSmanager.AAR_MODEL){
            setMenuItems.add(new SetMenuItem(SET_MENU_MODIFY_ID, R.mipmap.main_icon_seting, "修改密码"));
            setMenuItems.add(new SetMenuItem(SET_MENU_CHANGE_ID, R.mipmap.main_icon_seting, "切换账号"));
            setMenuItems.add(new SetMenuItem(SET_MENU_ABOUT_ID, R.mipmap.main_icon_seting, "关于"));
        }
        return setMenuItems;
    }

    @Override
    public void onSetMenuClick(Activity activity, int position, SetMenuItem item) {
        if (item == null) {
            return;
        }
        if (item.getItemId() == SET_MENU_Voice_ID) {
            RouterManager.startAdjustVolumeActivity(activity);
        } else if (item.getItemId() == SET_MENU_AUTOCALL_ID) {
            //自动接听
        } else if (item.getItemId() == SET_MENU_PARERE_ID) {
            RouterManager.startVideoParameterActivity(activity);
        } else if (item.getItemId() == SET_MENU_MODIFY_ID) {
            RouterManager.startModifyPasswordActivity(activity);
        } else if (item.getItemId() == SET_MENU_CHANGE_ID) {
            // Logs out first, then finishes every tracked activity and clears the three
            // notification kinds. The login screen is started only after that.
            RdsContext.getLoginServer().exitApp();
            AppActivityManager.getActivityManager().finishAllActivity();
            NotificationHelper.cancelWinNotif(activity);
            NotificationHelper.cancelCallNotif(activity);
            NotificationHelper.cancelChannelNotif(activity);
            changeLogin(activity);
        } else if (item.getItemId() == SET_MENU_ABOUT_ID) {
            RouterManager.startAboutActivity(activity);
        } else if (item.getItemId() == SET_MENU_SOS_ID) {
            RouterManager.startSOSActivity(activity);
        } else if (item.getItemId() == SET_MENU_ADVANCED_ID) {
            RouterManager.startAdvanceActivity(activity);
        } else if (item.getItemId() == SET_MENU_PttSPEETCH_ID) {
            RouterManager.startPTTRemindActivity(activity);
        }
    }
}
