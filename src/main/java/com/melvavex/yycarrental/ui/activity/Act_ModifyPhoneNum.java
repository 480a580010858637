/*
 * Changes the account's phone number through an SMS verification code. Two text watchers keep
 * bitTag as a bit mask: bit 1 means the new number is a valid mobile number, and bit 2 means the
 * code has at least four characters. The confirm button is enabled only when both bits are set.
 * Requesting a code posts the number and, on success, starts the 60-second TimeCount, which
 * relabels the button each second and cancels itself if the number becomes invalid. Confirming
 * posts the user id, the old and new numbers and the code. On success it sends a local broadcast
 * and finishes. onDestroy cancels the countdown.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.CountDownTimerUtil;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * @description 用户中心-更换手机号码
 */

public class Act_ModifyPhoneNum extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog = null;
    /**
     * Created once in initViews but started only after a code has been sent successfully.
     */
    private TimeCount timeCount;

    private EditText editPhoneNum;
    private ImageView editPhoneNumDeleteBtn;
    private EditText editVerificationCode;
    private TextView getVerificationCodeBtn;
    private TextView sureBtn;

    private String oldPhoneNum = "";
    /**
     * Bit mask read by checkInputCorrect and TimeCount: 1 means the phone number is valid and 2
     * means the code is long enough; only these two bits are ever set.
     */
    private int bitTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_modify_phonenum);
        initViews();
        initData();
    }

    private void initViews() {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText("更换手机号");
        loadingDialog = new LoadingDialog(this);
        // 60000 ms in total with 1000 ms ticks, so the button counts down roughly once per second
        // for a minute.
        timeCount = new TimeCount(60 * 1000,1000);

        TextView oldPhoneView = findViewById(R.id.modifyPhoneNum_oldPhoneNum);
        editPhoneNum = findViewById(R.id.modifyPhoneNum_editPhoneNum);
        editPhoneNumDeleteBtn = findViewById(R.id.modifyPhoneNum_deleteImg);
        editVerificationCode = findViewById(R.id.modifyPhoneNum_editVerificationCode);
        getVerificationCodeBtn = findViewById(R.id.modifyPhoneNum_getVerificationCodeBtn);
        getVerificationCodeBtn.setOnClickListener(this);
        sureBtn = findViewById(R.id.modifyPhoneNum_sureBtn);
        sureBtn.setOnClickListener(this);
        // Stays disabled until both bits of bitTag are set by the watchers.
        sureBtn.setEnabled(false);

        showSystemKeyBoard(editPhoneNum);

        //设置旧手机
        if (AccountManager.getInstance().getUserInfo() != null) {
            oldPhoneNum = AccountManager.getInstance().getUserInfo().getMobile();
            if (!TextUtils.isEmpty(oldPhoneNum)) {
                // An 11-digit number is grouped 3-4-4; the second insert is at 8 because the first
                // space shifted the text, so "13812345678" becomes "138 12345678" and then "138
                // 1234 5678".
                if (oldPhoneNum.length() == 11) {
                    StringBuilder phoneNum = new StringBuilder(oldPhoneNum);
                    phoneNum.insert(3, " ");
                    phoneNum.insert(8, " ");
                    oldPhoneView.setText("当前手机号为" + phoneNum.toString());
                } else {
                    oldPhoneView.setText("当前手机号为" + oldPhoneNum);
                }
            } else {
                oldPhoneView.setText("当前手机号为---");
            }
        } else {
            oldPhoneView.setText("当前手机号为---");
        }


        editPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // The clear icon is visible only while the field has text.
                if (TextUtils.isEmpty(s.toString())) {
                    editPhoneNumDeleteBtn.setVisibility(View.GONE);
                } else {
                    editPhoneNumDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A valid number sets bit 1 and enables the code button.
                if (!TextUtils.isEmpty(s.toString()) && CommonUtils.isMobileNO(s.toString())) {
                    bitTag |= 1;
                    getVerificationCodeBtn.setTextColor(ContextCompat.getColor(Act_ModifyPhoneNum.this, R.color.textblue));
                    getVerificationCodeBtn.setEnabled(true);
                } else {
                    // 6 is binary 110, so this clears bit 1 and keeps bit 2; for example, 3 & 6 =
                    // 2.
                    bitTag &= 6;
                    getVerificationCodeBtn.setTextColor(ContextCompat.getColor(Act_ModifyPhoneNum.this, R.color.textgray));
                    getVerificationCodeBtn.setEnabled(false);
                }
                // Confirm is re-evaluated after every edit, so it disables as soon as either
                // condition fails.
                sureBtn.setEnabled(checkInputCorrect());
            }
        });

        editVerificationCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // At least four characters set bit 2; otherwise & 5 (binary 101) clears bit 2 and
                // keeps bit 1, for example 3 & 5 = 1.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 4) {
                    bitTag |= 2;
                } else {
                    bitTag &= 5;
                }

                sureBtn.setEnabled(checkInputCorrect());

            }
        });

        //设置清除图片
        editPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon is also hidden whenever the phone field loses focus.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(editPhoneNum.getText().toString())) {
                        editPhoneNumDeleteBtn.setVisibility(View.VISIBLE);
                    } else {
                        editPhoneNumDeleteBtn.setVisibility(View.GONE);
                    }
                } else {
                    editPhoneNumDeleteBtn.setVisibility(View.GONE);
                }

            }
        });
        editPhoneNumDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which clears bit 1 and disables both
                // buttons.
                editPhoneNum.setText("");
                editPhoneNumDeleteBtn.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        // The watchers are already attached, so resetting both fields also drives both buttons to
        // their disabled state.
        bitTag = 0;
        editPhoneNum.setText("");
        editVerificationCode.setText("");
    }

    private boolean checkInputCorrect() {
        return bitTag == 3;
    }

    private void getAccessCode() {

        String phoneNumString = editPhoneNum.getText().toString();
        // The number is checked again here, and the untrimmed text is what gets sent.
        if (CommonUtils.isMobileNO(phoneNumString)) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("mobile", phoneNumString);
            HttpRequestManager.postRequest(URLConstant.ACCOUNT_GET_CODE, paramsMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int errorCode, String errorMessage, String popupMessage) {
                    ToastUtil.showShortCenter(popupMessage);
                }

                @Override
                public void doSuccess(BaseEntity entity) {
                    // The button stays disabled while counting; onFinish re-enables it, or a later
                    // valid edit of the number does.
                    timeCount.start();
                    getVerificationCodeBtn.setEnabled(false);
                    // Makes the code field focusable and moves focus and the keyboard to it for
                    // typing the received code.
                    editVerificationCode.setFocusable(true);
                    editVerificationCode.setFocusableInTouchMode(true);
                    editVerificationCode.requestFocus();
                    editVerificationCode.findFocus();
                    showSystemKeyBoard(editVerificationCode);
                    ToastUtil.showShortCenter("验证码已发送");
                }
            });
        } else {
            ToastUtil.showShortCenter("手机号输入错误");
        }
    }

    private void getChangePhoneNumData() {
        // Both values are trimmed before sending, unlike the number sent when requesting the code.
        String newPhoneNum = editPhoneNum.getText().toString().trim();
        String verificationCode = editVerificationCode.getText().toString().trim();

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", AccountManager.getInstance().getUserId());
        paramsMap.put("oldMobile", oldPhoneNum);
        paramsMap.put("newMobile", newPhoneNum);
        paramsMap.put("verifyCode", verificationCode);
        HttpRequestManager.postRequest(URLConstant.CHANGE_PHONE_NUM, paramsMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorMessage, String popupMessage) {
                ToastUtil.showShortCenter(popupMessage);
            }

            @Override
            public void doSuccess(BaseEntity entity) {

                // Sends the action "Act_ModifyPhoneNumTips_Finish" to any local receiver
                // registered for it, before this screen closes.
                LocalBroadcastManager.getInstance(Act_ModifyPhoneNum.this).sendBroadcast(new Intent("Act_ModifyPhoneNumTips_Finish"));
                finish();

                ToastUtil.showShortCenter(entity.getErrorMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Hides the keyboard for both buttons before handling the click.
        hideSystemKeyBoard(v);
        int id = v.getId();
        if (id == R.id.modifyPhoneNum_getVerificationCodeBtn) {
            getAccessCode();
        } else if (id == R.id.modifyPhoneNum_sureBtn) {//确定更换
            // Without a known old number, no change request is sent.
            if (!TextUtils.isEmpty(oldPhoneNum)) {
                getChangePhoneNumData();
            } else {
                ToastUtil.showShortCenter("获取用户信息失败");
            }
        }
    }

    public void onTitleBackClick(View view){
        hideSystemKeyBoard(view);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates the button once the activity is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class so that it can reach getVerificationCodeBtn, bitTag and getResources of the
     * activity.
     */
    class TimeCount extends CountDownTimerUtil {

        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // Restores the label and enables the button again after the full minute.
            getVerificationCodeBtn.setText("获取验证码");
            getVerificationCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; for example, 42500 ms gives 42, which is formatted into
            // the resend_countdown string.
            getVerificationCodeBtn.setText(getResources().getString(R.string.resend_countdown, millisUntilFinished / 1000));
            // An even bitTag means bit 1 is clear, so the number became invalid; the countdown
            // stops early and the label resets, while the watcher has already disabled the button.
            if ((bitTag % 2) == 0) {
                getVerificationCodeBtn.setText("获取验证码");
                cancel();
            }
        }
    }
}
