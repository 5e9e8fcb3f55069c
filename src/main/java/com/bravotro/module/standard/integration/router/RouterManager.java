/*
 * Static entry point that screens call without holding a router. Each method fetches the current
 * IRouter through getRouter and forwards its arguments unchanged, except the two-argument
 * startSearchActivity, which fills in a default maxNum. The only shared state is the static router
 * field, which is filled lazily with DefaultRouterImpl or replaced through setDefaultRouter.
 * Whichever router is current when a call is made handles that call, so a custom router only takes
 * effect for calls made after it is set.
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
 * Every member is static, so all callers share one router.
 */
public class RouterManager implements IKeep {

    /**
     * Null until the first getRouter or setDefaultRouter call. It is read again on every forwarded
     * call rather than cached by callers.
     */
    private static IRouter router;

    /**
     * Returns the router that was set; when none is set, it builds a DefaultRouterImpl and keeps
     * it. Example: after setDefaultRouter(custom), this returns custom; after
     * setDefaultRouter(null), the next call builds a fresh DefaultRouterImpl.
     */
    public static IRouter getRouter() {
        if (router == null) {
            router = new DefaultRouterImpl();
        }
        return router;
    }

    public static void startMainActivity(Context context) {
        getRouter().startMainActivity(context);
    }

    public static void startChatActivity(Context context) {
        getRouter().startChatActivity(context);
    }

    public static void startGisActivity(Context context) {
        getRouter().startGisActivity(context);
    }

    /**
     * Goes through this class's three-argument overload with maxNum 0, not the router's
     * two-argument startSearchActivity, so that router method is never reached from here. With
     * DefaultRouterImpl the screen therefore always receives a maxNum extra of 0.
     */
    public static void startSearchActivity(Context context, boolean showExpandAll) {
        startSearchActivity(context, showExpandAll, 0);
    }

    public static void startContentActivity(Context context) {
        RouterManager.getRouter().startContentActivity(context);
    }

    public static void startSettingActivity(Context context) {
        RouterManager.getRouter().startSettingActivity(context);
    }

    public static void startConfigActivity(Context context) {
        getRouter().startConfigActivity(context);
    }

    public static void startUserDetailActivity(Context context, NgnUserEntity userDetailsBean) {
        getRouter().startUserDetailActivity(context, userDetailsBean);
    }

    public static void startMessageDetailActivity(Context context, NgnChatMessage data) {
        RouterManager.getRouter().startMessageDetailActivity(context, data);
    }

    public static void startMessageHistorySearchActivity(Activity context, boolean isGroup,
                                                         String senderUri, String receiverUri, int requestCode) {
        // Needs an Activity because the router starts the screen for a result, which is delivered
        // to that Activity's onActivityResult with this requestCode.
        RouterManager.getRouter().startMessageHistorySearchActivity(context, isGroup, senderUri, receiverUri, requestCode);
    }

    public static void startCharDialogSearchActivity(Context context, boolean isGroup) {
        getRouter().startCharDialogSearchActivity(context, isGroup);
    }

    public static void startMessageDetailMemberActivity(Activity activity, NgnChatMessage chatGroup, List<ChatGroupMember> chatGroupMemberEntityList,
                                                        int requestCode) {
        // The list is forwarded as given; DefaultRouterImpl casts it to Serializable, so it must
        // be a serializable implementation such as ArrayList.
        getRouter().startMessageDetailMemberActivity(activity, chatGroup, chatGroupMemberEntityList, requestCode);
    }

    public static void startGroupDetailActivity(Activity activity, NgnChatMessage message, int requestCode) {
        getRouter().startGroupDetailActivity(activity, message, requestCode);

    }

    public static void startPttActivity(Context context, NgnUserEntity userEntity) {
        getRouter().startPttActivity(context, userEntity);

    }

    public static void startPttActivityForResult(Activity context, NgnUserEntity userEntity, int requestCode) {
        getRouter().startPttActivityForResult(context, userEntity, requestCode);

    }

    public static void startMeetingActivity(Context context) {
        getRouter().startMeetingActivity(context);

    }

