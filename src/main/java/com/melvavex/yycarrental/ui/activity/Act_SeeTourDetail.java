/*
 * Shows the itemised bill for one rental order. onCreate reads the order id from the intent extras
 * and binds every label and row in initViews. Only if the id is non-empty does it post the user id
 * and order id to the order-info endpoint, showing the loading dialog that initViews created. On
 * success, updateviews fills in the times and mileage, picks a pricing block, and shows each
 * surcharge or discount row only when its amount is positive. The two title-bar handlers open the
 * billing-rules web page or close the screen.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.OrderInfoEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 行程明细页
 */
public class Act_SeeTourDetail extends BaseActivity {
    /**
     * Created in initViews and returned from the request callback's getDialog, so the network
     * layer can show it while the order loads; it is null until initViews runs.
     */
    private LoadingDialog loadingDialog;

    /**
     * Starts as "" and stays that way when there are no extras; getString can also leave it null
     * when the key is missing, and TextUtils.isEmpty in onCreate treats both cases the same, so no
     * request is made.
     */
    private String orderId = "";

    private TextView createOrderTime;
    private TextView getCarTime;
    private TextView returnCarTime;
    /**
     * Row holding the payment time; updateviews hides it for status 603 and shows it, with the pay
     * time filled in, for status 699.
     */
    private RelativeLayout payTimeBg;
    private TextView payTime;
    private TextView useCarTime;
    private TextView useCarKilo;
    private TextView payModel;

    /**
     * Time-share block shown when the order price does not exceed the car's low amount; it shows
     * the whole order price as a single line.
     */
    private LinearLayout timeLowPriceDetailedBg;
    private TextView timeLowPrice;
    /**
     * Time-share block shown when the order price exceeds the car's low amount; it splits the
     * charge into a time part and a mileage part.
     */
    private LinearLayout timePriceDetailedBg;
    private TextView timeTimePrice;
    private TextView timeKiloPrice;

    private LinearLayout shortRentPriceDetailedBg;
    private TextView shortRentTypePrice;

    /**
     * Package block; it takes precedence over the rent type whenever the bill has a non-empty
     * package name, and holds optional overtime and over-mileage rows.
     */
    private LinearLayout newPkgPriceDetailedBg;
    private TextView newPkgName;
    private TextView newPkgUnitPriceAndNum;
    private TextView newPkgPrice;
    private RelativeLayout newPkgOverTimePriceBg;
    private TextView newPkgOverTimeNum;
    private TextView newPkgOverTimePrice;
    private RelativeLayout newPkgOverKiloPriceBg;
    private TextView newPkgOverKiloNum;
    private TextView newPkgOverKiloPrice;

    private RelativeLayout couponFeeBg;
    private TextView couponFee;

    private RelativeLayout basicInsuranceBg;
    private TextView basicInsurancePrice;

    private RelativeLayout noCompensateBg;
    private TextView noCompensatePrice;

    private RelativeLayout backCarFeeBg;
    private TextView backCarFeePrice;

    private RelativeLayout otherPlaceBackCarFeeBg;
    private TextView otherPlaceBackCarFeePrice;

    private RelativeLayout pkgFeeBg;
    private TextView pkgFeePrice;

    private RelativeLayout redPocketCarDiscountBg;
    private TextView redPocketCarDiscountPrice;

    private RelativeLayout derateDiscountBg;
    private TextView derateDiscountPrice;

