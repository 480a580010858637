/*
 * Shows the user's outstanding extra fees with their total and lets them pay the whole amount by
 * Alipay or WeChat, and switches in place to a pull-to-refresh list of past fee payments. onCreate
 * builds the views, registers a local broadcast receiver for the WeChat result and loads the
 * outstanding list. The title's right button toggles changeFlag between the two views and cancels
 * any list request still held in cancelable. The pay button fetches payment parameters from the
 * server and hands them to PaySelectUtils. An Alipay result returns through aliPayResult and a
 * WeChat result through the broadcast, and a success from either finishes the activity.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.WaitPaymentFeeHistoryListAdapter;
import com.melvavex.yycarrental.adapter.WaitPaymentFeeListAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.MyListView;
import com.melvavex.yycarrental.customview.MyRadioGroupPay;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.AliPayInfoEntity;
import com.melvavex.yycarrental.entity.PayResult;
import com.melvavex.yycarrental.entity.WaitPaymentFeeListEntity;
import com.melvavex.yycarrental.entity.WeixinPayInfoEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.PaySelectUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 待缴费页面
 */
public class Act_WaitPaymentFee extends BaseActivity implements LoadingHelper.LoadingListener, SwipeRefreshListView.onScrollChangeListener, PaySelectUtils.PaySelectListener {
    private static final int USABLE_FLAG = 0, HISTORY_FLAG = 1;//待缴费用，历史缴费
    /**
     * Chooses which loader runs in onTitleRightClick and onLoadingHelperRefresh; it only ever
     * holds USABLE_FLAG or HISTORY_FLAG.
     */
    private int changeFlag = USABLE_FLAG;//当前显示的页面
    private LoadingDialog loadingDialog = null;//加载框
    private LoadingHelper loadingHelper;//加载
    private EmptyHelper emptyHelper;
    private TextView titleBar;
    private TextView titleRight;

    /* 待缴费详情布局 */
    private ScrollView totalViewBg;//背景
    private LinearLayout viewBg;
    private WaitPaymentFeeListAdapter adapter;
    private TextView needPayFee;//需要支付的费用
    private MyRadioGroupPay myRadioGroupPay;//支付方式选择
    /**
     * Sum of fee plus breakFee over the last loaded outstanding list, and the amount both pay
     * requests send as payAmount.
     */
    private double needPayNum = 0.00;
    private PaySelectUtils paySelectUtils;


    /* 历史缴费布局 */
    private SwipeRefreshListView swipeRefreshListViewHistory;//历史缴费布局
    private ListView listViewHistory;
    private WaitPaymentFeeHistoryListAdapter adapterHistory;//历史缴费适配器

    /**
     * Handle of the latest list or history request, kept so a view switch can cancel it; the pay
     * requests are not stored here.
     */
    private Callback.Cancelable cancelable = null;

