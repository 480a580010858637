/*
 * Runs the login screen: a phone number plus verification code signs the user in, and a QQ or
 * WEIXIN authorization through UMShareAPI either signs in an already bound social account or, when
 * the server reports no binding, switches the screen to a bind-by-phone form. Two TextWatchers
 * keep bitTag in step with the inputs, and bitTag decides whether the code button and login button
 * are enabled. The login button picks its request by thirdUid: non-empty after a failed bind
 * lookup sends the bind request, otherwise the plain code login. All three login requests share
 * the same success handling: token and user info go to AccountManager, status 0 gets a
 * BlockAccountDialog, and any other status broadcasts com.intent.login and closes the screen. A
 * TimeCount countdown throttles code requests and stops early when the phone number turns invalid.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.CircleImageView;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.BlockAccountDialog;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.CountDownTimerUtil;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * Registers itself as the click listener for the close, customer service, code, login and two
 * social buttons, and onClick routes them by view id.
 */
public class Act_Login extends BaseActivity implements View.OnClickListener {
    private ImageView qqBtn, wxBtn;
    /**
     * thirdLoginBg holds the QQ and WEIXIN buttons and thirdInfoBg the fetched social profile;
     * thirdInfoShowView hides the first and shows the second once the server reports the social
     * account is unbound.
     */
    private LinearLayout thirdLoginBg, thirdInfoBg;

    private TextView getVerificationCodeBtn, loginBtn;
    private EditText phoneEdit, verificationCodeEdit;
    private ImageView phoneEditDeleteBtn;
    private CheckBox protocolCheckBox;

    private CircleImageView thirdHeadImgView;
    private TextView thirdNickNameView, thirdNoBindText;
    private TextView inputPhoneTips, loginRegisterTips;
    /**
     * Countdown that locks the code button after a successful code request; created in initViews
     * and cancelled in onDestroy.
     */
    private TimeCount timeCount;
    private int bitTag; //判断获取验证码按钮状态及登录按钮可否点击(第0位标识是否输入正确手机号，第1位标识是否输入正确验证码，每一位用1表示true，0表示false)

