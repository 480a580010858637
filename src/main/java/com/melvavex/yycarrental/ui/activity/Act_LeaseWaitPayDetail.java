/*
 * Shows the billing breakdown for a lease order that is waiting for payment, from the bill and car
 * info passed in the launching Intent's extras. onCreate reads both parcelables, binds the views
 * in initViews, and only then fills them in updateViews, because updateViews writes into the
 * fields initViews sets. The bill takes one of three layouts: package pricing, time-and-mileage
 * pricing, or a single minimum-price line. Extra fees and the total follow. Two buttons open rule
 * pages in a web view.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.OrderInfoEntity;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_LeaseWaitPayDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Both come from the Intent extras in onCreate and stay null if the extras are missing;
     * updateViews dereferences both without checks, so it must only run once each is non-null.
     */
    private OrderInfoEntity.Data.OrderInfo.Bill orderBill = null;
    private OrderInfoEntity.Data.OrderInfo.CarInfo orderCarInfo = null;

    /**
     * Each "Bg" container wraps one row of the breakdown, and updateViews switches it between
     * VISIBLE and GONE so that only the rows that apply are shown.
     */
    private RelativeLayout timeLowPriceDetailedBg;
    private TextView timeLowPrice;

    private LinearLayout timePriceDetailedBg;
    private TextView timeTimeNum;
    private TextView timeTimePrice;
    private TextView timeKiloNum;
    private TextView timeKiloPrice;

    private LinearLayout pkgPriceDetailedBg;
    private TextView pkgPkgName;
    private TextView pkgPkgUnitPriceAndNum;
    private TextView pkgPkgPrice;

    private RelativeLayout pkgOverTimePriceBg;
    private TextView pkgOverTimeNum;
    private TextView pkgOverTimePrice;

    private RelativeLayout pkgOverKiloPriceBg;
    private TextView pkgOverKiloNum;
    private TextView pkgOverKiloPrice;

    private RelativeLayout noCompensateBg;
    private ImageView noCompensateRuleBtn;
    private TextView noCompensatePrice;

    private RelativeLayout backCarFeeBg;
    private TextView backCarFeePrice;

    private RelativeLayout otherPlaceBackCarFeeBg;
    private TextView otherPlaceBackCarFeePrice;

    private TextView totalPrice;

    /**
     * Binds every field once and attaches this activity as the click listener for the
     * no-deductible rule icon and the billing-rules button; it must run before updateViews, which
     * writes into these views.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.titleBar_title)).setText("订单计费明细");

        timeLowPriceDetailedBg = findViewById(R.id.leaseWaitPayDetail_time_lowPriceDetailedBg);
        timeLowPrice = findViewById(R.id.leaseWaitPayDetail_time_lowPrice);

        timePriceDetailedBg = findViewById(R.id.leaseWaitPayDetail_time_PriceDetailedBg);
        timeTimeNum = findViewById(R.id.leaseWaitPayDetail_time_timePriceNum);
        timeTimePrice = findViewById(R.id.leaseWaitPayDetail_time_timePrice);
        timeKiloNum = findViewById(R.id.leaseWaitPayDetail_time_kiloNum);
        timeKiloPrice = findViewById(R.id.leaseWaitPayDetail_time_kiloPrice);

        pkgPriceDetailedBg = findViewById(R.id.leaseWaitPayDetail_pkg_PriceDetailedBg);
        pkgPkgName = findViewById(R.id.leaseWaitPayDetail_pkg_Name);
        pkgPkgUnitPriceAndNum = findViewById(R.id.leaseWaitPayDetail_pkg_unitPriceAndNum);
        pkgPkgPrice = findViewById(R.id.leaseWaitPayDetail_pkg_pkgPrice);

        pkgOverTimePriceBg = findViewById(R.id.leaseWaitPayDetail_pkg_overTimePriceBg);
        pkgOverTimeNum = findViewById(R.id.leaseWaitPayDetail_pkg_overTimeNum);
        pkgOverTimePrice = findViewById(R.id.leaseWaitPayDetail_pkg_overTimePrice);

        pkgOverKiloPriceBg = findViewById(R.id.leaseWaitPayDetail_pkg_overKiloPriceBg);
        pkgOverKiloNum = findViewById(R.id.leaseWaitPayDetail_pkg_overKiloNum);
        pkgOverKiloPrice = findViewById(R.id.leaseWaitPayDetail_pkg_overKiloPrice);

        noCompensateBg = findViewById(R.id.leaseWaitPayDetail_noCompensateBg);
        noCompensateRuleBtn = findViewById(R.id.leaseWaitPayDetail_noCompensateBtn);
        noCompensateRuleBtn.setOnClickListener(this);
        noCompensatePrice = findViewById(R.id.leaseWaitPayDetail_noCompensatePrice);

        backCarFeeBg = findViewById(R.id.leaseWaitPayDetail_backCarFeeBg);
        backCarFeePrice = findViewById(R.id.leaseWaitPayDetail_backCarFee_price);

        otherPlaceBackCarFeeBg = findViewById(R.id.leaseWaitPayDetail_otherPlaceBackCarFeeBg);
        otherPlaceBackCarFeePrice = findViewById(R.id.leaseWaitPayDetail_otherPlaceBackCarFee_price);

        totalPrice = findViewById(R.id.leaseWaitPayDetail_total_price);

        findViewById(R.id.leaseWaitPayDetail_seeBillingRulesBtn).setOnClickListener(this);
    }

    /**
     * Exactly one of the three pricing sections ends up visible. Each fee row is shown only when
     * its amount is above zero, so a zero or negative fee hides the row. The total always comes
     * from getOrderSumPrice and is never added up here.
     */
    private void updateViews() {
        //套餐计费
        if (orderBill.getPkgId() > 0) {
            timePriceDetailedBg.setVisibility(View.GONE);
            timeLowPriceDetailedBg.setVisibility(View.GONE);

            //套餐
            pkgPkgName.setText(TextUtils.isEmpty(orderBill.getPkgName()) ? "---" : orderBill.getPkgName());
            // Shows the unit price and count, e.g. a package count of 2 reads as "(<unit
            // price>元)×2".
            pkgPkgUnitPriceAndNum.setText("(" + CommonUtils.doubleAutoConverStr(orderBill.getPkgAmount()) + "元)×" + orderBill.getPkgNum());
            // The package line total is computed here with CommonUtils.mul from unit price and
            // count, rather than read from the bill.
            pkgPkgPrice.setText(CommonUtils.doubleConvertStr(CommonUtils.mul(orderBill.getPkgAmount(), orderBill.getPkgNum())) + "元");

            //是否超时
            if (orderBill.getPkgOverTimeFee() > 0) {
                pkgOverTimeNum.setText("(" + CommonUtils.minuteToStr(orderBill.getPkgOverTime()) + ")");
                pkgOverTimePrice.setText(CommonUtils.doubleConvertStr(orderBill.getPkgOverTimeFee()) + "元");
                pkgOverTimePriceBg.setVisibility(View.VISIBLE);
            } else {
                pkgOverTimePriceBg.setVisibility(View.GONE);
            }

            //是否超公里
            if (orderBill.getPkgOverMileageFee() > 0) {
                pkgOverKiloNum.setText("(" + orderBill.getPkgOverMileage() + "公里)");
                pkgOverKiloPrice.setText(CommonUtils.doubleConvertStr(orderBill.getPkgOverMileageFee()) + "元");
                pkgOverKiloPriceBg.setVisibility(View.VISIBLE);
            } else {
                pkgOverKiloPriceBg.setVisibility(View.GONE);
            }

            pkgPriceDetailedBg.setVisibility(View.VISIBLE);

        } else {
            pkgPriceDetailedBg.setVisibility(View.GONE);

            //已经大于保底价格？
            if (orderBill.getOrderPrice() > orderCarInfo.getPrice().getLowAmountDouble()) {
                timeLowPriceDetailedBg.setVisibility(View.GONE);

                // Time is passed through CommonUtils.minuteToStr, while mileage is printed raw
                // with a 公里 suffix.
                timeTimeNum.setText("(" + CommonUtils.minuteToStr(orderBill.getOrderSumTime()) + ")");
                timeTimePrice.setText(CommonUtils.doubleConvertStr(orderBill.getTimeAmount()) + "元");
                timeKiloNum.setText("(" + orderBill.getOrderSumMileage() + "公里)");
                timeKiloPrice.setText(CommonUtils.doubleConvertStr(orderBill.getMileageTotalAmount()) + "元");
                timePriceDetailedBg.setVisibility(View.VISIBLE);
            } else {
                timePriceDetailedBg.setVisibility(View.GONE);

                timeLowPrice.setText(CommonUtils.doubleConvertStr(orderBill.getOrderPrice()) + "元");
                timeLowPriceDetailedBg.setVisibility(View.VISIBLE);
            }
        }

        //免赔费用
        if (orderBill.getNoDeductibles() > 0) {
            noCompensatePrice.setText(CommonUtils.doubleConvertStr(orderBill.getNoDeductibles()) + "元");
            noCompensateBg.setVisibility(View.VISIBLE);
        } else {
            noCompensateBg.setVisibility(View.GONE);
        }

        //还车费
        if (orderBill.getBackFee() > 0) {
            backCarFeePrice.setText(CommonUtils.doubleConvertStr(orderBill.getBackFee()) + "元");
            backCarFeeBg.setVisibility(View.VISIBLE);
        } else {
            backCarFeeBg.setVisibility(View.GONE);
        }

        //异地还车
        if (orderBill.getAllopatryFee() > 0) {
            otherPlaceBackCarFeePrice.setText(CommonUtils.doubleConvertStr(orderBill.getAllopatryFee()) + "元");
            otherPlaceBackCarFeeBg.setVisibility(View.VISIBLE);
        } else {
            otherPlaceBackCarFeeBg.setVisibility(View.GONE);
        }

        // The total is shown in every pricing case, including the minimum-price one.
        totalPrice.setText(CommonUtils.doubleConvertStr(orderBill.getOrderSumPrice()) + "元");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or findViewById returns nothing to bind.
        setContentViewAndDarkTheme(R.layout.activity_leasewaitpay_detail);

        if (super.getIntent() != null) {
            Bundle bundle = super.getIntent().getExtras();
            if (bundle != null) {
                orderBill = bundle.getParcelable("orderBill");
                orderCarInfo = bundle.getParcelable("orderCarInfo");
            }
        }

        // The views are bound even when the extras are missing, so the error path below still has
        // a laid-out screen behind its dialog.
        initViews();

        if (orderBill != null && orderCarInfo != null) {
            updateViews();
        } else {
            // The dialog is not cancelable, so its only way out is the button, which finishes the
            // activity instead of leaving an empty bill on screen.
            new AlertDialog.Builder(this).setCancelable(false).setMessage("获取数据失败，请退出重试。")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    @Override
    public void onClick(View v) {
        // Both rule buttons only open a web view at a URL constant; no order data is sent with
        // them.
        switch (v.getId()) {
            case R.id.leaseWaitPayDetail_noCompensateBtn://免赔费用规则
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_NOCOMPENSATE_RULES);
                break;
            case R.id.leaseWaitPayDetail_seeBillingRulesBtn://查看计费规则
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_BILLRULES);
                break;
            default:
                break;
        }
    }

    /**
     * The title bar's back control just closes this screen without returning a result.
     */
    public void onTitleBackClick(View view) {
        finish();
    }
}
