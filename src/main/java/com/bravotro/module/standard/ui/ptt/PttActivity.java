/*
 * Push-to-talk screen that mirrors the shared channel service. initData registers five observers
 * on the service's observables and then calls load(). Those observers redraw the group name,
 * member count, speaker line and speak button, and keep the channel and member dialogs current.
 * Each dialog is built the first time its list observer fires, so the buttons that open them show
 * a toast before then. Holding the speak button asks the service to start talking and lifting it
 * stops; the resulting state comes back through the event and speaker observers. onDestroy removes
 * the same five observers.
 */
package com.bravotro.module.standard.ui.ptt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChannelEvent;
import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnChannelService;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.bean.NgnSwitchPttBean;
import com.bravotro.module.standard.listener.SwitchChannelListener;
import com.bravotro.module.standard.ui.ptt.dialog.ChannelDialog;
import com.bravotro.module.standard.ui.ptt.dialog.ChannelMemberDialog;
import com.bravotro.module.standard.utils.PermissionUtil;
import com.bravotro.module.standard.utils.StringUtils;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.MarqueTextView;
import com.bravotro.module.standard.widget.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 类说明：Ptt活动类
 *
 */
public class PttActivity extends BaseMvpActivity<IPresenter> implements SwitchChannelListener, View.OnClickListener {
    /**
     * Main-looper handler; destroyHandler drops its queued callbacks and sets it to null when the
     * activity is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    protected CommonTitleBar mTitleBar;
    ImageButton speakButton;
    protected MarqueTextView tvPptGroupName;
    ImageView defaultChannelIcon;
    /**
     * Index of the current channel inside the service's channel list, as returned by channelIndex.
     * The current-channel and channel-list observers and switchChannel refresh it, and it is
     * passed to ChannelDialog to mark the selected row.
     */
    private int currentChannelPos = 0;
    protected INgnChannelService mChannelService;
    private ChannelDialog channelDialog;
    private ChannelMemberDialog memberDialog;
    /**
     * Created once in initWidget when the power service is available, with the tag "ptt".
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Members of the current channel, ordered in-channel first, then out of channel, then offline.
     * channelUserObserver clears and refills this same object, which was also handed to
     * ChannelMemberDialog, and updateMemberSpeaker patches its entries in place.
     */
    protected List<NgnUserEntity> mChannelUserList;//成员
    /**
     * Last group name shown by showChannelInfo, or the placeholder text when there is no channel.
     */
    protected String mCurrentGroupName;
    //发言人
    private NgnUserEntity pendingSpeaker;
    /**
     * Holds the speaker line that showSpeaker renders; the current-channel observer also resets
     * it.
     */
    protected MarqueTextView tv_ceshi;
    /**
     * Receives the in/total member count from showChannelInfo, but is hidden each time the count
     * is set.
     */
    TextView pptCeshiView;

    //当前对讲组
    private NgnObserver channelObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            // Runs on each current-channel change and first re-enables the speak button. With
            // data, it uses that channel, updates the dialog position, and shows either the
            // pending intent speaker (disabling the button) or the "no speaker" text. With null
            // data it keeps getCurrentChannel(); if that is also null, the placeholder group name
            // is shown.
            RdsContext.logger().e("mCurrentChannelObserver");
            setSpeakButtonEnabled(true);
            if (tv_ceshi != null) {
                tv_ceshi.setText(new StringBuilder().append("").append("").toString());
            }
            String speakerText = "";
            NgnChannelInfo channelInfo = mChannelService.getCurrentChannel();

