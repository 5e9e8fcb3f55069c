/*
 * Shows one contact's details and offers location, audio call, video call and chat actions. Only
 * the phone number is taken from the serialized user in the intent; the full record is reloaded
 * from the contact service by that number and fills every label. The contact's scope decides
 * whether it counts as an internal account or an external number. That choice, the app's entry
 * switches and whether the contact is the current user together decide which action panels are
 * visible. Click handling then uses the loaded user, the current user and the number shown in
 * phoneView.
 */
package com.bravotro.module.standard.ui.contact;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.widget.MarqueTextView;

import java.util.ArrayList;

public class UserDetailActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    MarqueTextView nameView;
    CheckBox selectBox;
    TextView numberView;
    TextView departView;
    TextView originView;
    TextView jobView;
    TextView locationView;
    TextView phoneView;
    ImageView mailIcon;
    ImageView mobileIcon;
    LinearLayout callLayout;
    LinearLayout messageLayout;
    LinearLayout videoLayout;
    LinearLayout controlLayout;
    LinearLayout bottomLayout;
    NgnUserEntity currentUser;
    NgnUserEntity user;
    // 1: internal account, 0: external number
    private int accountType = 1;

    /**
     * Binds all detail views and routes clicks on the phone text, icons, location button and
     * action panels to onClick. It runs from initData, so the fields are set before any text is
     * filled in.
     */
    private void initView() {
        nameView = findViewById(R.id.tv_name_details);
        selectBox = findViewById(R.id.iv_select);
        numberView = findViewById(R.id.tv_numbet);
        departView = findViewById(R.id.tv_depart);
        originView = findViewById(R.id.tv_origin);
        jobView = findViewById(R.id.tv_jop);
        locationView = findViewById(R.id.tv_lay);
        phoneView = findViewById(R.id.tv_phone);
        mailIcon = findViewById(R.id.iv_mail);
        mobileIcon = findViewById(R.id.iv_moble);

        callLayout = findViewById(R.id.ll_call);
        messageLayout = findViewById(R.id.ll_mess);
        videoLayout = findViewById(R.id.ll_video);
        controlLayout = findViewById(R.id.ll_contral);
        bottomLayout = findViewById(R.id.ll_bootom);
        phoneView.setOnClickListener(this);
        mailIcon.setOnClickListener(this);
        mobileIcon.setOnClickListener(this);
        findViewById(R.id.iv_gps).setOnClickListener(this);
        callLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);

    }

    @Override
    public int getContentView() {
        return R.layout.customer_activity_user_deails;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initView();
        currentUser = RdsContext.getCurrentUser();
        user = (NgnUserEntity) getIntent().getSerializableExtra("userDetailsBean");
        // The intent's user supplies only the number; the record shown is the one the contact
        // service returns for that number.
        user = RdsContext.getContactService().loadExtreUser(user.getPhorex());
        // Uses the configured department label when present and falls back to the built-in label
        // when it is null or empty.
        departView.setText(
                NgnStringUtils.isNullOrEmpty(RdsContext.getConfigurationService().getString("key_depart_name")) ?
                "部门" : RdsContext.getConfigurationService().getString("key_depart_name"));
        nameView.setText(user.getName());
        numberView.setText(user.getAccount() == null ? "" : user.getAccount());
        originView.setText(user.getOrgname() != null ? user.getOrgname() : "");

        // Scopes 1, 2 and 3 are internal account kinds, each with its own role label. Any other
        // value, including 0, is treated as an external number.
        if (user.getScope() == 1) {
            accountType = 1;
            jobView.setText("坐席");
        } else if (user.getScope() == 2) {
            accountType = 1;
            jobView.setText("app用户");
        } else if (user.getScope() == 3) {
            accountType = 1;
            jobView.setText("手机用户");
        } else {
            accountType = 0;
            jobView.setText("外部号码");
        }
        // External numbers lose the message and control panels.
        if (accountType == 0) {
            messageLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
        }
        // The bottom action bar is hidden when the contact's account equals the current user's
        // number, so no actions are offered on the user's own entry.
        bottomLayout.setVisibility(NgnStringUtils.equals(user.getAccount(), RdsContext.getCurrentUser().getPhorex()) ?
                View.GONE : View.VISIBLE);
        // These checks run after the scope-based choice, so a disabled entry hides its panel even
        // for internal accounts.
        if (!RdsContext.getEntryFactory().displayVideoMonitorEntry()) {
            controlLayout.setVisibility(View.GONE);
        }
        if (!RdsContext.getEntryFactory().displayChatEntry()) {
            messageLayout.setVisibility(View.GONE);
        }
        // Longitude comes first, then latitude, each rounded to two decimals. For example,
        // "116.3975" and "39.9087" display as " 116.40   ,  39.91  ".
        locationView.setText(String.format(" %.2f  ", Double.valueOf(user.getApp_lng())) + " , " +
                String.format(" %.2f  ", Double.valueOf(user.getApp_lat())));

        phoneView.setText(user.getPhorex());
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.e("wudi", "onCheckedChanged: isChecked=" + b);
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The location screen takes a list, so the single user is wrapped in a one-element list.
        if (id == R.id.iv_gps) {
            ArrayList<NgnUserEntity> entities = new ArrayList<>();
            entities.clear();
            entities.add(user);
            RouterManager.startGisActivity(this, entities);
        } else if (id == R.id.ll_call) {
            // Calls go to the number currently shown in phoneView, and a blank number places no
            // call.
            if (phoneView.getText().toString().trim().length() > 0) {
                RdsContext.getCallService().makeAudioCall(phoneView.getText().toString().trim());
            }
        } else if (id == R.id.ll_video) {
            if (phoneView.getText().toString().trim().length() > 0) {
                RdsContext.getCallService().makeVideoCall(phoneView.getText().toString());
            }
        } else if (id == R.id.ll_mess) {
            if (user == null) {
                return;
            }
            // The chat is addressed from the current user to the viewed user, with the current
            // user's account as the sender name.
            NgnChatMessage chatBean = new NgnChatMessage();

            chatBean.setReceiver(user.getId());

            chatBean.setReceiver_name(user.getName());

            chatBean.setReceiver_headimg(user.getHeadimg());

            chatBean.setSender(currentUser.getId());

            chatBean.setSender_name(currentUser.getAccount());

            chatBean.setSender_headimg(currentUser.getHeadimg());
            RouterManager.startMessageDetailActivity(this, chatBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
