/*
 * Declares the navigation contract that RouterManager forwards to and DefaultRouterImpl fulfils.
 * Each method either opens one screen or builds the search fragment. Overloads with the same name
 * differ in which extras they carry, and those that take an Activity and a requestCode return a
 * result to that Activity.
 */
package com.bravotro.module.standard.integration.router;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.listener.UserSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Any router passed to RouterManager.setDefaultRouter must implement every method here, overloads
 * included, because RouterManager forwards to each of them without checks. The methods that take a
 * requestCode need an Activity rather than a Context, since only an Activity can receive the
 * result through onActivityResult.
 */
public interface IRouter extends IKeep {
    /**
     * 跳转到应用入口
     */
    void startMainActivity(Context activity);

    /**
     * 跳转到到聊天消息列表
     */
    void startChatActivity(Context activity);

    /**
     * 跳转到GIS
     */
    void startGisActivity(Context context);

    /**
     * 跳转到登录
     */
    void startLoginActivity(Context context);

    /**
     * 跳转到会议
     */
    void startMeetingActivity(Context context);


    /**
     * 跳转到搜索。通讯录
     */
    void startSearchActivity(Context context, boolean showExpandAll);

    /**
     * 跳转到通联日志
     */
    void startContentActivity(Context context);

    /**
     * 跳转到设置
     */
    void startSettingActivity(Context context);

    /**
     * 跳转到配置
     */
    void startConfigActivity(Context context);

    /**
     * 跳转到用户信息
     */
    void startUserDetailActivity(Context context, NgnUserEntity userDetailsBean);

    /**
     * 跳转到消息详情
     */
    void startMessageDetailActivity(Context context, NgnChatMessage data);

    /**
     * 跳转到消息历史搜素
     */
    void startMessageHistorySearchActivity(Activity context, boolean isGroup,
                                           String senderUri, String receiverUri, int requestCode);

    /**
     * 跳转到消息对话
     */
    void startCharDialogSearchActivity(Context context, boolean isGroup);

    /**
     * 群聊成员
     */
    void startMessageDetailMemberActivity(Activity activity, NgnChatMessage chatGroup, List<ChatGroupMember> chatGroupMemberEntityList,
                                          int requestCode);

    /**
     * 群聊资料
     */
    void startGroupDetailActivity(Activity activity, NgnChatMessage message, int requestCode);

    /**
     * 跳转到PTT
     */
    void startPttActivity(Context context, NgnUserEntity userEntity);

    /**
     * 跳转到PTT
     */
    void startPttActivityForResult(Activity context, NgnUserEntity userEntity, int requestCode);

    /**
     * 跳转到网络切换
     */
    void startNetworkChangeActivity(Context context);

    /**
     * 跳转到修改密码
     */
    void startModifyPasswordActivity(Context context);

    /**
     * 跳转到自动登入
     */
    void startAutoLoginActivity(Context context);

    /**
     * 跳转到通讯录
     */
    void startContentActivity(Activity context, int requestCode);


    /**
     * 跳转到sos
     */
    void startSOSActivity(Context context);

    /**
     * 跳转到ptt提醒
     */
    void startPTTRemindActivity(Context context);

    /**
     * 跳转到GIS周期
     */
    void startGisCycleActivity(Context context);

    /**
     * 跳转到流媒体播放
     */
    void startStreamingPlayerActivity(Context context, String videoPath);

    /**
     * 跳转到关于
     */
    void startAboutActivity(Context context);

    /**
     * 跳转到Pong
     */
    void startPongActivity(Context context);

    /**
     * 跳转到视频参数
     */
    void startVideoParameterActivity(Context context);

    /**
     * 跳转到版本更新
     */
    void startVersionUpdateActivity(Context context);

    /**
     * 跳转到调整音量
     */
    void startAdjustVolumeActivity(Context context);

    /**
     * 跳转到高级
     */
    void startAdvanceActivity(Context context);

    /**
     * 跳转到自动定位
     */
    void startAutoLocationActivity(Activity context, int requestCode);

    /**
     * 跳转到搜索。通讯录
     */
    void startContentActivity(Activity context, int maxNum, int requestCode);


    /**
     * 获取搜索界面实例对象
     */
    Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll, UserSelectListener userSelectListener);

    /**
     * 跳转到GIS
     */
    void startGisActivity(Context context, ArrayList<NgnUserEntity> userScopeList);

    /**
     * This overload and the int overload below share a name and are chosen by argument type. A
     * boolean such as true selects this one, and an int such as 1 selects autoLoginIn, so a caller
     * must pass the matching type to reach the intended login mode.
     */
    void startLoginActivity(Context context, boolean changeAccount);

    /**
     * 跳转到搜索。通讯录
     */
    void startSearchActivity(Context context, boolean showExpandAll, int maxNum);

    /**
     * 获取搜索界面实例对象
     */
    Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll, int maxNum, UserSelectListener userSelectListener);

    /**
     * In DefaultRouterImpl the int is forwarded unchanged as the "autoLoginIn" extra. Nothing in
     * the contract restricts its range, so any int value, zero and negatives included, is passed
     * through to the login screen as given.
     */
    void startLoginActivity(Context context, int autoLoginIn);

    /**
     * 获取搜索界面实例对象
     */
    Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll);
    /**
     * 跳转到搜索。通讯录
     */
    void startContentActivity(Context context, boolean isHasMissedCalls);
}
