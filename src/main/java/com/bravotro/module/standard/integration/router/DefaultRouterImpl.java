/*
 * Turns each IRouter navigation request into an explicit Intent aimed at one fixed screen class,
 * or, for the search screen, into a SearchFragment with an arguments Bundle. Each method copies
 * the caller's values into extras under string keys and starts the screen from the given Context
 * or Activity. Methods that take an Activity and a requestCode use startActivityForResult, so the
 * result returns to that Activity; the rest use startActivity. The class keeps no state, so
 * RouterManager can create one instance lazily and reuse it for every call.
 */
package com.bravotro.module.standard.integration.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.listener.UserSelectListener;
import com.bravotro.module.standard.ui.NetChangeActivity;
import com.bravotro.module.standard.ui.RdsMainActivity;
import com.bravotro.module.standard.ui.chat.ChatIndexActivity;
import com.bravotro.module.standard.ui.chat.GroupDetailActivity;
import com.bravotro.module.standard.ui.chat.GroupUserListActivity;
import com.bravotro.module.standard.ui.chat.MessageDetailActivity;
import com.bravotro.module.standard.ui.chat.MessageSearchActivity;
import com.bravotro.module.standard.ui.chat.StreamingPlayerActivity;
import com.bravotro.module.standard.ui.config.ConfigActivity;
import com.bravotro.module.standard.ui.contact.ContentActivity;
import com.bravotro.module.standard.ui.contact.SearchUserActivity;
import com.bravotro.module.standard.ui.contact.UserDetailActivity;
import com.bravotro.module.standard.ui.contact.fragment.SearchFragment;
import com.bravotro.module.standard.ui.login.LoginActivity;
import com.bravotro.module.standard.ui.login.ModifyPwdActivity;
import com.bravotro.module.standard.ui.map.AutoLocationActivity;
import com.bravotro.module.standard.ui.map.MapActivity;
import com.bravotro.module.standard.ui.meet.MeetingActivity;
import com.bravotro.module.standard.ui.ptt.PttActivity;
import com.bravotro.module.standard.ui.setting.AboutActivity;
import com.bravotro.module.standard.ui.setting.AdjustVoiceActivity;
import com.bravotro.module.standard.ui.setting.AdvanceActivity;
import com.bravotro.module.standard.ui.setting.GisCycleActivity;
import com.bravotro.module.standard.ui.setting.PongActivity;
import com.bravotro.module.standard.ui.setting.PttRemindActivity;
import com.bravotro.module.standard.ui.setting.SOSActivity;
import com.bravotro.module.standard.ui.setting.SettingActivity;
import com.bravotro.module.standard.ui.setting.VersionUpdateActivity;
import com.bravotro.module.standard.ui.setting.VideoParameterActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so calls never affect one another and a single instance can serve the whole app.
 */
public class DefaultRouterImpl implements IRouter {
    @Override
    public void startMainActivity(Context activity) {
        Intent intent = new Intent(activity, RdsMainActivity.class);
        // Android refuses to start an activity from a non-Activity Context, such as the
        // application context, unless FLAG_ACTIVITY_NEW_TASK is set. Only this method and
        // startAutoLoginActivity add the flag, so every other Context-based method here expects an
        // Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void startMessageDetailActivity(Context context, NgnChatMessage data) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        // Extra keys are plain string literals, so each one must match the key the target screen
        // reads; renaming a key here alone leaves that value unread.
        intent.putExtra("key_message_data", data);
        context.startActivity(intent);
    }

    @Override
    public void startUserDetailActivity(Context context, NgnUserEntity userDetailsBean) {
        Intent userIntent = new Intent(context, UserDetailActivity.class);
        userIntent.putExtra("userDetailsBean", userDetailsBean);
        context.startActivity(userIntent);
    }

    @Override
    public void startMessageHistorySearchActivity(Activity activity, boolean isGroup, String senderUri, String receiverUri, int requestCode) {
        Intent intent = new Intent(activity, MessageSearchActivity.class);
        // search type 1: message history search
        intent.putExtra("key_search_type", 1);
        intent.putExtra("key_message_isgroup", isGroup);
        // Sender and receiver URIs are stored exactly as given; a null String is accepted by
        // putExtra and simply arrives as null.
        intent.putExtra("key_message_senderId", senderUri);
        intent.putExtra("key_message_receiverId", receiverUri);
        // The requestCode comes back to the calling Activity's onActivityResult, which is how this
        // screen's result reaches the caller.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startCharDialogSearchActivity(Context context, boolean isGroup) {
        // Opens the same MessageSearchActivity as the history search, but sets no sender or
        // receiver extras and expects no result.
        Intent intent = new Intent(context, MessageSearchActivity.class);
        // search type 0: chat dialog search
        intent.putExtra("key_search_type", 0);
        intent.putExtra("key_message_isgroup", isGroup);
        context.startActivity(intent);
    }

