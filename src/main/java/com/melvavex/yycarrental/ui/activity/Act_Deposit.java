/*
 * Shows the user's violation deposit screen. Based on the deposit amount in the cached user info,
 * it either loads deposit options so the user can pay with Alipay or WeChat Pay, or loads the paid
 * deposit's detail and shows it as refunding, locked, frozen or refundable. The title bar's right
 * button switches between that view and a paged refund history list, and the flag field records
 * which one is showing. Alipay results arrive through aliPayResult and WeChat results through a
 * local broadcast carrying wxErrCode. A success refreshes the user info and redraws the view. The
 * config, detail and history requests share one cancelable field, which is cancelled on toggle and
 * on destroy.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lxj.xpopup.XPopup;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.DepositConfigAdapter;
import com.melvavex.yycarrental.adapter.DepositHistoryListAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.MyListView;
import com.melvavex.yycarrental.customview.MyRadioGroupPay;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.AliPayInfoEntity;
import com.melvavex.yycarrental.entity.DepositConfigListEntity;
import com.melvavex.yycarrental.entity.DepositDetailEntity;
import com.melvavex.yycarrental.entity.DepositHistoryListEntity;
import com.melvavex.yycarrental.entity.DepositRemindsEntity;
import com.melvavex.yycarrental.entity.PayResult;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.entity.WeixinPayInfoEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.PaySelectUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * Acts as its own listener for several things: retries from the loading overlay, pull-to-refresh
 * and load-more on the history list, Alipay results from PaySelectUtils, and clicks on the deposit
 * buttons.
 */
public class Act_Deposit extends BaseActivity implements LoadingHelper.LoadingListener, SwipeRefreshListView.onScrollChangeListener, PaySelectUtils.PaySelectListener, View.OnClickListener {

