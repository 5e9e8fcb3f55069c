/*
 * Supplies the two home-screen menus and routes their clicks. obtainCircleMenuItem and
 * obtainBottomMenuItem each build their list once, choosing entries through RdsContext's entry
 * factory, and cache it in a field. The position getters read those fields, so they return null or
 * -1 until the matching obtain call has run. Click handlers dispatch on the item id to
 * RouterManager screens. The dial entry shows one shared CallKeyboardDialog, and the key-code
 * overload also feeds digits into it.
 */
package com.bravotro.module.standard.ui;

import android.app.Activity;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.ApiConstants;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.bean.HomeMenuItem;
import com.bravotro.module.standard.bean.IHomeMenu;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.widget.CallKeyboardDialog;
import com.bravotro.module.standard.widget.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuController implements IHomeMenu {
    public static final int MENU_IM_ID = 1;
    public static final int MENU_PTT_ID = 2;
    public static final int MENU_MAP_ID = 3;
    public static final int MENU_CONTACT_ID = 4;
    public static final int MENU_MEET_ID = 5;
    public static final int MENU_SETTING_ID = 6;
    public static final int MENU_EVENT_UPLOAD_ID = 7;
    public static final int MENU_KNOWLEDGE_ID = 8;
    public static final int MENU_KEY_BOARD = 20;

    /**
     * Both lists stay null until their obtain method runs; after that, every call returns the same
     * cached instance.
     */
    protected List<HomeMenuItem> homeMenuItems;
    protected List<HomeMenuItem> bottomMenuList;

    /**
     * Created lazily on the first dial-key click and then reused, so digits typed later land in
     * the same dialog.
     */
    CallKeyboardDialog callKeyboardDialog = null;

    protected boolean isHasMissedCalls = false;

    /**
     * Expects callKeyboardDialog to be set already; each call wraps that same dialog in a new
     * popup builder capped at the screen height.
     */
    private void showCallKeyboard(Activity activity) {
        new XPopup.Builder(activity)
                .maxHeight(NgnDeviceUtil.getScreenHeight())
                .isViewMode(true)
                .asCustom(callKeyboardDialog)
                .show();
    }

    @Override
    public HomeMenuItem getBottomMenu(int position) {
        // Position is not range-checked here, so on a non-empty list an out-of-range index goes
        // straight to List.get; a null or empty list yields null.
        if (bottomMenuList != null && bottomMenuList.size() > 0) {
            return bottomMenuList.get(position);
        }
        return null;
    }

    @Override
    public int getBottomMenuPosition(int itemId) {
        if (bottomMenuList == null || bottomMenuList.size() == 0) {
            return -1;
        }

        // Returns the index of the first item with this id, e.g. 1 for MENU_CONTACT_ID when the
        // contacts entry follows the dial entry, or -1 when nothing matches.
        for (HomeMenuItem homeMenuItem : bottomMenuList) {
            if (homeMenuItem.getItemId() == itemId) {
                return bottomMenuList.indexOf(homeMenuItem);
            }
        }

        return -1;
    }

    @Override
    public HomeMenuItem getCircleMenu(int position) {
        if (homeMenuItems != null && homeMenuItems.size() > 0) {
            return homeMenuItems.get(position);
        }
        return null;
    }

    @Override
    public int getCircleMenuPosition(int itemId) {
        if (homeMenuItems == null || homeMenuItems.size() == 0) {
            return -1;
        }

        // Same lookup over the circle menu: with only map and meeting enabled the list is [map,
        // meeting, setting], so MENU_SETTING_ID gives 2.
        for (HomeMenuItem homeMenuItem : homeMenuItems) {
            if (homeMenuItem.getItemId() == itemId) {
                return homeMenuItems.indexOf(homeMenuItem);
            }
        }

        return -1;
    }

    @Override
    public List<HomeMenuItem> obtainBottomMenuItem() {
        if (bottomMenuList != null) {
            return bottomMenuList;
        }
        // The entry factory is consulted only on this first build; later changes to its flags do
        // not alter the cached list, and the dial entry always comes first.
        bottomMenuList = new ArrayList<>();

        bottomMenuList.add(new HomeMenuItem(MENU_KEY_BOARD,
                R.mipmap.main_bottom_call, "拨号"));
        if (RdsContext.getEntryFactory().displayContractEntry()) {
            bottomMenuList.add(new HomeMenuItem(MENU_CONTACT_ID,
                    R.mipmap.main_icon_connect, "通讯录"));
        }

        return bottomMenuList;
    }

    @Override
    public List<HomeMenuItem> obtainCircleMenuItem() {
        if (homeMenuItems != null) {
            return homeMenuItems;
        }

        homeMenuItems = new ArrayList<>();
        // Optional entries are added in a fixed order (IM, map, PTT, meeting), each only if the
        // entry factory enables it.
        if (RdsContext.getEntryFactory().displayChatEntry()) {
            homeMenuItems.add(new HomeMenuItem(MENU_IM_ID,
                    R.mipmap.main_icon_im, "IM"));
        }
        if (RdsContext.getEntryFactory().displayMapEntry()) {
            homeMenuItems.add(new HomeMenuItem(MENU_MAP_ID,
                    R.mipmap.main_icon_map, "地图"));
        }
        if (RdsContext.getEntryFactory().displayPttEntry()) {
            homeMenuItems.add(new HomeMenuItem(MENU_PTT_ID,
                    R.mipmap.main_icon_speaking, "对讲机"));
        }
        if (RdsContext.getEntryFactory().displayMeetingEntry()) {
            homeMenuItems.add(new HomeMenuItem(MENU_MEET_ID,
                    R.mipmap.main_icon_meeting, "会商"));
        }
        // Settings is added unconditionally, so the circle menu always has at least this entry and
        // it is always last.
        homeMenuItems.add(new HomeMenuItem(MENU_SETTING_ID,
                R.mipmap.main_icon_seting, "设置"));
        return homeMenuItems;
    }

    @Override
    public void onHomeMenuClick(Activity activity, int position,
                                HomeMenuItem menuItem) {

        if (menuItem == null) return;

        if (menuItem.getItemId() == MENU_IM_ID) {

            //控制IM权限
            if(!ApiConstants.mImControlInfo){
                // When mImControlInfo is false, the login server is asked for permission on each
                // click. Chat opens only on a true reply, and otherwise a toast is shown. The
                // return stops the unconditional open below from running.
                boolean resp = RdsContext.getLoginServer().notifyControlPermission(0);
                if(resp){
                    RouterManager.startChatActivity(activity);
                }else{
                    NgnToastUtil.show("暂无IM许可,请联系管理员!");
                }
                return;
            }

            RouterManager.startChatActivity(activity);
        } else if (menuItem.getItemId() == MENU_CONTACT_ID) {
            RouterManager.startContentActivity(activity, isHasMissedCalls);
        } else if (menuItem.getItemId() == MENU_MEET_ID) {
            RouterManager.startMeetingActivity(activity);
        } else if (menuItem.getItemId() == MENU_SETTING_ID) {
            RouterManager.startSettingActivity(activity);
        } else if (menuItem.getItemId() == MENU_PTT_ID) {
            // Request code REQUEST_CODE_PPT identifies the PTT result for the calling activity.
            RouterManager.startPttActivityForResult(activity,
                    (NgnUserEntity) RdsContext.getChannelService().observableSpeaker()
                            .getData(), RdsMainActivity.REQUEST_CODE_PPT);
        } else if (menuItem.getItemId() == MENU_MAP_ID) {
            RouterManager.startGisActivity(activity);
        } else if (menuItem.getItemId() == MENU_KEY_BOARD) {
            // The dialog is built once; a later click re-shows it only when it is not already
            // showing, so repeated taps never stack a second popup.
            if (callKeyboardDialog == null) {
                callKeyboardDialog = new CallKeyboardDialog(activity, false);

                showCallKeyboard(activity);
            } else if (!callKeyboardDialog.isShow()) {
                showCallKeyboard(activity);
            }

        }

    }

    public void setHasMissedCalls(boolean hasMissedCalls) {
        isHasMissedCalls = hasMissedCalls;
    }

    @Override
    public void onHomeMenuClick(Activity activity, int position,
                                HomeMenuItem menuItem, int keyCode) {

        if (menuItem.getItemId() == MENU_KEY_BOARD) {

            // Maps Android digit key codes to digits: KEYCODE_0 is 7, so key code 12 gives 5. Any
            // code outside 7 to 16 falls outside 0 to 9 and is ignored.
            int key = keyCode - 7;

            if (key < 0 || key > 9) {
                return;
            }

            // A new dialog receives the digit through its constructor; an existing one is re-shown
            // if hidden and then given the digit through setText.
            if (callKeyboardDialog == null) {
                callKeyboardDialog = new CallKeyboardDialog(activity, false, key + "");
                showCallKeyboard(activity);
            } else {
                if (!callKeyboardDialog.isShow()) {
                    showCallKeyboard(activity);
                }
                callKeyboardDialog.setText(key + "");
            }

        }

    }

    @Override
    public void onHomeMenuLongClick(Activity activity, int position,
                                    HomeMenuItem menuItem) {
    }

}
