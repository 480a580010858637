/*
 * Shows one traffic violation's details for a rental and lets the user act on it. onCreate reads
 * the violation id from the intent extras, builds the views and dialogs, registers a local
 * receiver for WeChat pay results, and posts a detail request. The success callback stores the
 * returned data, and bindData picks one of several panel layouts from the dispose status, the
 * agent flag, the break fee and the can-rent flag. Each layout sets btnState and, where it offers
 * payment, needPayMoney. onClick and onPayClick read these later to open the customer-service
 * dialog or the pay dialog and then request an Alipay or WeChat order. Payment results come back
 * through aliPayResult or the broadcast receiver, and a success closes the screen.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.AliPayInfoEntity;
import com.melvavex.yycarrental.entity.DrivingLicensePicEntity;
import com.melvavex.yycarrental.entity.PayResult;
import com.melvavex.yycarrental.entity.PeccancyDetailedEntity;
import com.melvavex.yycarrental.entity.WeixinPayInfoEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.PaySelectDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.PaySelectUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * The activity is the click listener for its own buttons, the pay dialog's choice listener, and
 * the Alipay result listener through PaySelectUtils; all three paths meet in the btnState and
 * needPayMoney fields.
 */
public class Act_PeccancyDisposeDetail extends BaseActivity implements View.OnClickListener, PaySelectDialog.OnPayClickListener, PaySelectUtils.PaySelectListener {

    private ScrollView totalViews;
    private TextView driverpoint, finefee, disposeState, peccancydesc, carLpnName, cartypename, picktime, backtime, peccancyTime, peccancyplace;
    private LinearLayout disposeBg, tipsBg, feeBg, agreementbg;
    private ImageView tipsImg;
    private TextView tipsTitle;
    private TextView howDisposebtn, tipsContent;
    private RelativeLayout dealFeeBg, breakFeeBg;
    private TextView dealFeeNum, breakFeeNum, needPayFeeNum;
    private TextView serviceAndPayBtn;
    private TextView titleRightDrivingLicense;


    /**
     * Stays null until a detail request succeeds with data; every layout helper reads from it, so
     * they may run only after it is set, which bindData's single caller ensures.
     */
    private PeccancyDetailedEntity.Data detailedDataEntity = null;
    /**
     * Stays empty when the intent carries no id; then no detail request is sent and the
     * title-right click does nothing. It is also sent with every pay and licence request.
     */
    private String violId = "";
    /**
     * Only the layout helpers set this; onClick does nothing for any value other than 0 or 1.
     */
    private int btnState = 0;//按钮的状态  0代表联系客服   1代表立即支付
    /**
     * Starts at -1 so that onPayClick, which requires a value above zero, sends no order until a
     * helper that offers payment has stored an amount.
     */
    private double needPayMoney = -1;//需要支付的金额
    private PaySelectDialog paySelectDialog;//支付弹窗
    private PaySelectUtils paySelectUtils;//支付方式选择工具类
    private LoadingDialog loadingDialog = null;


