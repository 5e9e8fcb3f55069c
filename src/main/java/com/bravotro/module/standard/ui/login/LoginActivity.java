/*
 * Runs the login screen. Once the storage and location permissions are granted, it fills the form
 * from the saved login config and may log in by itself: after 500 ms when started with autoLoginIn
 * equal to 1, or at once when auto login is saved and the changeAccount extra is false. doLogin
 * builds a LoginConfig from the form, the remember and auto flags and the stored VPN settings, and
 * passes it to the login service with mLoginListener. On success the listener writes the SOS and
 * department settings on a pool thread, starts the background services, opens the main screen and
 * finishes. On error it shows the message, closes the loading dialog and calls hooks that do
 * nothing here unless overridden.
 */
package com.bravotro.module.standard.ui.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnLoginService;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.StandardGlobalConfigure;
import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.service.BroadcastMonitorService;
import com.bravotro.module.standard.service.IntentWrapper;
import com.bravotro.module.standard.service.NgnLocationService;
import com.bravotro.module.standard.utils.NotificationHelper;
import com.bravotro.module.standard.utils.PermissionUtil;
import com.bravotro.module.standard.utils.SoftKeyBoardUtils;
import com.bravotro.module.standard.utils.TextViewFondUtils;
import com.bravotro.module.standard.widget.ConfirmDialog;
import com.bravotro.module.standard.widget.MyEditText;
import com.bravotro.module.standard.widget.PasswordEditText;
import com.bravotro.module.standard.widget.ProgressLoadingDialog;

import java.util.List;

