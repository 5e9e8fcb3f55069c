/*
 * Drives the audio screen of a meeting call and shows the meeting's members in a list. The
 * constructor registers a meeting-event listener and builds a search watcher. onBindView then
 * looks up the views, picks video or audio mode from the session's media type, creates the
 * MeetMemberAdapter over the base class's meetMember list and starts the call timer. Meeting
 * events, search input and setMeeting all refresh that adapter. The title shows the meeting name
 * with online and total counts. Button clicks mute yourself, switch the speaker, mute the other
 * members, stop the meeting, or quit or invite.
 */
package com.bravotro.module.standard.ui.call.stub;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.common.core.sip.NgnSipSession;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.common.core.utils.NgnUriUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.ui.meet.adapter.MeetMemberAdapter;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.MyEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for every meeting button and, through setMeetMemberListener in
 * onBindView, as the handler the member adapter calls for per-member actions such as onChasing.
 */
public class MeetAudioCallStub extends AbstractCallStub implements View.OnClickListener, AbstractCallStub.OnMemberHandlerListener {
    TextView quitButton;
    CommonTitleBar titleBar;
    private TextWatcher searchWatcher;
    private MyEditText searchEdit;
    private RecyclerView memberList;
    private LinearLayout initiatorLayout;
    private TextView callTypeText;
    private TextView muteAllButton;
    /**
     * Set in onBindView from the session's media type; it decides what the title's left button and
     * the quit button do, and whether onChasing adds members as video.
     */
    private boolean videoCall = false;
    private TextView muteButton;
    private TextView speakButton;
    private MeetMemberAdapter memberAdapter;
    public static final int REQUEST_MEET_SELECT_USER = 10002;
    /**
     * Each callback returns at once while memberAdapter is null, because events can arrive before
     * onBindView has built the adapter. Kick, in and out also rebuild the title, since they can
     * change the online or total counts it shows.
     */
    AbstractCallStub.onMeetStatueListener meetStateListener = new AbstractCallStub.onMeetStatueListener() {
        @Override
        public void meetAdd(String meetNum, ArrayList<NgnUserEntity> userEntities) {
            if (memberAdapter == null) {
                return;
            }
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void meetKick(String meetNum, ArrayList<NgnUserEntity> userEntities) {
            if (memberAdapter == null) {
                return;
            }
            updateCenterTitle();
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void meetIn(String meetNum, ArrayList<NgnUserEntity> userEntities) {
            if (memberAdapter == null) {
                return;
            }
            updateCenterTitle();
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void meettOff(String meetNum) {
            if (memberAdapter == null) {
                return;
            }
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void meetOut(String meetNum, ArrayList<NgnUserEntity> userEntities) {
            if (memberAdapter == null) {
                return;
            }
            updateCenterTitle();
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void meetMute(String meetNum, ArrayList<NgnUserEntity> userEntities) {
            if (memberAdapter == null) {
                return;
            }
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void meetUnMute(String meetNum, ArrayList<NgnUserEntity> userEntities) {
            if (memberAdapter == null) {
                return;
            }
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void meetStartTalk(String meetNum, ArrayList<NgnUserEntity> userEntities) {
            if (memberAdapter == null) {
                return;
            }
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void meetStopTalk(String meetNum, ArrayList<NgnUserEntity> userEntities) {
            if (memberAdapter == null) {
                return;
            }
            memberAdapter.notifyDataSetChanged();
        }
    };

    public MeetAudioCallStub(Activity activity, ViewStub bottomView) {
        super(activity, bottomView);
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Builds a filtered view of the meeting. It takes the contacts that match the
                // trimmed text, keeps only those that are also in meetMember, sorts them with
                // MEMBER_ORDER and replaces the adapter's data with the result. The watcher is
                // attached in onBindView, which also creates memberAdapter, so typing can only
                // happen once the adapter exists.
                List<NgnUserEntity> newList = new ArrayList<>();
                String searchText = s.toString().trim();
                for (NgnUserEntity user : RdsContext.getContactService().getContactBySearchText(searchText)) {
                    if (meetMember != null && meetMember.contains(user)) {
                        int index = meetMember.indexOf(user);
                        if (index < meetMember.size()) {
                            //补充当前人的分机状态和是否进入
                            NgnUserEntity entity = meetMember.get(index);
                            // Contacts from the contact service carry their own records, so the
                            // join flag and extension state are copied from the meeting's entry;
                            // without this, filtered rows would not show the live meeting status.
                            user.setComein(entity.getComein());
                            user.setNow_extension_state(entity.getNow_extension_state());
                        }
                        newList.add(user);
                    }
                }

                //排序
                Collections.sort(newList, MEMBER_ORDER);
                memberAdapter.setNewData(newList);
                memberAdapter.notifyDataSetChanged();
            }
        };
        // Registered here, before any view exists, which is why every callback above checks for a
        // null adapter.
        setOnMeetStatueListener(meetStateListener);
    }

    /**
     * After the base class applies the new meeting data, the title counts and the list are redrawn
     * from it.
     */
    @Override
    protected void notifyMeetNum(NgnMeetEntity ngnMeetEntity) {
        super.notifyMeetNum(ngnMeetEntity);
        updateCenterTitle();
        if (memberAdapter != null)
            memberAdapter.notifyDataSetChanged();
    }

    /**
     * Called on first show and again from onReStart, so every view reference, listener and the
     * adapter are rebound each time.
     */
    @Override
    protected void onBindView(long mCallId) {
        titleBar = mRootView.findViewById(R.id.meet_toolbar);
        memberList = mRootView.findViewById(R.id.recycleMeet);
        searchEdit = mRootView.findViewById(R.id.main_search);
        callTypeText = mRootView.findViewById(R.id.tv_Call_Type);
        muteAllButton = mRootView.findViewById(R.id.tv_meet_all_mute);
        muteButton = mRootView.findViewById(R.id.tv_meet_mute);
        speakButton = mRootView.findViewById(R.id.tv_meet_speak);
        quitButton = mRootView.findViewById(R.id.tv_meet_quit);
        initiatorLayout = (LinearLayout) mRootView.findViewById(R.id.ll_Initiator);
        View stopButton = mRootView.findViewById(R.id.tv_meet_stop);
        stopButton.setOnClickListener(this);
        muteAllButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(searchWatcher);


        // Placeholder status text; onTimeChange replaces it once the timer started below begins
        // ticking.
        callTypeText.setText("呼出中");
        updateCenterTitle();

        // With no session neither branch runs, so videoCall keeps its previous value, which is
        // false on first bind. Video mode shows the search box and turns the quit button into an
        // invite button.
        NgnInviteSession session = getAvSession();
        if (session != null && CallType.isVideoType(session.getMediaType())) {
            searchEdit.setVisibility(View.VISIBLE);
            videoCall = true;
            quitButton.setText("邀请");
            titleBar.getLeftImageButton().setImageResource(R.mipmap.ic_common_back_black);
        } else if (session != null && !CallType.isVideoType(session.getMediaType())) {
            searchEdit.setVisibility(View.GONE);
            videoCall = false;
            quitButton.setText("退出会议");
            titleBar.getLeftImageButton().setImageResource(R.mipmap.meet_icon_add_member);

        }


        // In video mode the left button goes back to the video screen; in audio mode it opens
        // member adding.
        titleBar.getLeftImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCall) {
                    onMeetAudioListener.onMeetReturnVideo();
                } else {
                    onMeetAudioListener.onMeetAddMember();
                }
            }
        });

        // A fresh adapter is shown over the meetMember list itself; the search watcher later swaps
        // in a filtered list.
        memberAdapter = new MeetMemberAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        memberList.setLayoutManager(linearLayoutManager);
        memberList.setAdapter(memberAdapter);
        memberAdapter.bindToRecyclerView(memberList);
        memberAdapter.setNewData(meetMember);
        memberAdapter.notifyDataSetChanged();
        memberAdapter.setMeetMemberListener(this);

        // The timer drives onTimeChange, which writes the elapsed time into callTypeText.
        startCallTimerTask();

        //给通话会话设置上下文
        if (getAvSession() != null)
            getAvSession().setContext(mContext);

        //初始话扬声器状态
        if (speakButton != null && getAvSession() != null) {
            // Selected means the speaker is off, so the selection is the inverse of isSpeakerOn
            // and the label follows it.
            speakButton.setSelected(!getAvSession().isSpeakerOn());
            speakButton.setText(speakButton.isSelected() ? mContext.getResources().getString(R.string.meet_state_self_speakoff) :
                    mContext.getResources().getString(R.string.meet_state_self_speakon));
        }

        //初始化静音按钮状态
        muteButton.setVisibility(View.GONE);
        // The mute button stays hidden here even though its state is synced; setMeeting makes it
        // visible when the meeting type is not 1. Selected mirrors isOnMute.
        if (muteButton != null && getAvSession() != null) {
            muteButton.setSelected(getAvSession().isOnMute());
            muteButton.setText(muteButton.isSelected() ? mContext.getResources().getString(R.string.meet_state_self_muteoff) :
                    mContext.getResources().getString(R.string.meet_state_self_muteon));
        }
    }

    /**
     * Calls a member into the meeting again. It does nothing if the member has already joined and
     * the current session's remote number equals this meeting's number, meaning the user is in
     * this meeting. Otherwise it asks the meeting service to add just this one member, with the
     * current video flag, and shows a toast for success or failure.
     */
    @Override
    public void onChasing(NgnUserEntity user) {
        NgnSipSession session = RdsContext.getCallService().getCurrentAvSession();
        if (session != null) {
            String number = NgnUriUtils.getValidPhoneNumber(session.getRemotePartyUri());
            if (user.isComein() && NgnStringUtils.equals(ngnMeetEntity.getMeetnum(), number)) {
                return;
            }
        }
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        ArrayList<NgnUserEntity> list = new ArrayList<>();
        list.add(user);
        RdsContext.getMeetService().addMember(ngnMeetEntity.getMeetnum(), videoCall, list, new NgnCallbackFunc<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean, Object[]... extData) {
                if (aBoolean) {
                    NgnToastUtil.show("已追呼");
                } else {
                    NgnToastUtil.show("追呼失败");
                }
            }
        });
    }