    /**
     * Looks up every view and wires the listeners; it must run before any request, because the
     * request callbacks return loadingDialog and write into these views.
     */
    private void initViews() {
        TextView titleBarTitle = findViewById(R.id.titleBar_title);
        titleBarTitle.setText("处理违章");
        titleRightDrivingLicense = findViewById(R.id.titleBar_right);
        titleRightDrivingLicense.setText("车辆行驶证");

        // The same loading dialog is handed to every request callback through getDialog.
        loadingDialog = new LoadingDialog(this);
        // The pay dialog reports the chosen method to onPayClick, and PaySelectUtils reports
        // Alipay outcomes to aliPayResult.
        paySelectDialog = new PaySelectDialog(this);
        paySelectDialog.setOnPayClickListener(this);
        paySelectUtils = new PaySelectUtils(this);
        paySelectUtils.setPaySelectListener(this);

        //信息布局
        totalViews = findViewById(R.id.peccancy_dispose_totalViews);
        driverpoint = (TextView) findViewById(R.id.peccancy_dispose_driverPoint);
        finefee = (TextView) findViewById(R.id.peccancy_dispose_fineFee);
        disposeState = (TextView) findViewById(R.id.peccancy_dispose_disposeState);
        peccancydesc = (TextView) findViewById(R.id.peccancy_dispose_violDesc);
        carLpnName = (TextView) findViewById(R.id.peccancy_dispose_lpn);
        cartypename = (TextView) findViewById(R.id.peccancy_dispose_carTypeName);
        picktime = (TextView) findViewById(R.id.peccancy_dispose_picktime);
        backtime = (TextView) findViewById(R.id.peccancy_dispose_backtime);
        peccancyTime = (TextView) findViewById(R.id.peccancy_dispose_peccancyTime);
        peccancyplace = (TextView) findViewById(R.id.peccancy_dispose_place);
        //处理违章
        disposeBg = findViewById(R.id.peccancy_dispose_disposebg);
        // The tips image, title and text are rewritten by each layout helper that shows this
        // panel.
        tipsBg = findViewById(R.id.peccancy_dispose_tipsbg);
        tipsImg = findViewById(R.id.peccancy_dispose_tipsImg);
        tipsTitle = findViewById(R.id.peccancy_dispose_tipsTitle);
        howDisposebtn = (TextView) findViewById(R.id.peccancy_dispose_howDisposeBtn);
        howDisposebtn.setOnClickListener(this);
        tipsContent = (TextView) findViewById(R.id.peccancy_dispose_tipsContent);
        // The fee panel holds the deal fee row, the break fee row and the payable total; each
        // helper picks which rows are visible.
        feeBg = findViewById(R.id.peccancy_dispose_feeBg);
        dealFeeBg = findViewById(R.id.peccancy_dispose_dealFeeBg);
        dealFeeNum = (TextView) findViewById(R.id.peccancy_dispose_dealFeeNum);
        breakFeeBg = findViewById(R.id.peccancy_dispose_breakFeeBg);
        breakFeeNum = (TextView) findViewById(R.id.peccancy_dispose_breakFeeNum);
        needPayFeeNum = (TextView) findViewById(R.id.peccancy_dispose_needPayFeeNum);

        // One button serves two roles, and both its text and its click action follow btnState.
        serviceAndPayBtn = (TextView) findViewById(R.id.peccancy_dispose_CustomerSserviceBtn);
        serviceAndPayBtn.setOnClickListener(this);
        agreementbg = findViewById(R.id.peccancy_dispose_agreementbg);

        TextView agreementbtn = (TextView) findViewById(R.id.peccancy_dispose_agreementbtn);
        agreementbtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_peccancy_dispose_detail);

        //获取违章id
        if (getIntent() != null) {
            // The id is read under key violId with an empty default, so a missing extra and an
            // empty value behave the same.
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                violId = extras.getString("violId", "");
        }

