/*
 * Shows the wallet page: balance with its recharge and bonus parts, deposit, coupon count and a
 * marker for unpaid extra fees, and opens the related pages. onCreate only binds the views; each
 * onStart refreshes the account through AccountManager and fills every field from its getters in
 * the success callback. Button clicks and the title buttons open other activities by name through
 * JumpActController.
 */
package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;

/**
 * 我的钱包页面
 */
public class Act_Wallet extends BaseActivity implements View.OnClickListener {
    private LoadingDialog loadingDialog = null;
    private TextView balanceNum;
    private TextView couponNum;
    private View waitPayCostRedDot;
    /**
     * Deposit amount, and the line showing the recharge and bonus parts of the balance.
     */
    private TextView carguaranteeMoneyNum, balanceDetailedSec;

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        balanceNum = findViewById(R.id.wallet_balanceNum);
        balanceDetailedSec = findViewById(R.id.wallet_balanceDetailedSec);
        RelativeLayout rechargeBtn = findViewById(R.id.wallet_rechargeBtn);
        RelativeLayout couponBtn = findViewById(R.id.wallet_couponBtn);
        couponNum = findViewById(R.id.wallet_couponNum);
        RelativeLayout depositBtn = findViewById(R.id.wallet_depositBtn);
        carguaranteeMoneyNum = findViewById(R.id.wallet_carGuarantee_moneyNum);
        RelativeLayout waitPayCost = findViewById(R.id.wallet_waitPayCostBtn);
        rechargeBtn.setOnClickListener(this);
        couponBtn.setOnClickListener(this);
        depositBtn.setOnClickListener(this);
        waitPayCost.setOnClickListener(this);
        waitPayCostRedDot = findViewById(R.id.wallet_waitPayCostRedDot);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndLightTheme(R.layout.activity_wallet);
        initViews();

    }

    @Override
    protected void onStart() {
        // Runs on every start, so values changed on the recharge, deposit or fee pages show up
        // when the user returns.
        super.onStart();
        // The fields are read from AccountManager only after the update succeeds; on failure the
        // views keep whatever they showed before.
        AccountManager.getInstance().updateUserInfo(loadingDialog, new AccountManager.AccountCommonCallBack() {
            @Override
            public void doSuccess() {
                /* 余额相关 */
                balanceNum.setText(AccountManager.getInstance().getWalletMoney());
                // Builds "其中充值<recharge> 赠送<bonus>" from the two AccountManager amounts.
                balanceDetailedSec.setText("其中充值" + AccountManager.getInstance().getWalletRechargeAmount() + " 赠送" + AccountManager.getInstance().getWalletGiveAmount());
                /* 保证金相关 */
                if (AccountManager.getInstance().isShowDeposit()) {
                    carguaranteeMoneyNum.setText(AccountManager.getInstance().getUserInfo().getDeposit()+"元");
                    carguaranteeMoneyNum.setVisibility(View.VISIBLE);
                } else {
                    carguaranteeMoneyNum.setText("");
                    // INVISIBLE rather than GONE keeps the row's layout in place while the value
                    // is hidden.
                    carguaranteeMoneyNum.setVisibility(View.INVISIBLE);
                }
                /* 优惠券相关 */
                if (AccountManager.getInstance().getCouponCount() > 0) {
                    // A count of 3 shows "3张"; a count of 0 or less hides the text but keeps its
                    // space.
                    couponNum.setText(AccountManager.getInstance().getCouponCount() + "张");
                    couponNum.setVisibility(View.VISIBLE);
                } else {
                    couponNum.setText("");
                    couponNum.setVisibility(View.INVISIBLE);
                }
                /* 待缴费用相关 */
                if (AccountManager.getInstance().isHasExtFee()) {
                    waitPayCostRedDot.setVisibility(View.VISIBLE);
                } else {
                    // GONE here, unlike the text fields, so the marker takes no space when there
                    // is nothing to pay.
                    waitPayCostRedDot.setVisibility(View.GONE);
                }
            }

            @Override
            public void doFailure() {

            }
        });
        // Global parameters are requested again only while Constant.IS_GLOBAL_SUC is still false.
        if (!Constant.IS_GLOBAL_SUC) {
            AccountManager.getInstance().getGlobalParamsData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_rechargeBtn://充值
                // Targets are named by string and resolved by JumpActController; no extras are
                // passed.
                JumpActController.jumpActivity(this, "RechargeActivity", null);
                break;
            case R.id.wallet_couponBtn://点击优惠券
                JumpActController.jumpActivity(this, "CouponListActivity", null);
                break;
            case R.id.wallet_depositBtn://保证金
                JumpActController.jumpActivity(this, "DepositActivity", null);
                break;
            case R.id.wallet_waitPayCostBtn://待缴费用
                JumpActController.jumpActivity(this, "WaitPaymentFeeActivity", null);
                break;
        }
    }

    public void onTitleRightClick(View view) {
        // The title's right button opens the balance detail list.
        JumpActController.jumpActivity(this, "BalanceDetailListActivity", null);
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