    @Override
    public void onDelete(NgnUserEntity user) {

    }

    /**
     * Every action needs an active session; without one, clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (getAvSession() == null) {
            return;
        }
        if (id == R.id.tv_meet_mute) {
            ArrayList<NgnUserEntity> seleteUser = new ArrayList<>();
            //点击静音，只能操作自己
            seleteUser.add(RdsContext.getCurrentUser());
            if (seleteUser.isEmpty()) {
                NgnToastUtil.show("没有可以操作的成员");
                return;
            }
            // The label is picked from the state before the toggle and the selection is flipped
            // afterwards. The new selected value, true meaning muted, is then passed as isMute.
            if (!muteButton.isSelected()) {
                muteButton.setText(mContext.getResources().getString(R.string.meet_state_self_muteoff));
            } else {
                muteButton.setText(mContext.getResources().getString(R.string.meet_state_self_muteon));
            }
            muteButton.setSelected(!muteButton.isSelected());
            setMembersMute(ngnMeetEntity.getMeetnum(), muteButton.isSelected(), seleteUser, false);
        } else if (id == R.id.tv_meet_speak) {
            if (!speakButton.isSelected()) {
                speakButton.setText(mContext.getResources().getString(R.string.meet_state_self_speakoff));
            } else {
                speakButton.setText(mContext.getResources().getString(R.string.meet_state_self_speakon));
            }
            // The speaker switch runs on a cached background thread. Speaker on is the inverse of
            // the new selection, matching the rule used in onBindView.
            speakButton.setSelected(!speakButton.isSelected());
            NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    getAvSession().setSpeakerphoneOn(!speakButton.isSelected());
                    return null;
                }
            });
        } else if (id == R.id.tv_meet_all_mute) {
            ArrayList<NgnUserEntity> seleteUser = new ArrayList<>();
            //点击全体静音，不能操作自己
            for (NgnUserEntity user : meetMember) {
                if (NgnStringUtils.equals(RdsContext.getCurrentUser().getPhorex(), user.getPhorex())) {
                } else {
                    if (user.isComein()) {
                        seleteUser.add(user);
                    }
                }
            }
            if (seleteUser.isEmpty()) {
                NgnToastUtil.show("没有可以操作的成员");
                return;
            }
            if (!muteAllButton.isSelected()) {
                muteAllButton.setText(mContext.getResources().getString(R.string.meet_state_muteoff));
            } else {
                muteAllButton.setText(mContext.getResources().getString(R.string.meet_state_mute));
            }
            muteAllButton.setSelected(!muteAllButton.isSelected());
            setMembersMute(ngnMeetEntity.getMeetnum(), muteAllButton.isSelected(), seleteUser, true);
        } else if (id == R.id.tv_meet_stop) {
            // With no meeting number there is no meeting to stop, so only the local call is hung
            // up; otherwise the meeting service is asked to stop the whole meeting.
            if (ngnMeetEntity == null || NgnStringUtils.isNullOrEmpty(ngnMeetEntity.getMeetnum())) {
                endCall();
            } else {
                RdsContext.getMeetService().stopMeeting(ngnMeetEntity.getMeetnum(), null);
            }
        } else if (id == R.id.tv_meet_quit) {
            // Same button, two meanings: in video mode it is labelled invite and opens member
            // adding; in audio mode it leaves the call.
            if (videoCall) {
                onMeetAudioListener.onMeetAddMember();
            } else {
                endCall();
            }
        }
    }

    /**
     * Re-syncs the speaker button from the session, since the speaker state can change outside
     * this screen.
     */
    @Override
    public void onNotifyUi() {
        super.onNotifyUi();
        if (speakButton != null && getAvSession() != null) {
            speakButton.setSelected(!getAvSession().isSpeakerOn());
            speakButton.setText(speakButton.isSelected() ? mContext.getResources().getString(R.string.meet_state_self_speakoff) :
                    mContext.getResources().getString(R.string.meet_state_self_speakon));
        }
    }