            if (data != null) {
                channelInfo = (NgnChannelInfo) data;

                // The position is looked up by channel id so it matches the row order of the list
                // the dialog displays.
                currentChannelPos = mChannelService.observableChannelList().channelIndex(channelInfo.getChannel_id());
                if (null != channelDialog) {
                    channelDialog.setCurrentChannelPos(currentChannelPos);
                }
                if (pendingSpeaker != null) {
                    speakerText = "正在讲话";
                    showSpeaker(pendingSpeaker.getName(), "正在讲话");
                    pendingSpeaker = null;
                    setSpeakButtonEnabled(false);
                } else {
                    tv_ceshi.setText("暂无发言");
                    speakerText = "暂无发言";
                }
            } else {
                tv_ceshi.setText(new StringBuilder().append("").append("").toString());
            }
            showChannelInfo(channelInfo, speakerText);

        }
    };
    //说话人
    private NgnObserver speakerObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            // Null data means nobody holds the floor: the speaker line and the dialog highlight
            // are cleared and the button is re-enabled. A user shows as speaking and disables the
            // button until a later null clears it.
            RdsContext.logger().e("mSpeakerObserver");
            if (data == null) {
                showSpeaker(NgnStringUtils.emptyValue(), "暂无发言");
                setSpeakButtonEnabled(true);
                if (null != memberDialog) {
                    memberDialog.setCurrentSpeaker(NgnStringUtils.emptyValue());
                }
            } else {
                NgnUserEntity user = (NgnUserEntity) data;
                showSpeaker(user.getName(), "正在讲话");
                setSpeakButtonEnabled(false);
                if (null != memberDialog) {
                    memberDialog.setCurrentSpeaker(user.getId());
                }
            }
        }

    };
    private NgnObserver channelEventObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            // Branches for the current channel redraw the main screen; updateChannelGroupType
            // marks the channel's row in the list. It stores 2 when the floor is taken in the
            // current channel (member dialog present), 1 for other floor grabs, a release or a
            // join, and 0 after a hang-up. A leave changes no row.
            NgnChannelEvent channelEvent = (NgnChannelEvent) data;
            switch (channelEvent.getEventType()) {
                case ChannelGet:
                    RdsContext.logger().e("抢到话语权");
                    // This branch needs the member dialog, so a ChannelGet for the current channel
                    // that arrives before the member list has loaded once only marks the row with
                    // type 1.
                    if (channelEvent.isCurrentChannel() && null != memberDialog && channelEvent.getChannelInfo() != null) {
                        setSpeakButtonEnabled(false);
                        showChannelInfo(channelEvent.getChannelInfo(), "");
                        if (channelEvent.getUserInfo() != null) {
                            // Type 1 makes updateMemberSpeaker highlight this user in the member
                            // list.
                            updateMemberSpeaker(channelEvent, 1);
                        }
                        updateChannelGroupType(channelEvent, 2);
                    } else {
                        updateChannelGroupType(channelEvent, 1);
                    }
                    break;

                case ChannelRelease:
                    RdsContext.logger().e("释放话语权");
                    if (channelEvent.isCurrentChannel() && null != memberDialog) {
                        setSpeakButtonEnabled(true);
                        showChannelInfo(channelEvent.getChannelInfo(), "");
                        // The channel holder's name goes to notifyLastSpeak, which is an empty
                        // protected hook here that subclasses can override.
                        if (channelEvent.getChannelInfo() != null && channelEvent.getChannelInfo().getChannel_holder() != null) {
                            notifyLastSpeak(channelEvent.getChannelInfo().getChannel_holder().getName());
                        }
                        if (channelEvent.getUserInfo() != null) {
                            updateMemberSpeaker(channelEvent, 0);
                        }

                        updateChannelGroupType(channelEvent, 1);
                    }
                    break;

                case ChannelIn:
                    if (channelEvent.isCurrentChannel()) {
                        RdsContext.logger().e("进入对讲组");
                        // Joins are announced only for other users; the channel info and member
                        // flags are refreshed for any join.
                        if (!channelEvent.isMe() && channelEvent.getUserInfo() != null) {
                            showSpeaker(channelEvent.getUserInfo().getName(), "进入频道");
                        }
                        showChannelInfo(channelEvent.getChannelInfo(), "");
                        updateMemberSpeaker(channelEvent, 0);
                    }
                    updateChannelGroupType(channelEvent, 1);

                    break;

                case ChannelOut:
                    // Departures are announced and applied to the member list only for other
                    // users, so the user's own exit leaves the screen as it was.
                    if (channelEvent.isCurrentChannel() && channelEvent.getUserInfo() != null) {
                        if (!channelEvent.isMe()) {
                            RdsContext.logger().e("退出对讲组");
                            showSpeaker(channelEvent.getUserInfo().getName(), "退出频道");
                            updateMemberSpeaker(channelEvent, 0);
                        }
                    }

                    break;

                case ChannelHangUp:
                    if (channelEvent.isCurrentChannel()) {
                        setSpeakButtonEnabled(true);
                        RdsContext.logger().e("挂断对讲组");
                        // Both parts are empty, so showSpeaker sets an empty line with no colour
                        // span.
                        showSpeaker("", "");
                        updateMemberSpeaker(channelEvent, 0);
                    }
                    // The row is set to 0 whether or not the hung-up channel is the current one.
                    updateChannelGroupType(channelEvent, 0);

                    break;
                default:
                    break;
            }
        }
    };
    private NgnObserver channelListObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            ((Integer) data).intValue();


            // The position is recomputed from the current channel; with no current channel, the
            // previous value is kept.
            NgnChannelInfo channelInfo = mChannelService.getCurrentChannel();

            if (channelInfo != null) {
                currentChannelPos = mChannelService.observableChannelList().channelIndex(channelInfo.getChannel_id());
            }

            // The dialog is built on the first list update, with the current list, the position
            // and this activity as its switch listener; later updates only replace its data.
            if (channelDialog == null) {
                channelDialog = new ChannelDialog(mContext, mChannelService.observableChannelList().getList(), currentChannelPos);
                channelDialog.setCurrentChannelPos(currentChannelPos);
                channelDialog.setSwitchChannelListener(PttActivity.this);
            } else {
                List<NgnChannelInfo> list = mChannelService.observableChannelList().getList();
                channelDialog.setNewData(list);
            }

            // The refresh is skipped while the dialog has no adapter.
            if (channelDialog.channelAdapter == null) {
                return;
            }
            channelDialog.channelAdapter.notifyDataSetChanged();
            channelDialog.channelAdapter.notifyDataSetChanged();
        }
    };
    //成员监听
    private NgnObserver channelUserObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            ((Integer) data).intValue();
            // The list is refilled in place rather than replaced, because the member dialog was
            // constructed with this same object.
            mChannelUserList.clear();
            // Each of the three filters is given the service's full user list, and the results are
            // appended in order: in-channel, out of channel, then offline.
            List<NgnUserEntity> mInLists = mChannelService.observableChannelUser().getChannleInList(mChannelService.observableChannelUser().getList());
            List<NgnUserEntity> mOutLists = mChannelService.observableChannelUser().getChannleOutList(mChannelService.observableChannelUser().getList());
            List<NgnUserEntity> mOnOffLists = mChannelService.observableChannelUser().getOffList(mChannelService.observableChannelUser().getList());
            mChannelUserList.addAll(mInLists);
            mChannelUserList.addAll(mOutLists);
            mChannelUserList.addAll(mOnOffLists);
            if (memberDialog == null) {
                memberDialog = new ChannelMemberDialog(mContext, mChannelUserList);

            } else {
                memberDialog.setNewData(mChannelUserList);
            }
            // The refresh is skipped while the member dialog has no adapter.
            if (memberDialog.memberAdapter == null) {
                return;
            }
            memberDialog.memberAdapter.notifyDataSetChanged();
            if (null != memberDialog && null != memberDialog.memberAdapter) {
                memberDialog.memberAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Binds the views used by the observers and routes the six header and menu rows to onClick.
     */
    private void initView() {
        mTitleBar = findViewById(R.id.common_title);

        speakButton = findViewById(R.id.iv_ppt_Speak);
        tvPptGroupName = findViewById(R.id.tv_ppt_GroupName);
        defaultChannelIcon = findViewById(R.id.iv_ppt_defain);

        tv_ceshi = findViewById(R.id.tv_ceshi);
        pptCeshiView = findViewById(R.id.tv_pptCeshi);
        //返回按钮
        findViewById(R.id.iv_home).setOnClickListener(this);
        //成员列表
        findViewById(R.id.ll_ppt_member).setOnClickListener(this);
        //新建群组
        findViewById(R.id.ll_ppt_NewGroup).setOnClickListener(this);
        //群组控制
        findViewById(R.id.ll_ppt_GroupContral).setOnClickListener(this);
        //切换群组
        findViewById(R.id.ll_ppt_ChangeGroup).setOnClickListener(this);
        //设置默认群组
        findViewById(R.id.ll_defain).setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.ptt_activity_ppt;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mChannelUserList = new ArrayList<>();
        mChannelUserList.clear();
        // Serializable extra; it is null when the launcher did not supply it.
        pendingSpeaker = (NgnUserEntity) getIntent().getSerializableExtra("channelUserEntityGet");
        mChannelService = RdsContext.getChannelService();
        //默认
        if (!StringUtils.isEmpty(mChannelService.getDefaultChannel())) {
            defaultChannelIcon.setBackgroundResource(R.mipmap.set_open);
        }
        // The observers are registered before load() is called, and each one is removed again in
        // onDestroy.
        mChannelService.observableChannelList().addObserver(channelListObserver);
        mChannelService.observableChannelEvent().addObserver(channelEventObserver);
        mChannelService.observableCurrentChannel().addObserver(channelObserver);//刚打开页面，监听当前变化
        mChannelService.observableSpeaker().addObserver(speakerObserver);
        //成员列表
        mChannelService.observableChannelUser().addObserver(channelUserObserver);
        mChannelService.load();

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        initView();

        //设置名字
        mTitleBar.getLeftTextView().setText(RdsContext.getCurrentUser().getName());
        // A touch listener rather than a click listener is used so both the press and the release
        // of the speak button are seen.
        speakButton.setOnTouchListener(touchListener);

        PowerManager mgr = (PowerManager) mContext.getSystemService(mContext.POWER_SERVICE);
        if (mgr != null && null == wakeLock) {
            // Flags: keep the screen bright, turn the screen on when the lock is acquired, and
            // keep it on briefly after release.
            wakeLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "ptt");
        }
        // Requests the record-audio permission. A denial shows a toast and opens the permission
        // settings; the never-ask-again callback does nothing.
        PermissionUtil.recordAudio(this, new PermissionUtil.OnRequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {

            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                NgnToastUtil.show(mContext, "请授予录音权限");
                PermissionUtil.openPermissionSetting(mContext);
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_home) {
            finish();
        } else if (id == R.id.ll_ppt_member) {
            // Without a current channel or channel id there is nothing to load, so only the toast
            // is shown.
            if (mChannelService.getCurrentChannel() == null || NgnStringUtils.isNullOrEmpty(mChannelService.getCurrentChannel().getChannel_id())) {
                NgnToastUtil.show("暂无成员");
                return;
            }
            // Asks the service to reload members; the dialog shown is the one built by earlier
            // channelUserObserver updates. If none has arrived yet, the toast appears instead.
            mChannelService.loadChannelUsers(mChannelService.getCurrentChannel().getChannel_id());
            if (memberDialog != null) {
                new XPopup.Builder(mContext).maxHeight(NgnDeviceUtil.getScreenHeight()).asCustom(memberDialog).show();
            } else {
                NgnToastUtil.show("暂无成员");
            }
        } else if (id == R.id.ll_ppt_ChangeGroup) {
            // Same pattern as the member row: reload the lists, then show the dialog only if
            // channelListObserver has already built it.
            mChannelService.loadChannelLists();
            if (channelDialog != null) {
                new XPopup.Builder(mContext).maxHeight(NgnDeviceUtil.getScreenHeight()).asCustom(channelDialog).show();
            } else {
                NgnToastUtil.show("暂无对讲组");
            }
        } else if (id == R.id.ll_defain) {
            // A default id matching the current channel (or any default with no current channel)
            // means the default is on. Tapping again clears it by storing an empty string.
            if (!StringUtils.isEmpty(mChannelService.getDefaultChannel()) && (mChannelService.getCurrentChannel() == null
                    || StringUtils.equals(mChannelService.getCurrentChannel().getChannel_id(), mChannelService.getDefaultChannel()))) {
                defaultChannelIcon.setBackgroundResource(R.mipmap.set_close);
                mChannelService.setDefaultChannel("");
            } else {
                // This branch is reached when no default is stored or the default differs from the
                // current channel. For example, with default "A" and current channel "B", tapping
                // makes "B" the default instead of clearing it.
                if (mChannelService.getCurrentChannel() != null) {
                    defaultChannelIcon.setBackgroundResource(R.mipmap.set_open);
                    mChannelService.setDefaultChannel(mChannelService.getCurrentChannel().getChannel_id());
                } else {
                    NgnToastUtil.show("暂无对讲组");
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler callbacks are dropped before the observers are unregistered.
        destroyHandler();
        mChannelService.observableChannelList().deleteObserver(channelListObserver);

        mChannelService.observableChannelEvent().deleteObserver(channelEventObserver);
        mChannelService.observableChannelUser().deleteObserver(channelUserObserver);
        mChannelService.observableCurrentChannel().deleteObserver(channelObserver);
        mChannelService.observableSpeaker().deleteObserver(speakerObserver);
    }

    private void destroyHandler() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    //显示对讲组信息
    protected void showChannelInfo(NgnChannelInfo channelInfo, String data) {
        // A null channel shows and stores the placeholder name, then returns without touching the
        // icon or the count.
        String showGroupName = channelInfo == null ? "暂无对讲组" : channelInfo.getChannel_name();
        mCurrentGroupName = showGroupName;
        if (null != tvPptGroupName) {
            tvPptGroupName.setText(showGroupName);
        }
        if (channelInfo == null) return;

        //设置默认对讲组状态
        if (null != defaultChannelIcon) {

            // The icon is open only when this channel's id equals the stored default id.
            if (StringUtils.equals(channelInfo.getChannel_id(), mChannelService.getDefaultChannel())) {
                defaultChannelIcon.setBackgroundResource(R.mipmap.set_open);
            } else {
                defaultChannelIcon.setBackgroundResource(R.mipmap.set_close);
            }
        }

        String channelData;
        // Example: 3 of 10 members inside gives "3/10"; the span covers the length of "3", so only
        // the first character is coloured.
        channelData = String.format("%s/%s", channelInfo.getIn_user_num(), channelInfo.getAll_user_num());

        String strColor = "#00CBC5";
        SpannableString stringSpan = new SpannableString(channelData);
        stringSpan.setSpan(new ForegroundColorSpan(Color.parseColor(strColor)), 0, ("" + channelInfo.getIn_user_num()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (null != pptCeshiView) {
            pptCeshiView.setText(stringSpan);
            pptCeshiView.setVisibility(View.GONE);
        }

    }

    protected void notifyLastSpeak(String speakName) {

    }

    /**
     * Concatenates the name and the detail and colours just the name. For a three-letter name
     * followed by the "speaking" text, characters 0–2 get the colour; an empty name gets no span.
     */
    protected void showSpeaker(String speakName, String channelDetail) {
        if (tv_ceshi != null) {
            String strColor = "#00CBC5";
            SpannableString stringSpan = new SpannableString(speakName + channelDetail);
            if (!NgnStringUtils.isNullOrEmpty(speakName)){
                stringSpan.setSpan(new ForegroundColorSpan(Color.parseColor(strColor)), 0, speakName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_ceshi.setText(stringSpan);
        }

    }

    @Override
    public void switchChannel(NgnSwitchPttBean extra) {
        // Stores the chosen position, asks the service to switch by channel id, and sets RESULT_OK
        // with the bean under "data". The screen itself updates later through the current-channel
        // observer.
        currentChannelPos = extra.getP();
        mChannelService.switchChannel(extra.getInfo().getChannel_id());
        Intent intent = new Intent();
        intent.putExtra("data", extra);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * true shows the idle speak icon and makes the button clickable; false shows the speaking
     * icon.
     */
    private void setSpeakButtonEnabled(boolean b) {
        if (speakButton != null) {
            speakButton.setClickable(b);
            speakButton.setBackgroundResource(b ? R.mipmap.ptt_icon_speak : R.mipmap.ptt_icon_speaking);
        }
    }

    /**
     * With a user in the event, the first member with the same id gets its online flags copied,
     * and the adapter's speaker becomes that id for type 1 or is cleared otherwise. Without a
     * user, every member is marked now_online 1 and channel_online false.
     */
    private void updateMemberSpeaker(NgnChannelEvent channelEvent, int type) {
        if (channelEvent.getUserInfo() != null) {
            for (int i = 0; i < mChannelUserList.size(); i++) {
                if (channelEvent.getUserInfo().getId().equals(mChannelUserList.get(i).getId())) {
                    mChannelUserList.get(i).setNow_online(channelEvent.getUserInfo().getNow_online());
                    mChannelUserList.get(i).setChannel_online(channelEvent.getUserInfo().getChannel_online());
                    if (null != memberDialog && null != memberDialog.memberAdapter) {
                        memberDialog.memberAdapter.setSpeakerUser(type == 1 ? channelEvent.getUserInfo().getId() : "");
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < mChannelUserList.size(); i++) {
                mChannelUserList.get(i).setNow_online(1);
                mChannelUserList.get(i).setChannel_online(false);
                if (null != memberDialog && null != memberDialog.memberAdapter) {
                    memberDialog.memberAdapter.setSpeakerUser(type == 1 ? channelEvent.getUserInfo().getId() : "");
                    memberDialog.memberAdapter.notifyDataSetChanged();
                }
            }
        }


    }

    private void updateChannelGroupType(NgnChannelEvent channelEvent, int type) {
        if (channelEvent.getChannelInfo() != null &&
                !NgnStringUtils.isNullOrEmpty(channelEvent.getChannelInfo().getChannel_id())) {
            // Every row whose id matches has its group type set, not just the first, and then the
            // channel dialog is refreshed once.
            if (mChannelService.observableChannelList().getList() != null) {
                for (int i = 0; i < mChannelService.observableChannelList().
                        getList().size(); i++) {
                    if (NgnStringUtils.equals(channelEvent.
                                    getChannelInfo().getChannel_id(),
                            mChannelService.observableChannelList().
                                    getList().get(i).getChannel_id())) {
                        mChannelService.observableChannelList().
                                getList().get(i).setGroupType(type);

                    }
                }
                if (null != channelDialog) {
                    if (null != channelDialog.channelAdapter) {
                        channelDialog.channelAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

    /**
     * Press starts speaking unless the service already reports speaking. Release falls through to
     * cancel, and both stop speaking if active. Returning true consumes the whole gesture, so the
     * release is delivered back to this listener.
     */
    private boolean onSpeakTouch(View v, MotionEvent event) {
        // 监听按下事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mChannelService.isSpeaking()) {
                    mChannelService.startSpeaking();
                }
                break;

            case MotionEvent.ACTION_UP:
                // 监听松开事件

            case MotionEvent.ACTION_CANCEL:
                // 监听被取消的事件，类似来电话（弹出对话框时）的情况
                if (mChannelService.isSpeaking()) {
                    mChannelService.stopSpeaking();
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Lambda that forwards every touch on the speak button to onSpeakTouch.
     */
    private View.OnTouchListener touchListener = (v, event) -> onSpeakTouch(v, event);

}
