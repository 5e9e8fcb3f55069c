/*
 * Runs a single chat conversation screen, either with one peer or with a group. It pages message
 * history into a RecyclerView 20 at a time, and sends text, voice, image, video and file messages
 * through the message service, using the conversation message passed in the intent as the template
 * for each send. initWidget binds the views and reads the current user and that message, and
 * initData depends on both, so initWidget must run first. initData registers the message and call
 * observers, and onDestroy removes them. Those observers keep the list, title and recording state
 * in step with service events while the screen is open.
 */
package com.bravotro.module.standard.ui.chat;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnCallEvent;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnMessageEvent;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnHttpUtils;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.ImageLongPressListener;
import com.bravotro.module.standard.integration.album.internal.entity.MediaItem;
import com.bravotro.module.standard.integration.album.internal.entity.MimeType;
import com.bravotro.module.standard.integration.album.internal.model.SelectedItemCollection;
import com.bravotro.module.standard.integration.album.internal.utils.PathUtils;
import com.bravotro.module.standard.integration.audio.AudioLib;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.chat.adapter.MessageDetailAdapter;
import com.bravotro.module.standard.utils.CustomDialog;
import com.bravotro.module.standard.utils.PermissionUtil;
import com.bravotro.module.standard.utils.StringUtils;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.ConfirmDialog;
import com.bravotro.module.standard.widget.keyboard.ChatKeyboardLayout;
import com.bravotro.module.standard.widget.keyboard.RecordingLayout;
import com.bravotro.module.standard.widget.keyboard.media.MediaBean;
import com.bravotro.module.standard.widget.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the keyboard listener so that text, voice recording and menu actions from
 * ChatKeyboardLayout all reach this activity directly.
 */
public class MessageDetailActivity extends BaseMvpActivity<IPresenter> implements ChatKeyboardLayout.OnChatKeyBoardListener {

    CommonTitleBar titleBar;
    RecyclerView recyclerView;
    ChatKeyboardLayout keyboardLayout;
    RecordingLayout recordingLayout;

    /**
     * Request code for MediaRecordActivity, started after camera and audio permissions are
     * granted; its result is handled in onActivityResult.
     */
    protected static final int ACTIVITY_RESULT_CODE_CAPTURE = 10001;