    private TextView titleBar;
    private TextView titleRight;
    /**
     * Read from the launching intent's extras. When true, back navigation and the apply button
     * open Act_Main with isAtOnceUsecar instead of finishing or applying for a refund.
     */
    private boolean isFromIdauthJump = false;
    private MyRadioGroupPay myRadioGroupPay;
    /**
     * -1 means no deposit option has been chosen or loaded yet, and the pay button refuses to
     * proceed while it holds -1. It is set to the first option when options load, and changed by a
     * list item click.
     */
    private int selectedConfigId = -1;
    /**
     * Stays null until the config request succeeds. drawView reuses a non-empty list instead of
     * fetching it again.
     */
    private List<DepositConfigListEntity.Data.DepositConfigEntity> configEntityList = null;
    private DepositConfigAdapter adapterConfig = null;
    private DepositHistoryListAdapter adapterHistory = null;
    private PaySelectUtils paySelectUtils;
    private LoadingDialog loadingDialog;
    private LoadingHelper loadingHelper;
    private EmptyHelper emptyHelper;
    private FrameLayout noHistoryTotalView;
    private LinearLayout returningView;
    private TextView returningSureBtn;
    private ScrollView noPayView;
    private MyListView myListView;
    private TextView needPayPayBtn;
    private TextView agreementBtn;
    private LinearLayout noReturnView;
    private LinearLayout showStateBg;
    private ImageView showStateImg;
    private TextView showStateText;
    private TextView needPayMoneyNum;
    private TextView payTime;
    private TextView returnDaysNum;
    private TextView applyReturnBtn;
    /**
     * Stays null until the no-return detail request returns data. The state views and the
     * reminders callback read it without a check, so they are only reached after it is set.
     */
    private DepositDetailEntity.Data depositData = null;
    private SwipeRefreshListView mSwipeRefreshListViewHistory;
    private ListView listViewHistory;
    /**
     * One-based history page number sent as pageNo. Load-more increments it before the request, a
     * failed request on a later page rolls it back, and a refresh resets it to 1.
     */
    private int page = 1;
    /**
     * 0 while one of the deposit state views is showing, 1 while the history list is showing.
     * onTitleRightClick and onLoadingHelperRefresh decide what to do from it.
     */
    private int flag = 0;
    /**
     * Holds only the latest config, detail or history request. The payment and reminder requests
     * are not stored here, so they are not cancelled on toggle or destroy.
     */
    private Callback.Cancelable cancelable = null;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, the default of 1 matches none of the known codes and falls
            // into the status-error toast.
            int wxErrCode = intent.getIntExtra("wxErrCode", 1);
            switch (wxErrCode) {
                case 0:
                    //返回成功
                    ToastUtil.showShortCenter("缴纳成功");
                    // Refreshes the user info before redrawing, so drawView sees the new deposit
                    // amount and switches from the pay panel to the deposit detail.
                    afterPaySuc();
                    break;
                case -1:
                    ToastUtil.showShortCenter("缴纳失败");
                    break;
                case -2:
                    ToastUtil.showShortCenter("您已取消缴纳");
                    break;
                default:
                    ToastUtil.showShortCenter("缴纳状态错误，请刷新后查看");
                    break;
            }
        }
    };

    private BroadcastReceiver finishCurrentActReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The isFinishing check keeps a repeated broadcast from calling finish a second time.
            if (!Act_Deposit.this.isFinishing()) {
                Act_Deposit.this.finish();
            }
        }
    };

    private void registerBroadcast() {
        //注册本地广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The sender must broadcast this exact action through LocalBroadcastManager. The receiver
        // is registered in onCreate and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.wxCallback.Act_Deposit");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void registerFinishBroadcast() {
        //注册本地广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Another screen can close this one by sending this action locally. It is unregistered in
        // onDestroy together with the payment receiver.
        IntentFilter intentFilter = new IntentFilter("Act_Deposit_Finish");
        localBroadcastManager.registerReceiver(finishCurrentActReceiver, intentFilter);
    }

    /**
     * Binds every view the state methods use, so it must run before any show method, request
     * callback or drawView.
     */
    private void initViews() {
        titleBar = (TextView) findViewById(R.id.titleBar_title);
        titleBar.setText("违章保证金");
        titleRight = (TextView) findViewById(R.id.titleBar_right);
        titleRight.setText("退回历史");
        titleRight.setVisibility(View.VISIBLE);

        paySelectUtils = new PaySelectUtils(this);
        // Registering this activity as the listener is how Alipay outcomes come back into
        // aliPayResult.
        paySelectUtils.setPaySelectListener(this);
        loadingDialog = new LoadingDialog(this);

        loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        // This same helper is handed to the cancelable requests, and its retry action comes back
        // through onLoadingHelperRefresh.
        loadingHelper.setOnRefreshListener(this);

        emptyHelper = new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

        noHistoryTotalView = (FrameLayout) findViewById(R.id.deposit_noReturnAllView);

        returningView = (LinearLayout) findViewById(R.id.deposit_returningView);
        returningSureBtn = (TextView) findViewById(R.id.deposit_returningSureBtn);
        returningSureBtn.setOnClickListener(this);
        noPayView = (ScrollView) findViewById(R.id.deposit_noPayView);
        myListView = (MyListView) findViewById(R.id.deposit_myListView);
        adapterConfig = new DepositConfigAdapter(this);
        myListView.setAdapter(adapterConfig);
        myRadioGroupPay = (MyRadioGroupPay) findViewById(R.id.deposit_myRadioGroupPay);
        // WeChat Pay is preselected, so the pay button has a mode even if the user never touches
        // the radio group.
        myRadioGroupPay.setChecked(MyRadioGroupPay.PayMode.WxPay);
        needPayPayBtn = (TextView) findViewById(R.id.deposit_payBtn);
        needPayPayBtn.setOnClickListener(this);
        agreementBtn = (TextView) findViewById(R.id.deposit_agreementBtn);
        agreementBtn.setOnClickListener(this);

        noReturnView = (LinearLayout) findViewById(R.id.deposit_noReturnView);

        showStateBg = (LinearLayout) findViewById(R.id.deposit_showStateBg);
        showStateImg = (ImageView) findViewById(R.id.deposit_showStateImg);
        showStateText = (TextView) findViewById(R.id.deposit_showStateText);

        needPayMoneyNum = (TextView) findViewById(R.id.deposit_moneyNum);
        payTime = (TextView) findViewById(R.id.deposit_payTimeText);
        returnDaysNum = (TextView) findViewById(R.id.deposit_canUseReturnText);
        applyReturnBtn = (TextView) findViewById(R.id.deposit_applyReturnBtn);
        applyReturnBtn.setOnClickListener(this);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DepositConfigListEntity.Data.DepositConfigEntity depositConfigEntity = (DepositConfigListEntity.Data.DepositConfigEntity) adapterView.getItemAtPosition(i);
                // Compares and stores the option's config ID, not the row position. The adapter is
                // also given the ID to mark the highlighted row, matching what addItems receives.
                if (depositConfigEntity.getDepositConfigId() != selectedConfigId) {
                    selectedConfigId = depositConfigEntity.getDepositConfigId();
                    adapterConfig.setSelectPosition(depositConfigEntity.getDepositConfigId());
                }
            }
        });

        adapterHistory = new DepositHistoryListAdapter(this);
        mSwipeRefreshListViewHistory = (SwipeRefreshListView) findViewById(R.id.deposit_alreadlyReturn_listView);
        mSwipeRefreshListViewHistory.setOnScrollChangeListener(this);

        listViewHistory = mSwipeRefreshListViewHistory.getListView();

        // The empty header is added before setAdapter, following the older ListView rule that
        // headers must come first. It also shifts item positions in the list by one.
        View addView = new View(this);
        listViewHistory.addHeaderView(addView);
        listViewHistory.setAdapter(adapterHistory);
    }

    /**
     * Shows the option list and pay panel inside the deposit container and hides the paid-state,
     * refunding and history views.
     */
    private void noPayShowView() {
        loadingHelper.hide();
        emptyHelper.hide();

        flag = 0;
        noHistoryTotalView.setVisibility(View.VISIBLE);
        noReturnView.setVisibility(View.GONE);
        returningView.setVisibility(View.GONE);
        mSwipeRefreshListViewHistory.setVisibility(View.GONE);
        noPayView.setVisibility(View.VISIBLE);
    }

    /**
     * Needs depositData to be set. With isMinTimeLock it shows the server's lock remark and hides
     * the apply button. Otherwise it shows the working-day deadline text and labels the button
     * from isFromIdauthJump.
     */
    private void noRerutnShowView(boolean isMinTimeLock) {
        loadingHelper.hide();
        emptyHelper.hide();

        flag = 0;
        noHistoryTotalView.setVisibility(View.VISIBLE);
        returningView.setVisibility(View.GONE);
        noReturnView.setVisibility(View.VISIBLE);
        noPayView.setVisibility(View.GONE);
        mSwipeRefreshListViewHistory.setVisibility(View.GONE);
        showStateBg.setBackgroundResource(R.drawable.deposit_state_blue_shape);
        showStateImg.setImageResource(R.mipmap.deposit_guaranteeing_img);
        showStateText.setTextColor(ContextCompat.getColor(this, R.color.textblue));
        showStateText.setText("保障中");
        needPayMoneyNum.setText(depositData.getPayAmount());
        payTime.setText("缴纳日期" + depositData.getPayTime());
        if (isMinTimeLock) {
            returnDaysNum.setText(depositData.getLockMinRemark());
            applyReturnBtn.setVisibility(View.GONE);
        } else {
            returnDaysNum.setText("还车" + depositData.getDeadline() + "个工作日后可申请退回");
            if (isFromIdauthJump) {
                applyReturnBtn.setText("立即用车");
            } else {
                applyReturnBtn.setText("申请退回");
            }
            applyReturnBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter flag shadows the field, so this.flag resets the screen mode while the
     * parameter picks the reason text. 0 means an unhandled violation, 1 means unpaid fees, 2 uses
     * the server's manual lock reason, and any other value shows dashes.
     */
    private void frozenShowView(int flag) {
        loadingHelper.hide();
        emptyHelper.hide();

        this.flag = 0;
        noHistoryTotalView.setVisibility(View.VISIBLE);
        returningView.setVisibility(View.GONE);
        noReturnView.setVisibility(View.VISIBLE);
        noPayView.setVisibility(View.GONE);
        mSwipeRefreshListViewHistory.setVisibility(View.GONE);
        showStateBg.setBackgroundResource(R.drawable.deposit_state_gray_shape);
        showStateImg.setImageResource(R.mipmap.deposit_frozening_img);
        showStateText.setTextColor(ContextCompat.getColor(this, R.color.textgray));
        showStateText.setText("冻结中");

        switch (flag) {
            case 0:
                returnDaysNum.setText("您有未处理的车辆违章，请及时处理");
                break;
            case 1:
                returnDaysNum.setText("您有未处理的待缴费用，请及时处理");
                break;
            case 2:
                returnDaysNum.setText(depositData.getManualLockReason());
                break;
            default:
                returnDaysNum.setText("---");
                break;
        }

        needPayMoneyNum.setText(depositData.getPayAmount());
        payTime.setText("缴纳日期" + depositData.getPayTime());
        // A frozen deposit never offers the apply button, whatever isFromIdauthJump is.
        applyReturnBtn.setVisibility(View.GONE);
    }

    /**
     * Only hides the deposit container and shows the list. The list content comes from the refresh
     * that the caller starts.
     */
    private void historyShowView() {
        loadingHelper.hide();
        emptyHelper.hide();

        flag = 1;
        noHistoryTotalView.setVisibility(View.GONE);
        mSwipeRefreshListViewHistory.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when there is no cached user info. A deposit above zero (for example 500.0)
     * loads the paid deposit's state. Otherwise it shows cached options if there are any, or
     * fetches them first.
     */
    private void drawView() {
        if (AccountManager.getInstance().getUserInfo() != null) {
            if (AccountManager.getInstance().getUserInfo().getDepositDouble() > 0) {
                getNoReturnData();
            } else {
                if (configEntityList != null && configEntityList.size() > 0) {
                    noPayShowView();
                } else {
                    getGuaranteeConfigData();
                }
            }
        }
    }

    /**
     * Shows the refund-in-progress panel, whose confirm button only closes the screen.
     */
    private void returningShowView() {
        loadingHelper.hide();
        emptyHelper.hide();

        flag = 0;
        noHistoryTotalView.setVisibility(View.VISIBLE);
        noReturnView.setVisibility(View.GONE);
        noPayView.setVisibility(View.GONE);
        returningView.setVisibility(View.VISIBLE);
        mSwipeRefreshListViewHistory.setVisibility(View.GONE);
    }

    /**
     * Redraws only when the user info update succeeds. On failure the screen keeps whatever it
     * showed before, which on first launch is the bare layout.
     */
    private void afterPaySuc() {
        AccountManager.getInstance().updateUserInfo(loadingDialog, new AccountManager.AccountCommonCallBack() {
            @Override
            public void doSuccess() {
                drawView();
            }

            @Override
            public void doFailure() {
            }
        });
    }

    /***************************Activity生命周期开始***************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_deposit);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isFromIdauthJump = extras.getBoolean("isFromIdauthJump", false);
            }
        }

        initViews();
        // The first render goes through a user info refresh rather than straight to drawView, so
        // the deposit amount it checks is current.
        afterPaySuc();
        // Receivers are registered after initViews because the payment receiver's success path
        // redraws views.
        registerBroadcast();
        registerFinishBroadcast();
    }
    /**************************Activity生命周期结束***************************/

    /***************************网络请求开始***************************/
    //获取保证金配置数据
    private void getGuaranteeConfigData() {
        // Fetches the deposit options for the user through the loading helper and keeps the
        // request in cancelable.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());

        cancelable = HttpRequestManager.postRequestCancle(loadingHelper, URLConstant.CAR_GUARANTEE_CONFIG_LIST, params, new NetWorkCallBack<DepositConfigListEntity>(DepositConfigListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errCode, String errType, String errMsg) {
                loadingDialog.hide();
                ToastUtil.showShortCenter(errMsg);
            }

            @Override
            public void doSuccess(DepositConfigListEntity result) {
                loadingHelper.hide();
                // An empty option list leaves the screen without a deposit view, since
                // noPayShowView is only called when options exist.
                configEntityList = result.getData().getConf();
                if (configEntityList.size() > 0) {
                    // Defaults the choice to the first option. For example, options with IDs 3 and
                    // 5 give selectedConfigId 3, and the adapter highlights the row with ID 3.
                    selectedConfigId = configEntityList.get(0).getDepositConfigId();
                    adapterConfig.clearData();
                    adapterConfig.addItems(configEntityList, selectedConfigId);
                    noPayShowView();
                }
            }
        });
    }

    //获取未退回相关数据
    private void getNoReturnData() {
        // Fetches the paid deposit's detail and chooses a view by checking in a fixed order:
        // refund in progress, then the minimum-time lock, then violation, unpaid-fee and manual
        // locks. For example, minTimeLock 1 together with illegalLock 1 shows the locked
        // refundable-later view, not the frozen one. A null data field leaves the screen
        // unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());

        cancelable = HttpRequestManager.postRequestCancle(loadingHelper, URLConstant.CAR_GUARANTEE_MONEY_NORERTURN, params, new NetWorkCallBack<DepositDetailEntity>(DepositDetailEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errCode, String errType, String errMsg) {
                loadingHelper.hide();
                ToastUtil.showShortCenter(errMsg);
            }

            @Override
            public void doSuccess(DepositDetailEntity result) {
                loadingHelper.hide();
                if (result.getData() != null) {
                    depositData = result.getData();
                    if (depositData.getBackStatus() == 1) {
                        //退款中
                        returningShowView();
                    } else {
                        if (depositData.getMinTimeLock() == 1) {
                            //保证金正常缴纳，但缴纳时间不足，锁定，不可退回
                            noRerutnShowView(true);
                        } else {
                            if (depositData.getIllegalLock() == 1) {
                                //保证金冻结状态，因有未处理的违章
                                frozenShowView(0);
                            } else if (depositData.getExtFeeLock() == 1) {
                                //保证金冻结状态，因有未处理的待缴费用
                                frozenShowView(1);
                            } else if (depositData.getManualLock() == 1) {
                                //保证金冻结状态，因手动冻结
                                frozenShowView(2);
                            } else {
                                //保证金未冻结
                                noRerutnShowView(false);
                            }
                        }
                    }
                }
            }
        });
    }

    //获取退回历史
    private void getAlreadlyReturn() {
        // Requests the current page of refund history. It passes no dialog, so progress shows only
        // through the loading helper and the list's refresh indicator.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("pageNo", String.valueOf(page));

        cancelable = HttpRequestManager.postRequestCancle(loadingHelper, URLConstant.CAR_GUARANTEE_MONEY_ALREADLYRERTURN, params, new NetWorkCallBack<DepositHistoryListEntity>(DepositHistoryListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int errCode, String errType, String errMsg) {
                loadingHelper.hide();
                // Rolling back the page means the next load-more asks for the same page again.
                // Page 1 is never decremented.
                if (page > 1) {
                    page--;
                }
                mSwipeRefreshListViewHistory.onRefreshFinish();
                ToastUtil.showShortCenter(errMsg);
            }

            @Override
            public void doSuccess(DepositHistoryListEntity result) {
                loadingHelper.hide();
                noReturnView.setVisibility(View.GONE);
                List<DepositHistoryListEntity.Data.DepositHistoyEntity> list = result.getData().getDepositList();
                if (list.size() > 0) {
                    adapterHistory.addItems(list);
                    boolean isAll = false;
                    // isAll tells the list to stop offering more. For example, page 3 with a
                    // pageCount of 3 marks the end and shows the no-more text.
                    if (page >= result.getData().getPageCount()) {
                        isAll = true;
                    }
                    mSwipeRefreshListViewHistory.onRefreshFinish(isAll, "没有更多了");
                } else {
                    // The empty view appears only when nothing has loaded at all. An empty page 2
                    // keeps the page 1 rows visible.
                    if (adapterHistory.isEmpty()) {
                        emptyHelper.show();
                    }
                    mSwipeRefreshListViewHistory.onRefreshFinish();
                }
            }
        });
    }

    //获取支付宝支付参数
    private void getAlipayData() {
        // Requests Alipay order data with payType 1 for the selected option. An empty order string
        // is treated as a failed payment instead of launching Alipay.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("payType", "1");
        params.put("depositConfigId", String.valueOf(selectedConfigId));

        HttpRequestManager.postRequest(URLConstant.Car_GUARANTEE_MONEY_PAY_V3, params, new NetWorkCallBack<AliPayInfoEntity>(AliPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errCode, String errType, String errMsg) {
                ToastUtil.showShortCenter(errMsg);
            }

            @Override
            public void doSuccess(AliPayInfoEntity result) {
                if (!TextUtils.isEmpty(result.getData().getAlipayString())) {
                    paySelectUtils.aliPay(result);
                } else {
                    ToastUtil.showShortCenter("缴纳失败");
                }
            }
        });
    }

    //获取微信支付参数
    private void getWeixinpayData() {
        // Requests WeChat Pay parameters with payType 2 for the selected option. Its outcome
        // arrives later through the wxErrCode broadcast, not through this callback.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("payType", "2");
        params.put("depositConfigId", String.valueOf(selectedConfigId));

        HttpRequestManager.postRequest(URLConstant.Car_GUARANTEE_MONEY_PAY, params, new NetWorkCallBack<WeixinPayInfoEntity>(WeixinPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errCode, String errType, String errMsg) {
                ToastUtil.showShortCenter(errMsg);
            }

            @Override
            public void doSuccess(WeixinPayInfoEntity result) {
                paySelectUtils.weixinPay(result.getData().getPayParas(), 2);
            }
        });
    }
    /***************************网络请求结束***************************/

    /*************************************页面事件监听开始*************************************/
    public void onTitleRightClick(View v) {
        // Before switching, cancels any in-flight list request. When leaving the history view, it
        // also ends the refresh indicator here, because the cancelled request will not finish it
        // through its own callbacks.
        emptyHelper.hide();
        loadingHelper.hide();
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
                if (flag == 1) {
                    mSwipeRefreshListViewHistory.onRefreshFinish();
                }
            }
            cancelable = null;
        }

        if (flag == 0) {
            flag = 1;
            titleBar.setText("退回历史");
            titleRight.setText("违章保证金");

            // Clears history in both directions, so opening the history view always starts from an
            // empty list that the refresh refills.
            adapterHistory.clearData();
            historyShowView();
            mSwipeRefreshListViewHistory.refresh();
        } else if (flag == 1) {
            flag = 0;
            titleBar.setText("违章保证金");
            titleRight.setText("退回历史");

            adapterHistory.clearData();
            // Returning to the deposit view reuses cached options, or fetches the options or the
            // paid deposit's detail again.
            drawView();
        }
    }

    public void onTitleBackClick(View v) {
        // When opened from identity verification, this goes to Act_Main with the use-car-now flag
        // instead of finishing, so this activity stays on the back stack.
        if (isFromIdauthJump) {
            Intent intent = new Intent(this, Act_Main.class);
            intent.putExtra("isAtOnceUsecar", true);
            Act_Deposit.this.startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors onTitleBackClick for the system back key.
        if (isFromIdauthJump) {
            Intent intent = new Intent(this, Act_Main.class);
            intent.putExtra("isAtOnceUsecar", true);
            Act_Deposit.this.startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadMoreData() {
        // Increments before the request so pageNo asks for the next page. A failure in
        // getAlreadlyReturn undoes the increment.
        page++;
        getAlreadlyReturn();
    }

    @Override
    public void onRefreshData() {
        // A refresh always restarts from page 1 with an empty adapter, so pages are never appended
        // twice.
        page = 1;
        adapterHistory.clearData();
        getAlreadlyReturn();
    }

    @Override
    public void onLoadingHelperRefresh() {
        // Retries whichever view the flag says is current: the deposit state through drawView, or
        // the history list through its refresh.
        loadingHelper.hide();
        if (flag == 0) {
            drawView();
        } else if (flag == 1) {
            mSwipeRefreshListViewHistory.refresh();
        }
    }

    //获取申请退回押金的提示数据
    private void applyReturnRemindsData() {
        // Fetches the refund reminder texts, then opens the refund reason screen with both
        // messages plus depositPayId and the pay amount taken from depositData. applyReturn only
        // calls this once depositData is set.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());

        HttpRequestManager.postRequest(URLConstant.CAR_GUARANTEE_MONEY_REMINDS_V2, params, new NetWorkCallBack<DepositRemindsEntity>(DepositRemindsEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errCode, String errType, String errMsg) {
                ToastUtil.showShortCenter(errMsg);
            }

            @Override
            public void doSuccess(DepositRemindsEntity result) {
                Bundle mBundle = new Bundle();
                mBundle.putString("firstMsg", result.getData().getFirstMsg());
                mBundle.putParcelable("secondMsg", result.getData().getSecondMsg());
                mBundle.putLong("depositPayId", depositData.getDepositPayId());
                mBundle.putString("paydespoit", depositData.getPayAmount());
                JumpActController.jumpActivity(Act_Deposit.this, "DepositReturnReasonActivity", mBundle);
            }
        });
    }

    //申请退回押金
    private void applyReturn() {
        // The checks run in order: an unfinished order blocks the refund first, then an unmet
        // return-time lock, and only then are reminders fetched. A null depositData ignores the
        // click.
        if (depositData != null) {
            if (depositData.getProgressLock() == 1) {
                //正在处理中的订单
                new XPopup.Builder(this)
                        .asConfirm("温馨提示", "您当前还有尚未结束的订单", null, "知道了", null, null, false)
                        .show();
            } else {
                if (depositData.getTimeLock() == 1) {
                    //还车时间未到
                    StringBuilder stringBuilder = new StringBuilder();
                    // For example, a deadline of 3 and daysLater of 2 gives a message saying a
                    // refund can be requested 3 working days after returning the car, so apply in
                    // 2 days.
                    stringBuilder.append("还车").append(depositData.getDeadline()).append("个工作日后可申请退回，请").append(depositData.getDaysLater()).append("天后申请");
                    new XPopup.Builder(this)
                            .asConfirm("温馨提示", stringBuilder.toString(), null, "知道了", null, null, false)
                            .show();
                } else {
                    applyReturnRemindsData();
                }
            }
        }
    }
    /*************************************页面事件监听结束*************************************/

    @Override
    public void onClick(View v) {
        // Dispatches the four button clicks. Any other view ID falls through with no action.
        switch (v.getId()) {
            case R.id.deposit_agreementBtn:
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_RECHARGE_PAY_DESC);
                break;
            case R.id.deposit_applyReturnBtn:
                // When opened from identity verification, this button reads as use-now and goes to
                // Act_Main instead of applying for a refund.
                if (isFromIdauthJump) {
                    Intent intent = new Intent(this, Act_Main.class);
                    intent.putExtra("isAtOnceUsecar", true);
                    Act_Deposit.this.startActivity(intent);
                } else {
                    applyReturn();
                }
                break;
            case R.id.deposit_payBtn:
                UserInfoEntity.Data.User mUserInfo = AccountManager.getInstance().getUserInfo();
                // Only license status 199 goes on to payment. Statuses 100 and 102 open
                // RealNameActivity, 101 only shows a toast, and missing user info or an unknown
                // status shows the retry message.
                if (mUserInfo != null && mUserInfo.getAuthLicense() != null) {
                    switch (mUserInfo.getAuthLicense().getStatus()) {
                        case 100:
                            ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                            JumpActController.jumpActivity(this, "RealNameActivity", null);
                            break;
                        case 102:
                            ToastUtil.showShortCenter("亲,您的认证资料认证失败,需重新认证！");
                            JumpActController.jumpActivity(this, "RealNameActivity", null);
                            break;
                        case 101:
                            ToastUtil.showShortCenter("亲,您的认证资料正在审核中,暂不能缴纳保证金！");
                            break;
                        case 199:
                            // A value of -1 here means no options have loaded, so no payment
                            // request is sent.
                            if (selectedConfigId != -1) {
                                switch (myRadioGroupPay.getCheckedMode()) {
                                    case AliPay:
                                        getAlipayData();
                                        break;
                                    case WxPay:
                                        getWeixinpayData();
                                        break;
                                    default:
                                        ToastUtil.showShortCenter("未获取到支付方式，请重新选择。");
                                        break;
                                }
                            } else {
                                ToastUtil.showShortCenter("未获取到选择的保证金类型，请重新选择");
                            }
                            break;
                        default:
                            ToastUtil.showShortCenter("暂未获取到用户信息，请退出后重试");
                            break;
                    }
                } else {
                    ToastUtil.showShortCenter("暂未获取到用户信息，请退出后重试");
                }
                break;
            case R.id.deposit_returningSureBtn:
                // Closes the screen from the refund-in-progress panel.
                finish();
                break;
        }
    }

    @Override
    public void aliPayResult(PayResult payResult) {
        // Only the success status triggers the user info refresh and redraw. Every other status
        // only shows a toast.
        String resultStatus = payResult.getResultStatus();
        Log.w("Act_Deposit", "resultStatus=" + resultStatus);
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            ToastUtil.showShortCenter("缴纳成功");
            afterPaySuc();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // 判断resultStatus 为8000则代表支付结果确认中
            ToastUtil.showShortCenter("缴纳结果确认中");
        } else if (TextUtils.equals(resultStatus, "6001")) {
            ToastUtil.showShortCenter("您已取消缴纳");
        } else {
            // 其他resultStatus代表支付失败
            ToastUtil.showShortCenter("缴纳失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending list request so its callbacks do not update views after destruction.
        // Both local receivers are then unregistered before super.onDestroy.
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
            cancelable = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishCurrentActReceiver);
        super.onDestroy();
    }
}