    /**
     * Title and amount of the final total line, set by the status switch in updateviews: the order
     * price under "待支付" or the paid channel's amount under "实际支付".
     */
    private TextView realllyPayTitle;
    private TextView relallyPayNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // in this layout.
        setContentViewAndDarkTheme(R.layout.activity_see_tour_detail);
        if (getIntent() != null) {
            Bundle bd = getIntent().getExtras();
            if (null != bd) {
                orderId = bd.getString("orderId");
            }
        }
        // Views and the loading dialog must exist before the request starts, because the
        // callback's getDialog and updateviews both use these fields.
        initViews();
        if (!TextUtils.isEmpty(orderId)) {
            getOrderinfoData();
        }
    }

    private void initViews() {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText("查看明细");

        // The right title label is given its text and made visible here; onTitleRightClick below
        // is the handler that opens the billing rules page.
        TextView rightStr = findViewById(R.id.titleBar_right);
        rightStr.setText("计费规则");
        rightStr.setVisibility(View.VISIBLE);

        // One dialog per activity instance, reused as the request's progress dialog.
        loadingDialog = new LoadingDialog(this);

        createOrderTime = findViewById(R.id.seeTourDetail_orderTimeText);
        getCarTime = findViewById(R.id.seeTourDetail_getCarTimeText);
        returnCarTime = findViewById(R.id.seeTourDetail_returnCarTimeText);
        payTimeBg = findViewById(R.id.seeTourDetail_payTimeBg);
        payTime = findViewById(R.id.seeTourDetail_payTimeText);
        useCarTime = findViewById(R.id.seeTourDetail_useCarTimeText);
        useCarKilo = findViewById(R.id.seeTourDetail_useCarKiloText);
        payModel = findViewById(R.id.seeTourDetail_payModeText);

        timeLowPriceDetailedBg = findViewById(R.id.seeTourDetail_time_lowPriceDetailedBg);
        timeLowPrice = findViewById(R.id.seeTourDetail_time_lowPrice);

        timePriceDetailedBg = findViewById(R.id.seeTourDetail_time_priceDetailedBg);
        timeTimePrice = findViewById(R.id.seeTourDetail_time_timePrice);
        timeKiloPrice = findViewById(R.id.seeTourDetail_time_kiloPrice);

        shortRentPriceDetailedBg = findViewById(R.id.seeTourDetail_shortRent_PriceDetailedBg);
        shortRentTypePrice = findViewById(R.id.seeTourDetail_shortRent_typePrice);

        newPkgPriceDetailedBg = findViewById(R.id.seeTourDetail_newPkg_priceDetailedBg);
        newPkgName = findViewById(R.id.seeTourDetail_newPkg_Name);
        newPkgUnitPriceAndNum = findViewById(R.id.seeTourDetail_newPkg_unitPriceAndNum);
        newPkgPrice = findViewById(R.id.seeTourDetail_newPkg_pkgPrice);
        newPkgOverTimePriceBg = findViewById(R.id.seeTourDetail_newPkg_overTimePriceBg);
        newPkgOverTimeNum = findViewById(R.id.seeTourDetail_newPkg_overTimeNum);
        newPkgOverTimePrice = findViewById(R.id.seeTourDetail_newPkg_overTimePrice);
        newPkgOverKiloPriceBg = findViewById(R.id.seeTourDetail_newPkg_overKiloPriceBg);
        newPkgOverKiloNum = findViewById(R.id.seeTourDetail_newPkg_overKiloNum);
        newPkgOverKiloPrice = findViewById(R.id.seeTourDetail_newPkg_overKiloPrice);

        couponFeeBg = findViewById(R.id.seeTourDetail_couponFeeBg);
        couponFee = findViewById(R.id.seeTourDetail_couponFeeText);

        basicInsuranceBg = findViewById(R.id.seeTourDetail_basicInsuranceBg);
        basicInsurancePrice = findViewById(R.id.seeTourDetail_basicInsurance_price);

        noCompensateBg = findViewById(R.id.seeTourDetail_noCompensateBg);
        noCompensatePrice = findViewById(R.id.seeTourDetail_noCompensatePrice);

        backCarFeeBg = findViewById(R.id.seeTourDetail_backCarFeeBg);
        backCarFeePrice = findViewById(R.id.seeTourDetail_backCarFee_price);

        otherPlaceBackCarFeeBg = findViewById(R.id.seeTourDetail_otherPlaceBackCarFeeBg);
        otherPlaceBackCarFeePrice = findViewById(R.id.seeTourDetail_otherPlaceBackCarFee_price);

        pkgFeeBg = findViewById(R.id.seeTourDetail_pkgFeeBg);
        pkgFeePrice = findViewById(R.id.seeTourDetail_pkgFeeText);

        redPocketCarDiscountBg = findViewById(R.id.seeTourDetail_redPocketCarDiscountBg);
        redPocketCarDiscountPrice = findViewById(R.id.seeTourDetail_redPocketCarDiscount_price);

        derateDiscountBg = findViewById(R.id.seeTourDetail_derateDiscountBg);
        derateDiscountPrice = findViewById(R.id.seeTourDetail_derateDiscount_price);

        realllyPayTitle = findViewById(R.id.seeTourDetail_realllyPayTitle);
        relallyPayNum = findViewById(R.id.seeTourDetail_relallyPayNum);

    }

    //订单明细
    private void getOrderinfoData() {
        // The request body holds only the logged-in user's id from the AccountManager singleton
        // and the order id read in onCreate.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("orderId", orderId);
        HttpRequestManager.postRequest(URLConstant.GET_ORDER_INFO_V4, params, new
                NetWorkCallBack<OrderInfoEntity>(OrderInfoEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int errorType, String status, String message) {
                        // On failure only the server's message is shown, as a short centred toast;
                        // every view keeps the content it has from the layout.
                        ToastUtil.showShortCenter(message);
                    }

                    @Override
                    public void doSuccess(OrderInfoEntity result) {
                        // Hands the order object inside the response data to updateviews; its bill
                        // and car info are read there.
                        updateviews(result.getData().getOrder());
                    }
                });
    }

    private void updateviews(OrderInfoEntity.Data.OrderInfo info) {
        // Only statuses 603 and 699 change the payment rows; for any other status the pay time,
        // pay mode and total line keep their layout content.
        switch (info.getStatus()) {
            // Status 603 is shown as awaiting payment, and the total is the bill's order price.
            // The coupon row hidden here is checked again further down and becomes visible if the
            // coupon amount is positive.
            case 603:
                payTimeBg.setVisibility(View.GONE);
                couponFeeBg.setVisibility(View.GONE);
                realllyPayTitle.setText("待支付");
                relallyPayNum.setText(CommonUtils.doubleConvertStr(info.getBill().getOrderPrice()));
                break;
            case 699:
                payTime.setText(info.getBill().getPayTime());
                payTimeBg.setVisibility(View.VISIBLE);
                realllyPayTitle.setText("实际支付");
                // The channel is the first with a positive amount, tried in the order Alipay, then
                // WeChat, then balance. For example, an Alipay amount of 0 and a WeChat amount of
                // 35.5 show "微信支付" with 35.5 formatted by doubleConvertStr. If neither is
                // positive, balance is assumed without checking its amount.
                if (info.getBill().getAlipayAmount() > 0.0) {
                    payModel.setText("支付宝支付");
                    relallyPayNum.setText(CommonUtils.doubleConvertStr(info.getBill().getAlipayAmount()));
                } else if (info.getBill().getWxpayAmount() > 0.0) {
                    payModel.setText("微信支付");
                    relallyPayNum.setText(CommonUtils.doubleConvertStr(info.getBill().getWxpayAmount()));
                } else {
                    payModel.setText("余额支付");
                    relallyPayNum.setText(CommonUtils.doubleConvertStr(info.getBill().getYpayAmount()));
                }
                break;
        }

        createOrderTime.setText(info.getCreateTime());
        getCarTime.setText(info.getUseTime());
        returnCarTime.setText(info.getEndTime());
        // The total duration is in minutes and is turned into display text by minuteToStr; the
        // mileage is shown as its raw number plus "公里".
        useCarTime.setText(CommonUtils.minuteToStr(info.getBill().getOrderSumTime()));
        useCarKilo.setText(info.getBill().getOrderSumMileage() + "公里");

        //有套餐时按套餐显示，否则按租赁类型显示
        if (!TextUtils.isEmpty(info.getBill().getPkgName())) {
            timePriceDetailedBg.setVisibility(View.GONE);
            timeLowPriceDetailedBg.setVisibility(View.GONE);
            shortRentPriceDetailedBg.setVisibility(View.GONE);
            newPkgName.setText(info.getBill().getPkgName());
            // The unit text is "(" + formatted amount + "元)×" + count, so an amount of 99 and a
            // count of 2 build from 99 and 2. The total on the next statement is mul(99, 2) = 198,
            // formatted by doubleConvertStr with "元" appended.
            newPkgUnitPriceAndNum.setText("(" + CommonUtils.doubleAutoConverStr(info.getBill().getPkgAmount())
                    + "元)×" + info.getBill().getPkgNum());
            newPkgPrice.setText(CommonUtils.doubleConvertStr(CommonUtils.mul(info.getBill().getPkgAmount(), info.getBill()
                    .getPkgNum())) + "元");
            // The overtime row appears only when the overtime fee is positive; the overtime
            // minutes go through minuteToStr and are wrapped in parentheses.
            if (info.getBill().getPkgOverTimeFee() > 0) {
                newPkgOverTimeNum.setText("(" + CommonUtils.minuteToStr(info.getBill().getPkgOverTime()) + ")");
                newPkgOverTimePrice.setText(CommonUtils.doubleConvertStr(info.getBill().getPkgOverTimeFee()) + "元");
                newPkgOverTimePriceBg.setVisibility(View.VISIBLE);
            } else {
                newPkgOverTimePriceBg.setVisibility(View.GONE);
            }

            // Same rule for over-mileage: the row shows only for a positive fee, with the extra
            // kilometres in parentheses.
            if (info.getBill().getPkgOverMileageFee() > 0) {
                newPkgOverKiloNum.setText("(" + info.getBill().getPkgOverMileage() + "公里)");
                newPkgOverKiloPrice.setText(CommonUtils.doubleConvertStr(info.getBill().getPkgOverMileageFee()) + "元");
                newPkgOverKiloPriceBg.setVisibility(View.VISIBLE);
            } else {
                newPkgOverKiloPriceBg.setVisibility(View.GONE);
            }
            newPkgPriceDetailedBg.setVisibility(View.VISIBLE);

            //分时
        } else if (info.getBill().getRentType() == 1) {
            // Time-share branch: the package and short-rent blocks are hidden so that only one of
            // the two time-share blocks is visible.
            newPkgPriceDetailedBg.setVisibility(View.GONE);
            shortRentPriceDetailedBg.setVisibility(View.GONE);
            // The comparison is strict. With a low amount of 30, an order price of 45 shows the
            // time and mileage split, while 30 or 25 shows the single minimum-price line with that
            // order price.
            if (info.getBill().getOrderPrice() > info.getCarInfo().getPrice().getLowAmountDouble()) {
                timeLowPriceDetailedBg.setVisibility(View.GONE);
                timeTimePrice.setText(CommonUtils.doubleConvertStr(info.getBill().getTimeAmount()) + "元");
                timeKiloPrice.setText(CommonUtils.doubleConvertStr(info.getBill().getMileageTotalAmount()) + "元");
                timePriceDetailedBg.setVisibility(View.VISIBLE);

            } else {
                timePriceDetailedBg.setVisibility(View.GONE);
                timeLowPrice.setText(CommonUtils.doubleConvertStr(info.getBill().getOrderPrice()) + "元");
                timeLowPriceDetailedBg.setVisibility(View.VISIBLE);
            }

            //短租
        } else if (info.getBill().getRentType() == 2) {
            // Short-rent branch: the other three blocks are hidden and the whole order price is
            // shown as one line.
            newPkgPriceDetailedBg.setVisibility(View.GONE);
            timePriceDetailedBg.setVisibility(View.GONE);
            timeLowPriceDetailedBg.setVisibility(View.GONE);
            shortRentTypePrice.setText(CommonUtils.doubleConvertStr(info.getBill().getOrderPrice()) + "元");
            shortRentPriceDetailedBg.setVisibility(View.VISIBLE);

        } else {
            // Any other rent type hides the time-share and short-rent blocks; the package block's
            // visibility is not touched here, so it keeps its layout state.
            timePriceDetailedBg.setVisibility(View.GONE);
            timeLowPriceDetailedBg.setVisibility(View.GONE);
            shortRentPriceDetailedBg.setVisibility(View.GONE);
        }


        // From here on, each extra row follows the same rule: it is visible only when its amount
        // is strictly greater than zero and hidden otherwise. Discounts get a "-" prefix and
        // surcharges a "+" prefix, each followed by the doubleConvertStr text and "元".
        if (info.getBill().getCpayAmount() > 0) {
            couponFee.setText("-" + CommonUtils.doubleConvertStr(info.getBill().getCpayAmount()) + "元");
            couponFeeBg.setVisibility(View.VISIBLE);
        } else {
            couponFeeBg.setVisibility(View.GONE);
        }

        // Non-deductible coverage is a surcharge, shown with "+".
        if (info.getBill().getNoDeductibles() > 0) {
            noCompensatePrice.setText("+" + CommonUtils.doubleConvertStr(info.getBill().getNoDeductibles()) + "元");
            noCompensateBg.setVisibility(View.VISIBLE);
        } else {
            noCompensateBg.setVisibility(View.GONE);
        }
        if (info.getBill().getBasicInsurance() > 0) {
            basicInsurancePrice.setText("+" + CommonUtils.doubleConvertStr(info.getBill().getBasicInsurance()) + "元");
            basicInsuranceBg.setVisibility(View.VISIBLE);
        } else {
            basicInsuranceBg.setVisibility(View.GONE);
        }

        // The return fee and, next, the fee for returning at another place are both surcharges.
        if (info.getBill().getBackFee() > 0) {
            backCarFeePrice.setText("+" + CommonUtils.doubleConvertStr(info.getBill().getBackFee()) + "元");
            backCarFeeBg.setVisibility(View.VISIBLE);
        } else {
            backCarFeeBg.setVisibility(View.GONE);
        }

        if (info.getBill().getAllopatryFee() > 0) {
            otherPlaceBackCarFeePrice.setText("+" + CommonUtils.doubleConvertStr(info.getBill().getAllopatryFee()) + "元");
            otherPlaceBackCarFeeBg.setVisibility(View.VISIBLE);
        } else {
            otherPlaceBackCarFeeBg.setVisibility(View.GONE);
        }

        // This row depends on the package pay amount alone, not on whether a package name is
        // present.
        if (info.getBill().getPkgPayAmount() > 0) {
            // The amount shown is the package pay amount minus the package amount, computed with
            // CommonUtils.sub. For example, 120 and 99 give 21, which is displayed after a "-".
            double payFee = CommonUtils.sub(info.getBill().getPkgPayAmount(), info.getBill().getPkgAmount());
            pkgFeePrice.setText("-" + CommonUtils.doubleConvertStr(payFee) + "元");
            pkgFeeBg.setVisibility(View.VISIBLE);
        } else {
            pkgFeeBg.setVisibility(View.GONE);
        }

        // Red-packet and derate amounts are discounts and get a "-" prefix.
        if (info.getBill().getRedBagAmount() > 0) {
            redPocketCarDiscountPrice.setText("-" + CommonUtils.doubleConvertStr(info.getBill().getRedBagAmount()) + "元");
            redPocketCarDiscountBg.setVisibility(View.VISIBLE);
        } else {
            redPocketCarDiscountBg.setVisibility(View.GONE);
        }

        if (info.getBill().getDerateAmount() > 0) {
            derateDiscountPrice.setText("-" + CommonUtils.doubleConvertStr(info.getBill().getDerateAmount()) + "元");
            derateDiscountBg.setVisibility(View.VISIBLE);
        } else {
            derateDiscountBg.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the billing rules page in the app's web view activity; the clicked view is not used.
     */
    public void onTitleRightClick(View view) {
        JumpActController.jumpWebViewActivity(this, URLConstant.URL_BILLRULES);
    }

    /**
     * Closes this screen; no result is set for the caller.
     */
    public void onTitleBackClick(View view) {
        finish();
    }
}
