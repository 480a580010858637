/*
 * Edits either the nickname or the email, depending on the "modifytype" extra, with the field
 * prefilled from "oldstring". initViews shows only the matching input with its title and tip and
 * opens the keyboard on it. onTitleRightClick validates the trimmed input and calls
 * submitModifyText only when the value differs from oldString; an unchanged value just closes the
 * screen. A successful request shows the server message and finishes, while a failure shows a
 * message and stays. With an unrecognised type the inputs keep their layout state and saving does
 * nothing.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * @description 用户信息-修改昵称或邮箱
 */

public class Act_ModifyNickNameAndEmail extends BaseActivity {
    /**
     * Empty when no extras arrive, which matches neither case below.
     */
    private String modifyType = "";
    private static final String NickNameType = "nickname";
    private static final String EmailType = "email";
    /**
     * Baseline for the "unchanged" check; it is compared with the trimmed input.
     */
    private String oldString = "";

    private EditText editTextNickName;
    private EditText editTextEmail;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_modify_nickname_email);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            modifyType = bundle.getString("modifytype","");
            oldString = bundle.getString("oldstring","");
        }
        initViews();
    }

    private void initViews(){
        loadingDialog = new LoadingDialog(this);

        TextView titleView = findViewById(R.id.titleBar_title);
        TextView rightButtonView = findViewById(R.id.titleBar_right);
        // The right-hand title button is shown and labelled as save here; its action is
        // onTitleRightClick.
        rightButtonView.setVisibility(View.VISIBLE);
        rightButtonView.setText("保存");

        editTextNickName = findViewById(R.id.modifyNickNameAndEmail_editNickName);
        editTextEmail = findViewById(R.id.modifyNickNameAndEmail_editNickName_editEmail);
        TextView tipsView = findViewById(R.id.modifyNickNameAndEmail_editNickName_tips);

        switch (modifyType){
            case NickNameType:
                titleView.setText("修改昵称");
                // Only the email mode shows a format hint; the nickname mode clears it.
                tipsView.setText("");
                editTextNickName.setText(oldString);
                // Moves the cursor to the end of the prefilled text so typing appends.
                editTextNickName.setSelection(editTextNickName.getText().length());//将光标移到最后
                editTextEmail.setVisibility(View.GONE);
                editTextNickName.setVisibility(View.VISIBLE);
                showSystemKeyBoard(editTextNickName);//打开键盘
                break;
            case EmailType:
                titleView.setText("修改邮箱");
                tipsView.setText("邮箱格式必须是标准格式");
                editTextEmail.setText(oldString);
                editTextEmail.setSelection(editTextEmail.getText().length());
                editTextNickName.setVisibility(View.GONE);
                editTextEmail.setVisibility(View.VISIBLE);
                showSystemKeyBoard(editTextEmail);
                break;
            default:
                break;
        }
    }

    private void submitModifyText(){
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", AccountManager.getInstance().getUserId());

        // Each request carries exactly one changed field, keyed "nickName" or "email", plus
        // userId.
        switch (modifyType){
            case NickNameType:
                paramsMap.put("nickName", editTextNickName.getText().toString().trim());
                break;
            case EmailType:
                paramsMap.put("email", editTextEmail.getText().toString().trim());
                break;
            default:
                break;
        }
        HttpRequestManager.postRequest(URLConstant.ACCOUNT_USER_CHANGE, paramsMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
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
                ToastUtil.showShortCenter(entity.getErrorMessage());
                finish();
            }
        });
    }

    public void onTitleRightClick(View view){
        // The keyboard is hidden before validation, whether or not the input passes.
        hideSystemKeyBoard(view);
        switch (modifyType){
            case NickNameType:
                String nameString = editTextNickName.getText().toString().trim();
                // Empty after trimming shows an error; unchanged finishes without a request;
                // anything else is submitted.
                if (!TextUtils.isEmpty(nameString)){
                    if (!nameString.equals(oldString)){
                        submitModifyText();
                    }else {
                        finish();
                    }
                }else {
                    ToastUtil.showShortCenter("修改昵称不能为空");
                }
                break;
            case EmailType:
                String emailString = editTextEmail.getText().toString().trim();
                if (!TextUtils.isEmpty(emailString)){
                    // An email must also match isRightEmail before it is compared with the old
                    // value.
                    if (isRightEmail(emailString)){
                        if (!emailString.equals(oldString)){
                            submitModifyText();
                        }else {
                            finish();
                        }
                    }else {
                        ToastUtil.showShortCenter("请输入正确的邮箱");
                    }
                }else {
                    ToastUtil.showShortCenter("邮箱不能为空");
                }
                break;
            default:
                break;
        }
    }


    public void onTitleBackClick(View view){
        hideSystemKeyBoard(view);
        finish();
    }

    private boolean isRightEmail(String email){
        //邮箱匹配正则
        String emailPattern = "^([a-zA-Z0-9_\\-.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(]?)$";
        return email.matches(emailPattern);
    }
}
