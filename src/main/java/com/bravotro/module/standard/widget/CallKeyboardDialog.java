/*
 * Bottom popup dial pad. Digit keys build a number in a display view, and the delete and pound
 * keys remove its last character. The call and video buttons pass the trimmed number to the call
 * service. The message button looks up the contact for that number and opens a chat screen for it.
 * initPopupContent binds the views and gives one shared click listener to each key it binds.
 * Constructor arguments choose the layout, whether the bottom area shows and an initial key
 * string. The display is emptied on detach.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.widget.xpopup.core.BottomPopupView;

public class CallKeyboardDialog extends BottomPopupView {
    /**
     * True hides the bottom view group in initPopupContent; false shows it.
     */
    private boolean isCall = false;
    /**
     * 0 selects common_layout_calldialog; any other value selects simple_common_layout_calldialog.
     */
    private int mKeyBroadType = 0;
    /**
     * Fed to setText once the views are bound, so a non-empty code appears as the starting number;
     * the empty default adds nothing.
     */
    private String keyCode = "";

    LinearLayout main0;//拨号键盘0
    LinearLayout main1;//拨号键盘1
    LinearLayout main2;//拨号键盘2
    LinearLayout main3;//拨号键盘3
    LinearLayout main4;//拨号键盘4
    LinearLayout main5;//拨号键盘5
    LinearLayout main6;//拨号键盘6
    LinearLayout main7;//拨号键盘7
    LinearLayout main8;//拨号键盘8
    LinearLayout main9;//拨号键盘9
    LinearLayout mainStar;//拨号键盘*
    LinearLayout mainPound;//拨号键盘#
    TextView btnDelete;//删除按钮
    TextView phonenumber;//号码显示框

    //电话按钮
    ImageView iv_call;
    ImageView iv_mess;
    ImageView iv_video;
    ImageView iv_control;   //控制按钮
    RelativeLayout rl_hide;

    LinearLayout bottom;

    Context mcontext;

    /**
     * One listener for every key, dispatching on view id. The number keys and delete or pound all
     * go through setText.
     */
    public View.OnClickListener mclicklistner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_hide) {
                //隐藏按钮
                dismiss();
            } else if (v.getId() == R.id.iv_call) {
                //呼叫
                if (phonenumber.getText().toString().trim().length() > 0) {
                    // The number is trimmed before it is checked and dialed. With only blank text,
                    // nothing happens and the popup stays open.
                    RdsContext.getCallService().makeAudioCall(phonenumber.getText().toString().trim());
                    phonenumber.setText("");
                    dismiss();
                }
            } else if (v.getId() == R.id.iv_video) {
                //视频
                if (phonenumber.getText().toString().trim().length() > 0) {
                    RdsContext.getCallService().makeVideoCall(phonenumber.getText().toString().trim());
                    phonenumber.setText("");
                    dismiss();
                }
            } else if (v.getId() == R.id.iv_mess) {
                //消息
                if (phonenumber.getText().toString().trim().length() > 0) {

                    // A number with no contact, or with a contact lacking an id, shows a toast and
                    // keeps the popup open with the number still entered.
                    NgnUserEntity contact = RdsContext.getContactService().getContactByPhoneNumber(phonenumber.getText().toString().trim());
                    if(contact == null){
                        NgnToastUtil.show("未查到该账号");
                        return;
                    }else  {
                        if (NgnStringUtils.isNullOrEmpty(contact.getId())){
                            NgnToastUtil.show("外部号码,暂不支持IM");
                            return;
                        }
                    }

                    //接收者是自己，不能发送消息
                    if (NgnStringUtils.equals(contact.getAccount(),RdsContext.getCurrentUser().getAccount())) {
                        NgnToastUtil.show("不支持给自己发送消息");
                        return;
                    }

                    // Only receiver and sender identity, name and head image are filled; the chat
                    // screen gets this message to know both parties.
                    NgnChatMessage m = new NgnChatMessage();
                    m.setReceiver(contact.getId());
                    m.setReceiver_name(contact.getName());
                    m.setReceiver_headimg(contact.getHeadimg());
                    m.setSender(RdsContext.getCurrentUser().getId());
                    m.setSender_name(RdsContext.getCurrentUser().getName());
                    m.setSender_headimg(RdsContext.getCurrentUser().getHeadimg());

                    RouterManager.startMessageDetailActivity(mcontext, m);

                    phonenumber.setText("");
                    dismiss();
                } else {
                    NgnToastUtil.show("请输入正确号码");
                }
            } else if (v.getId() == R.id.btn_delete) {
                // The string "-1" is setText's signal to remove one character rather than append.
                setText("-1");
            } else if (v.getId() == R.id.main_0) {
                setText("0");
            } else if (v.getId() == R.id.main_1) {
                setText("1");
            } else if (v.getId() == R.id.main_2) {
                setText("2");
            } else if (v.getId() == R.id.main_3) {
                setText("3");
            } else if (v.getId() == R.id.main_4) {
                setText("4");
            } else if (v.getId() == R.id.main_5) {
                setText("5");
            } else if (v.getId() == R.id.main_6) {
                setText("6");
            } else if (v.getId() == R.id.main_7) {
                setText("7");
            } else if (v.getId() == R.id.main_8) {
                setText("8");
            } else if (v.getId() == R.id.main_9) {
                setText("9");
            } else if (v.getId() == R.id.main_star) {
                // Star closes the popup instead of adding a character.
                dismiss();
            } else if (v.getId() == R.id.main_pound) {
                setText("-1");
            }
        }
    };

    /**
     * Each constructor stores the context used later to start the chat screen. Arguments left out
     * keep the defaults: type 0 and an empty code.
     */
    public CallKeyboardDialog(Context context, boolean isCall) {
        super(context);
        mcontext = context;
        this.isCall = isCall;
    }

    public CallKeyboardDialog(Context context, boolean isCall, String code) {
        super(context);
        mcontext = context;
        this.isCall = isCall;
        this.keyCode = code;
    }

    public CallKeyboardDialog(Context context, boolean isCall, int mKeyBroadType) {
        super(context);
        mcontext = context;
        this.isCall = isCall;
        this.mKeyBroadType = mKeyBroadType;
    }

    public CallKeyboardDialog(Context context, boolean isCall, int mKeyBroadType, String code) {
        super(context);
        mcontext = context;
        this.isCall = isCall;
        this.mKeyBroadType = mKeyBroadType;
        this.keyCode = code;
    }

    /**
     * Clearing here means a reopened popup starts with an empty number. The null check covers a
     * popup detached before initPopupContent bound the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (phonenumber != null) {
            phonenumber.setText("");
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden delete button takes no layout space.
     */
    private void updatedelstatiu(boolean show) {
        if (show) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with "123" shown, "-1" gives "12", "4" gives "1234", and "-1" on an empty display
     * leaves it empty. Any other string is appended whole, so a multi-character code from the
     * constructor is added in one step. Each call then shows the delete button only when text
     * remains. Calls before phonenumber is bound do nothing.
     */
    public void setText(String str) {

        if (phonenumber != null) {
            if ((str.equalsIgnoreCase("-1"))&& phonenumber.getText().length() > 0) {
                phonenumber.setText(phonenumber.getText().subSequence(0, (phonenumber.getText().length() - 1)));
            } else if ((str.equalsIgnoreCase("-1"))&&phonenumber.getText().length() == 0) {
                phonenumber.setText("");
            } else {

                phonenumber.setText(phonenumber.getText()+str);
            }
            if (phonenumber.getText().length() > 0) {
                updatedelstatiu(true);
            } else {
                updatedelstatiu(false);
            }
        }

    }

    @Override
    protected int getImplLayoutId() {
        // getImplLayoutId decides which of the two dial pad layouts is used.
        if (mKeyBroadType == 0) {
            return R.layout.common_layout_calldialog;
        } else {
            return R.layout.simple_common_layout_calldialog;
        }

    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();

        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), null);

        // findViewById searches this popup's own view tree, so the chosen layout must contain
        // every id looked up below.
        rl_hide = (RelativeLayout) findViewById(R.id.rl_hide);

        main0 = (LinearLayout) findViewById(R.id.main_0);
        main1 = (LinearLayout) findViewById(R.id.main_1);
        main2 = (LinearLayout) findViewById(R.id.main_2);
        main3 = (LinearLayout) findViewById(R.id.main_3);
        main4 = (LinearLayout) findViewById(R.id.main_4);
        main5 = (LinearLayout) findViewById(R.id.main_5);
        main6 = (LinearLayout) findViewById(R.id.main_6);
        main7 = (LinearLayout) findViewById(R.id.main_7);
        main8 = (LinearLayout) findViewById(R.id.main_8);
        main9 = (LinearLayout) findViewById(R.id.main_9);
        mainStar = (LinearLayout) findViewById(R.id.main_star);
        mainPound = (LinearLayout) findViewById(R.id.main_pound);
        btnDelete = (TextView) findViewById(R.id.btn_delete);

        bottom = (LinearLayout) findViewById(R.id.bottom);

        iv_call = (ImageView) findViewById(R.id.iv_call);
        iv_mess = (ImageView) findViewById(R.id.iv_mess);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_control = (ImageView) findViewById(R.id.iv_control);

        phonenumber = (TextView) findViewById(R.id.phonenumber);


        // Every bound key shares mclicklistner, which tells them apart by view id.
        rl_hide.setOnClickListener(mclicklistner);

        main0.setOnClickListener(mclicklistner);
        main1.setOnClickListener(mclicklistner);
        main2.setOnClickListener(mclicklistner);
        main3.setOnClickListener(mclicklistner);
        main4.setOnClickListener(mclicklistner);
        main5.setOnClickListener(mclicklistner);
        main6.setOnClickListener(mclicklistner);
        main7.setOnClickListener(mclicklistner);
        main8.setOnClickListener(mclicklistner);
        main9.setOnClickListener(mclicklistner);
        mainStar.setOnClickListener(mclicklistner);
        mainPound.setOnClickListener(mclicklistner);
        btnDelete.setOnClickListener(mclicklistner);

        iv_call.setOnClickListener(mclicklistner);
        iv_mess.setOnClickListener(mclicklistner);
        iv_video.setOnClickListener(mclicklistner);
        iv_video.setOnClickListener(mclicklistner);

        // Controls the bottom view group.
        if (isCall) {
            bottom.setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }

        // Runs after phonenumber and btnDelete are bound, so the initial code is shown and the
        // delete button's visibility matches it from the start.
        setText(keyCode);

        // A long press clears the whole number. Returning true consumes the event, so no extra
        // single-character delete follows.
        btnDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                phonenumber.setText("");
                updatedelstatiu(false);
                return true;
            }
        });
    }
}