    /**
     * Replaces the initial calling-out text with the in-call label plus the elapsed time.
     */
    @Override
    protected void onTimeChange(String time) {
        super.onTimeChange(time);
        if (callTypeText != null)
            callTypeText.setText(mContext.getResources().getString(R.string.string_incalling) + "  " + time);
    }

    /**
     * Writes name(number) into the title; updateCenterTitle later overwrites it with
     * name(online/total) whenever meeting data is present.
     */
    @Override
    public void setDisplayInfo(NgnUserEntity user) {
        super.setDisplayInfo(user);
        if (titleBar != null && titleBar.getCenterTextView() != null) {
            titleBar.getCenterTextView().setText(mDisplayName + "(" + mDisplayNumber + ")");
        }
    }

    /**
     * Undoes the setContext(mContext) done in onBindView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getAvSession() != null)
            getAvSession().setContext(null);
    }

    /**
     * Rebinds all views, which also creates a new adapter and starts the call timer again.
     */
    @Override
    public void onReStart(long mCallId) {
        super.onReStart(mCallId);
        onBindView(this.mCallId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * After the base class stores the meeting, the adapter is pointed back at meetMember, which
     * drops any search filter.
     */
    @Override
    public void setMeeting(boolean isNewCall, NgnMeetEntity meetEntity) {
        super.setMeeting(isNewCall, meetEntity);
        if (memberAdapter != null) {
            memberAdapter.getData().clear();
            memberAdapter.setNewData(meetMember);
            memberAdapter.notifyDataSetChanged();
        }
        updateCenterTitle();
        // The initiator controls are shown only when the meeting's opener phone equals the current
        // user's phorex; otherwise they are hidden.
        if (ngnMeetEntity != null && ngnMeetEntity.getOpenUserPhone() != null && NgnStringUtils.equals(ngnMeetEntity.getOpenUserPhone(), RdsContext.getCurrentUser().getPhorex())) {
            if (initiatorLayout != null)
                initiatorLayout.setVisibility(View.VISIBLE);
        } else {
            if (initiatorLayout != null)
                initiatorLayout.setVisibility(View.GONE);
        }

        //会议类型不为1时显示静音按钮
        if (meetEntity != null && meetEntity.getType() != 1 && muteButton.getVisibility() != View.VISIBLE) {
            muteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hangs up first, then stops the timer so no more time updates reach the status text.
     */
    private void endCall() {
        hangUpCall();
        stopCallTimerTask();
    }

    private void setMembersMute(String meetNum, boolean isMute, ArrayList<NgnUserEntity> phones, boolean forAll) {
        //标记是不是禁言的全体
        mMuteAll = isMute && forAll;
        if (isMute) {
            muteMember(meetNum, phones);
            if (memberAdapter != null)
                memberAdapter.notifyDataSetChanged();
        } else {
            unMuteMember(meetNum, phones);
            if (memberAdapter != null)
                memberAdapter.notifyDataSetChanged();
        }
    }

    private void updateCenterTitle() {
        if (titleBar != null && titleBar.getCenterTextView() != null && ngnMeetEntity != null) {
            // Formats name(online/total). For example, 3 online out of 5 members gives
            // "Name(3/5)"; a null online list counts as 0.
            titleBar.getCenterTextView().setText(mDisplayName + "(" + (ngnMeetEntity.getOnlineMember() == null ? 0 : ngnMeetEntity.getOnlineMember().size()) + "/" + ngnMeetEntity.getMembers().size() + ")");
        }
    }
}
