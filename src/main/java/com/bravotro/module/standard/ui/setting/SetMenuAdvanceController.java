/*
 * Advanced settings menu that builds its row list once, caches it, and handles a row click by its
 * item id. Positions come from the order in which obtainSetMenuItem adds rows. Some rows open app
 * screens through RouterManager. Others open system settings pages, and for two of those a failed
 * launch shows a toast instead of crashing.
 */
package com.bravotro.module.standard.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.bean.ISetMenu;
import com.bravotro.module.standard.bean.SetMenuItem;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.utils.PowerManagerUtils;

import java.util.ArrayList;
import java.util.List;

public class SetMenuAdvanceController implements ISetMenu {

    public final static int SET_MENU_POWER_ID = 22;
    public final static int SET_MENU_BATTERY_ID= 21;
    public final static int SET_MENU_GIS_ID= 20;
    public final static int SET_MENU_PONG_ID= 19;
    public final static int SET_MENU_TCPUDP_ID= 18;
    public final static int SET_MENU_TURN_ID= 17;

    public final static int SET_MENU_APPLICATION_ID = 23;
    public final static int SET_MENU_AUTO_START_ID = 24;
    public final static int SET_MENU_AUDIOTRACK_ID = 25;

    /**
     * Null until obtainSetMenuItem first runs. getSetMenu and getSetMenuPosition treat null or
     * empty as having no menu.
     */
    protected List<SetMenuItem> setMenuItems;

    @Override
    public SetMenuItem getSetMenu(int position) {
        // Returns null only for a missing or empty list. An out-of-range position on a filled list
        // throws IndexOutOfBoundsException.
        return setMenuItems != null && setMenuItems.size() > 0
                ? setMenuItems.get(position) : null;
    }

    @Override
    public int getSetMenuPosition(int itemId) {
        if (setMenuItems == null || setMenuItems.size() == 0) {
            return -1;
        }
        // Linear scan that returns the first row with the id. For example,
        // getSetMenuPosition(SET_MENU_GIS_ID) returns 2 after the list is built.
        for (SetMenuItem item : setMenuItems) {
            if (item.getItemId() == itemId) {
                return setMenuItems.indexOf(item);
            }
        }
        return -1;
    }

    @Override
    public List<SetMenuItem> obtainSetMenuItem() {
        // Later calls return the same list instance, so every caller shares it and its positions.
        if (setMenuItems != null) {
            return setMenuItems;
        }
        setMenuItems = new ArrayList<>();

        setMenuItems.add(new SetMenuItem(SET_MENU_AUDIOTRACK_ID, R.mipmap.main_icon_seting, "声音通道"));
        setMenuItems.add(new SetMenuItem(SET_MENU_PONG_ID, R.mipmap.main_icon_seting, "链路保持周期"));
        setMenuItems.add(new SetMenuItem(SET_MENU_GIS_ID, R.mipmap.main_icon_seting, "定位周期"));
        setMenuItems.add(new SetMenuItem(SET_MENU_BATTERY_ID, R.mipmap.main_icon_seting, "电池优化设置"));
        setMenuItems.add(new SetMenuItem(SET_MENU_POWER_ID, R.mipmap.main_icon_seting, "电源管理设置"));
        setMenuItems.add(new SetMenuItem(SET_MENU_APPLICATION_ID, R.mipmap.main_icon_seting, "安卓应用设置"));

        return setMenuItems;
    }

    @Override
    public void onSetMenuClick(Activity activity, int position, SetMenuItem item) {
        if (item == null) {
            return;
        }
        if (item.getItemId() == SET_MENU_TURN_ID) {
            // no action
        } else if (item.getItemId() == SET_MENU_TCPUDP_ID) {
            // no action
        } else if (item.getItemId() == SET_MENU_PONG_ID) {
            RouterManager.startPongActivity(activity);
        } else if (item.getItemId() == SET_MENU_GIS_ID) {
            RouterManager.startGisCycleActivity(activity);
        } else if (item.getItemId() == SET_MENU_BATTERY_ID) {
            try {
                // Opens the system list of battery-optimization exemptions. Launch failures such
                // as a missing handler are caught and shown as a toast.
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                activity.startActivity(intent);
            } catch (Exception e) {
                NgnToastUtil.show("打开系统电池优化设置页面失败");
            }

        } else if (item.getItemId() == SET_MENU_POWER_ID) {
            // A null intent means no power-manager page is available for this device, and the
            // click silently does nothing.
            Intent intent = PowerManagerUtils.getDevicePowerManagerIntent(activity);
            if (intent != null) {
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    NgnToastUtil.show("打开电源管理设置页面失败");
                }
            }
        } else if (item.getItemId() == SET_MENU_APPLICATION_ID) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The "package:" URI points the system app-details page at this app.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // NO_HISTORY keeps the details page out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            ContextCompat.startActivity(activity, intent, null);
        }
    }

}