    /**
     * Social profile kept after a bind lookup fails with error code 1020; a non-empty thirdUid is
     * what makes the login button send the bind request instead of the plain login. The QQ and
     * WEIXIN buttons reset all three to empty before a new authorization.
     */
    private String thirdUid = "", thirdNickName = "", thirdHeadUrl = "";
    /**
     * Filled only for SHARE_MEDIA.WEIXIN in the 1020 branch, and sent as openId only when
     * non-empty.
     */
    private String wxThirdOpenId = "";
    /**
     * Platform of the pending binding; selects identityType in the bind request and the unbound
     * notice text.
     */
    private SHARE_MEDIA thirdType;
    /**
     * loadingDialog is handed to every HTTP callback below, while thirdLoginDialog covers the
     * authorization step and is shown and dismissed by umAuthListener.
     */
    private LoadingDialog loadingDialog = null, thirdLoginDialog = null;
    /**
     * Launch extras, or null; onClick and onBackPressed read its loginJumpToMain entry to decide
     * between jumping to the main screen and just finishing.
     */
    private Bundle jumpToMainBundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_login);
        // getExtras returns null when the intent carries no extras, which leaves jumpToMainBundle
        // null; both readers check for that.
        if (getIntent() != null) {
            jumpToMainBundle = getIntent().getExtras();
        }
        // initViews must run first: initData clears the fields with setText, which fires the
        // watchers attached in initViews that touch bitTag and the buttons.
        initViews();
        initData();
    }

    //判断输入是否正确
    private boolean checkInputCorrect() {
        // Both flag bits must be set, and 3 is binary 11. For a valid phone and a four-character
        // code bitTag is 1 | 2 = 3 and login is allowed; with a valid phone but only three
        // characters it is 1 and the button stays disabled.
        return bitTag == 3;
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        thirdLoginDialog = new LoadingDialog(this);
        // 60000 ms in total with a 1000 ms tick gives a sixty-second lockout whose label updates
        // once per second.
        timeCount = new TimeCount(60000, 1000);

        ImageView closeBtn = findViewById(R.id.login_closeBtn);
        closeBtn.setOnClickListener(this);

        TextView onlineCustomerServiceBtn = findViewById(R.id.login_onlineCustomerServiceBtn);
        onlineCustomerServiceBtn.setOnClickListener(this);

        thirdInfoBg = findViewById(R.id.login_thirdInfoBg);
        thirdHeadImgView = findViewById(R.id.login_thirdHeadImg);
        thirdNickNameView = findViewById(R.id.login_thirdNickName);
        thirdNoBindText = findViewById(R.id.login_thirdInfo_noBindText);
        inputPhoneTips = findViewById(R.id.login_inputPhone_tips);
        loginRegisterTips = findViewById(R.id.login_register_tips);


        phoneEdit = findViewById(R.id.login_edit_phoneNum);
        phoneEditDeleteBtn = findViewById(R.id.login_inputPhone_delete);
        verificationCodeEdit = findViewById(R.id.login_edit_verificationCode);
        getVerificationCodeBtn = findViewById(R.id.login_getVerificationCodeBtn);
        getVerificationCodeBtn.setOnClickListener(this);
        loginBtn = findViewById(R.id.login_loginBtn);
        loginBtn.setOnClickListener(this);
        // Stays disabled until checkInputCorrect returns true in one of the two watchers.
        loginBtn.setEnabled(false);
        protocolCheckBox = findViewById(R.id.login_protocolCheckBox);
        // Both the login button and the QQ and WEIXIN buttons refuse to proceed until this box is
        // checked.
        protocolCheckBox.setChecked(false);
        TextView protocolBtn = findViewById(R.id.login_protocolBtn);
        TextView privacyBtn = findViewById(R.id.login_privacyBtn);
        // These registrations are replaced further down by the anonymous listeners that open the
        // agreement pages, since a view keeps a single click listener; onClick has no case for
        // these two ids.
        protocolBtn.setOnClickListener(this);
        privacyBtn.setOnClickListener(this);

        thirdLoginBg = findViewById(R.id.login_thirdLogin_Bg);
        qqBtn = findViewById(R.id.login_thirdLogin_qqBtn);
        qqBtn.setOnClickListener(this);
        wxBtn = findViewById(R.id.login_thirdLogin_wxBtn);
        wxBtn.setOnClickListener(this);

        //监听输入手机号码文本变化
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button follows the raw, untrimmed text, so spaces alone keep it
                // visible.
                if (!TextUtils.isEmpty(s.toString())) {
                    phoneEditDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    phoneEditDeleteBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validity uses the trimmed text, the same form getAccessCode, login and the bind
                // request send, so leading or trailing spaces don't block an otherwise valid
                // number.
                if (TextUtils.isEmpty(s.toString().trim()) || !CommonUtils.isMobileNO(s.toString().trim())) {
                    // 6 is binary 110, so this clears bit 0 and keeps the code bit: 3 & 6 = 2, 1 &
                    // 6 = 0. The code button is greyed and disabled for an invalid number.
                    bitTag = bitTag & 6;
                    getVerificationCodeBtn.setTextColor(ContextCompat.getColor(Act_Login.this, R.color.textgray));
                    getVerificationCodeBtn.setEnabled(false);
                } else {
                    //第0位为1代表输入手机号正确，0代表输入错误
                    bitTag = bitTag | 1;
                    getVerificationCodeBtn.setTextColor(ContextCompat.getColor(Act_Login.this, R.color.textblue));
                    getVerificationCodeBtn.setEnabled(true);
                }
                // Both watchers end by recomputing the login button, so it reflects whichever
                // field changed last together with the other field's stored bit.
                loginBtn.setEnabled(checkInputCorrect());
            }
        });

        //监听验证码文本变化
        verificationCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code counts as complete at four or more characters of untrimmed text;
                // nothing checks digits or an upper length here.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 4) {
                    // 5 is binary 101, clearing bit 1 only: 3 & 5 = 1 keeps the phone bit, so the
                    // code button state is untouched.
                    bitTag = bitTag & 5;
                } else {
                    //第1位为1代表输入验证码正确，0代表输入错误
                    bitTag = bitTag | 2;
                }
                loginBtn.setEnabled(checkInputCorrect());
            }
        });


        //窗口焦点改变时
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the delete button reappears only if text is present; losing focus
                // always hides it.
                if (hasFocus) {//获得焦点
                    if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        phoneEditDeleteBtn.setVisibility(View.VISIBLE);
                    } else {
                        phoneEditDeleteBtn.setVisibility(View.GONE);
                    }
                } else {//失去焦点
                    phoneEditDeleteBtn.setVisibility(View.GONE);
                }
            }
        });

        //点击删除输入的手机号码
        phoneEditDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fires the phone watcher, which drops bit 0 and disables
                // both the code and login buttons.
                phoneEdit.setText("");
                phoneEditDeleteBtn.setVisibility(View.GONE);

            }
        });

        protocolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the agreement page opens through
                // JumpActController.jumpWebViewActivity.
                hideSystemKeyBoard(v);
                JumpActController.jumpWebViewActivity(Act_Login.this, URLConstant.URL_USER_PROTOCOL);
            }
        });

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSystemKeyBoard(v);
                JumpActController.jumpWebViewActivity(Act_Login.this, URLConstant.URL_YINSI_PROTOCOL);
            }
        });
    }

    private void initData() {
        //初始化登录按钮可否点击状态
        bitTag = 0;
        // Each setText fires its watcher on empty text, so bits 0 and 1 both stay clear and the
        // code button starts grey and disabled without separate setup.
        phoneEdit.setText("");
        verificationCodeEdit.setText("");
    }



    /**
     * Receives the result of UMShareAPI.getPlatformInfo started by the QQ and WEIXIN buttons; each
     * end state closes thirdLoginDialog, and only a completed result with a non-empty uid goes on
     * to the server lookup.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA shareMediaType) {
            //授权开始的回调
            if (!thirdLoginDialog.isShowing()) {
                // The isShowing guard keeps a repeated start from showing the dialog twice.
                thirdLoginDialog.show();
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //授权成功的回调
            Log.w("bbbbbplatform", "platform:" + platform);
            if (thirdLoginDialog.isShowing()) {
                thirdLoginDialog.dismiss();
            }
            // A missing or empty uid is treated like a failed login, since the server lookup is
            // keyed by it.
            if (!TextUtils.isEmpty(data.get("uid"))) {
                String uid = data.get("uid");
                String name = data.get("name");
                String iconurl = data.get("iconurl");
                String openid = data.get("openid");
                // name, iconurl and openid may be null; they are only kept if the lookup reports
                // no binding.
                getThirdLoginBindData(platform, uid, iconurl, name, openid);
            } else {
                ToastUtil.showShortCenter("社交账号登录失败");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权失败的回调
            Log.w("bbbbbplatform", "platform:" + t.getMessage());
            if (thirdLoginDialog.isShowing()) {
                thirdLoginDialog.dismiss();
            }
            ToastUtil.showShortCenter("社交账号登录失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调
            if (thirdLoginDialog.isShowing()) {
                thirdLoginDialog.dismiss();
            }
            ToastUtil.showShortCenter("您已取消授权");
        }
    };

    //获取第三方登录绑定数据
    private void getThirdLoginBindData(final SHARE_MEDIA shareMediaType, final String uid, final String iconUrl, final String name, final String openId) {
        final String url = URLConstant.THIRD_LOGIN_BIND;
        HashMap<String, String> params = new HashMap<>();
        // identityType is 1 for SHARE_MEDIA.WEIXIN and 2 for SHARE_MEDIA.QQ; any other platform
        // sends no identityType key.
        if (shareMediaType == SHARE_MEDIA.WEIXIN) {
            params.put("identityType", "1");
        } else if (shareMediaType == SHARE_MEDIA.QQ) {
            params.put("identityType", "2");
        }
        // The social uid is the identifier; the remaining keys mirror the plain login request,
        // with platform fixed at 2, deviceToken sent empty and location read from Constant.
        params.put("identifier", uid);
        params.put("platform", "2");
        params.put("deviceToken", "");
        params.put("jgRegId", AccountManager.getInstance().getJgRegistrationId());
        params.put("lat", String.valueOf(Constant.Location_Lat));
        params.put("lng", String.valueOf(Constant.Location_Lng));
        params.put("city", Constant.Location_AreaCode);
        params.put("deviceModel", YoYoApplication.getDeviceModel());
        // Success means the social account is already bound and is handled exactly like a code
        // login; failure decides between binding, upgrade prompt and a toast.
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<UserInfoEntity>(UserInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int httpCode, String errCode, String errMsg) {
                if (!TextUtils.isEmpty(errCode)) {
                    // Error code 1020 keeps the social profile in the fields and switches the
                    // screen to the bind form, so the next login-button press goes through
                    // getThirdLoginNoBindData.
                    if (errCode.equals("1020")) { //无绑定账户
                        thirdType = shareMediaType;
                        thirdUid = uid;
                        thirdHeadUrl = iconUrl;
                        thirdNickName = name;
                        if (shareMediaType == SHARE_MEDIA.WEIXIN) {  //微信登录
                            wxThirdOpenId = openId;
                        }
                        thirdInfoShowView();
                    } else if (errCode.equals("0022")) {
                        // Error code 0022 shows a non-cancelable dialog with the server's errMsg;
                        // the upgrade button opens a download page and the cancel button only
                        // closes the dialog.
                        new AlertDialog.Builder(Act_Login.this).setCancelable(false).setTitle("版本升级").setMessage(errMsg).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = "";
                                // Constant.ANDROID_DOWNLOAD_URL is used when set; an empty or null
                                // value falls back to the built-in address.
                                if (!TextUtils.isEmpty(Constant.ANDROID_DOWNLOAD_URL)) {
                                    url = Constant.ANDROID_DOWNLOAD_URL;
                                } else {
                                    url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.melvavex.yycarrental";
                                }
                                // A view intent lets the system choose the app that opens the
                                // address.
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri data = Uri.parse(url);
                                intent.setData(data);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", null).create().show();
                    } else {
                        // Any other coded failure, and a failure with no code, shows the server
                        // message as a toast.
                        ToastUtil.showShortCenter(errMsg);
                    }
                } else {
                    ToastUtil.showShortCenter(errMsg);
                }
            }

            @Override
            public void doSuccess(UserInfoEntity result) {
                // Token and user info are stored before the status check, so an account with
                // status 0 is stored too while the screen stays open under BlockAccountDialog.
                AccountManager.getInstance().storeUserToken(result);
                AccountManager.getInstance().storeUserInfo(result);
                // Both area-code steps run only when Constant.Location_AreaCode is non-empty.
                if (!TextUtils.isEmpty(Constant.Location_AreaCode)) {
                    AccountManager.getInstance().storeUserLocationAreaCode(Constant.Location_AreaCode);
                    AccountManager.getInstance().getAreaCustomerServicePhone(Constant.Location_AreaCode);
                }
                //判断用户状态(用户状态(0：锁定，1：正常)
                if (result.getData().getUser().getStatus() == 0) {
                    // Status 0 stops here: no broadcast, no global params request, no finish.
                    BlockAccountDialog dialog = new BlockAccountDialog(Act_Login.this);
                    dialog.show();
                } else {
                    // The local broadcast with action com.intent.login and intflag 0 notifies any
                    // registered local receivers of the login, before global params are requested
                    // and the screen closes.
                    Intent acciIntent = new Intent("com.intent.login");
                    acciIntent.putExtra("intflag", 0);
                    LocalBroadcastManager.getInstance(Act_Login.this).sendBroadcast(acciIntent);
                    //获取全局参数信息
                    AccountManager.getInstance().getGlobalParamsData();
                    //取消弹窗界面
                    finish();
                }
            }
        });
    }


    //登录
    private void login() {
        // Plain phone-and-code login; onClick calls it only when the agreement box is checked and
        // no social binding is pending.
        final String url = URLConstant.ACCOUNT_VERIFY_LOGIN;
        String mobile = phoneEdit.getText().toString().trim();
        // Both values are trimmed; enabling the login button already required a valid phone and at
        // least four code characters.
        String code = verificationCodeEdit.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("platform", "2");//登录设备类型
        params.put("deviceToken", "");
        params.put("jgRegId", AccountManager.getInstance().getJgRegistrationId());
        params.put("lat", String.valueOf(Constant.Location_Lat));
        params.put("lng", String.valueOf(Constant.Location_Lng));
        params.put("city", Constant.Location_AreaCode);
        params.put("deviceModel", YoYoApplication.getDeviceModel());
        // Success handling matches getThirdLoginBindData; on failure only 0022 gets the upgrade
        // dialog, every other case a toast of errMsg.
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<UserInfoEntity>(UserInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int httpCode, String errCode, String errMsg) {
                if (!TextUtils.isEmpty(errCode) && errCode.equals("0022")) {
                    new AlertDialog.Builder(Act_Login.this).setCancelable(false).setTitle("版本升级").setMessage(errMsg).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = "";
                            if (!TextUtils.isEmpty(Constant.ANDROID_DOWNLOAD_URL)) {
                                url = Constant.ANDROID_DOWNLOAD_URL;
                            } else {
                                url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.melvavex.yycarrental";
                            }
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri data = Uri.parse(url);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).create().show();
                } else {
                    ToastUtil.showShortCenter(errMsg);
                }
            }

            @Override
            public void doSuccess(UserInfoEntity result) {
                AccountManager.getInstance().storeUserToken(result);
                AccountManager.getInstance().storeUserInfo(result);
                if (!TextUtils.isEmpty(Constant.Location_AreaCode)) {
                    AccountManager.getInstance().storeUserLocationAreaCode(Constant.Location_AreaCode);
                    AccountManager.getInstance().getAreaCustomerServicePhone(Constant.Location_AreaCode);
                }
                //判断用户状态(用户状态(0：锁定，1：正常)
                if (result.getData().getUser().getStatus() == 0) {
                    BlockAccountDialog dialog = new BlockAccountDialog(Act_Login.this);
                    dialog.show();
                } else {
                    Intent acciIntent = new Intent("com.intent.login");
                    acciIntent.putExtra("intflag", 0);
                    LocalBroadcastManager.getInstance(Act_Login.this).sendBroadcast(acciIntent);
                    //获取全局参数信息
                    AccountManager.getInstance().getGlobalParamsData();
                    //取消弹窗界面
                    finish();
                }
            }
        });
    }


    //获取第三方登录未绑定用户数据
    private void getThirdLoginNoBindData() {
        // Binds the pending social account to the phone and code typed into the bind form, using
        // the profile kept from the 1020 lookup.
        final String url = URLConstant.THIRD_LOGIN_NOBIND;
        String mobile = phoneEdit.getText().toString().trim();
        String code = verificationCodeEdit.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        // openId is added only for SHARE_MEDIA.WEIXIN with a non-empty value; QQ sends
        // identityType 2 and no openId.
        if (thirdType == SHARE_MEDIA.WEIXIN) {
            params.put("identityType", "1");
            if (!TextUtils.isEmpty(wxThirdOpenId)) {
                params.put("openId", wxThirdOpenId);
            }
        } else if (thirdType == SHARE_MEDIA.QQ) {
            params.put("identityType", "2");
        }
        // headPicPath and nickName come from the authorization data and may be empty or null.
        params.put("identifier", thirdUid);
        params.put("headPicPath", thirdHeadUrl);
        params.put("nickName", thirdNickName);
        params.put("platform", "2");
        params.put("deviceToken", "");
        params.put("jgRegId", AccountManager.getInstance().getJgRegistrationId());
        params.put("lat", String.valueOf(Constant.Location_Lat));
        params.put("lng", String.valueOf(Constant.Location_Lng));
        params.put("city", Constant.Location_AreaCode);
        params.put("deviceModel", YoYoApplication.getDeviceModel());
        // Outcome handling is the same as login: 0022 gets the upgrade dialog, other failures a
        // toast, and success stores the account and closes the screen unless the status is 0.
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<UserInfoEntity>(UserInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int httpCode, String errCode, String errMsg) {
                if (!TextUtils.isEmpty(errCode) && errCode.equals("0022")) {
                    new AlertDialog.Builder(Act_Login.this).setCancelable(false).setTitle("版本升级").setMessage(errMsg).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = "";
                            if (!TextUtils.isEmpty(Constant.ANDROID_DOWNLOAD_URL)) {
                                url = Constant.ANDROID_DOWNLOAD_URL;
                            } else {
                                url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.melvavex.yycarrental";
                            }
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri data = Uri.parse(url);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).create().show();
                } else {
                    ToastUtil.showShortCenter(errMsg);
                }

            }

            @Override
            public void doSuccess(UserInfoEntity result) {
                AccountManager.getInstance().storeUserToken(result);
                AccountManager.getInstance().storeUserInfo(result);
                if (!TextUtils.isEmpty(Constant.Location_AreaCode)) {
                    AccountManager.getInstance().storeUserLocationAreaCode(Constant.Location_AreaCode);
                    AccountManager.getInstance().getAreaCustomerServicePhone(Constant.Location_AreaCode);
                }
                //判断用户状态(用户状态(0：锁定，1：正常)
                if (result.getData().getUser().getStatus() == 0) {
                    BlockAccountDialog dialog = new BlockAccountDialog(Act_Login.this);
                    dialog.show();
                } else {
                    Intent acciIntent = new Intent("com.intent.login");
                    acciIntent.putExtra("intflag", 0);
                    LocalBroadcastManager.getInstance(Act_Login.this).sendBroadcast(acciIntent);
                    //获取全局参数信息
                    AccountManager.getInstance().getGlobalParamsData();
                    //取消弹窗界面
                    finish();
                }
            }
        });
    }

    //请求验证码
    private void getAccessCode() {
        // Requests a verification code for the typed phone; the button that calls it is enabled
        // only while bit 0 of bitTag is set.
        final String url = URLConstant.ACCOUNT_GET_CODE;
        // The trimmed text is validated and sent here, the same text the phone watcher checks.
        final String phone = phoneEdit.getText().toString().trim();
        // An invalid number shows a toast and sends nothing, leaving the countdown idle.
        if (!CommonUtils.isMobileNO(phone)) {
            ToastUtil.showShortCenter("手机号输入错误");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int httpCode, String errCode, String errMsg) {
                // On failure only a toast appears; the button stays enabled so the user can retry
                // at once.
                ToastUtil.showShortCenter(errMsg);
            }

            @Override
            public void doSuccess(BaseEntity result) {
                // Only a successful request starts the sixty-second countdown and disables the
                // button; TimeCount re-enables it in onFinish.
                timeCount.start();
                getVerificationCodeBtn.setEnabled(false);
                // Focus moves to the code field and the keyboard opens so the code can be typed
                // straight away.
                verificationCodeEdit.setFocusable(true);
                verificationCodeEdit.setFocusableInTouchMode(true);
                verificationCodeEdit.requestFocus();
                verificationCodeEdit.findFocus();
                showSystemKeyBoard(verificationCodeEdit);
                ToastUtil.showShortCenter("验证码已发送");
            }

        });
    }

    //获取第三方登录信息时显示界面
    private void thirdInfoShowView() {
        // An empty avatar URL uses the local default head image; otherwise the image loads
        // asynchronously through xUtils with center crop.
        if (!TextUtils.isEmpty(thirdHeadUrl)) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setFailureDrawableId(R.mipmap.login_head_img)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
            x.image().loadDrawable(thirdHeadUrl, imageOptions, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    // Only success sets the drawable; error and cancel leave the view as it was.
                    thirdHeadImgView.setImageDrawable(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {  //使用本地默认头像
            thirdHeadImgView.setImageResource(R.mipmap.login_head_img);
        }
        thirdNickNameView.setText(thirdNickName);
        // The notice text is set only for SHARE_MEDIA.WEIXIN and SHARE_MEDIA.QQ.
        if (thirdType == SHARE_MEDIA.WEIXIN) {
            thirdNoBindText.setText("您的微信号未在示例租车完成手机验证");
        } else if (thirdType == SHARE_MEDIA.QQ) {
            thirdNoBindText.setText("您的QQ号未在示例租车完成手机验证");
        }
        // Swaps the layout to the bind form: the unbound notice and phone hint appear, the
        // register tip and the social buttons are hidden.
        thirdNoBindText.setVisibility(View.VISIBLE);
        loginRegisterTips.setVisibility(View.GONE);
        inputPhoneTips.setVisibility(View.VISIBLE);
        thirdInfoBg.setVisibility(View.VISIBLE);
        thirdLoginBg.setVisibility(View.GONE);
    }

    //将授权结果交给友盟处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform authorization comes back as an activity result and is passed to UMShareAPI
        // so it can complete the flow and report through umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //监听点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_closeBtn: //关闭登录界面
                hideSystemKeyBoard(v);
                // When the launch extras have loginJumpToMain equal to MainActivity, closing jumps
                // there through JumpActController instead of finishing; any other value or missing
                // extras just finishes.
                if (jumpToMainBundle != null) {
                    String jumpActTag = jumpToMainBundle.getString("loginJumpToMain", "");
                    if (!TextUtils.isEmpty(jumpActTag) && jumpActTag.equals("MainActivity")) {
                        JumpActController.jumpActivity(Act_Login.this, jumpActTag, null);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.login_onlineCustomerServiceBtn: //在线客服
                CommonUtils.showCustomerServicePhoneDialog(this);
                break;
            case R.id.login_getVerificationCodeBtn:  //获取验证码按钮
                hideSystemKeyBoard(v);
                getAccessCode();
                break;
            case R.id.login_loginBtn:  //登录按钮
                hideSystemKeyBoard(v);
                // The agreement box is checked at press time rather than folded into bitTag, so
                // the button can be enabled while the box is unchecked and the press then only
                // shows a toast.
                if (protocolCheckBox.isChecked()) {
                    // A non-empty thirdUid means a bind lookup returned 1020, so the phone and
                    // code bind that social account; otherwise this is a plain login.
                    if (!TextUtils.isEmpty(thirdUid)) {
                        getThirdLoginNoBindData();
                    } else {
                        login();
                    }
                } else {
                    ToastUtil.showShortCenter("您尚未同意用户协议");
                }
                break;
            case R.id.login_thirdLogin_qqBtn:
                // Clearing the stored profile first means a failed or cancelled authorization
                // leaves no pending binding, so the login button falls back to plain login.
                thirdUid = "";
                thirdNickName = "";
                thirdHeadUrl = "";
                // Checks run in order: app installed, then agreement accepted, then authorization
                // starts; each failing check shows its own toast.
                if (UMShareAPI.get(Act_Login.this).isInstall(Act_Login.this, SHARE_MEDIA.QQ)) {
                    if (protocolCheckBox.isChecked()) {
                        UMShareAPI.get(Act_Login.this).getPlatformInfo(Act_Login.this, SHARE_MEDIA.QQ, umAuthListener);
                    } else {
                        ToastUtil.showShortCenter("您尚未同意用户协议");
                    }
                } else {
                    ToastUtil.showShortCenter("QQ未安装，社交账号登录失败");
                }
                break;
            case R.id.login_thirdLogin_wxBtn:
                thirdUid = "";
                thirdNickName = "";
                thirdHeadUrl = "";
                if (UMShareAPI.get(Act_Login.this).isInstall(Act_Login.this, SHARE_MEDIA.WEIXIN)) {
                    if (protocolCheckBox.isChecked()) {
                        UMShareAPI.get(Act_Login.this).getPlatformInfo(Act_Login.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                    } else {
                        ToastUtil.showShortCenter("您尚未同意用户协议");
                    }
                } else {
                    ToastUtil.showShortCenter("微信未安装，社交账号登录失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Countdown for the code button; its callbacks update this activity's views, and onTick reads
     * bitTag to stop early.
     */
    class TimeCount extends CountDownTimerUtil {


        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() { //计时完毕时触发
            // Restores the label and re-enables the button after the full countdown.
            getVerificationCodeBtn.setText("获取验证码");
            getVerificationCodeBtn.setEnabled(true);
        }


        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            // Shows the whole seconds left by integer division: 59999 ms gives 59, 1000 ms gives
            // 1.
            getVerificationCodeBtn.setText(getString(R.string.resend_countdown, millisUntilFinished / 1000));
            // An even bitTag means bit 0 is clear, so the phone number has become invalid; the
            // label resets and the timer cancels, while the phone watcher has already disabled the
            // button.
            if (bitTag % 2 == 0) {//判断当前数字是否能被2整除，为0则标识为false
                getVerificationCodeBtn.setText("获取验证码");
                this.cancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the close button: loginJumpToMain equal to MainActivity jumps there,
        // anything else uses the normal back behaviour.
        if (jumpToMainBundle != null) {
            String jumpActTag = jumpToMainBundle.getString("loginJumpToMain", "");
            if (!TextUtils.isEmpty(jumpActTag) && jumpActTag.equals("MainActivity")) {
                JumpActController.jumpActivity(Act_Login.this, jumpActTag, null);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases UMShareAPI for this activity and cancels the countdown so no tick reaches the
        // views after destruction.
        UMShareAPI.get(this).release();
        timeCount.cancel();
    }
}