    public static final int ACTIVITY_RESULT_CODE_MEMBER = 10005;
    public static final int ACTIVITY_RESULT_CODE_SEARCH = 10004;
    public static final int ACTIVITY_REQUEST_SELECT_PIC = 10006;
    /**
     * Conversation message taken from the "key_message_data" extra. Every outgoing send reuses
     * this object, so each send path sets its duration first.
     */
    protected NgnChatMessage mMessageData;
    protected SearchView mSearchView;
    private ArrayList<Uri> imageUris;
    private ArrayList<MediaItem> imageItems;
    private MessageDetailAdapter adapter;
    /**
     * Zero-based history page number; each up-fetch increments it before loading.
     */
    private int pageIndex = 0;
    private NgnUserEntity currentUser;
    private String recordPath;
    /**
     * Id of the other party in a single chat, or the receiver in a group, used to filter incoming
     * events and to place calls.
     */
    private String targetId;
    private int groupMemberCount = 0;
    private List<ChatGroupMember> groupMembers;
    private ConfirmDialog downloadDialog;
    /**
     * Closes the download dialog but keeps the reference, so the same dialog can be shown again.
     */
    private ConfirmDialog.Callback confirmCallback = new ConfirmDialog.Callback() {
        @Override
        public void callback(int type) {
            dismissConfirmDialog(false);
        }
    };
    /**
     * Opens a downloaded file only if the callback delivers a file that exists on disk; on error
     * the service message is shown as a toast.
     */
    private NgnCallbackFunc<File> openFileCallback = new NgnCallbackFunc<File>() {
        @Override
        public void onSuccess(File file,Object[]... objects) {
            if(file!=null&&file.exists()){
                NgnToastUtil.show("正在打开文件");
                PathUtils.openLocalFile(mContext,file);
            }
        }
        @Override
        public void onError(NgnResult ngnResult) {
            super.onError(ngnResult);
            NgnToastUtil.show(ngnResult.getMessage());
        }
    };
    /**
     * Stops any voice recording in progress and resets the keyboard whenever a call comes in or
     * ends, so a call never overlaps an open recording.
     */
    private NgnObserver callObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            // The latest call event is kept in the callEvent field as well as used for the switch
            // below.
            callEvent = (NgnCallEvent) data;
            switch (callEvent.getInviteState()){
                case INCOMING:
                case IMACTIVITYINCOMING:
                    if (recordingLayout != null) {
                        AudioLib.getInstance().cancel();
                        recordingLayout.hide();
                    }
                    if (keyboardLayout != null) {
                        keyboardLayout.dismissDialog();
                        keyboardLayout.boradActionUp(true);
                    }
                    break;

                case TERMINATED:
                    if (recordingLayout != null) {
                        AudioLib.getInstance().cancel();
                        recordingLayout.hide();
                    }
                    if (keyboardLayout != null) {
                        keyboardLayout.dismissDialog();
                        keyboardLayout.boradActionUp(true);
                    }
                    break;
            }

        }
    };
    private CustomDialog progressDialog;
    private NgnCallEvent callEvent;
    /**
     * Receives one page of history. A page shorter than 20, the page size used in loadHistory,
     * means no older messages remain, so up-fetch is turned off. For example, 20 messages keep it
     * on and 13 turn it off.
     */
    private NgnCallbackFunc<List<NgnChatMessage>> historyCallback = new NgnCallbackFunc<List<NgnChatMessage>>() {
        @Override
        public void onSuccess(List<NgnChatMessage> list,Object[]... objects) {
            if (list == null || list.size() == 0) {
                adapter.setUpFetchEnable(false);
            } else {
                if (list.size() < 20) {
                    adapter.setUpFetchEnable(false);
                } else {
                    adapter.setUpFetchEnable(true);

                }
                adapter.setUpFetching(false);
                // Inserted at index 0 because each page is older than everything already shown.
                adapter.addData(0,list);
                setImageList(list);
            }
        }
    };
    private NgnObserver messageObserver = new NgnObserver() {
        @Override
        public void onUpdate(Observable observable, Object data) {
            // Ignores empty notifications; every other event is cast to NgnMessageEvent.
            if(data==null)return;
            NgnMessageEvent event = (NgnMessageEvent) data;
            if(event.getEvent() == NgnMessageEvent.MessageEvent.SaveMessage){
                /**
                 * 如果targetId不相同，说明不是本页面需要处理的消息，不再继续往下执行
                 * */
                String target;
                // For a group the receiver is the conversation key. In a single chat the peer is
                // whichever side is not the current user. For example, if the current user is u1,
                // a message u1→u2 and a message u2→u1 both give u2.
                if(mMessageData.isGroup()){
                    target = event.getMessage().getReceiver();
                }else{
                    target = NgnStringUtils.equals(event.getMessage().getSender(), RdsContext.getCurrentUser().getId())?event.getMessage().getReceiver():event.getMessage().getSender();
                    //单聊情况下，则需要判断是否为同一个联系人
                }

                if(!NgnStringUtils.equals(targetId,target)) return;

                //群聊消息与单聊消息，此时不需要处理
                if(event.getMessage().getIs_group()!=mMessageData.getIs_group())return;

                // The user's own message has been saved, so the typed text is cleared from the
                // input box.
                if(NgnStringUtils.equals(event.getMessage().getSender(),RdsContext.getCurrentUser().getId())&&keyboardLayout!=null){
                    keyboardLayout.clearInputContent();
                }
                if(adapter!=null&&recyclerView!=null){
                    adapter.addData(event.getMessage());
                }
                // A message shown while the screen is open counts as read. It is stored as read,
                // and an updateMessageReadState event is broadcast so that other observers can
                // update their counts.
                if(adapter.getItemCount()>0){
                    recyclerView.scrollToPosition(adapter.getItemCount()-1);
                    RdsContext.getMessageService().updateReadState(event.getMessage().getMessageId(),true);
                    NgnChatMessage tempMsg = event.getMessage();
                    tempMsg.setHasRead(1);
                    RdsContext.getMessageService().observableMessageEvent().notifyEventChange(tempMsg,NgnMessageEvent.MessageEvent.updateMessageReadState);
                }
            }else if(event.getEvent() == NgnMessageEvent.MessageEvent.ModifyGroupName&&mMessageData.isGroup()&&StringUtils.equals(event.getMessage().getGroupId(),targetId)){
                mMessageData.setGroupName(event.getMessage().getGroupName());
                if(titleBar!=null){
                    titleBar.getCenterTextView().setText(event.getMessage().getGroupName()+"("+groupMemberCount+")");
                }
            }else if(event.getEvent() == NgnMessageEvent.MessageEvent.ChangeGroupMember&&mMessageData.isGroup()&&StringUtils.equals(event.getMessage().getGroupId(),targetId)){
                // Takes the new count from the event for the title at once, then reloads the
                // member list; its callback recomputes the count from the list size.
                groupMemberCount = event.getMessage().getGroupMemberCount();
                if(titleBar!=null){
                    titleBar.getCenterTextView().setText(event.getMessage().getGroupName()+"("+groupMemberCount+")");
                }
                RdsContext.getMessageService().loadGroupMember(mMessageData.getGroupId(),groupMemberCallback);
            }else if(event.getEvent() == NgnMessageEvent.MessageEvent.DeleteGroup){
                if(StringUtils.equals(event.getMessage().getGroupId(),targetId)){
                    NgnToastUtil.show("此群组被解散");
                    finish();
                }
            }
        }
    };
    /**
     * Stores the loaded member list, even when it is null, for the member screen and for group
     * meetings. A non-empty list sets the count and a title such as "Team(5)" for 5 members. An
     * empty or null list shows the bare name and leaves groupMemberCount unchanged.
     */
    private NgnCallbackFunc<List<ChatGroupMember>> groupMemberCallback = new NgnCallbackFunc<List<ChatGroupMember>>() {
        @Override
        public void onSuccess(List<ChatGroupMember> list,Object[]... objects) {
            groupMembers = list;
            if(list!=null&&list.size()>0){
                groupMemberCount=list.size();
                mMessageData.setGroupMemberCount(groupMemberCount);
                if(titleBar!=null){
                    titleBar.getCenterTextView().setText(mMessageData.getReceiver_name()+"("+groupMemberCount+")");
                }
            }else{
                if(titleBar!=null){
                    titleBar.getCenterTextView().setText(mMessageData.getReceiver_name());
                }
            }
        }
    };
    /**
     * Optional external observer of send results, set through setOnSendMessageListener.
     */
    private OnSendMessageListener sendMessageListener;

    private NgnCallbackFunc<NgnChatMessage> sendCallback = new NgnCallbackFunc<NgnChatMessage>() {
        @Override
        public void onSuccess(NgnChatMessage message,Object[]... objects) {
            // The listener is notified before the null check, so it may receive null for a failed
            // send.
            if(sendMessageListener!=null){
                sendMessageListener.onSendSuccess(message);
            }
            if(message==null){
                NgnToastUtil.show("发送失败");
            }
            // Dialog dismissal is posted to the main thread because this callback may run off it.
            NgnThreadTask.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.getCircleProgress() != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onError(NgnResult ngnResult) {
            super.onError(ngnResult);
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(sendMessageListener!=null){
                sendMessageListener.onSendError(ngnResult);
            }
        }

        @Override
        public void onProcess(String percent) {
            super.onProcess(percent);
            if (NgnStringUtils.equals(percent, "") || NgnStringUtils.equals(percent, "100")) {
                return;
            }
            Integer num = Integer.valueOf(percent);
            NgnThreadTask.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.getCircleProgress() != null) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.getCircleProgress().update(num, num + "%");
                    }
                }
            });
        }
    };

    /**
     * Binds the view fields; it must run before any code that touches them, which is why
     * initWidget calls it first.
     */
    private void initView() {
        titleBar=findViewById(R.id.common_title_bar);
        mSearchView=findViewById(R.id.search_view);
        recyclerView=findViewById(R.id.mRecyclerView);
        keyboardLayout=findViewById(R.id.kv_bar);
        recordingLayout=findViewById(R.id.recording_area);
    }

    /**
     * Builds the attachment menu shown by the keyboard. Ids 0, 1, 2, 4 and 5 map to album, camera,
     * file, audio call and video call, and each action receives the tapped position.
     */
    protected ArrayList<MediaBean> getComponentMenu() {
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(new MediaBean(0, R.mipmap.icon_photo_album, "照片", (position) -> {
            openAlbumPicker(position);
        }));
        beans.add(new MediaBean(1, R.mipmap.ic_chat_capture, "拍照", (position -> {
            requestRecordPermission(position);
        })));

        beans.add(new MediaBean(2, R.mipmap.ic_chat_filechooser, "文件", (index) -> {
            openFileChooser(index);
        }));
        beans.add(new MediaBean(4, R.mipmap.ic_chat_call_audio, "呼叫", (position) -> {
            onAudioCallClicked(position);
        }));
        beans.add(new MediaBean(5, R.mipmap.ic_chat_call_video, "视频", (position) -> {
            onVideoCallClicked(position);
        }));

        return beans;
    }

    @Override
    public int getContentView() {
        return R.layout.chat_activity_message_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        boolean myself = mMessageData.getSender().equals(currentUser.getId());
        if(mMessageData.isGroup()||myself){
            targetId = mMessageData.getReceiver();
        }else{
            targetId = mMessageData.getSender();
        }
        titleBar.getCenterTextView().setText(mMessageData.isGroup()||myself?mMessageData.getReceiver_name():mMessageData.getSender_name());
        if(mMessageData.isGroup()){
            titleBar.setRightImageResource(R.mipmap.ic_chat_add_person);
            // Only groups load members; the callback sets the member count in the title.
            RdsContext.getMessageService().loadGroupMember(mMessageData.getGroupId(),groupMemberCallback);
        }
        // Both observers stay registered until onDestroy removes them.
        RdsContext.getMessageService().observableMessageEvent().addObserver(messageObserver);
        RdsContext.getCallService().observableCallEvent().addObserver(callObserver);
        // Fetches page 0 right away, so the newest messages appear first.
        loadHistory();
        // The progress dialog is built after the first load is started; the send callbacks check
        // it for null before use.
        progressDialog  = new CustomDialog.Builder(this)
                .cancelTouchout(false)
                .view(R.layout.dialog_progress)
                .heightDimenRes(R.dimen.dp_100)
                .widthDimenRes(R.dimen.dp_100)
                .style(R.style.Dialog)
                .build();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        initView();
        currentUser = RdsContext.getCurrentUser();
        if(currentUser==null||NgnStringUtils.isNullOrEmpty(currentUser.getId())){
            throw new IllegalArgumentException("user info is null");
        }
        if(getIntent()==null||!getIntent().hasExtra("key_message_data")){
            throw new IllegalArgumentException("argument error: message data is null");
        }
        mMessageData=(NgnChatMessage) getIntent().getSerializableExtra("key_message_data");
        imageUris = new ArrayList<>();
        imageItems = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom when the list opens.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MessageDetailAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setUpFetchEnable(true);
        // Scrolling to the top triggers loadMoreHistory, which fetches the next older page.
        adapter.setUpFetchListener(() -> loadMoreHistory());
        // Returns false, so the list still scrolls after the keyboard is hidden.
        recyclerView.setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));
        adapter.setLongPressListener(new ImageLongPressListener() {
            @Override
            public void FilePress(View v, int position, String path) {
                // If a path is given, the message content is replaced with the HTTP URL built from
                // it before the service opens or downloads the file.
                NgnChatMessage message = adapter.getItem(position);
                if(!TextUtils.isEmpty(path)&&message!=null){
                    message.setContent(NgnHttpUtils.getHttpUtl(path));
                }
                RdsContext.getMessageService().openMessageFile(message,openFileCallback);
            }

            @Override
            public void ImagePress(View v, int position, String path) {
                if (!TextUtils.isEmpty(path)) {
                    path = NgnHttpUtils.getHttpUtl(path);
                }
                // Previews a single image; the path is turned into an HTTP URL first when it is
                // not empty.
                MediaItem item = new MediaItem(-2, MimeType.JPEG.toString(), path);
                MediaPreviewActivity.startPreviewActivity(MessageDetailActivity.this, item, 0, 1);

            }

            @Override
            public void VideoPress(View v, int position, String path) {
                if (!TextUtils.isEmpty(path)) {
                    path = NgnHttpUtils.getHttpUtl(path);
                }
                MediaItem item = new MediaItem(0, MimeType.MP4.toString(), Uri.parse(path), 0);
                MediaPreviewActivity.startPreviewActivity(MessageDetailActivity.this, item, 1, 1);
            }
        });
        // Returns false, so touches on the recording overlay go on to normal handling.
        recordingLayout.setOnTouchListener((v, event) -> consumeTouch(v, event));
        keyboardLayout.initMediaContents(getComponentMenu());
        keyboardLayout.setKeyboardStyle(3);
        keyboardLayout.setOnChatKeyBoardListener(this);
        titleBar.setListener(new CommonTitleBar.OnTitleBarClickListener() {
            @Override
            public void onTitleClicked(View v, int action, String extra) {
                // Action code 4 opens the member screen, only for groups, passing the members
                // loaded so far.
                switch (action){
                    case 4:
                        if(mMessageData.isGroup()){
                            RouterManager.startMessageDetailMemberActivity(mContext,mMessageData,groupMembers,ACTIVITY_RESULT_CODE_MEMBER);
                        }
                        break;
                }
            }
        });
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens history search for this conversation; the chosen message comes back under
                // ACTIVITY_RESULT_CODE_SEARCH.
                RouterManager.startMessageHistorySearchActivity(mContext,mMessageData.isGroup(),mMessageData.getSender(),mMessageData.getReceiver(),ACTIVITY_RESULT_CODE_SEARCH);
            }
        });
        // The download confirmation dialog is created once and reused until onDestroy clears it.
        if (downloadDialog == null) {
            downloadDialog = new ConfirmDialog(this, confirmCallback).setContent("是否下载文件?")
                    .setSure_Double("下载").setCancel("取消");
        }
    }

    /**
     * Places a direct call to targetId's contact using its phorex value; a contact that cannot be
     * found shows a toast and no call is made.
     */
    protected void makeCall(final CallType type){
        NgnUserEntity contact = RdsContext.getContactService().getContactById(targetId);
        if (contact == null) {
            NgnToastUtil.show("联系人不存在");
            return;
        }
        if (CallType.isVideoType(type)) {
            RdsContext.getCallService().makeVideoCall(contact.getPhorex());
        } else {
            RdsContext.getCallService().makeAudioCall(contact.getPhorex());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_CODE_CAPTURE) {
                // Camera results send images by a file path resolved from the content URI, and
                // videos by their fileUrl.
                List<MediaItem> items = SelectedItemCollection.obtainResultData(data);
                if (null != items && items.size() > 0) {
                    for (MediaItem item : items) {
                        if (item.isImage()) {
                            mMessageData.setDuration(0);
                            RdsContext.getMessageService().sendMessage(mMessageData, 1, PathUtils.getPath(mContext, item.getContentUri()), sendCallback);
                        } else if (item.isVideo()) {
                            mMessageData.setDuration(0);
                            RdsContext.getMessageService().sendMessage(mMessageData, 3, item.fileUrl, sendCallback);
                        }
                    }
                }
            }else if (requestCode == 10002) {
                ArrayList<String> selectPathList = data.getStringArrayListExtra("extra_result_files");
                if(selectPathList!=null&&selectPathList.size()>0){
                    for (String selectPath:selectPathList){
                        mMessageData.setDuration(0);
                        RdsContext.getMessageService().sendMessage(mMessageData, 4, selectPath, sendCallback);
                    }
                }
            }else if (requestCode == 10003) {
                String name = data.getStringExtra("SELECT_RESULT");
                mMessageData.setDuration(0);
                RdsContext.getMessageService().sendMessage(mMessageData, 5, name, sendCallback);

            }else if (requestCode == ACTIVITY_RESULT_CODE_SEARCH) {
                NgnChatMessage result =(NgnChatMessage)data.getSerializableExtra("SELECT_RESULT");
                int position = adapter.getData().indexOf(result);
                if(position>=0){
                    adapter.setSelectTextColor(result,position);
                    recyclerView.scrollToPosition(position);
                }
            }else if(requestCode == ACTIVITY_RESULT_CODE_MEMBER){
                // The member screen may return a new count; without the extra the current count is
                // kept. A count of 0 drops the "(n)" suffix from the title.
                int count = data.getIntExtra("group_member_count",groupMemberCount);
                groupMemberCount = count;
                if(count>0){
                    if(titleBar!=null){
                        titleBar.getCenterTextView().setText(mMessageData.getReceiver_name()+"("+groupMemberCount+")");
                    }
                }else{
                    if(titleBar!=null){
                        titleBar.getCenterTextView().setText(mMessageData.getReceiver_name());
                    }
                }
            }else if(requestCode == ACTIVITY_REQUEST_SELECT_PIC){
                Matisse.obtainResult(data);
                // paths and isVideoList are parallel lists: entry i equal to 1 sends paths[i] as a
                // video, and any other value sends it as an image. isVideoList must be present and
                // at least as long as paths.
                List<String> paths = Matisse.obtainPathResult(data);
                ArrayList<Integer> isVideoList = data.getIntegerArrayListExtra("isVideoList");
                Log.e("OnActivityResult ", String.valueOf(Matisse.obtainOriginalState(data)));
                if(paths!=null&&paths.size()>0){
                    for(int i =0;i<paths.size();i++){
                        mMessageData.setDuration(0);
                        if(isVideoList.get(i)==1){
                            RdsContext.getMessageService().sendMessage(mMessageData, 3, paths.get(i), sendCallback);
                        }else{
                            RdsContext.getMessageService().sendMessage(mMessageData, 1, paths.get(i), sendCallback);
                        }
                    }
                }
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioLib.getInstance().cancel();
        RdsContext.getMessageService().observableMessageEvent().deleteObserver(messageObserver);
        if(RdsContext.getCallService().observableCallEvent()!= null){
            RdsContext.getCallService().observableCallEvent().deleteObserver(callObserver);
        }
        dismissConfirmDialog(true);
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        RdsContext.logger().e("",  "height = " + height);

    }

    @Override
    public void onInputTextChanged(String text) {

    }

    @Override
    public boolean onLeftIconClicked(View view) {
        return false;
    }

    @Override
    public boolean onRightIconClicked(View view) {
        return false;
    }

    @Override
    public void onRecordingAction(ChatKeyboardLayout.RecordingAction action) {
        switch (action) {
            case START:
                recordPath = RdsContext.getStorageService().getCurrentDir() + "/" + System.currentTimeMillis() + ".mp3";
                AudioLib.getInstance().start(recordPath, new AudioListener());
                recordingLayout.show(1);
                break;
            case RESTORE:
                recordingLayout.show(1);
                break;
            case READY_CANCEL:
                recordingLayout.show(0);
                break;
            case CANCELED:
                AudioLib.getInstance().cancel();
                recordingLayout.hide();
                break;
            case COMPLETE:
                // A negative result from complete() means the clip was too short and nothing is
                // sent. Otherwise the recorded period becomes the message duration and the file is
                // sent as type 2. The overlay is hidden in both cases.
                if (AudioLib.getInstance().complete() < 0) {
                    NgnToastUtil.show(getString(R.string.chat_time_tooshort));
                } else {
                    RdsContext.logger().e("AudioLib.getInstance().getCuttentPeriod()=" + AudioLib.getInstance().getCuttentPeriod());
                    mMessageData.setDuration(AudioLib.getInstance().getCuttentPeriod());
                    RdsContext.getMessageService().sendMessage(mMessageData, 2, recordPath, sendCallback);
                }
                recordingLayout.hide();
                break;
            case PERMISSION_NOT_GRANTED:
                // Requests microphone access with request code 10000; recording has to be started
                // again after the user grants it.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.RECORD_AUDIO"}, 10000);
                break;
        }

    }
    @Override
    public void onSendButtonClicked(String text) {
        if(text.length()>0){
            mMessageData.setDuration(0);
            RdsContext.getMessageService().sendMessage(mMessageData,0,text,sendCallback);
        }else{
            NgnToastUtil.show(getString(R.string.chat_context_notnull));
        }

    }

    @Override
    public void onUserDefEmoticonClicked(String key, String url) {
        RdsContext.logger().e( ",url" + url);
    }

    private class AudioListener implements AudioLib.OnAudioListener {

        @Override
        public void onDbChange(double db) {
            int voiceLevel = 0;
            if (db > 40) {
                voiceLevel = ((int) db - 40) / 7;
            }
            if (recordingLayout != null) {
                recordingLayout.setVoiceLevel(voiceLevel);
            }
        }
    }

    /**
     * Collects messages with content type 2 into imageUris and imageItems, using each message's
     * index within this page as the item id. Both lists only grow across pages.
     */
    public void setImageList(List<NgnChatMessage> data) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getContent_type() == 2) {
                imageUris.add(Uri.parse(data.get(i).getContent()));
                imageItems.add(new MediaItem(i, MimeType.JPEG.toString(), Uri.parse(data.get(i).getContent()), 0));
            }
        }
    }

    public void setOnSendMessageListener(OnSendMessageListener listener){
        sendMessageListener=listener;
    }

    /**
     * Callbacks for code that wants send results; onSendSuccess may receive null when the send
     * failed.
     */
    public interface OnSendMessageListener extends IKeep{
        void onSendSuccess(NgnChatMessage result);
        void onSendError(NgnResult ngnResult);
    }
    /**
     * clear=true, used by onDestroy, also drops the reference; clear=false keeps the dialog for
     * reuse.
     */
    private void dismissConfirmDialog(boolean clear) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        if (clear) {
            downloadDialog = null;
        }
    }
    /**
     * The position is ignored; the result returns to onActivityResult under request code 10002.
     */
    private void openFileChooser(int position) {
        Intent intent = new Intent(mContext, FileChooserActivity.class);
        mContext.startActivityForResult(intent,10002);
    }

    /**
     * Single chats call the peer directly; groups start a temporary audio meeting with the
     * members.
     */
    private void onAudioCallClicked(int position) {
        if (!mMessageData.isGroup()) {
            makeCall(CallType.Audio);
        } else {
            createMeetingFromGroup(false);
        }
    }

    /**
     * Same routing as the audio case, but with video.
     */
    private void onVideoCallClicked(int position) {
        if (!mMessageData.isGroup()) {
            makeCall(CallType.Video);
        } else {
            createMeetingFromGroup(true);
        }
    }
    /**
     * Does nothing until the group members have loaded. Each member becomes a user entity, taken
     * from contacts when known or built from the member's own fields otherwise. dtype must be
     * numeric, since it is parsed with Integer.valueOf.
     */
    private void createMeetingFromGroup(boolean isVideo) {
        ArrayList<NgnUserEntity> entityList = new ArrayList<>();
        entityList.clear();
        if(groupMembers==null||groupMembers.size()==0){
            return;
        }
        for(ChatGroupMember member:groupMembers){
            NgnUserEntity entity = RdsContext.getContactService().getContactById(member.getId());
            if(entity==null){
                entity = new NgnUserEntity();
                entity.setPhorex(member.getPhorex());
                entity.setName(member.getUsername());
                entity.setId(member.getId());
                if(!NgnStringUtils.isNullOrEmpty(member.getDtype())){
                    entity.setDtype(Integer.valueOf(member.getDtype()));
                }
            }
            entityList.add(entity);
        }
        // A non-empty result from createMeeting is taken as the meeting number; it is stored with
        // the current user's phorex before the call reminder starts. An empty result shows a
        // failure toast.
        NgnMeetEntity meetEntity = buildTempMeeting(isVideo, entityList);
        RdsContext.getMeetService().createMeeting(meetEntity.getMeetname(),
                meetEntity.isVideo(),
                meetEntity.isTemp(), meetEntity.getMembers(), new NgnCallbackFunc<String>() {
                    @Override
                    public void onSuccess(String result,Object[]... objects) {
                        if (!NgnStringUtils.isNullOrEmpty(result)) {
                            meetEntity.setMeetnum(result);
                            meetEntity.setOpenUserPhone(RdsContext.getCurrentUser().getPhorex());

                            RdsContext.getCallService().startCallReminder(meetEntity, isVideo);
                        } else {
                            NgnToastUtil.show("会议创建失败");
                        }
                    }
                });
    }
    /**
     * Advances the page before loading, so successive up-fetches ask for pages 1, 2, 3 and so on.
     */
    private void loadMoreHistory() {
        pageIndex++;
        loadHistory();
    }

    private void loadHistory() {
        // Marks a fetch in progress. The page size of 20 must stay equal to the 20 checked in
        // historyCallback.
        adapter.setUpFetching(true);
        RdsContext.getMessageService().loadHistoryMessage(20, pageIndex, mMessageData.getSender(), mMessageData.getReceiver(), mMessageData.isGroup(),historyCallback);
    }
    /**
     * Returns false, so the touch still reaches the list.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        if(keyboardLayout!=null){
            keyboardLayout.hideKeyboard();
        }
        return false;
    }
    /**
     * Lets the user pick up to 9 images or videos in portrait. The result comes back under
     * ACTIVITY_REQUEST_SELECT_PIC along with an isVideoList extra.
     */
    private void openAlbumPicker(int position) {
        Matisse.from(this)
                .choose(MimeType.ofAll())
                .showSingleMediaType(false)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .countable(false)
                .maxSelectable(9)
                .originalEnable(false)
                .maxOriginalSize(10)
                .forResult(ACTIVITY_REQUEST_SELECT_PIC);
    }
    /**
     * Both microphone and camera access must be granted before MediaRecordActivity opens. A denial
     * shows a toast, and the never-ask-again case does nothing.
     */
    private void requestRecordPermission(int position) {
        PermissionUtil.requestPermission(
                new PermissionUtil.OnRequestPermission() {
                    @Override
                    public void onRequestPermissionFailure(List<String> denyPermissions) {
                        NgnToastUtil.show(MessageDetailActivity.this,"需要录音和摄像头权限");
                    }

                    @Override
                    public void onRequestPermissionFailureWithAskNeverAgain(List<String> denyPermissions) {

                    }

                    @Override
                    public void onRequestPermissionSuccess() {
                        Intent intent = new Intent(MessageDetailActivity.this, MediaRecordActivity.class);
                        startActivityForResult(intent, ACTIVITY_RESULT_CODE_CAPTURE);
                    }
                },
                this, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");

    }
    /**
     * Adds the current user to the list passed in when equals finds no match, so the caller's list
     * is changed too. The meeting gets two separate CopyOnWriteArrayList copies of the members,
     * and its name is the user's name followed by a fixed suffix.
     */
    private NgnMeetEntity buildTempMeeting(boolean isVideo, ArrayList<NgnUserEntity> members) {
        NgnMeetEntity tmpMeet = new NgnMeetEntity();
        tmpMeet.setVideo(isVideo);
        if(!members.contains(RdsContext.getCurrentUser())){
            members.add(RdsContext.getCurrentUser());
        }
        tmpMeet.setMembers(new CopyOnWriteArrayList<>(members));
        tmpMeet.setMembersCopy(new CopyOnWriteArrayList<>(members));
        tmpMeet.setMeetname(RdsContext.getCurrentUser().getName() + "临时会议");
        tmpMeet.setTemp(true);
        return tmpMeet;
    }

    /**
     * Always returns false, so touches are not consumed.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return false;
    }

}
