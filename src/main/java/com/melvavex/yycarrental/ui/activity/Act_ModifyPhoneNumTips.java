/*
 * Shows the signed-in user's current mobile number and server-supplied tips on how to change it,
 * with a button that opens the number-change screen. initViews fills in the number from
 * AccountManager's user info. It then builds the tip rows at once from
 * Constant.changePhoneNumTipsData when that field is already set, or else requests the tips
 * through AccountManager and builds them in the success callback. One tip, chosen by the server's
 * index, gets the area customer service number appended as a blue clickable span that opens a call
 * dialog. A local broadcast closes the screen; its receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.ChangePhoneNumTipsEntity;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.ToastUtil;

/**
 * 更改手机号得提示页面（提示客服正确得更改方式）
 */
public class Act_ModifyPhoneNumTips extends BaseActivity {

    /**
     * Outer container for the whole tips area; it stays hidden until tips are shown, and is hidden
     * again if the request fails.
     */
    private LinearLayout totalBg;
    private LinearLayout tipsLinearLayout;

    /**
     * Finishes only when the activity is not already finishing, so a repeated broadcast does not
     * call finish twice.
     */
    private BroadcastReceiver finishCurrentActReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //关闭当前界面
            if (!isFinishing()) {
                finish();
            }

        }
    };

    private void registerFinishBroadcast() {
        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(this);
        // The action string must match exactly the one the sender broadcasts, or the screen will
        // not close.
        IntentFilter intentFilter = new IntentFilter("Act_ModifyPhoneNumTips_Finish");
        lbManager.registerReceiver(finishCurrentActReceiver, intentFilter);
    }


    private void initViews() {
        TextView title_tv = (TextView) findViewById(R.id.titleBar_title);
        title_tv.setText("更换手机号");

        //提示信息
        totalBg = (LinearLayout) findViewById(R.id.modifyPhoneNumTips_totalBg);

        TextView oldPhoneNum_tv = (TextView) findViewById(R.id.modifyPhoneNumTips_oldPhoneNum);//旧手机号
        TextView changeBtn_tv = (TextView) findViewById(R.id.modifyPhoneNumTips_changeBtn);//更改手机号按钮

        tipsLinearLayout = (LinearLayout) findViewById(R.id.modifyPhoneNumTips_tips);
        // When there is no user info or the mobile is empty, a "---" placeholder is shown instead.
        if (AccountManager.getInstance().getUserInfo() != null) {
            String oldPhone = AccountManager.getInstance().getUserInfo().getMobile();
            if (!TextUtils.isEmpty(oldPhone)) {
                // An 11-digit number is grouped 3-4-4, so "12345678901" becomes "123 4567 8901".
                // The second insert is at 8, not 7, because the first space has already shifted
                // the later characters by one.
                if (oldPhone.length() == 11) {
                    StringBuilder sb = new StringBuilder(oldPhone);
                    sb.insert(3, " ");
                    sb.insert(8, " ");
                    oldPhone = sb.toString();
                }
                oldPhoneNum_tv.setText(oldPhone);
            } else {
                oldPhoneNum_tv.setText("---");
            }
        } else {
            oldPhoneNum_tv.setText("---");
        }
        // The target is opened by its string name through JumpActController, with no extras.
        changeBtn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到更改手机号第一步更改手机号
                JumpActController.jumpActivity(Act_ModifyPhoneNumTips.this, "ModifyPhoneNumActivity", null);
            }
        });

        //获取服务器提示数据

        if (Constant.changePhoneNumTipsData != null) {
            // Cached tips skip the network request and show the container straight away.
            addTipsView(Constant.changePhoneNumTipsData);
            totalBg.setVisibility(View.VISIBLE);
        } else {
            // The LoadingDialog is handed to AccountManager, which is expected to show it while
            // the request runs.
            AccountManager.getInstance().getChangePhoneNumTipsData(new LoadingDialog(this), new AccountManager.AccountChangePhoneTipsCallBack() {
                @Override
                public void doFailure(String errorCode, String errMsg) {
                    // On failure both containers are hidden and the server's message is shown as a
                    // toast.
                    tipsLinearLayout.setVisibility(View.GONE);
                    totalBg.setVisibility(View.GONE);
                    ToastUtil.showShortCenter(errMsg);
                }

                @Override
                public void doSuccess(ChangePhoneNumTipsEntity.Data data) {
                    // A null result hides only the tip list; the container with the number and
                    // button is still shown.
                    if (data != null) {
                        addTipsView(Constant.changePhoneNumTipsData);
                    } else {
                        tipsLinearLayout.setVisibility(View.GONE);
                    }
                    totalBg.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_modify_phonenum_tips);
        //初始化
        initViews();
        //注册页面关闭广播接收器
        registerFinishBroadcast();
    }

    //提示内容中给电话号码添加蓝色超链接
    private SpannableStringBuilder tipsToBlueColorExplain(String content, String phone) {
        // The span covers only the appended phone part. For a content of length 10, it runs from
        // 10 to 10 plus the phone's length. EXCLUSIVE_INCLUSIVE means text added later at the end
        // would also become part of the link.
        SpannableStringBuilder style = new SpannableStringBuilder(content + phone);
        style.setSpan(new TextClick(), content.length(), (content + phone).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * 添加服务器得提示内容
     *
     * @param data
     */
    private void addTipsView(ChangePhoneNumTipsEntity.Data data) {
        // A heading row is added first, then one TextView per document string. An empty list hides
        // the tip area.
        if (data.getDocuments().size() > 0) {

            TextView topTitle = new TextView(Act_ModifyPhoneNumTips.this);
            LinearLayout.LayoutParams topTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            topTitle.setTextColor(ContextCompat.getColor(this, R.color.textgray));
            topTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            topTitle.getPaint().setFakeBoldText(true);
            topTitle.setText("温馨提示");
            tipsLinearLayout.addView(topTitle, topTitleParams);

            for (int i = 0; i < data.getDocuments().size(); i++) {
                TextView tipsItemTV = new TextView(Act_ModifyPhoneNumTips.this);
                LinearLayout.LayoutParams tipsItemTV_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row gets a 3dp top margin and 3dp of extra line spacing, converted to
                // pixels.
                tipsItemTV_params.topMargin = CommonUtils.dp2px(this, 3.0f);
                tipsItemTV.setTextColor(ContextCompat.getColor(this, R.color.textgray));
                tipsItemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tipsItemTV.setLineSpacing(CommonUtils.dp2px(this, 3.0f), 1.0F);
                // getIndex is 1-based: an index of 3 turns the third row (i == 2) into the link
                // row. An index of 0, or one past the list size, links no row.
                if (i == data.getIndex() - 1) {
                    // A transparent highlight color stops the span's pressed background from
                    // showing when the link is tapped.
                    tipsItemTV.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
                    tipsItemTV.setText(tipsToBlueColorExplain(data.getDocuments().get(i), Constant.AREA_CUSTOMER_SERVICE_PHONE));
                    // LinkMovementMethod is what routes taps to the ClickableSpan; without it the
                    // TextClick never fires.
                    tipsItemTV.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    tipsItemTV.setText(data.getDocuments().get(i));
                }
                tipsLinearLayout.addView(tipsItemTV, tipsItemTV_params);
            }

            tipsLinearLayout.setVisibility(View.VISIBLE);
        } else {
            tipsLinearLayout.setVisibility(View.GONE);
        }
    }


    /*------------------点击事件-----------------------*/
    public void onTitleBackClick(View view) {
        // The keyboard is hidden before the screen closes so it does not stay open over the
        // previous screen.
        hideSystemKeyBoard(view);
        finish();
    }

    /**
     * Link style for the phone number in the tip text. A tap opens the customer service call
     * dialog, and it is drawn in textblue with the underline removed.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(View view) {
            //弹出拨打客服电话
            CommonUtils.showCustomerServicePhoneDialog(Act_ModifyPhoneNumTips.this);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(Act_ModifyPhoneNumTips.this, R.color.textblue));
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onDestroy() {

        // The receiver is removed before super.onDestroy so LocalBroadcastManager keeps no
        // reference to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishCurrentActReceiver);
        super.onDestroy();
    }
}
