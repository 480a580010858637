/*
 * Shows the signed-in user's profile: avatar, nickname and driving-licence authentication status.
 * On create it builds the views, and it fetches the change-phone-number tips only when Constant
 * does not already hold them. On every start it asks AccountManager to refresh the user info with
 * the loading dialog and, on success, redraws the views from the cached user. The status row opens
 * the real-name screen and the title's right button opens the account info screen, both by name
 * through JumpActController.
 */
package com.melvavex.yycarrental.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.CircleImageView;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class Act_PersonalInfo extends BaseActivity {

    private CircleImageView headImg;
    private TextView nickName;
    private RelativeLayout authBtn;
    private TextView authState;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndLightTheme(R.layout.activity_personal_info);

        initViews();
        // The tips data is kept in Constant, so later visits skip this call while it is set.
        if (Constant.changePhoneNumTipsData == null){
            AccountManager.getInstance().getChangePhoneNumTipsData(null,null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The profile is reloaded on each start, so changes made on the screens opened from here
        // show on return. A null cached user after a successful call gets the same message as a
        // failure.
        AccountManager.getInstance().updateUserInfo(loadingDialog, new AccountManager.AccountCommonCallBack() {
            @Override
            public void doSuccess() {
                UserInfoEntity.Data.User userInfo = AccountManager.getInstance().getUserInfo();
                if (null != userInfo){
                    updateViews(userInfo);
                }else {
                    ToastUtil.showShortCenter("获取用户信息失败");
                }
            }

            @Override
            public void doFailure() {
                ToastUtil.showShortCenter("获取用户信息失败");
            }
        });
    }

    private void initViews() {
        // The loading dialog is created here because onStart passes it to every user-info refresh.
        loadingDialog = new LoadingDialog(this);
        headImg = findViewById(R.id.personalInfo_headImg);
        nickName = findViewById(R.id.personalInfo_nickName);
        authBtn = findViewById(R.id.personalInfo_authBtn);
        authState = findViewById(R.id.personalInfo_authState);
        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActController.jumpActivity(Act_PersonalInfo.this,"RealNameActivity",null);
            }
        });
    }

    private void updateViews(UserInfoEntity.Data.User user) {
        String portrait = user.getPortrait();
        // With no portrait, the image view keeps what it already shows. Load errors and
        // cancellation are ignored the same way.
        if (!TextUtils.isEmpty(portrait)) {
            // The stored portrait value is converted to a loadable URL before xUtils loads it
            // asynchronously, and the drawable is set only on success.
            x.image().loadDrawable(CommonUtils.picUrlConversion(portrait), null, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    headImg.setImageDrawable(result);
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
        }
        // The nickname is shown as returned. In the switch below, a status outside the four listed
        // codes leaves the label's text and colour unchanged.
        nickName.setText( user.getNickName() );
        //驾照认证状态	【100–未认证, 101–认证中, 199–通过, 102-不通过】
        switch (user.getAuthLicense().getStatus()) {
            case 100:
                authState.setTextColor(ContextCompat.getColor(this,R.color.textgray));
                authState.setText("未认证");
                break;
            case 101:
                authState.setTextColor(ContextCompat.getColor(this,R.color.textgreen));
                authState.setText("认证中");
                break;
            case 199:
                authState.setTextColor(ContextCompat.getColor(this,R.color.textblue));
                authState.setText("认证成功");
                break;
            case 102:
                authState.setTextColor(ContextCompat.getColor(this,R.color.textred));
                authState.setText("认证失败");
                break;
        }
    }

    public void onTitleRightClick(View v) {
        // Opens the account info screen by name, passing no extras.
        JumpActController.jumpActivity(this, "AccountInfoActivity", null);
    }

    public void onTitleBackClick(View v) {
        finish();
    }
}