        //初始化布局
        initViews();
        //注册广播
        registerBroadcast();
        //请求数据
        if (!TextUtils.isEmpty(violId)) {
            // The request is sent only with a non-empty id; the content view is made visible only
            // in its success callback.
            getPeccancyDetailedData();
        }
    }

    //绑定数据
    private void bindData() {
        // Called only from the detail success callback after detailedDataEntity is set; it fills
        // the fixed fields first, then chooses one panel layout.
        driverpoint.setText(String.valueOf(detailedDataEntity.getDecDriverPoint()));
        finefee.setText(detailedDataEntity.getFineFee());

        peccancydesc.setText(detailedDataEntity.getViolDesc());
        carLpnName.setText(detailedDataEntity.getLpn());
        cartypename.setText(detailedDataEntity.getCarModelName());
        picktime.setText(detailedDataEntity.getPickTime());
        backtime.setText(detailedDataEntity.getBackTime());
        peccancyTime.setText(detailedDataEntity.getViolDate());
        peccancyplace.setText(detailedDataEntity.getViolAddr());

        //处理状态 0待处理 1处理中 2已处理
        switch (detailedDataEntity.getDisposeStatus()) {
            case 0:
                disposeState.setText("待处理");

                // When isAgent is 1, the payable layouts are used and the licence button is
                // hidden; any other value takes the self-handling layouts, which offer only
                // customer service.
                if (detailedDataEntity.getIsAgent() == 1) {
                    //代办：隐藏车辆行驶证按钮
                    //1.违约金>0 暂停了服务
                    //2.违约金=0 资质正常（待处理）
                    //3.违约金=0 资质过期（停止租车服务）

                    titleRightDrivingLicense.setVisibility(View.GONE);//隐藏车辆行驶证按钮
                    // A positive break fee takes priority over the can-rent flag; can-rent is
                    // checked only when the fee is zero or less.
                    if (detailedDataEntity.getBreakFee() > 0) {//违约金>0
                        waitAgentHasBreakfee();
                    } else {//违约金=0
                        if (detailedDataEntity.getCanRent()) {
                            waitAgentCanUseCar();
                        } else {
                            waitAgentStopUseCar();
                        }
                    }
                } else {
                    //非代办：显示车辆行驶证按钮
                    //1.违约金>0 暂停了服务
                    //2.违约金=0 资质正常（待处理）
                    //3.违约金=0 资质过期（停止租车服务）

                    titleRightDrivingLicense.setVisibility(View.VISIBLE);//显示车辆行驶证按钮
                    // Same order of checks as the agent branch, but every outcome here sets
                    // btnState to 0.
                    if (detailedDataEntity.getBreakFee() > 0) {
                        waitMyselfHasBreakfee();
                    } else {
                        if (detailedDataEntity.getCanRent()) {
                            waitMyselfCanUsecar();
                        } else {
                            waitMyselfStopUsecar();
                        }
                    }
                }
                break;
            case 1:
                //处理中
                disposeState.setText("处理中");
                peccancyDisposing();
                break;
            case 2:
                //已处理
                disposeState.setText("已处理");

                // For a processed violation, only an unpaid positive break fee still needs action;
                // isPay equal to 1, or a fee of zero or less, hides both the panel and the button.
                if (detailedDataEntity.getBreakFee() > 0) {
                    //是否支付（0否，1是）
                    if (detailedDataEntity.getIsPay() == 1) {
                        //什么都不用显示
                        disposeBg.setVisibility(View.GONE);
                        serviceAndPayBtn.setVisibility(View.GONE);
                    } else {
                        alreadyDisposeHasBreakfee();
                    }
                } else {
                    //什么都不用显示
                    disposeBg.setVisibility(View.GONE);
                    serviceAndPayBtn.setVisibility(View.GONE);
                }
                break;
            default:
                disposeState.setText("---");
                disposeBg.setVisibility(View.GONE);
                serviceAndPayBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * ********************************************待处理***************************************
     * 【我(用户)可以对这条违章进行操作】：
     * 1.【违约金>0】暂停了服务
     * 2.【违约金=0】【资质正常】（待处理）
     * 3.【违约金=0】【资质过期】（停止租车服务）
     */


    /*
     *【我(用户)可以对这条违章进行操作】
     * 【违约金>0】 暂停了服务
     */
    private void waitMyselfHasBreakfee() {
        // Unlike the agent case, the deal fee row is hidden and the shown total equals the break
        // fee alone.
        disposeBg.setVisibility(View.VISIBLE);
        tipsBg.setVisibility(View.VISIBLE);
        howDisposebtn.setVisibility(View.GONE);
        feeBg.setVisibility(View.VISIBLE);
        dealFeeBg.setVisibility(View.GONE);
        breakFeeBg.setVisibility(View.VISIBLE);

        tipsImg.setImageResource(R.mipmap.peccancy_dispose_stopcar_img);
        tipsTitle.setText("已暂停您的租车服务");
        tipsContent.setText("违章违约天数" + detailedDataEntity.getBreakDays() + "天，请尽快处理");

        // Both rows show the same break fee, but needPayMoney is not set here, since btnState 0
        // makes the button open customer service and never the pay dialog.
        breakFeeNum.setText(detailedDataEntity.getBreakFee() + "元");
        needPayFeeNum.setText(detailedDataEntity.getBreakFee() + "元");

        btnState = 0;
        //联系客服
        serviceAndPayBtn.setText("联系客服");
        serviceAndPayBtn.setVisibility(View.VISIBLE);
        agreementbg.setVisibility(View.GONE);
    }

    /*
     *【我(用户)可以对这条违章进行操作】
     * 【违约金=0】【资质正常】（待处理）
     */
    private void waitMyselfCanUsecar() {
        // This is the only layout that shows the how-to-handle button, which opens the violation
        // help page in onClick.
        disposeBg.setVisibility(View.VISIBLE);
        tipsBg.setVisibility(View.VISIBLE);
        howDisposebtn.setVisibility(View.VISIBLE);
        feeBg.setVisibility(View.GONE);

        tipsImg.setImageResource(R.mipmap.peccancy_dispose_myself_img);
        tipsTitle.setText("自行处理违章");
        // The stop-rent time is shown as the deadline for handling the violation.
        tipsContent.setText("请于" + detailedDataEntity.getStopRentTime() + "之前自行处理");

        btnState = 0;
        //联系客服
        serviceAndPayBtn.setText("联系客服");
        serviceAndPayBtn.setVisibility(View.VISIBLE);
        agreementbg.setVisibility(View.GONE);
    }

    /*
     *【我(用户)可以对这条违章进行操作】
     * 【违约金=0】【资质过期】（停止租车服务）
     */
    private void waitMyselfStopUsecar() {
        disposeBg.setVisibility(View.VISIBLE);
        tipsBg.setVisibility(View.VISIBLE);
        howDisposebtn.setVisibility(View.GONE);
        feeBg.setVisibility(View.GONE);

        tipsImg.setImageResource(R.mipmap.peccancy_dispose_stopcar_img);
        tipsTitle.setText("已暂停您的租车服务");
        // Shows the day count after which a break fee accrues; no fee rows are shown because the
        // fee is still zero or less.
        tipsContent.setText("超过" + detailedDataEntity.getOccrBreakDays() + "天未处理将产生违章违约金");

        btnState = 0;
        //联系客服
        serviceAndPayBtn.setText("联系客服");
        serviceAndPayBtn.setVisibility(View.VISIBLE);
        agreementbg.setVisibility(View.GONE);
    }


    /**
     * ********************************************代办***************************************
     * 【代办】：
     * 1.【违约金>0】暂停了服务
     * 2.【违约金=0】【资质正常】（待处理）
     * 3.【违约金=0】【资质过期】（停止租车服务）
     */
    /*
     *【代办】
     * 【违约金>0】 暂停了服务
     */
    private void waitAgentHasBreakfee() {
        // All three fee rows are shown because both fees apply.
        disposeBg.setVisibility(View.VISIBLE);
        tipsBg.setVisibility(View.VISIBLE);
        howDisposebtn.setVisibility(View.GONE);
        feeBg.setVisibility(View.VISIBLE);
        dealFeeBg.setVisibility(View.VISIBLE);
        breakFeeBg.setVisibility(View.VISIBLE);

        tipsImg.setImageResource(R.mipmap.peccancy_dispose_stopcar_img);
        tipsTitle.setText("已暂停您的租车服务");
        tipsContent.setText("违章违约天数" + detailedDataEntity.getBreakDays() + "天，请尽快处理");

        dealFeeNum.setText(detailedDataEntity.getDealFee() + "元");
        breakFeeNum.setText(detailedDataEntity.getBreakFee() + "元");
        // The payable total is the sum of the two fees: a deal fee of 50 and a break fee of 20
        // give needPayMoney 70, which CommonUtils.doubleConvertStr formats for display. onPayClick
        // later sends this same value.
        needPayMoney = detailedDataEntity.getDealFee() + detailedDataEntity.getBreakFee();
        needPayFeeNum.setText(CommonUtils.doubleConvertStr(needPayMoney) + "元");


        // With btnState 1 the button opens the pay dialog, and the agreement link is shown beside
        // it.
        btnState = 1;
        //立即支付
        serviceAndPayBtn.setText("立即支付");
        serviceAndPayBtn.setVisibility(View.VISIBLE);
        agreementbg.setVisibility(View.VISIBLE);
    }

    /*
     *【代办】
     * 【违约金=0】【资质正常】（待处理）
     */
    private void waitAgentCanUseCar() {
        // The tips panel is hidden, and only the deal fee is charged, so needPayMoney equals the
        // deal fee; if that fee is zero or less, onPayClick sends nothing.
        disposeBg.setVisibility(View.VISIBLE);
        tipsBg.setVisibility(View.GONE);
        howDisposebtn.setVisibility(View.GONE);
        feeBg.setVisibility(View.VISIBLE);
        dealFeeBg.setVisibility(View.VISIBLE);
        breakFeeBg.setVisibility(View.GONE);

        dealFeeNum.setText(detailedDataEntity.getDealFee() + "元");
        needPayMoney = detailedDataEntity.getDealFee();
        // Unlike the two-fee case, the shown total is the raw fee joined with the unit text, not
        // passed through doubleConvertStr.
        needPayFeeNum.setText(detailedDataEntity.getDealFee() + "元");

        btnState = 1;
        //立即支付
        serviceAndPayBtn.setText("立即支付");
        serviceAndPayBtn.setVisibility(View.VISIBLE);
        agreementbg.setVisibility(View.VISIBLE);
    }

    /*
     *【代办】
     * 【违约金=0】【资质过期】（停止租车服务）
     */
    private void waitAgentStopUseCar() {
        // Uses the same fee rows and amount as waitAgentCanUseCar, plus the stopped-rental tips
        // with the accrual day count.
        disposeBg.setVisibility(View.VISIBLE);
        tipsBg.setVisibility(View.VISIBLE);
        howDisposebtn.setVisibility(View.GONE);
        feeBg.setVisibility(View.VISIBLE);
        dealFeeBg.setVisibility(View.VISIBLE);
        breakFeeBg.setVisibility(View.GONE);

        tipsImg.setImageResource(R.mipmap.peccancy_dispose_stopcar_img);
        tipsTitle.setText("已暂停您的租车服务");
        tipsContent.setText("超过" + detailedDataEntity.getOccrBreakDays() + "天未处理将产生违章违约金");

        dealFeeNum.setText(detailedDataEntity.getDealFee() + "元");
        needPayMoney = detailedDataEntity.getDealFee();
        needPayFeeNum.setText(detailedDataEntity.getDealFee() + "元");

        btnState = 1;
        //立即支付
        serviceAndPayBtn.setText("立即支付");
        serviceAndPayBtn.setVisibility(View.VISIBLE);
        agreementbg.setVisibility(View.VISIBLE);
    }

    /*
     * 已处理 但违约金额>0
     */
    private void alreadyDisposeHasBreakfee() {
        // Only the break fee remains payable after processing, so the deal fee row is hidden and
        // needPayMoney equals the break fee.
        disposeBg.setVisibility(View.VISIBLE);
        tipsBg.setVisibility(View.VISIBLE);
        howDisposebtn.setVisibility(View.GONE);
        feeBg.setVisibility(View.VISIBLE);
        dealFeeBg.setVisibility(View.GONE);
        breakFeeBg.setVisibility(View.VISIBLE);

        tipsImg.setImageResource(R.mipmap.peccancy_dispose_stopcar_img);
        tipsTitle.setText("已暂停您的租车服务");
        tipsContent.setText("违章违约天数" + detailedDataEntity.getBreakDays() + "天，请及时处理");

        breakFeeNum.setText(detailedDataEntity.getBreakFee() + "元");
        needPayMoney = detailedDataEntity.getBreakFee();
        needPayFeeNum.setText(detailedDataEntity.getBreakFee() + "元");

        btnState = 1;
        //立即支付
        serviceAndPayBtn.setText("立即支付");
        serviceAndPayBtn.setVisibility(View.VISIBLE);
        agreementbg.setVisibility(View.VISIBLE);

    }


    /*
     * 处理中
     */
    private void peccancyDisposing() {
        // The whole dispose panel is hidden, needPayMoney is left as it was, and the button falls
        // back to customer service.
        disposeBg.setVisibility(View.GONE);
        btnState = 0;
        //联系客服
        serviceAndPayBtn.setText("联系客服");
        serviceAndPayBtn.setVisibility(View.VISIBLE);
        agreementbg.setVisibility(View.GONE);
    }


    //获取违章详情
    private void getPeccancyDetailedData() {
        // The request carries the logged-in user id and the violation id.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("violId", violId);

        HttpRequestManager.postRequest(URLConstant.PECCANCY_DETAILED, params, new NetWorkCallBack<PeccancyDetailedEntity>(PeccancyDetailedEntity.class) {
            @Override
            public Dialog getDialog() {
                // Returning the shared loading dialog lets the network layer show it while the
                // request runs.
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorType, String errCode, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(PeccancyDetailedEntity entity) {
                // Empty data leaves the content hidden and shows no message.
                if (entity.getData() != null) {
                    // The content scroll view becomes visible only here, after data arrives.
                    totalViews.setVisibility(View.VISIBLE);
                    detailedDataEntity = entity.getData();
                    bindData();
                }
            }
        });
    }

    //生成支付宝预订单
    private void getAliPayData(double payAmount) {
        // Payment type "1" selects Alipay; the amount comes from needPayMoney through onPayClick
        // and is formatted with CommonUtils.doubleConvertStr before sending.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("violId", violId);
        params.put("payType", "1"); //支付方式 1支付宝 2微信
        params.put("payAmount", CommonUtils.doubleConvertStr(payAmount)); //实际支付金额


        HttpRequestManager.postRequest(URLConstant.PECCANCY_PAY, params, new NetWorkCallBack<AliPayInfoEntity>(AliPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorType, String errCode, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            // A non-empty Alipay order string goes to PaySelectUtils.aliPay, whose outcome comes
            // back through aliPayResult; an empty string shows a failure toast instead.
            @Override
            public void doSuccess(AliPayInfoEntity entity) {
                //支付宝支付
                if (!TextUtils.isEmpty(entity.getData().getAlipayString()))
                    paySelectUtils.aliPay(entity);
                else
                    ToastUtil.showShortCenter("支付失败");
            }
        });
    }

    //微信支付
    private void getWXPayData(double payAmount) {
        // Builds the same order request as getAliPayData but with payment type "2"; the payment
        // outcome arrives later as a local broadcast handled by broadcastReceiver, not through
        // this callback.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("violId", violId);
        params.put("payType", "2"); //支付方式 1支付宝 2微信
        params.put("payAmount", CommonUtils.doubleConvertStr(payAmount)); //实际支付金额

        HttpRequestManager.postRequest(URLConstant.PECCANCY_PAY, params, new NetWorkCallBack<WeixinPayInfoEntity>(WeixinPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorType, String errCode, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            // The pay parameters from the response go to PaySelectUtils.weixinPay together with
            // the constant 3.
            @Override
            public void doSuccess(WeixinPayInfoEntity entity) {
                //微信支付
                paySelectUtils.weixinPay(entity.getData().getPayParas(), 3);
            }
        });
    }

    //微信支付结果广播
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Registered in onCreate and removed in onDestroy, so results are handled only while this
        // activity exists.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing wxErrCode defaults to 1, which matches no listed case and falls through to
            // the status-error toast.
            int wxErrCode = intent.getIntExtra("wxErrCode", 1);
            switch (wxErrCode) {
                case 0:
                    //支付成功
                    ToastUtil.showShortCenter("支付成功");
                    // On success the screen closes, just as after a successful Alipay payment.
                    finish();
                    break;
                case -2:
                    //用户取消
                    ToastUtil.showShortCenter("您已取消支付");
                    break;
                case -1:
                    //支付失败
                    ToastUtil.showShortCenter("支付失败");
                    break;
                default:
                    ToastUtil.showShortCenter("支付状态错误，请刷新后查看");
                    break;
            }
        }
    };

    private void registerBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver listens for this one action on the app-local broadcast manager, so the
        // sender must use LocalBroadcastManager with this exact action string.
        IntentFilter intentFilter = new IntentFilter("com.wxCallback.Act_PeccancyDisposeDetail");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    //请求行驶证图片地址
    private void queryDrivingLicensePicData(){
        // Asks the server for the vehicle licence image tied to this user and violation.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("violId", violId);
        HttpRequestManager.postRequest(URLConstant.QUERY_DRIVINGLICENSE_PIC, params, new NetWorkCallBack<DrivingLicensePicEntity>(DrivingLicensePicEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorType, String errCode, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(DrivingLicensePicEntity entity) {
                // Navigation needs a non-empty vehicle picture URL; if any level of the response
                // is missing, a toast tells the user to contact customer service.
                if (entity != null && entity.getData() != null && !TextUtils.isEmpty(entity.getData().getVehiclePic())) {
                    Bundle bundle = new Bundle();
                    //车辆正页照片
                    bundle.putString("positivePageImgUrl", entity.getData().getVehiclePic());
                    // Opens the licence screen by its name through JumpActController, passing the
                    // URL under key positivePageImgUrl.
                    JumpActController.jumpActivity(Act_PeccancyDisposeDetail.this, "DrivingLicenseActivity", bundle);
                } else {
                    ToastUtil.showShortCenter("未查询到行驶证图片，请联系客服");
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Removes the receiver registered in registerBroadcast so it does not outlive the
        // activity.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    public void onTitleRightClick(View view) {
        // Without a violation id, the licence request is not sent.
        if (!TextUtils.isEmpty(violId)) {
            //获取行驶证照片
            queryDrivingLicensePicData();
        }
    }

    public void onTitleBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The action depends on the btnState set by the last layout helper: 0 shows the
            // customer-service phone dialog, 1 shows the pay dialog.
            case R.id.peccancy_dispose_CustomerSserviceBtn:
                switch (btnState) {
                    case 0:
                        //联系客服
                        CommonUtils.showCustomerServicePhoneDialog(this);
                        break;
                    case 1:
                        //立即支付
                        paySelectDialog.show();
                        break;
                }
                break;
            case R.id.peccancy_dispose_agreementbtn:
                // The agreement link opens the payment description page in a web view.
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_RECHARGE_PAY_DESC);
                break;
            case R.id.peccancy_dispose_howDisposeBtn:
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_PECCANCY_DESC);
                break;
        }
    }

    /**
     * Receives the chosen method from the pay dialog; nothing is sent while needPayMoney is -1 or
     * otherwise not above zero, and payment types other than 1 or 2 are ignored.
     */
    @Override
    public void onPayClick(int payType) {
        //1支付宝   2 微信
        if (needPayMoney > 0) {
            switch (payType) {
                case 1:
                    getAliPayData(needPayMoney);
                    break;
                case 2:
                    getWXPayData(needPayMoney);
                    break;
            }
        }
    }

    @Override
    public void aliPayResult(PayResult payResult) {
        // Status "9000" is treated as success and closes the screen, "8000" as pending and "6001"
        // as cancelled; any other value, including null, shows a failure toast.
        String resultStatus = payResult.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            //支付成功
            ToastUtil.showShortCenter("支付成功");
            finish();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            ToastUtil.showShortCenter("支付结果确认中");
        } else if (TextUtils.equals(resultStatus, "6001")) {
            ToastUtil.showShortCenter("您已取消支付");
        } else {
            //其他支付错误，当做支付失败
            ToastUtil.showShortCenter("支付失败");
        }
    }
}
