/*
 * A settings screen for VPN login details, the TURN server switch and the signalling transport
 * (TCP or UDP). initWidget looks up the views and fills the VPN section from the login config;
 * initData adds listeners and loads the TURN and transport values from the settings service.
 * Changes stay in the fields isUseTurn, isUseVpn and positionTrans until the save button, which
 * writes them in saveConfig and closes the screen.
 */
package com.bravotro.module.standard.ui.config;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.services.INgnLoginService;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.MyEditText;
import com.bravotro.module.standard.widget.PasswordEditText;
import com.bravotro.module.standard.widget.spinner.NiceSpinner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ConfigActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    /**
     * Working copy of the TURN switch, written only by saveConfig.
     */
    protected boolean isUseTurn = false;
    /**
     * Index into the spinner list ["tcp", "udp"]. On save, 0 means TCP and any other value,
     * including -1 from a failed lookup, means UDP.
     */
    protected int positionTrans = 0;
    protected boolean isUseVpn = false;
    RelativeLayout vpnRow;
    LinearLayout vpnDetails;
    CheckBox turnCheckBox;
    CheckBox vpnCheckBox;
    MyEditText vpnIpInput;
    MyEditText vpnAccountInput;
    PasswordEditText vpnPasswordInput;
    NiceSpinner transSpinner;


    @Override
    public int getContentView() {
        return R.layout.login_activity_config;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);

        vpnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateVpnVisibility(isChecked);
            }
        });

        setupTurnSwitch();
        setupTransportSpinner();
    }

    private void setupTurnSwitch() {
        isUseTurn = RdsContext.getSettingService().globalConfig().isTurnServerEnable();
        // The listener is added before setChecked, so if setChecked changes the box, the change
        // goes through the permission check in onTurnChecked.
        turnCheckBox.setOnCheckedChangeListener(this::onTurnChecked);
        turnCheckBox.setChecked(isUseTurn);
    }

    protected void initView() {
        turnCheckBox = (CheckBox) findViewById(R.id.cb_turn);
        transSpinner = findViewById(R.id.transSpinner);
        vpnRow = (RelativeLayout) findViewById(R.id.rl_vpn);
        vpnCheckBox = (CheckBox) findViewById(R.id.cb_vpn);
        vpnDetails = (LinearLayout) findViewById(R.id.ll_vpn_layout);
        vpnIpInput = (MyEditText) findViewById(R.id.edit_vpn_ip);
        vpnAccountInput = (MyEditText) findViewById(R.id.edit_vpn_account);
        vpnPasswordInput = (PasswordEditText) findViewById(R.id.edit_vpn_pwd);

        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        initView();
        INgnLoginService.LoginConfig loginConfig = RdsContext.getLoginServer().getLoginConfig();
        // The VPN row is shown only when the login server has a VPN factory.
        vpnRow.setVisibility(RdsContext.getLoginServer().getVpnFactory() == null ? View.GONE : View.VISIBLE);
        isUseVpn = loginConfig.isUseVpn();
        vpnCheckBox.setChecked(loginConfig.isUseVpn());
        // Called directly because the details panel also depends on the factory, not just on the
        // checkbox.
        updateVpnVisibility(isUseVpn);
        // The VPN fields are always prefilled so that saving keeps the stored values.
        if (vpnIpInput!=null)
            vpnIpInput.setText(loginConfig.getVpnIp());
        if (vpnAccountInput!=null)
            vpnAccountInput.setText(loginConfig.getVpnUserName());
        if (vpnPasswordInput!=null)
            vpnPasswordInput.setText(loginConfig.getVpnPassword());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            saveConfig();
            NgnToastUtil.show("保存成功!");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
    protected void saveConfig() {
        // VPN values are written only when a factory exists; otherwise the stored login config is
        // left as it was.
        if (RdsContext.getLoginServer().getVpnFactory() != null) {
            RdsContext.getLoginServer().getLoginConfig()
                    .useVpn(isUseVpn)
                    .vpnIpAndPort(vpnIpInput.getText().toString())
                    .vpnAccount(vpnAccountInput.getText().toString())
                    .vpnPassword(vpnPasswordInput.getText().toString());
        }
        // For example, picking "udp" sets positionTrans to 1, which becomes
        // SignalTransferType.UDP.
        NgnConstant.SignalTransferType type = positionTrans == 0 ? NgnConstant.SignalTransferType.TCP : NgnConstant.SignalTransferType.UDP;
        // Both the static configuration entries and the settings service are updated, so each of
        // them sees the new values.
        NgnConfigurationEntry.ACTION_TURN_ON = isUseTurn;
        NgnConfigurationEntry.DEFAULT_NETWORK_TRANSPORT = type.getValue();
        RdsContext.getSettingService().setTurnServerEnable(isUseTurn);
        RdsContext.getSettingService().setSignalTransferType(type);
    }

    private void setupTransportSpinner() {

        List<String> list = new LinkedList<>(Arrays.asList("tcp", "udp"));
        transSpinner.attachDataSource(list);

        // The stored transport matches only if its string value is exactly "tcp" or "udp";
        // otherwise indexOf gives -1.
        positionTrans = list.indexOf(RdsContext.getSettingService().globalConfig().getSignalTransferType().getValue());
        transSpinner.setSelectedIndex(positionTrans);
        transSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the chosen index is kept here; it is applied in saveConfig.
                positionTrans = position;
            }
        });
    }

    private void onTurnChecked(CompoundButton buttonView, boolean isChecked) {
        // When IMSmanager.ACTION_TURN_ENABLE_SELECT is false, TURN cannot be turned off: the box
        // is checked again and the value is forced to true.
        if (IMSmanager.ACTION_TURN_ENABLE_SELECT) {
            isUseTurn = isChecked;
        } else {
            NgnToastUtil.show("此设置无修改权限");
            isUseTurn = true;
            turnCheckBox.setChecked(true);
        }
    }

    /**
     * Also records isUseVpn. The details panel shows only when the box is checked and a VPN
     * factory exists.
     */
    private void updateVpnVisibility(boolean isChecked) {
        isUseVpn = isChecked;
        vpnDetails.setVisibility(isChecked && RdsContext.getLoginServer().getVpnFactory() != null ? View.VISIBLE : View.GONE);
    }

}
