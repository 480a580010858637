/*
 * Recharge screen that lets a logged-in user top up their balance through Alipay or WeChat Pay.
 * onCreate reads the entry flag, builds the views, requests the list of recharge packages and
 * registers a local receiver for WeChat results. Package taps and the server defaults set the
 * shared configId, which the Alipay and WeChat request methods send to the server. Both payment
 * routes end in paySucAfter: Alipay through the aliPayResult callback and WeChat through the
 * broadcast. Pressing pay first runs a chain of account checks in rechargePayMethod before any
 * payment request is made.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.RechargeGridAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.MyGridView;
import com.melvavex.yycarrental.customview.MyRadioGroupPay;
import com.melvavex.yycarrental.entity.AliPayInfoEntity;
import com.melvavex.yycarrental.entity.PayResult;
import com.melvavex.yycarrental.entity.RechargeConfigListEntity;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.entity.WeixinPayInfoEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.PaySelectUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_Recharge extends BaseActivity implements PaySelectUtils.PaySelectListener, View.OnClickListener {
    private PaySelectUtils paySelectUtils;
    private LoadingDialog loadingDialog;

    /**
     * Read from the "rechargeEntryFlag" extra. A value of 1 makes a successful payment close this
     * screen; any other value shows a success toast and keeps it open.
     */
    private int entryFlag = 0;
    private ScrollView totalViews;
    private MyRadioGroupPay myRadioGroupPay;
    private RechargeGridAdapter rechargeGridAdapter;
    /**
     * Grid position of the highlighted package. It stays -1 until the package list arrives or the
     * user taps a package, so the tap handler knows there is no earlier cell to restore.
     */
    private int lastposition = -1;
    /**
     * Server id of the chosen package, sent as "configId" in both payment requests. While it is
     * -1, both request methods stop with a toast instead of calling the server.
     */
    private int configId = -1;

    /**
     * Holds the sorted package list only after a non-empty response. rechargePayMethod refuses to
     * pay while it is null or empty.
     */
    private RechargeConfigListEntity.Data.RechargeConfigEntity[] rechargeConfigdata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up views by id.
        setContentViewAndDarkTheme(R.layout.activity_recharge);
        if (getIntent() != null) {
            Bundle bundleData = getIntent().getExtras();
            if (bundleData != null) {
                entryFlag = bundleData.getInt("rechargeEntryFlag", 0);
            }
        }
        // Views and the adapter are built before the config request, because its success callback
        // fills rechargeGridAdapter and shows totalViews.
        initViews();
        getRechargeConfigData();
        registerBroadcast();
    }

    private void initViews() {
        TextView titleBar_titleTV = findViewById(R.id.titleBar_title);
        titleBar_titleTV.setText("充余额");
        loadingDialog = new LoadingDialog(this);
        paySelectUtils = new PaySelectUtils(this);
        paySelectUtils.setPaySelectListener(this);
        totalViews = findViewById(R.id.recharge_totalBg);

        TextView payBtn = findViewById(R.id.recharge_payBtn);
        payBtn.setOnClickListener(this);
        myRadioGroupPay = findViewById(R.id.recharge_myRadioGroupPay);
        // WeChat Pay is preselected, so a user who never touches the radio group pays through
        // getWeixinPayData.
        myRadioGroupPay.setChecked(MyRadioGroupPay.PayMode.WxPay);

        MyGridView myGridView = findViewById(R.id.recharge_myGridView);
        TextView recharge_agreementBtn = findViewById(R.id.recharge_agreementBtn);
        recharge_agreementBtn.setOnClickListener(this);
        rechargeGridAdapter = new RechargeGridAdapter(this);
        myGridView.setAdapter(rechargeGridAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the cell that is already selected does nothing, so the highlight is not
                // redrawn and configId is not read again.
                if (lastposition != position) {
                    // 改变颜色
                    RelativeLayout adapter_recharge_bg = view.findViewById(R.id.adapter_recharge_bg);
                    TextView adapter_recharge_totalMoneyNum = view.findViewById(R.id.adapter_recharge_totalMoneyNum);
                    TextView adapter_recharge_payMoneyNum = view.findViewById(R.id.adapter_recharge_payMoneyNum);
                    adapter_recharge_bg.setBackgroundResource(R.drawable.recharge_selected_shape);
                    adapter_recharge_totalMoneyNum.setTextColor(ContextCompat.getColor(Act_Recharge.this, R.color.white));
                    adapter_recharge_payMoneyNum.setTextColor(ContextCompat.getColor(Act_Recharge.this, R.color.white));
                    //还原颜色
                    if (lastposition != -1 && lastposition != position) {
                        RelativeLayout recharge_bg = parent.getChildAt(lastposition).findViewById(R.id.adapter_recharge_bg);
                        TextView adapter_recharge_totalMoneyNum1 = parent.getChildAt(lastposition).findViewById(R.id.adapter_recharge_totalMoneyNum);
                        TextView adapter_recharge_payMoneyNum1 = parent.getChildAt(lastposition).findViewById(R.id.adapter_recharge_payMoneyNum);
                        recharge_bg.setBackgroundResource(R.drawable.recharge_noselect_shape);
                        adapter_recharge_totalMoneyNum1.setTextColor(ContextCompat.getColor(Act_Recharge.this, R.color.textblue));
                        adapter_recharge_payMoneyNum1.setTextColor(ContextCompat.getColor(Act_Recharge.this, R.color.textblue));
                    }
                    // The package is read from the adapter at the tapped position, and
                    // lastposition is updated last, so the next tap can restore this cell.
                    RechargeConfigListEntity.Data.RechargeConfigEntity dataEntity = (RechargeConfigListEntity.Data.RechargeConfigEntity) parent.getAdapter().getItem(position);
                    configId = dataEntity.getConfId();
                    lastposition = position;
                }
            }
        });
    }

    /**
     * 获取充值配置信息
     */
    private void getRechargeConfigData() {
        Map<String, String> params = new HashMap<>();
        // The package list is requested for the current user id, and the reply fills the grid.
        params.put("userId", AccountManager.getInstance().getUserId());
        String url = URLConstant.RECHARGE_CONFIG_LIST;
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<RechargeConfigListEntity>(RechargeConfigListEntity.class) {
            @Override
            public Dialog getDialog() {
                // Each callback in this file returns the same LoadingDialog created in initViews.
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String status_desc, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(RechargeConfigListEntity entity) {
                final RechargeConfigListEntity.Data.RechargeConfigEntity[] rechargeConfictdata = entity.getData().getConfigs();
                if (rechargeConfictdata != null) {
                    if (rechargeConfictdata.length > 0) {
                        // First the defaults point at position 0, and configId is taken from the
                        // first entry as it arrived, before any sorting.
                        lastposition = 0;
                        configId = rechargeConfictdata[0].getConfId();
                        if (rechargeConfictdata.length > 1) {
                            // Exchange sort into ascending getIndex order. For example, indexes
                            // [3,1,2] become [1,3,2] when i=0 (3>1 swap), then [1,2,3] when i=1
                            // (3>2 swap). Entries with equal indexes are never swapped with each
                            // other.
                            for (int i = 0; i < rechargeConfictdata.length - 1; i++) {
                                for (int j = i + 1; j < rechargeConfictdata.length; j++) {
                                    if (rechargeConfictdata[i].getIndex() > rechargeConfictdata[j].getIndex()) {
                                        RechargeConfigListEntity.Data.RechargeConfigEntity tempObj = rechargeConfictdata[i];
                                        rechargeConfictdata[i] = rechargeConfictdata[j];
                                        rechargeConfictdata[j] = tempObj;
                                    }
                                }
                            }
                        }
                        // After sorting, the first entry with defaultChecked == 1 replaces both
                        // defaults, so a later entry flagged as default is ignored. If no entry is
                        // flagged, the defaults from before the sort remain.
                        for (int i = 0; i < rechargeConfictdata.length; i++) {
                            if (rechargeConfictdata[i].getDefaultChecked() == 1) {
                                lastposition = i;
                                configId = rechargeConfictdata[i].getConfId();
                                break;
                            }
                        }
                        rechargeGridAdapter.clearData();
                        // configId goes to the adapter together with the items, so the adapter can
                        // mark the preselected package when it draws the grid.
                        rechargeGridAdapter.addItems(rechargeConfictdata, configId);
                        rechargeConfigdata = rechargeConfictdata;
                        // The scroll view is shown only after a non-empty list is loaded. A null
                        // or empty list leaves it as the layout defines it and shows a retry
                        // toast.
                        totalViews.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showShortCenter("获取充值信息失败，请重试");
                    }
                } else {
                    ToastUtil.showShortCenter("获取充值信息失败，请重试");
                }
            }
        });
    }

    /**
     * 获取支付宝充值信息
     */
    private void getAliPayData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        if (configId == -1) {
            ToastUtil.showShortCenter("充值信息获取失败");
            return;
        } else {
            // configId is sent as a decimal string, for example 12 becomes "12".
            params.put("configId", String.valueOf(configId));
        }
        String url = URLConstant.ALI_RECHARGE;
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<AliPayInfoEntity>(AliPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String status_desc, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(AliPayInfoEntity entity) {
                // The Alipay SDK is started only when the server returns an order string that is
                // not empty. Otherwise the recharge is reported as failed with no SDK call.
                if (!TextUtils.isEmpty(entity.getData().getAlipayString())) {
                    paySelectUtils.aliPay(entity);
                } else {
                    ToastUtil.showShortCenter("充值失败");
                }
            }
        });
    }

    /**
     * 获取微信充值信息
     */
    private void getWeixinPayData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        if (configId == -1) {
            ToastUtil.showShortCenter("充值信息获取失败");
            return;
        } else {
            params.put("configId", String.valueOf(configId));
        }
        String url = URLConstant.WEIXIN_RECHARGE;
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<WeixinPayInfoEntity>(WeixinPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String status_desc, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(WeixinPayInfoEntity entity) {
                // The WeChat parameters go to PaySelectUtils. The payment result does not come
                // back here; it arrives later through broadcastReceiver.
                paySelectUtils.weixinPay(entity.getData().getPayParas(), 1);
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "wxErrCode" extra defaults to 1, which falls through to the default branch
            // and its "check after refresh" toast.
            int resultCode = intent.getIntExtra("wxErrCode", 1);
            switch (resultCode) {
                case 0://成功
                    paySucAfter();
                    break;
                case -1://错误
                    ToastUtil.showShortCenter("充值失败");
                    break;
                case -2://用户取消
                    ToastUtil.showShortCenter("您已取消充值");
                    break;
                default://其他错误
                    ToastUtil.showShortCenter("充值状态错误，请刷新后查看");
                    break;
            }
        }
    };

    private void registerBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Only local broadcasts with this exact action string reach the receiver. The WeChat
        // payment result must be sent under the same action.
        IntentFilter intentFilter = new IntentFilter("com.wxCallback.Act_Recharge");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void paySucAfter() {
        // After any successful payment, Alipay or WeChat, the cached user information is refreshed
        // so the new balance can appear elsewhere.
        AccountManager.getInstance().updateUserInfo(null);
        if (entryFlag == 1) {
            finish();
        } else {
            ToastUtil.showShortCenter("充值成功");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreate, so the receiver does not keep a reference
        // to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Checks run in a fixed order, and each failing check shows one toast, often opening another
     * screen: login, then license data, then license status 199, then a deposit above 0, then
     * loaded packages, and only then the chosen payment mode.
     */
    private void rechargePayMethod() {
        UserInfoEntity.Data.User userinfo = AccountManager.getInstance().getUserInfo();
        if (AccountManager.getInstance().isLogined() && userinfo != null) {
            if (userinfo.getAuthLicense() != null) {
                int licenseStatus = userinfo.getAuthLicense().getStatus();
                if (licenseStatus == 199) {
                    // A zero or negative deposit sends the user to DepositActivity instead of
                    // starting a payment.
                    if (userinfo.getDepositDouble() > 0) {
                        if (rechargeConfigdata != null && rechargeConfigdata.length > 0) {
                            switch (myRadioGroupPay.getCheckedMode()) {
                                case AliPay:
                                    getAliPayData();
                                    break;
                                case WxPay:
                                    getWeixinPayData();
                                    break;
                                default:
                                    ToastUtil.showShortCenter("未获取到支付方式，请重新选择。");
                                    break;
                            }
                        } else {
                            ToastUtil.showShortCenter("暂未获取到配置数据");
                        }
                    } else {
                        ToastUtil.showShortCenter("亲,您没有可用保证金,请先缴纳保证金！");
                        JumpActController.jumpActivity(Act_Recharge.this, "DepositActivity", null);
                    }
                } else {
                    // Every status other than 199 blocks payment. Status 101 only shows a toast,
                    // while 100, 102 and any unknown status open RealNameActivity.
                    switch (licenseStatus) {
                        case 100://未上传证件
                            ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                            JumpActController.jumpActivity(Act_Recharge.this, "RealNameActivity", null);
                            break;
                        case 101://待审核
                            ToastUtil.showShortCenter("亲,您的认证资料正在审核中,暂不能充值！");
                            break;
                        case 102:
                            ToastUtil.showShortCenter("亲,您的认证资料认证失败,需重新认证！");
                            JumpActController.jumpActivity(Act_Recharge.this, "RealNameActivity", null);
                            break;
                        default:
                            ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                            JumpActController.jumpActivity(Act_Recharge.this, "RealNameActivity", null);
                    }
                }
            } else {
                ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                JumpActController.jumpActivity(Act_Recharge.this, "RealNameActivity", null);
            }
        } else {
            ToastUtil.showShortCenter("亲,请您先登录！");
            JumpActController.jumpActivity(Act_Recharge.this, "LoginActivity", null);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the pay button and the agreement link are handled here. Clicks on any other view
        // that uses this listener are ignored.
        switch (view.getId()) {
            case R.id.recharge_payBtn:
                rechargePayMethod();
                break;
            case R.id.recharge_agreementBtn:
                /*协议*/
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_RECHARGE_PAY_DESC);
                break;
        }
    }


    /**
     * Closes the screen without checking any payment in progress, so a WeChat result that arrives
     * afterwards is no longer received here.
     */
    public void onTitleBackClick(View v) {
        finish();
    }

    @Override
    public void aliPayResult(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();//9000成功，8000交易确认中，6001已取消,其他为失败
        Log.w("bbbbb", "resultStatus=>" + resultStatus);
        // The status is compared as a string with TextUtils.equals, which also treats a null
        // status as a failure instead of throwing. Only "9000" leads to paySucAfter.
        if (TextUtils.equals(resultStatus, "9000")) {
            paySucAfter();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            ToastUtil.showShortCenter("充值结果确认中");
        } else if (TextUtils.equals(resultStatus, "6001")) {
            ToastUtil.showShortCenter("您已取消充值");
        } else {
            ToastUtil.showShortCenter("充值失败");
        }
    }
}