    private void initViews() {
        titleBar = findViewById(R.id.titleBar_title);
        titleBar.setText("待缴费用");
        titleRight = findViewById(R.id.titleBar_right);
        titleRight.setText("历史缴费");
        titleRight.setVisibility(View.VISIBLE);
        loadingDialog = new LoadingDialog(this);
        loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        loadingHelper.setOnRefreshListener(this);
        emptyHelper=new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

        totalViewBg = findViewById(R.id.waitPaymentFee_totalBg);
        viewBg = findViewById(R.id.waitPaymentFee_bg);
        // Focus is turned off so the list inside the scroll view does not take focus from the
        // page.
        MyListView myListView = findViewById(R.id.waitPaymentFee_myListView);
        myListView.setFocusable(false);
        adapter = new WaitPaymentFeeListAdapter(this);
        myListView.setAdapter(adapter);
        needPayFee = findViewById(R.id.waitPaymentFee_needPayFee);
        myRadioGroupPay = findViewById(R.id.waitPaymentFee_myRadioGroupPay);
        // WeChat is preselected, so the pay button has a mode even before the user picks one.
        myRadioGroupPay.setChecked(MyRadioGroupPay.PayMode.WxPay);
        TextView payBtn = findViewById(R.id.waitPaymentFee_payBtn);
        paySelectUtils = new PaySelectUtils(this);
        paySelectUtils.setPaySelectListener(this);
        TextView waitPaymentFee_agreementBtn = findViewById(R.id.waitPaymentFee_agreementBtn);

        swipeRefreshListViewHistory = findViewById(R.id.waitPaymentFee_history_listView);
        swipeRefreshListViewHistory.setOnScrollChangeListener(this);
        listViewHistory = swipeRefreshListViewHistory.getListView();
        listViewHistory.addHeaderView(new View(this));
        adapterHistory = new WaitPaymentFeeHistoryListAdapter(this);
        listViewHistory.setAdapter(adapterHistory);

        // Dispatches on the selected pay mode; any mode other than the two handled cases only
        // shows a toast and sends no request.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (myRadioGroupPay.getCheckedMode()) {//选择 支付宝 还是 微信
                    case AliPay:
                        getAliPayData();
                        break;
                    case WxPay:
                        getWXPayData();
                        break;
                    default:
                        ToastUtil.showShortCenter("未获取到支付方式，请重新选择。");
                        break;
                }
            }
        });
        waitPaymentFee_agreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActController.jumpWebViewActivity(Act_WaitPaymentFee.this, URLConstant.URL_RECHARGE_PAY_DESC);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_waitpaymentfee);
        initViews();
        registerBroadcast();//注册微信支付广播接收者
        getWaitPayCostListData();
    }

    /* 点击右侧标题，切换状态 */
    public void onTitleRightClick(View view) {
        // Clears the overlays of the view being left, so they do not show over the one being
        // entered.
        emptyHelper.hide();
        loadingHelper.hide();
        if (cancelable != null) {//如果正在进行网络请求，则取消 cancelable
            if (!cancelable.isCancelled()) {
                // A cancelled request's callbacks are not relied on here, so the refresh indicator
                // and dialog are ended directly to avoid leaving them spinning.
                cancelable.cancel();
                swipeRefreshListViewHistory.onRefreshFinish();
                loadingDialog.dismiss();
            }
            // Reset even when the request had already finished, so a later switch never cancels a
            // stale handle.
            cancelable = null;
        }
        if (changeFlag == USABLE_FLAG) {
            titleBar.setText("历史缴费");
            titleRight.setText("待缴费用");
            // Both adapters are cleared on each switch so neither view shows rows left from an
            // earlier load.
            adapter.clearData();
            adapterHistory.clearData();
            changeFlag = HISTORY_FLAG;
            totalViewBg.setVisibility(View.GONE);
            viewBg.setVisibility(View.GONE);
            swipeRefreshListViewHistory.setVisibility(View.VISIBLE);
            // Starts the history view's refresh; history data is loaded only in onRefreshData,
            // which clears the adapter and requests the list.
            swipeRefreshListViewHistory.refresh();
        } else if (changeFlag == HISTORY_FLAG) {
            titleBar.setText("待缴费用");
            titleRight.setText("历史缴费");
            adapter.clearData();
            adapterHistory.clearData();
            changeFlag = USABLE_FLAG;
            swipeRefreshListViewHistory.setVisibility(View.GONE);
            totalViewBg.setVisibility(View.VISIBLE);
            // Each return to the outstanding view reloads the list from the server and recomputes
            // the total.
            getWaitPayCostListData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * 获取待缴费列表
     */
    private void getWaitPayCostListData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        // The request goes through loadingHelper and shows loadingDialog; the returned handle
        // replaces cancelable so a view switch can cancel it.
        cancelable = HttpRequestManager.postRequestCancle(loadingHelper, URLConstant.WAITPAYCOST_LIST, map, new NetWorkCallBack<WaitPaymentFeeListEntity>(WaitPaymentFeeListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                loadingHelper.hide();
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(WaitPaymentFeeListEntity bean) {
                loadingHelper.hide();
                adapter.clearData();
                List<WaitPaymentFeeListEntity.Data.WaitPaymentFeeEntity> list = bean.getData().getExtFeeList();
                // Assumes getExtFeeList is never null; an empty list shows the empty view and
                // leaves the fee summary's visibility as it was.
                if (list.size() > 0) {
                    emptyHelper.hide();
                    adapter.addItems(list);
                    // Reset before summing because the field keeps the previous total. Example:
                    // rows (fee 10.5, breakFee 2) and (fee 3, breakFee 0) give 15.5, which is
                    // formatted by CommonUtils.doubleConvertStr with "元" appended.
                    needPayNum = 0.00;
                    for (int i = 0; i < list.size(); i++) {
                        needPayNum += list.get(i).getFee();
                        needPayNum += list.get(i).getBreakFee();
                    }
                    needPayFee.setText(CommonUtils.doubleConvertStr(needPayNum) + "元");
                    viewBg.setVisibility(View.VISIBLE);
                } else {
                    emptyHelper.show();
                }
            }
        });
    }

    /**
     * 获取历史缴费列表
     */
    private void getWaitPayCostHistoryListData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        cancelable = HttpRequestManager.postRequestCancle(loadingHelper, URLConstant.WAITPAYCOST_HISTORY, map, new NetWorkCallBack<WaitPaymentFeeListEntity>(WaitPaymentFeeListEntity.class) {
            @Override
            public Dialog getDialog() {
                // No dialog for history: progress is shown by the swipe view, whose refresh is
                // ended in both callbacks.
                return null;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                loadingHelper.hide();
                swipeRefreshListViewHistory.onRefreshFinish();
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(WaitPaymentFeeListEntity bean) {
                loadingHelper.hide();
                List<WaitPaymentFeeListEntity.Data.WaitPaymentFeeEntity> list = bean.getData().getExtFeeList();
                if (list.size() > 0) {
                    emptyHelper.hide();
                    adapterHistory.addItems(list);
                    // History is loaded in one request, so each successful non-empty load also
                    // marks the list as having no more data.
                    swipeRefreshListViewHistory.onRefreshFinish(true, "没有更多了");
                } else {
                    // The empty view appears only if no rows are already shown.
                    if (adapterHistory.isEmpty()) {
                        emptyHelper.show();
                    }
                    swipeRefreshListViewHistory.onRefreshFinish();
                }
            }
        });
    }


    /**
     * 注册微信支付广播接收者
     */
    private void registerBroadcast() {
        // Only broadcasts with this exact action reach the receiver; WeChat payment results are
        // expected to arrive this way rather than through aliPayResult.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver,
                new IntentFilter("com.wxCallback.Act_WaitPaymentFee")
        );
    }

    /**
     * 初始化微信支付广播接收者
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1, which matches no case and falls to the status-error
            // toast.
            int code = intent.getIntExtra("wxErrCode", 1);
            switch (code) {
                case 0://支付成功
                    ToastUtil.showShortCenter("支付成功");
                    // The page closes only on success; failure and cancel keep it open so the user
                    // can try again.
                    finish();
                    break;
                case -1://支付失败
                    ToastUtil.showShortCenter("支付失败");
                    break;
                case -2://取消支付
                    ToastUtil.showShortCenter("您已取消支付");
                    break;
                default://支付状态错误
                    ToastUtil.showShortCenter("支付状态错误，请刷新后查看");
                    break;
            }
        }
    };

    /* 支付宝支付完成回调 */
    @Override
    public void aliPayResult(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();//判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {//支付成功
            ToastUtil.showShortCenter("支付成功");
            // Like the WeChat path, only success closes the page.
            finish();
        } else if (TextUtils.equals(resultStatus, "8000")) {//支付结果确认中
            ToastUtil.showShortCenter("支付结果确认中");
        } else if (TextUtils.equals(resultStatus, "6001")) {//用户中途取消
            ToastUtil.showShortCenter("您已取消支付");
        } else {
            // 其他值判断为支付失败
            ToastUtil.showShortCenter("支付失败");
        }
    }


    /**
     * 获取支付宝支付信息
     */
    private void getAliPayData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("payType", "1");
        // The amount comes from needPayNum as formatted for display, so it matches the total the
        // user sees.
        map.put("payAmount", CommonUtils.doubleConvertStr(needPayNum));
        HttpRequestManager.postRequest(URLConstant.WAITPAYCOST_PAY_V2, map, new NetWorkCallBack<AliPayInfoEntity>(AliPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(AliPayInfoEntity bean) {
                // An empty order string ends the flow with a failure toast instead of starting
                // Alipay.
                if (!TextUtils.isEmpty(bean.getData().getAlipayString())) {
                    paySelectUtils.aliPay(bean);
                } else {
                    ToastUtil.showShortCenter("支付失败");
                }
            }
        });
    }


    /**
     * 获取微信支付信息
     */
    private void getWXPayData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("payType", "2");
        map.put("payAmount", CommonUtils.doubleConvertStr(needPayNum));
        HttpRequestManager.postRequest(URLConstant.WAITPAYCOST_PAY, map, new NetWorkCallBack<WeixinPayInfoEntity>(WeixinPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(WeixinPayInfoEntity bean) {
                // Hands the server's payment parameters to PaySelectUtils; the outcome comes back
                // later through broadcastReceiver, not through this callback.
                paySelectUtils.weixinPay(bean.getData().getPayParas(), 5);
            }
        });
    }

    public void onTitleBackClick(View view) {
        finish();
    }

    /* 下拉刷新 */
    @Override
    public void onRefreshData() {
        // Cleared first because history rows are appended with addItems, so a repeated pull would
        // otherwise duplicate them.
        adapterHistory.clearData();
        getWaitPayCostHistoryListData();
    }

    /* 上拉加载更多 */
    @Override
    public void onLoadMoreData() {

    }

    @Override
    public void onLoadingHelperRefresh() {
        // Retry from the loading helper reruns the loader of the view currently shown.
        if (changeFlag == USABLE_FLAG) {
            adapter.clearData();
            getWaitPayCostListData();
        } else if (changeFlag == HISTORY_FLAG) {
            // Goes through the swipe view, so the reload also updates its refresh state.
            swipeRefreshListViewHistory.onRefresh();
        }
    }
}
