/*
 * Lets the user change the login password. Both fields must be non-empty and equal before
 * modifyLoginPwd runs behind a loading dialog. On success a toast shows, the success screen opens
 * and this screen finishes; on error only the base callback handling runs and the dialog closes.
 */
package com.bravotro.module.standard.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.widget.PasswordEditText;
import com.bravotro.module.standard.widget.ProgressLoadingDialog;

public class ModifyPwdActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener {

    protected PasswordEditText emodifyPwd;
    protected PasswordEditText modifyPwdAdmit;
    protected ProgressLoadingDialog mLoadingDialog;

    @Override
    public int getContentView() {
        return R.layout.login_activity_modify;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle state) {
        super.initWidget(state);
        emodifyPwd = findViewById(R.id.emodify_pwd);
        modifyPwdAdmit = findViewById(R.id.modify_pwd_admit);
        findViewById(R.id.tv_admit).setOnClickListener(this);
        mLoadingDialog = new ProgressLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_admit) {//确认修改
            doModifyPws();
        }
    }

    /**
     * The checks run in order and stop at the first failure: empty first field, then empty second
     * field, then mismatch. Only the second field's text is sent, and once the checks pass it
     * equals the first.
     */
    protected void doModifyPws() {
        if (emodifyPwd.getText().length() <= 0) {
            NgnToastUtil.show(this, "密码不可为空");
            return;
        }
        if (modifyPwdAdmit.getText().length() <= 0) {
            NgnToastUtil.show(this, "请输入新密码");
            return;
        }
        if (!emodifyPwd.getText().toString().equals(modifyPwdAdmit.getText().toString())) {
            NgnToastUtil.show(this, "两次密码不一样");
            return;
        }
        showLoadingDialog();
        RdsContext.getLoginServer().modifyLoginPwd(modifyPwdAdmit.getText().toString(), mModifyPwdListener);
    }

    protected NgnCallbackFunc<String> mModifyPwdListener = new NgnCallbackFunc<String>() {

        @Override
        public void onSuccess(String data, Object[]... params) {
            NgnToastUtil.show(ModifyPwdActivity.this, "修改成功！");
            dismissLoadingDialog();
            // The success screen opens before this one finishes, so the user never returns to the
            // form.
            startActivity(new Intent(ModifyPwdActivity.this, ModifySuccessActivity.class));
            finish();
        }

        @Override
        public void onError(NgnResult result) {
            // The base onError runs first, then the dialog closes; this callback shows no message
            // of its own.
            super.onError(result);
            dismissLoadingDialog();
        }

    };

    /**
     * The dialog opens only if it is not already showing, so a second tap during a request does
     * not reopen it.
     */
    protected void showLoadingDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