    public static void startNetworkChangeActivity(Context context) {
        getRouter().startNetworkChangeActivity(context);
    }

    public static void startModifyPasswordActivity(Context context) {
        getRouter().startModifyPasswordActivity(context);
    }

    public static void startAutoLoginActivity(Context context) {
        getRouter().startAutoLoginActivity(context);
    }

    public static void startContentActivity(Activity context, int requestCode) {
        getRouter().startContentActivity(context, requestCode);
    }

    public static void startSOSActivity(Context context) {
        getRouter().startSOSActivity(context);
    }

    public static void startPTTRemindActivity(Context context) {
        getRouter().startPTTRemindActivity(context);
    }

    public static void startGisCycleActivity(Context context) {
        getRouter().startGisCycleActivity(context);
    }

    public static void startStreamingPlayerActivity(Context context, String videoPath) {
        getRouter().startStreamingPlayerActivity(context, videoPath);

    }

    public static void startAboutActivity(Context context) {
        getRouter().startAboutActivity(context);

    }

    public static void startPongActivity(Context context) {
        getRouter().startPongActivity(context);

    }

    public static void startVideoParameterActivity(Context context) {
        getRouter().startVideoParameterActivity(context);

    }

    public static void startVersionUpdateActivity(Context context) {
        getRouter().startVersionUpdateActivity(context);

    }

    public static void startAdjustVolumeActivity(Context context) {
        getRouter().startAdjustVolumeActivity(context);
    }


    public static void startAdvanceActivity(Context context) {
        getRouter().startAdvanceActivity(context);
    }


    public static void startAutoLocationActivity(Activity context, int requestCode) {
        getRouter().startAutoLocationActivity(context, requestCode);
    }


    /**
     * Forwards to the router's two-argument form, which in DefaultRouterImpl stores neither maxNum
     * nor a listener.
     */
    public static Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll) {
        return RouterManager.getRouter().obtainSearchFragment(showWave, showExpandAll);
    }

    /**
     * DefaultRouterImpl turns this into its four-argument form with maxNum 0.
     */
    public static Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll, UserSelectListener userSelectListener) {
        return RouterManager.getRouter().obtainSearchFragment(showWave, showExpandAll, userSelectListener);
    }

    public static void startGisActivity(Context context, ArrayList<NgnUserEntity> userScopeList) {
        RouterManager.getRouter().startGisActivity(context, userScopeList);
    }

    public static void startLoginActivity(Context context) {
        RouterManager.getRouter().startLoginActivity(context);
    }

    /**
     * Replaces the router for all later calls. Passing null makes the next getRouter call fall
     * back to a new DefaultRouterImpl.
     */
    public static void setDefaultRouter(IRouter router) {
        RouterManager.router = router;
    }

    public static void startLoginActivity(Context context, boolean changeAccount) {
        getRouter().startLoginActivity(context, changeAccount);
    }

    public static void startSearchActivity(Context context, boolean showExpandAll, int maxNum) {
        RouterManager.getRouter().startSearchActivity(context, showExpandAll, maxNum);
    }


    public static Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll, int maxNum, UserSelectListener userSelectListener) {
        return RouterManager.getRouter().obtainSearchFragment(showWave, showExpandAll, maxNum, userSelectListener);
    }

    /**
     * maxNum travels with the requestCode; DefaultRouterImpl stores it under "max_num", not
     * "maxNum".
     */
    public static void startContentActivity(Activity context, int maxNum, int requestCode) {
        getRouter().startContentActivity(context, maxNum, requestCode);
    }


    /**
     * Chosen over the changeAccount overload only when an int is passed, for example 1 rather than
     * true.
     */
    public static void startLoginActivity(Context context, int autoLoginIn) {
        getRouter().startLoginActivity(context, autoLoginIn);
    }

    /** 是否有未接电话
     * @param context
     * @param isHasMissedCalls
     */
    public static void startContentActivity(Context context, boolean isHasMissedCalls) {
        // DefaultRouterImpl pairs this flag with showExpandAll false and starts the screen without
        // expecting a result.
        getRouter().startContentActivity(context, isHasMissedCalls);
    }
}