    @Override
    public void startMessageDetailMemberActivity(Activity activity, NgnChatMessage data, List<ChatGroupMember> groupMemberList, int requestCode) {
        Intent intent = new Intent(activity, GroupUserListActivity.class);
        intent.putExtra("key_message_group", data);
        // Intent has no List overload, so the cast selects putExtra(String, Serializable). At run
        // time the list object must really implement Serializable, for example an ArrayList, or
        // the cast throws ClassCastException.
        intent.putExtra("key_group_member", (Serializable) groupMemberList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startGroupDetailActivity(Activity activity, NgnChatMessage message, int requestCode) {
        Intent intent = new Intent(activity, GroupDetailActivity.class);
        intent.putExtra("key_message_group", message);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startContentActivity(Context context) {
        Intent intent = new Intent(context, ContentActivity.class);
        // This overload sets showExpandAll to false and expects no result, while the Activity
        // overloads set it to true and wait for a result.
        intent.putExtra("showExpandAll", false);
        context.startActivity(intent);
    }

    @Override
    public void startPttActivity(Context context, NgnUserEntity userEntity) {
        Intent intent = new Intent(context, PttActivity.class);
        // Both PTT entry points use the same "channelUserEntityGet" key and differ only in whether
        // a result is expected.
        intent.putExtra("channelUserEntityGet", userEntity);
        context.startActivity(intent);
    }

    @Override
    public void startPttActivityForResult(Activity context, NgnUserEntity userEntity, int requestCode) {
        Intent intent = new Intent(context, PttActivity.class);
        intent.putExtra("channelUserEntityGet", userEntity);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startMeetingActivity(Context context) {
        context.startActivity(new Intent(context, MeetingActivity.class));

    }

    @Override
    public void startNetworkChangeActivity(Context context) {
        context.startActivity(new Intent(context, NetChangeActivity.class));
    }

    @Override
    public void startModifyPasswordActivity(Context context) {
        context.startActivity(new Intent(context, ModifyPwdActivity.class));
    }

    @Override
    public void startAutoLoginActivity(Context context) {
        Intent loginActivity = new Intent(context, LoginActivity.class);
        // Adds NEW_TASK, unlike the startLoginActivity overloads, so this login start also works
        // from a non-Activity context.
        loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginActivity);
    }

    @Override
    public void startContentActivity(Activity context, int requestCode) {
        Intent intent = new Intent(context, ContentActivity.class);
        // Same screen as the Context overload, but with showExpandAll true and a result returned
        // to the caller.
        intent.putExtra("showExpandAll", true);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startSOSActivity(Context context) {
        context.startActivity(new Intent(context, SOSActivity.class));
    }

    @Override
    public void startPTTRemindActivity(Context context) {
        context.startActivity(new Intent(context, PttRemindActivity.class));
    }

    @Override
    public void startGisCycleActivity(Context context) {
        context.startActivity(new Intent(context, GisCycleActivity.class));
    }

    @Override
    public void startStreamingPlayerActivity(Context context, String videoPath) {
        Intent intentPlayer = new Intent(context, StreamingPlayerActivity.class);
        // The path is passed through unchanged; no check is made here for null or an empty string.
        intentPlayer.putExtra("videoPath", videoPath);
        context.startActivity(intentPlayer);
    }

    @Override
    public void startAboutActivity(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    public void startPongActivity(Context context) {
        context.startActivity(new Intent(context, PongActivity.class));
    }

    @Override
    public void startVideoParameterActivity(Context context) {
        context.startActivity(new Intent(context, VideoParameterActivity.class));
    }

    @Override
    public void startVersionUpdateActivity(Context context) {
        context.startActivity(new Intent(context, VersionUpdateActivity.class));
    }

    @Override
    public void startAdjustVolumeActivity(Context context) {
        context.startActivity(new Intent(context, AdjustVoiceActivity.class));
    }

    @Override
    public void startAdvanceActivity(Context context) {
        context.startActivity(new Intent(context, AdvanceActivity.class));
    }

    @Override
    public void startAutoLocationActivity(Activity context, int requestCode) {
        Intent intent = new Intent(context, AutoLocationActivity.class);
        // Sends no extras; only the requestCode ties the returned result to this call.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startGisActivity(Context context) {
        context.startActivity(new Intent(context, MapActivity.class));
    }

    @Override
    public void startChatActivity(Context context) {
        context.startActivity(new Intent(context, ChatIndexActivity.class));
    }

    @Override
    public void startLoginActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void startSearchActivity(Context context, boolean showExpandAll) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        // With the two-argument form no maxNum extra is put at all, which differs from the
        // three-argument form further down.
        intent.putExtra("showExpandAll", showExpandAll);
        context.startActivity(intent);
    }

    @Override
    public void startSettingActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public void startConfigActivity(Context context) {
        context.startActivity(new Intent(context, ConfigActivity.class));
    }

    @Override
    public Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll) {
        Bundle bundle = new Bundle();
        // Arguments set through setArguments survive the fragment being recreated, unlike values
        // handed to setters. This overload stores no maxNum and sets no listener.
        bundle.putBoolean("extra_show_wave", showWave);
        bundle.putBoolean("showExpandAll", showExpandAll);
        Fragment userSearchFragment = new SearchFragment();
        userSearchFragment.setArguments(bundle);
        return userSearchFragment;
    }

    @Override
    public void startContentActivity(Activity context, int maxNum, int requestCode) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra("showExpandAll", true);
        // The key here is "max_num", while the search screen and fragment use "maxNum"; the two
        // spellings are separate keys and cannot be swapped.
        intent.putExtra("max_num", maxNum);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll, UserSelectListener userSelectListener) {
        // Fixes maxNum at 0. The resulting bundle still carries a maxNum entry, which the
        // two-argument form leaves out.
        return obtainSearchFragment(showWave, showExpandAll, 0, userSelectListener);
    }

    @Override
    public Fragment obtainSearchFragment(boolean showWave, boolean showExpandAll, int maxNum, UserSelectListener userSelectListener) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_wave", showWave);
        bundle.putBoolean("showExpandAll", showExpandAll);
        bundle.putInt("maxNum", maxNum);
        // Typed as SearchFragment rather than Fragment because setUserSelectListener is called on
        // it.
        SearchFragment userSearchFragment = new SearchFragment();
        userSearchFragment.setArguments(bundle);
        // The listener is stored only on this instance, not in the arguments bundle, and a null
        // listener is passed on as given.
        userSearchFragment.setUserSelectListener(userSelectListener);
        return userSearchFragment;
    }

    @Override
    public void startGisActivity(Context context, ArrayList<NgnUserEntity> userScopeList) {
        Intent locationIntent = new Intent(context, MapActivity.class);
        // ArrayList implements Serializable, so this resolves to putExtra(String, Serializable);
        // every element must also be serializable for the Intent to be marshalled.
        locationIntent.putExtra("extra_key_user", userScopeList);
        context.startActivity(locationIntent);
    }

    @Override
    public void startLoginActivity(Context context, boolean changeAccount) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Carries only the changeAccount flag and, unlike startAutoLoginActivity, adds no task
        // flag.
        intent.putExtra("changeAccount", changeAccount);
        context.startActivity(intent);
    }

    @Override
    public void startLoginActivity(Context context, int autoLoginIn) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The int overload stores "autoLoginIn" as an int extra. A call such as
        // startLoginActivity(ctx, 1) reaches this overload, and startLoginActivity(ctx, true)
        // reaches the changeAccount one.
        intent.putExtra("autoLoginIn", autoLoginIn);
        context.startActivity(intent);
    }

    @Override
    public void startSearchActivity(Context context, boolean showExpandAll, int maxNum) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        intent.putExtra("showExpandAll", showExpandAll);
        // maxNum goes out under "maxNum"; RouterManager's two-argument search call lands here with
        // maxNum 0.
        intent.putExtra("maxNum", maxNum);
        context.startActivity(intent);
    }

    @Override
    public void startContentActivity(Context context, boolean isHasMissedCalls) {
        Intent intent = new Intent(context, ContentActivity.class);
        // Shares the showExpandAll false setting of the one-argument overload and adds the
        // missed-call flag.
        intent.putExtra("showExpandAll", false);
        intent.putExtra("isHasMissedCalls", isHasMissedCalls);
        context.startActivity(intent);
    }
}
