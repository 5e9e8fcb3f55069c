/*
 * Router that plugs into the standard module's DefaultRouterImpl and overrides a long list of its
 * navigation hooks. All of them except the four startContentActivity overloads forward their
 * arguments unchanged to the base class. Those four instead build an explicit Intent for
 * CustomContentActivity, so contact screens open the plugin's own activity and not the base
 * router's. The browse overloads take a Context and launch with startActivity, so nothing comes
 * back to the caller. The selection overloads take an Activity and a request code and use
 * startActivityForResult. Every mode flag travels as a boolean or int Intent extra.
 */
package com.bravotro.rdsplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.integration.router.DefaultRouterImpl;
import com.bravotro.module.standard.listener.UserSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CustomRouter extends DefaultRouterImpl {

    /**
     * 拨号界面
     *
     * @param context
     */
    @Override
    public void startChatActivity(Context context) {
        // Delegates unchanged to DefaultRouterImpl. To point this screen at a plugin activity,
        // replace the body the way the startContentActivity overloads below do.
        super.startChatActivity(context);
    }

    /**
     * 搜索消息记录搜索
     *
     * @param activity
     * @param isGroup
     */
    @Override
    public void startCharDialogSearchActivity(Context activity, boolean isGroup) {
        super.startCharDialogSearchActivity(activity, isGroup);
    }

    /**
     *  消息记录搜索
     *
     * @param activity
     * @param isGroup
     */
    @Override
    public void startMessageHistorySearchActivity(Activity activity, boolean isGroup,
                                                  String targetPhone, String callId, int requestCode) {
        super.startMessageHistorySearchActivity(activity, isGroup, targetPhone, callId, requestCode);
    }

    /**
     * 拨号界面点击消息详情
     *
     * @param context
     * @param entity
     */
    @Override
    public void startMessageDetailActivity(Context context, NgnChatMessage entity) {
        super.startMessageDetailActivity(context, entity);
    }

    @Override
    public void startMessageDetailMemberActivity(Activity activity, NgnChatMessage entity, List<ChatGroupMember> query, int MESSAGE_REQUEST_CODE) {
        super.startMessageDetailMemberActivity(activity, entity, query, MESSAGE_REQUEST_CODE);
    }

    @Override
    public void startGroupDetailActivity(Activity activity, NgnChatMessage entity, int requestCode) {
        super.startGroupDetailActivity(activity, entity, requestCode);
    }

    /**
     * 打开视频回溯界面
     *
     * @param context
     */
    @Override
    public void startStreamingPlayerActivity(Context context, String filePath) {
        super.startStreamingPlayerActivity(context, filePath);
    }

    /**
     * 打开用户详情界面
     *
     * @param context
     * @param user
     */
    @Override
    public void startUserDetailActivity(Context context, NgnUserEntity user) {
        super.startUserDetailActivity(context, user);
    }

    /**
     * 打开通讯录
     *
     * @param context
     */
    @Override
    public void startContentActivity(Context context) {
        // The Intent names CustomContentActivity directly, and super is not called, so this
        // overload never starts the base router's contact screen.
        Intent intent = new Intent(context, CustomContentActivity.class);
        // showExpandAll false marks the plain browse mode. Both selection overloads below send
        // true.
        intent.putExtra("showExpandAll",false);
        // Started with plain startActivity, so no result is delivered back to the caller.
        context.startActivity(intent);
    }

    /**
     * 选择联系人
     * @param activity
     */
    @Override
    public void startContentActivity(Activity activity, int code) {
        // Same target as the browse overload, but it takes an Activity because
        // startActivityForResult is only available on an Activity.
        Intent intent = new Intent(activity, CustomContentActivity.class);
        // true is what separates selection mode from the two browse overloads, which send false.
        intent.putExtra("showExpandAll",true);
        // code is echoed back to the caller's onActivityResult, so the caller can tell this
        // contact pick apart from other results it receives.
        activity.startActivityForResult(intent, code);
    }

    /**
     * 打开通讯录
     *
     * @param context
     * @param showExceMyGroup
     */
    @Override
    public void startContentActivity(Context context, boolean showExceMyGroup) {
        Intent intent = new Intent(context, CustomContentActivity.class);
        intent.putExtra("showExpandAll",false);
        // The caller's showExceMyGroup flag is stored under the key isHasMissedCalls. Whatever
        // reads the extra must use that key, not the parameter name.
        intent.putExtra("isHasMissedCalls", showExceMyGroup);
        context.startActivity(intent);
    }

    /**
     * 选择联系人
     *
     * @param activity
     */
    @Override
    public void startContentActivity(Activity activity, int maxNum, int code) {
        Intent intent = new Intent(activity, CustomContentActivity.class);
        intent.putExtra("showExpandAll",true);
        // max_num carries the caller's selection cap as an int. The (Activity, int) overload sends
        // no max_num, so a reader needs its own default for when the extra is absent.
        intent.putExtra("max_num", maxNum);
        // Like the two-argument selection overload, the result returns through onActivityResult
        // with the given request code.
        activity.startActivityForResult(intent, code);
    }

    /**
     * 搜索
     *
     * @param context
     * @param onlyContact
     */
    @Override
    public void startSearchActivity(Context context, boolean onlyContact) {
        super.startSearchActivity(context, onlyContact);
    }

    /**
     * 搜索
     *
     * @param activity
     * @param onlyContact
     * @param searchCode
     */
    @Override
    public void startSearchActivity(Context activity, boolean onlyContact, int searchCode) {
        super.startSearchActivity(activity, onlyContact, searchCode);
    }

    /**
     * 获取单/多选择界面
     *
     * @param single
     * @param canEdit
     * @return
     */
    @Override
    public Fragment obtainSearchFragment(boolean single, boolean canEdit) {
        // Returns whatever fragment the base router builds. The three obtainSearchFragment
        // overloads differ only in whether a listener and a maximum count are passed through.
        return super.obtainSearchFragment(single, canEdit);
    }

    /**
     * 获取单/多选择界面
     *
     * @param single
     * @param canEdit
     * @param userSelectListen
     * @return
     */
    @Override
    public Fragment obtainSearchFragment(boolean single, boolean canEdit, UserSelectListener userSelectListen) {
        return super.obtainSearchFragment(single, canEdit, userSelectListen);
    }

    /**
     * 获取单/多选择界面
     *
     * @param single
     * @param canEdit
     * @param maxNum
     * @param userSelectListen
     * @return
     */
    @Override
    public Fragment obtainSearchFragment(boolean single, boolean canEdit, int maxNum, UserSelectListener userSelectListen) {
        return super.obtainSearchFragment(single, canEdit, maxNum, userSelectListen);
    }

    /**
     * 打开GIS
     *
     * @param context
     */
    @Override
    public void startGisActivity(Context context) {
        super.startGisActivity(context);
    }

    @Override
    public void startAutoLocationActivity(Activity activity, int requestCode) {
        // requestCode is forwarded unchanged to the base router.
        super.startAutoLocationActivity(activity, requestCode);
    }

    /**
     * 打开GIS
     *
     * @param context
     */
    @Override
    public void startGisActivity(Context context, ArrayList<NgnUserEntity> entities) {
        // The entities list is handed to the base router as is. This override neither copies nor
        // filters it.
        super.startGisActivity(context, entities);
    }

    /**
     * 打开修改密码界面
     *
     * @param context
     */
    @Override
    public void startModifyPasswordActivity(Context context) {
        super.startModifyPasswordActivity(context);
    }

    /**
     * 自动登录
     *
     * @param context
     */
    @Override
    public void startAutoLoginActivity(Context context) {
        super.startAutoLoginActivity(context);
    }

    /**
     * 登录
     *
     * @param context
     */
    @Override
    public void startLoginActivity(Context context) {
        super.startLoginActivity(context);
    }

    /**
     * 退出登录
     *
     * @param context
     */
    @Override
    public void startLoginActivity(Context context, boolean isLogout) {
        // isLogout is passed straight through. The three startLoginActivity overloads are separate
        // paths, so a change to login routing has to cover each of them.
        super.startLoginActivity(context, isLogout);
    }

    /**
     * 登录
     *
     * @param context
     * @param requestCode
     */
    @Override
    public void startLoginActivity(Context context, int requestCode) {
        super.startLoginActivity(context, requestCode);
    }

    /**
     * 主页
     *
     * @param context
     */
    @Override
    public void startMainActivity(Context context) {
        super.startMainActivity(context);
    }

    /**
     * 网络切换
     *
     * @param context
     */
    @Override
    public void startNetworkChangeActivity(Context context) {
        super.startNetworkChangeActivity(context);
    }

    /**
     * 对讲机
     *
     * @param context
     * @param userEntity
     */
    @Override
    public void startPttActivity(Context context, NgnUserEntity userEntity) {
        // userEntity is forwarded as given, null included. This override does no check of its own.
        super.startPttActivity(context, userEntity);
    }

    /**
     * 设置
     *
     * @param context
     */
    @Override
    public void startSettingActivity(Context context) {
        super.startSettingActivity(context);
    }

    /**
     * 跳转到视频画质设置界面
     *
     * @param context
     */
    @Override
    public void startVideoParameterActivity(Context context) {
        super.startVideoParameterActivity(context);
    }

    @Override
    public void startAdjustVolumeActivity(Context context) {
        super.startAdjustVolumeActivity(context);
    }

    /**
     * ping
     *
     * @param context
     */
    @Override
    public void startPongActivity(Context context) {
        super.startPongActivity(context);
    }

    @Override
    public void startGisCycleActivity(Context context) {
        super.startGisCycleActivity(context);
    }

    /**
     * 关于
     *
     * @param context
     */
    @Override
    public void startAboutActivity(Context context) {
        super.startAboutActivity(context);
    }

    /**
     * 版本更新
     *
     * @param context
     */
    @Override
    public void startVersionUpdateActivity(Context context) {
        super.startVersionUpdateActivity(context);
    }

    /**
     * 一键呼救设置
     *
     * @param context
     */
    @Override
    public void startSOSActivity(Context context) {
        super.startSOSActivity(context);
    }

    @Override
    public void startPTTRemindActivity(Context context) {
        super.startPTTRemindActivity(context);
    }

    @Override
    public void startAdvanceActivity(Context context) {
        super.startAdvanceActivity(context);
    }

    @Override
    public void startMeetingActivity(Context context) {
        super.startMeetingActivity(context);
    }

    @Override
    public void startConfigActivity(Context context) {
        super.startConfigActivity(context);
    }
}
