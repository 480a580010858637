/*
 * Deregisters the logged-in account after checking an SMS code and an optional ID number. The user
 * asks for a code, which is sent to the stored mobile number. On success a 60-second TimeCount
 * locks the request button. Confirming takes the entered code and ID through a confirmation dialog
 * into the deregistration request, whose success swaps the form for a success panel and sets
 * isLogOffSuc. After that, leaving the screen by the return button or the title back button clears
 * the stored user info and search history and opens Act_Main.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.SureLogOffAccountDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CountDownTimerUtil;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_LogOffAccount extends BaseActivity implements View.OnClickListener {

    /**
     * Handed to each NetWorkCallBack through getDialog, so both requests share the one loading
     * dialog.
     */
    private LoadingDialog loadingDialog = null;

    private LinearLayout logOffBg;
    private EditText idCardEdit;
    private EditText verificationCodeEdit;
    private TextView getVerificationCodeBtn;
    /**
     * Built in initViews with a 60000 ms span and 1000 ms ticks; onDestroy cancels it so no tick
     * writes to the button after the activity is gone.
     */
    private TimeCount timeCount;//统计倒计时

    private RelativeLayout logOffSucBg;

    /**
     * Set only by a successful deregistration response; onTitleBackClick reads it to decide
     * between clearing the account and simply finishing.
     */
    private boolean isLogOffSuc = false;

    private void initViews() {
        ((TextView) findViewById(R.id.titleBar_title)).setText("注销账号");

        loadingDialog = new LoadingDialog(this);
        timeCount = new TimeCount(60000L, 1000L);

        logOffBg = findViewById(R.id.logOffAccount_logOffBg);
        TextView userPhoneNumView = findViewById(R.id.logOffAccount_userPhoneNum);
        idCardEdit = findViewById(R.id.logOffAccount_idCardEdit);

        verificationCodeEdit = findViewById(R.id.logOffAccount_verificationCodeEdit);
        getVerificationCodeBtn = findViewById(R.id.logOffAccount_getVerificationCodeBtn);
        getVerificationCodeBtn.setOnClickListener(this);

        findViewById(R.id.logOffAccount_sureLogOffBtn).setOnClickListener(this);

        logOffSucBg = findViewById(R.id.logOffAccount_logOffSucBg);
        findViewById(R.id.logOffAccount_logOffSuc_returnMainBtn).setOnClickListener(this);

        // Without stored user info the phone number stays blank, and the non-cancelable dialog
        // forces the user to close the screen.
        if (AccountManager.getInstance().getUserInfo() != null) {
            userPhoneNumView.setText(AccountManager.getInstance().getUserInfo().getMobile());
        } else {
            new AlertDialog.Builder(this).setCancelable(false).setMessage("用户信息获取失败，请退出重试。")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_logoff_account);

        initViews();
    }

    @Override
    protected void onDestroy() {
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String mobileNum) {
        // Does nothing, not even show a toast, when user info is missing; onClick makes the same
        // check first so the user is told.
        if (AccountManager.getInstance().getUserInfo() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobileNum);
            HttpRequestManager.postRequest(URLConstant.ACCOUNT_GET_CODE, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                        @Override
                        public Dialog getDialog() {
                            return loadingDialog;
                        }

                        @Override
                        public void doFailure(int errorCode, String errorNo, String errorMsg) {
                            ToastUtil.showShortCenter(errorMsg);
                        }

                        @Override
                        public void doSuccess(BaseEntity result) {
                            // The button stays disabled until TimeCount.onFinish re-enables it,
                            // which blocks repeat requests during the 60 seconds.
                            if (timeCount != null) timeCount.start();
                            getVerificationCodeBtn.setEnabled(false);
                            // Focus is enabled and requested before showing the keyboard, so the
                            // keyboard opens on the code field.
                            verificationCodeEdit.setFocusable(true);
                            verificationCodeEdit.setFocusableInTouchMode(true);
                            verificationCodeEdit.requestFocus();
                            verificationCodeEdit.findFocus();
                            //输入框自动弹出键盘
                            showSystemKeyBoard(verificationCodeEdit);
                            ToastUtil.showShortCenter("验证码已发送");
                        }
                    }
            );
        }
    }

    /**
     * 注销账号请求
     */
    private void logOffAccountData(String idNo, String code) {
        // The userId comes from AccountManager rather than the form; the ID number is added only
        // when not empty, so a blank field sends no idNo key at all.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(idNo)) {
            params.put("idNo", idNo);
        }
        params.put("code", code);
        HttpRequestManager.postRequest(URLConstant.ACCOUNT_LOGOFF, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int errorCode, String errorNo, String errorMsg) {
                        ToastUtil.showShortCenter(errorMsg);
                    }

                    @Override
                    public void doSuccess(BaseEntity result) {
                        // Only the visible panels change here; stored account data stays until the
                        // user leaves through the return or back button.
                        isLogOffSuc = true;
                        logOffBg.setVisibility(View.GONE);
                        logOffSucBg.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * 倒计时类
     */
    class TimeCount extends CountDownTimerUtil {

        /**
         * Each instance runs one countdown; initViews makes the only instance and each successful
         * code request starts it.
         */
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕
            getVerificationCodeBtn.setText("获取验证码");
            getVerificationCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
            // Shows whole seconds left by integer division, e.g. 59500 ms left gives 59.
            getVerificationCodeBtn.setText(getString(R.string.resend_countdown, millisUntilFinished / 1000));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logOffAccount_getVerificationCodeBtn://获取验证码
                if (AccountManager.getInstance().getUserInfo() != null) {
                    getVerificationCode(AccountManager.getInstance().getUserInfo().getMobile());
                } else {
                    ToastUtil.showShortCenter("用户信息获取失败，请退出重试。");
                }
                break;
            case R.id.logOffAccount_sureLogOffBtn://确定注销
                hideSystemKeyBoard(v);

                // The ID number is trimmed and upper-cased, so a lowercase trailing letter is sent
                // in upper case; an empty result means no idNo is sent.
                String caredNo = idCardEdit.getText().toString().trim().toUpperCase();
                String code = verificationCodeEdit.getText().toString().trim();

                // Accepts any code of four or more characters after trimming, e.g. "123" is
                // rejected and "123456" passes; there is no upper length limit.
                if (!TextUtils.isEmpty(code) && code.length() >= 4) {
                    //验证码不为空且长度对了才能点击
                    SureLogOffAccountDialog dialog = new SureLogOffAccountDialog(this);
                    // The request is sent only after the user confirms in SureLogOffAccountDialog;
                    // the lambda captures the values read at tap time.
                    dialog.setOnSureLogOffClickListener(() -> logOffAccountData(caredNo, code));
                    dialog.show();
                } else {
                    ToastUtil.showShortCenter("请输入正确的验证码");
                }
                break;
            case R.id.logOffAccount_logOffSuc_returnMainBtn://回到首页
                hideSystemKeyBoard(v);

                // The local account data is cleared here, after server success, and then the main
                // screen is started; this activity is not finished here.
                AccountManager.getInstance().clearUserInfo();//清除当前登录的账号
                AccountManager.getInstance().clearSearchHistory();
                Intent intent = new Intent(this, Act_Main.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void onTitleBackClick(View v) {
        hideSystemKeyBoard(v);

        // After a successful deregistration, back does the same clearing and navigation as the
        // return button, so no local session survives the exit.
        if (isLogOffSuc) {
            AccountManager.getInstance().clearUserInfo();//清除当前登录的账号
            AccountManager.getInstance().clearSearchHistory();
            Intent intent = new Intent(this, Act_Main.class);
            startActivity(intent);
        } else {
            finish();
        }
    }
}