public class LoginActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always show the toast.
     */
    private long lastBackPressTime = 0;

    protected LinearLayout ll_login;
    //帐号
    protected MyEditText editAccount;
    //密码
    protected PasswordEditText editPwd;
    //服务器
    protected MyEditText editVip;
    //记住密码布局
    protected LinearLayout llRemember;
    //自动登录
    protected LinearLayout llAuto;
    //记住密码图片
    protected ImageView ivRemember;
    //自动登录图片
    protected ImageView ivAuto;
    protected TextView tvUsNumber, mTvTip;
    //是否记住密码
    protected boolean isRemember = false;
    //是否自动登录
    protected boolean isAuto = false;
    //是否切换账号登录
    protected boolean mChangeAccount = false;
    //加载动画
    protected ProgressLoadingDialog mLoadingDialog;

    /**
     * Created only by jumpStartInterface and closed by its own callback or by onDestroy.
     */
    protected ConfirmDialog mConfirmDialog = null;

    //是否在密码框自动填入登录
    protected int mAutoLoginIn = 0;

    @Override
    public int getContentView() {
        // When the activity was brought to the front rather than newly launched, this returns 0 in
        // place of the layout id.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            return 0;
        }
        return R.layout.login_activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On success the saved config fills the form; on failure a toast and the permission
        // settings screen appear; the never-ask-again case does nothing.
        PermissionUtil.requestPermission(new PermissionUtil.OnRequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                applayPermission();
                INgnLoginService.LoginConfig loginConfig = RdsContext.getLoginServer().getLoginConfig();
                if (mAutoLoginIn == 1) {
                    // The password in the config is replaced by the one stored under
                    // key_auto_login_user_pwd before showLastLoginInfo puts it in the field.
                    loginConfig.password(RdsContext.getConfigurationService().getString("key_auto_login_user_pwd"));
                }
                showLastLoginInfo(loginConfig);
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                Toast.makeText(LoginActivity.this, "部分权限未打开，请设置", Toast.LENGTH_SHORT).show();
                PermissionUtil.openPermissionSetting(LoginActivity.this);
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
            }
        }, LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Shows the auto-start prompt only while the global config says the environment is not
     * initialized; choosing to set it up in that prompt marks it initialized, so later launches
     * skip it.
     */
    protected void applayPermission() {
         boolean envInitialize = RdsContext.getSettingService().globalConfig().isEnvInitialized();
        if (!envInitialize) {
            jumpStartInterface();
        }
    }

    @Override
    public void initWidget(Bundle state) {
        super.initWidget(state);
        initView();
        mLoadingDialog = new ProgressLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal while login has not succeeded exits the app, and that includes the
                // dismissLoadingDialog call in onError, so every failed login also reaches
                // exitApp.
                if (!RdsContext.getLoginServer().isLoginSuccess())
                    RdsContext.getLoginServer().exitApp();
            }
        });
        mChangeAccount = getIntent().getBooleanExtra("changeAccount", false);
        mAutoLoginIn = getIntent().getIntExtra("autoLoginIn", 0);
        // A SIP registration left from an earlier session is ended here, its notifications cleared
        // and every other activity finished before the form is used.
        if (RdsContext.getSipService().isRegistered()) {
            RdsContext.getLoginServer().exitApp();
            NotificationHelper.cancelCallNotif(LoginActivity.this);// 取消所有电话通知栏
            NotificationHelper.cancelChannelNotif(LoginActivity.this);// 取消所有通道通知栏
            NotificationHelper.cancelWinNotif(this);
            AppActivityManager.getActivityManager().finishOtherActivity(LoginActivity.class);
        }
        RdsContext.logger().e("getDeviceModel=" + NgnDeviceUtil.getDeviceModel());
        TextViewFondUtils.setTextViewStyles(mTvTip, "#3779ED", "#8FB7F8");
    }

    protected void initView() {
        ll_login = findViewById(R.id.ll_login);
        editAccount = findViewById(R.id.edit_account);
        editPwd = findViewById(R.id.edit_pwd);
        editVip = findViewById(R.id.edit_vip);
        llRemember = findViewById(R.id.ll_remember);
        llAuto = findViewById(R.id.ll_auto);
        ivRemember = findViewById(R.id.iv_remember);
        ivAuto = findViewById(R.id.iv_auto);
        tvUsNumber = findViewById(R.id.tv_us_number);
        mTvTip = findViewById(R.id.tv_tip);
        ll_login.setOnClickListener(this);
        llRemember.setOnClickListener(this);
        llAuto.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.ll_config).setOnClickListener(this);

        // Copies two device flags from the standard configuration into static IMSmanager fields,
        // so the values apply beyond this screen.
        IMSmanager.ACTION_NEEDTOTOGGLEWIFI = StandardGlobalConfigure.isDeviceNeedToggleWifi();
        IMSmanager.ACTION_VIDEOTRANSFORAUDIO = StandardGlobalConfigure.isVideoTransTerAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the VPN factory before the base class when a factory exists; without one
        // only the base handling runs.
        if (RdsContext.getLoginServer().getVpnFactory() != null) {
            RdsContext.getLoginServer().getVpnFactory().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 展示上一次的登录信息
     */
    protected void showLastLoginInfo(INgnLoginService.LoginConfig loginConfig) {
        // Both flags come from the saved config; setAutoBack below forces isRemember to true
        // whenever isAuto is true.
        isAuto = loginConfig.isAutoLogin();
        isRemember = loginConfig.isRememberMe();

        if (editAccount != null)
            editAccount.setText(loginConfig.getAccount());

        // On the autoLoginIn path the password is shown even if remember is off; otherwise it is
        // shown only when remember is on.
        if (mAutoLoginIn == 1)
            editPwd.setText(loginConfig.getPassword());
        else if (isRemember) {
            if (editPwd != null)
                editPwd.setText(loginConfig.getPassword());
        }

        if (editVip != null)
            editVip.setText(loginConfig.getServerIp());

        setRememberBack(isRemember);
        setAutoBack(isAuto);
        RdsContext.logger().e("mAutoLoginIn=" + mAutoLoginIn);

        // The autoLoginIn path waits 500 ms on the main thread before logging in; the saved auto
        // login path logs in at once but is skipped when the screen was opened with changeAccount
        // true.
        if (mAutoLoginIn == 1) {
            NgnThreadTask.executeOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    doLogin();
                }
            }, 500);
        } else {
            if (isAuto && !mChangeAccount) {
                // Needed because the password field can still be empty here: with auto true and
                // remember false in the config, the field is skipped above, and only then does
                // setAutoBack turn isRemember on.
                if (editPwd != null)
                    editPwd.setText(loginConfig.getPassword());
                doLogin();
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_login) {//关闭键盘
            SoftKeyBoardUtils.closeKeyBord(LoginActivity.this);
        } else if (id == R.id.ll_remember) {//记住密码
            isRemember = !isRemember;
            setRememberBack(isRemember);
        } else if (id == R.id.ll_auto) {//自动登录
            // Turning auto on also turns remember on through setAutoBack; turning it off leaves
            // remember as it was.
            isAuto = !isAuto;
            setAutoBack(isAuto);
        } else if (id == R.id.tv_login) {//登录
            doLogin();
        } else if (id == R.id.ll_config) {
            openConfig();
        }
    }

    /**
     * The parameter shadows the isAuto field, while isRemember is the field. Auto login implies
     * remember, so when auto is on and remember off, the remember icon and field are both switched
     * on. When auto is off, the remember icon is reset only if remember is already false.
     */
    protected void setAutoBack(boolean isAuto) {
        if (isAuto) {
            ivAuto.setBackgroundResource(R.mipmap.login_checked_icon);
            if (!isRemember) {
                ivRemember.setBackgroundResource(R.mipmap.login_checked_icon);
                isRemember = true;
            }
        } else {
            ivAuto.setBackgroundResource(R.mipmap.login_check_icon);
            if (!isRemember)
                ivRemember.setBackgroundResource(R.mipmap.login_check_icon);
        }
    }

    /**
     * The parameter shadows the isRemember field; this only repaints the icon and never changes
     * the field.
     */
    protected void setRememberBack(boolean isRemember) {
        if (ivRemember != null)
            ivRemember.setBackgroundResource(isRemember ? R.mipmap.login_checked_icon : R.mipmap.login_check_icon);
    }

    /**
     * Without a network the network-change screen opens and no login runs. Otherwise the loading
     * dialog shows and a new LoginConfig is built from the three text fields and the two flags,
     * while the VPN fields are copied from the stored config; useVpn is forced to false when no
     * VPN factory is set.
     */
    protected void doLogin() {
        if (!NgnDeviceUtil.isNetworkConnected(this)) {
            RouterManager.startNetworkChangeActivity(mContext);
            return;
        }
        showLoadingDialog();
        RdsContext.getLoginServer().doLoginWithVpn(this, new INgnLoginService.LoginConfig()
                .account(editAccount.getText().toString())
                .password(editPwd.getText().toString())
                .serverIpAndPort(editVip.getText().toString())
                .isRememberMe(isRemember)
                .autoLogin(isAuto)
                .useVpn(RdsContext.getLoginServer().getVpnFactory() == null ? false : RdsContext.getLoginServer().getLoginConfig().isUseVpn())
                .vpnIpAndPort(RdsContext.getLoginServer().getLoginConfig().getVpnIp())
                .vpnAccount(RdsContext.getLoginServer().getLoginConfig().getVpnUserName())
                .vpnPassword(RdsContext.getLoginServer().getLoginConfig().getVpnPassword()), mLoginListener);
    }

    /**
     * Callbacks for doLoginWithVpn: onSuccess does its work in a CPU pool task, and onError and
     * onProcess post their UI work to the main thread.
     */
    protected NgnCallbackFunc<NgnUserEntity> mLoginListener = new NgnCallbackFunc<NgnUserEntity>() {

        @Override
        public void onSuccess(NgnUserEntity data, Object[]... params) {
            //执行耗时操作好用线程池 可避免占用主线程
            NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    String sosServer = RdsContext.getSettingService().globalConfig().getSosServer();
                    String vip = editVip.getText().toString();

                    // When a saved SOS server exists and differs from the server just used, SOS is
                    // switched off and its number and type are cleared; for example, saved a and
                    // now b clears them, while an empty saved value keeps them. The new server is
                    // saved either way.
                    if (!TextUtils.isEmpty(sosServer) && !NgnStringUtils.equals(sosServer, vip)) {
                        RdsContext.getSettingService().setSosEnable(false);
                        RdsContext.getSettingService().setSosPhonex("");
                        RdsContext.getSettingService().setSosType(false);
                    }
                    RdsContext.getSettingService().setSosServer(vip);
                    // 登录时设置默认部门名称、是否支持部门拨号等部门配置
                    RdsContext.getConfigurationService().putString("key_depart_name", "部门", true);
                    RdsContext.getConfigurationService().putBoolean("key_depart_call_type", false, true);
                    RdsContext.getConfigurationService().putBoolean("key_depart_yh_gis", true, true);

                    // The services are started, the main screen opened and this screen finished
                    // from the pool task, after the settings above are written.
                    startService();
                    startMainActivity();
                    finish();
                    return null;
                }
            });
        }

        @Override
        public void onError(NgnResult result) {
            NgnThreadTask.executeOnMainThread(() -> {
                // A non-empty message goes to the dialog and to a centered toast just before the
                // dialog closes; an empty one shows nothing.
                if (!NgnStringUtils.isNullOrEmpty(result.getMessage())) {
                    if (mLoadingDialog != null)
                        mLoadingDialog.setmProgress("" + result.getMessage());
                    NgnToastUtil.showCenter("" + result.getMessage());
                }
                dismissLoadingDialog();
                loginError();
                // Only result code 1000 also calls loginTimesTip.
                if (result.getCode() == 1000) {
                    loginTimesTip();
                }
            });
        }

        @Override
        public void onProcess(String process) {
            // Each non-empty progress string goes to loginProcess and into the dialog on the UI
            // thread; null or empty ones are dropped.
            super.onProcess(process);
            runOnUiThread(() -> {
                if (!NgnStringUtils.isNullOrEmpty(process)) {
                    loginProcess(process);
                    if (mLoadingDialog != null)
                        mLoadingDialog.setmProgress("" + process);
                }
            });
        }
    };

    /**
     * Empty hook called after a login error with code 1000.
     */
    protected void loginTimesTip() {

    }

    /**
     * Empty hook that receives each non-empty login progress string on the UI thread.
     */
    protected void loginProcess(String process) {

    }

    /**
     * Empty hook called on every login error, after the loading dialog closes.
     */
    protected void loginError() {
    }

    /**
     * 跳转配置设置开机自启动
     */
    protected void jumpStartInterface() {
        // State 1 means the user chose to set it up: the whitelist flow opens and the environment
        // is marked initialized. Any other state only closes the dialog, so applayPermission shows
        // the prompt again next time.
        mConfirmDialog = new ConfirmDialog(this, new ConfirmDialog.Callback() {
            @Override
            public void callback(int state) {
                if (state == 1) {
                    IntentWrapper.whiteListMatters(LoginActivity.this, "轨迹跟踪服务的持续运行");
                    RdsContext.getSettingService().setEnvInitialize(true);
                }
                dismissConfirmDialog();
            }
        });
        mConfirmDialog.setContent(getResources().getString(R.string.app_user_auto_start)).setSure_Double("立即设置").setCancel("暂时不设置").setVisibleDouble(true).setContentSize2(14);
        mConfirmDialog.show();
    }

    protected void startMainActivity() {
        RouterManager.startMainActivity(mContext);
    }

    protected void openConfig() {
        RouterManager.startConfigActivity(this);
    }

    /**
     * Only a dialog that is not already showing is opened and given the starting text; if it is
     * already open, its current progress text stays.
     */
    protected void showLoadingDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
            mLoadingDialog.setmProgress("登录中");
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog that is still open fires its dismiss listener here, so exitApp runs if
        // login has not succeeded.
        dismissLoadingDialog();
        dismissConfirmDialog();
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing())
            mConfirmDialog.dismiss();
    }

    /**
     * Back must be pressed twice within 2000 ms to exit. For example, presses at 10000 and 11500
     * exit, while presses at 10000 and 12500 only show the toast again. The exit ends the session
     * if the SIP websocket is connected, clears notifications, finishes every activity and kills
     * the process. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断按键是否为返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //两次退出提示
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                if (null != RdsContext.getSipService().observableConnection() && RdsContext.getSipService().observableConnection().isWsConnected()) {
                    RdsContext.getLoginServer().exitApp();
                }
                NotificationHelper.cancelCallNotif(LoginActivity.this);// 取消所有电话通知栏
                NotificationHelper.cancelChannelNotif(LoginActivity.this);// 取消所有通道通知栏
                NotificationHelper.cancelWinNotif(this);
                AppActivityManager.getActivityManager().finishAllActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开启后台服务
     */
    public void startService() {
        // A running location service is restarted through reStartWork and the broadcast service is
        // not started again; otherwise both services are started with the application context.
        if (NgnLocationService.isRunning()) {
            NgnLocationService.reStartWork(RdsContext.getContext());
        } else {
            RdsContext.getContext().startService(new Intent(RdsContext.getContext(), NgnLocationService.class));
            RdsContext.getContext().startService(new Intent(RdsContext.getContext(), BroadcastMonitorService.class));
        }
    }
}
