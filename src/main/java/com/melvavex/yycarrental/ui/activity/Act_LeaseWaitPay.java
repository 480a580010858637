/*
 * Shows one rental order, either awaiting payment or completed, and pays for it. The order id
 * comes from the launching Intent's extras, and the whole screen is redrawn through updateViews
 * each time a fresh order arrives from the server. For a pending order the user can pick a coupon,
 * which comes back through onActivityResult and re-fetches the pending bill with that coupon.
 * Paying goes through one of three server requests. When the Alipay callback, the WeChat broadcast
 * or the balance-pay request reports success, the full order is fetched again so the completed
 * layout replaces the pending one. A separately fetched promotion image appears only on completed
 * orders, and the completed screen can share the trip through the Umeng social SDK.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.bubble.BubbleLayout;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.AliPayInfoEntity;
import com.melvavex.yycarrental.entity.OrderCompleteActivityEntity;
import com.melvavex.yycarrental.entity.OrderInfoEntity;
import com.melvavex.yycarrental.entity.PayResult;
import com.melvavex.yycarrental.entity.WeixinPayInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.JsonUtils;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.NetworkInfoManager;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.RentPayTypeSelectDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.PaySelectUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 待支付订单页面（此类中包括：待支付和完成的订单）
 * 待支付下单成功后拉取此订单的详细数据支付
 * 完成的订单以无法编辑的页面状态展示
 */
public class Act_LeaseWaitPay extends BaseActivity implements View.OnClickListener, PaySelectUtils.PaySelectListener{

    /**
     * Request code for opening the coupon list. onActivityResult accepts a coupon result only when
     * this request code arrives together with ENDINTENT and non-null data.
     */
    public static final int STARTINTENT = 257;
    /**
     * Result code the coupon list must return for its selection to be applied. Any other result
     * code is ignored apart from forwarding it to the share SDK.
     */
    public static final int ENDINTENT = 258;

    private TextView titleBar, titleRight;
    /**
     * Dialog handed to every server callback in this class through getDialog, so all order and
     * payment requests share this one instance.
     */
    private LoadingDialog loadingDialog;

    private RelativeLayout totalViews;
    private ImageView orderCompleteImg;     //订单完成页面标示图 显示有判断条件  不显示隐藏
    private TextView carLicensePlate;       //车牌号码信息
    private TextView carTypeName;           //车型信息
    private TextView seatNum;               //座位数

    private TextView orderTime;                 //下单时间

    private TextView returnCarTime;             //还车时间
    private TextView useCarTime;                //用车时长

    private TextView useCarKilo;                //用车公里

    //订单金额所在的父控件、订单金额
    private RelativeLayout orderPriceBg;
    private TextView orderPriceNum;

    private LinearLayout couponSelectBg;

    //抵金券选择按钮、抵金券可选提示信息、抵金券显示数额
    private LinearLayout couponSelectBtn;
    private TextView couponSelectSec;
    private TextView couponSelectPrice;
    private TextView couponSelectType;          //卡券类型（代、折、合）
    private BubbleLayout couponNoSelectSecBg;   //卡券不可选提示信息

    //完成页面优惠券信息总布局、完成页面优惠券信息金额
    private RelativeLayout completePayCouponBg;//完成页面 要显示 小于0的时候 不显示
    private TextView completePayCouponOfferPrice;

    //折扣金额
    private LinearLayout derateDiscountBg;
    private TextView derateDiscountPrice;
    //红包金额
    private LinearLayout redPocketCarDiscountBg;
    private TextView redPocketCarDiscountPrice;
    //实际支付布局以及金额
    private LinearLayout realPayBg;
    private TextView realPayFee;

    //确认支付布局、应付金额、确认支付按钮
    private LinearLayout payBtnBg;
    private TextView needPayFee;
    private TextView payBtn;

    private TextView shareOrCompleteBtn;  //行程分享或返回首页按钮，待支付时不显示


    /**
     * Parsed promotion data. It stays null until getOrderCompleteActData succeeds, and both
     * getOrderCompleteActImg and the promotion image click do nothing while it is null.
     */
    private OrderCompleteActivityEntity orderCompleteActivityEntity = null;//返回的图片信息实体类
    /**
     * Promotion image kept after loading. The order and the image load independently, so whichever
     * finishes last shows it: updateViews uses it if it is already here, and the load callback
     * shows it if the order is already completed.
     */
    private Drawable orderCompleteDrawable = null;//实体类中包装的图片
    /**
     * Order number taken from the extras, defaulting to "" when absent. getOrderInfo later
     * overwrites it with the id the server returns.
     */
    private String orderId = "";//订单号
    /**
     * When the value is 1, every back or close path sets Act_MyTourList.LeaseWaitPay_ResultCode
     * before finishing. Any other value finishes without a result.
     */
    private int mytourEntryFlag = 0;//标签，判断进入当前界面是从行程界面进入还是从默认的行程列表界面进入。
    /**
     * Latest order from the server, null until the first successful response. Click handlers and
     * onWaitPayPay check it before use, and the payment request builders rely on that check having
     * passed.
     */
    private OrderInfoEntity.Data.OrderInfo orderInfo = null;
    private PaySelectUtils paySelectUtils;
    /**
     * Coupon id as text. After a pending-order response it holds the bill's couponId when that is
     * -1 or positive, and "" otherwise. A coupon-list result overwrites it before the pending
     * order is re-fetched.
     */
    private String couponId = "";//优惠券id
    private UMImage umImage = null;//友盟分享图片
    /**
     * Sent with every pending-order request and cleared only after a successful response. While it
     * is still true, a hand-picked coupon id is not sent to the server.
     */
    private boolean isFirst = true;
    /**
     * Wait dialog for sharing. Every end callback of umShareListener dismisses it, and so does
     * onResume.
     */
    private LoadingDialog shareWaitDialog = null;



    /**
     * Share callbacks. onStart shows the wait dialog for every platform except WeChat and WeChat
     * Moments. Result, error and cancel each dismiss the dialog if it is showing and then toast
     * the outcome.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            if(platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE){
                shareWaitDialog.show();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("您已取消操作");
        }
    };

    /**
     * Binds every view and wires the click listeners. It also creates both dialogs, the share
     * thumbnail and PaySelectUtils, registering this activity as the listener so Alipay outcomes
     * arrive in aliPayResult. It must run before any request is sent, because the callbacks use
     * loadingDialog and these views. onResume also relies on shareWaitDialog existing.
     */
    private void initViews() {
        titleBar = (TextView) findViewById(R.id.titleBar_title);
        titleBar.setText("确认支付");

        titleRight = (TextView) findViewById(R.id.titleBar_right);

        // Share thumbnail built once from a bundled image and reused for every share.
        umImage = new UMImage(this, R.mipmap.share_logo_img);
        loadingDialog = new LoadingDialog(this);
        shareWaitDialog = new LoadingDialog(this);

        paySelectUtils = new PaySelectUtils(this);
        paySelectUtils.setPaySelectListener(this);

        totalViews = (RelativeLayout) findViewById(R.id.leaseWaitPay_totalViews);
        orderCompleteImg = (ImageView) findViewById(R.id.leaseWaitPay_actImg);
        orderCompleteImg.setOnClickListener(this);
        carLicensePlate = (TextView) findViewById(R.id.leaseWaitPay_carLicensePlate);
        carTypeName = (TextView) findViewById(R.id.leaseWaitPay_carTypeName);
        seatNum = (TextView) findViewById(R.id.leaseWaitPay_seatNum);
        orderTime = (TextView) findViewById(R.id.leaseWaitPay_orderTimeText);
        returnCarTime = (TextView) findViewById(R.id.leaseWaitPay_returnCarTimeText);
        useCarTime = (TextView) findViewById(R.id.leaseWaitPay_useTimeText);
        useCarKilo = (TextView) findViewById(R.id.leaseWaitPay_useCarKiloText);
        orderPriceBg = (RelativeLayout) findViewById(R.id.leaseWaitPay_orderPriceBg);
        orderPriceBg.setOnClickListener(this);
        orderPriceNum = (TextView) findViewById(R.id.leaseWaitPay_orderPriceNum);

        couponSelectBg = (LinearLayout) findViewById(R.id.leaseWaitPay_couponSelectBg);
        couponSelectBtn = (LinearLayout) findViewById(R.id.leaseWaitPay_couponSelectBtn);
        couponSelectBtn.setOnClickListener(this);
        couponSelectSec = (TextView) findViewById(R.id.leaseWaitPay_couponSelect_Sec);
        couponSelectPrice = (TextView) findViewById(R.id.leaseWaitPay_couponSelectText);
        couponSelectType = (TextView) findViewById(R.id.leaseWaitPay_couponSelectCouponType);

        couponNoSelectSecBg = (BubbleLayout) findViewById(R.id.leaseWaitPay_couponNoSelectBubbleBg);

        completePayCouponBg = (RelativeLayout) findViewById(R.id.leaseWaitPay_completePay_couponBg);
        completePayCouponOfferPrice = (TextView) findViewById(R.id.leaseWaitPay_completePay_couponOfferPrice);

        redPocketCarDiscountBg = (LinearLayout) findViewById(R.id.leaseWaitPay_redPocketCarDiscountBg);
        redPocketCarDiscountPrice = (TextView) findViewById(R.id.leaseWaitPay_redPocketCarDiscountFee_price);
        //折扣金额
        derateDiscountBg = (LinearLayout) findViewById(R.id.leaseWaitPay_derateDiscountBg);
        derateDiscountPrice = (TextView) findViewById(R.id.leaseWaitPay_derateDiscountFee_price);

        realPayBg = (LinearLayout) findViewById(R.id.leaseWaitPay_pay_realPayBg);
        realPayFee = (TextView) findViewById(R.id.leaseWaitPay_pay_realPrice);

        payBtnBg = (LinearLayout) findViewById(R.id.leaseWaitPay_payBtnBg);
        needPayFee = (TextView) findViewById(R.id.leaseWaitPay_needPayFee);
        payBtn = (TextView) findViewById(R.id.leaseWaitPay_payBtn);
        payBtn.setOnClickListener(this);

        shareOrCompleteBtn = (TextView) findViewById(R.id.leaseWaitPay_shareOrCompleteBtn);
        shareOrCompleteBtn.setOnClickListener(this);
    }

    /**
     * Requires orderInfo with non-null car info, car model and bill. It first fills the fields
     * common to both states and then toggles rows by status. A status other than 603 or 699 skips
     * the switch, so only the common fields and the red bag and discount rows are updated. The
     * container is made visible at the very end, after every field is set.
     */
    private void updateViews() {
        carLicensePlate.setText(orderInfo.getCarInfo().getLpn());
        carTypeName.setText(orderInfo.getCarInfo().getCarModel().getCarModelName());
        seatNum.setText(orderInfo.getCarInfo().getCarModel().getSeat() + "座");

        orderTime.setText(orderInfo.getCreateTime());
        returnCarTime.setText(orderInfo.getEndTime());

        // The bill's total order time is passed to CommonUtils.minuteToStr for display, while
        // mileage gets a "公里" suffix and price a "元" suffix.
        useCarTime.setText(CommonUtils.minuteToStr(orderInfo.getBill().getOrderSumTime()));

        useCarKilo.setText(orderInfo.getBill().getOrderSumMileage() + "公里");

        orderPriceNum.setText(CommonUtils.doubleConvertStr(orderInfo.getBill().getOrderSumPrice()) + "元");

        switch (orderInfo.getStatus()) {
            case 603:
                //待支付
                titleBar.setText("确认支付");
                titleRight.setVisibility(View.GONE);

                orderCompleteImg.setVisibility(View.GONE);
                realPayBg.setVisibility(View.GONE);
                completePayCouponBg.setVisibility(View.GONE);
                shareOrCompleteBtn.setVisibility(View.GONE);

                //判断可用卡券 显示文字
                if(orderInfo.getBill().getRedBagAmount() >= orderInfo.getBill().getOrderPrice()){
                    couponSelectSec.setVisibility(View.GONE);
                    couponSelectPrice.setText("未选择");//红包车&免单不显示且无法进入选择卡券选择页面
                    couponNoSelectSecBg.setVisibility(View.VISIBLE);
                    couponSelectBtn.setEnabled(false);
                }else {
                    couponNoSelectSecBg.setVisibility(View.GONE);
                    couponSelectBtn.setEnabled(true);
                    // A couponId of -1 or any positive value counts as "a coupon is selected". The
                    // same test is used in getNoPayOrderData, in all three payment builders and in
                    // the coupon-button click. Zero or any other negative value means no coupon.
                    if(orderInfo.getBill().getCouponId() == -1 || orderInfo.getBill().getCouponId() > 0){
                        couponSelectSec.setVisibility(View.VISIBLE);
                        couponSelectSec.setText("已选择");
                        // Shows the coupon deduction from cpayAmount. For example, 12.5 becomes
                        // "-" plus doubleConvertStr(12.5) plus "元".
                        couponSelectPrice.setText("-" + CommonUtils.doubleConvertStr(orderInfo.getBill().getCpayAmount()) + "元");
                        // Coupon types 1, 2 and 3 each get their own badge character and colour.
                        // Any other type, or a missing coupon object, clears and hides the badge.
                        if(orderInfo.getCoupon() != null){
                            switch (orderInfo.getCoupon().getCouponType()) {
                                case 1:
                                    couponSelectType.setText("代");
                                    couponSelectType.setBackgroundColor(ContextCompat.getColor(this, R.color.textblue));
                                    couponSelectType.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    couponSelectType.setText("折");
                                    couponSelectType.setBackgroundColor(ContextCompat.getColor(this, R.color.pricetextred));
                                    couponSelectType.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    couponSelectType.setText("合");
                                    couponSelectType.setBackgroundColor(ContextCompat.getColor(this, R.color.partner_textgreen));
                                    couponSelectType.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    couponSelectType.setText("");
                                    couponSelectType.setVisibility(View.GONE);
                                    break;
                            }
                        }else {
                            couponSelectType.setText("");
                            couponSelectType.setVisibility(View.GONE);
                        }
                    }else {
                        // With no coupon selected, a positive usable count shows text such as
                        // "3张可用" for 3 and leaves the price as "未选择". A count of zero or less
                        // hides the hint and shows "无可用".
                        if (orderInfo.getCanUseCouponNum() > 0) {
                            couponSelectSec.setText(orderInfo.getCanUseCouponNum() + "张可用");
                            couponSelectSec.setVisibility(View.VISIBLE);
                            couponSelectPrice.setText("未选择");
                        } else {
                            couponSelectSec.setText("---");
                            couponSelectSec.setVisibility(View.GONE);
                            couponSelectPrice.setText("无可用");
                        }
                        couponSelectType.setText("");
                        couponSelectType.setVisibility(View.GONE);
                    }
                }

                // In the pending state the coupon row and the pay bar are always shown, whichever
                // coupon branch ran above.
                couponSelectBtn.setVisibility(View.VISIBLE);
                couponSelectBg.setVisibility(View.VISIBLE);
                // The amount due shown here is the same payAmount that every payment request sends
                // as "amount" and that onWaitPayPay hands to the pay-type dialog.
                needPayFee.setText("应付" + CommonUtils.doubleConvertStr(orderInfo.getBill().getPayAmount()) + "元");
                payBtnBg.setVisibility(View.VISIBLE);
                break;
            case 699:
                //完成
                titleBar.setText("订单完成");
                titleRight.setText("完成");
                titleRight.setVisibility(View.VISIBLE);

                couponSelectBtn.setVisibility(View.GONE);
                payBtnBg.setVisibility(View.GONE);

                // The promotion image may not have loaded yet. In that case it stays hidden here,
                // and the load callback shows it later if the order is still completed.
                if (orderCompleteDrawable != null) {
                    orderCompleteImg.setImageDrawable(orderCompleteDrawable);
                    orderCompleteImg.setVisibility(View.VISIBLE);
                } else {
                    orderCompleteImg.setVisibility(View.GONE);
                }

                // The coupon rows on the completed screen appear only when the coupon deduction is
                // positive. Otherwise the whole coupon area is hidden.
                if(orderInfo.getBill().getCpayAmount() > 0){
                    completePayCouponOfferPrice.setText("-" + CommonUtils.doubleConvertStr(orderInfo.getBill().getCpayAmount()) + "元");
                    completePayCouponBg.setVisibility(View.VISIBLE);
                    couponSelectBg.setVisibility(View.VISIBLE);
                }else {
                    completePayCouponBg.setVisibility(View.GONE);
                    couponSelectBg.setVisibility(View.GONE);
                }

                // The paid amount shows the first positive value among the Alipay and WeChat
                // amounts, falling back to ypayAmount even when that is zero. For example, Alipay
                // 0 and WeChat 30 displays the WeChat 30.
                if(orderInfo.getBill().getAlipayAmount() > 0){//展示支付宝支付金额
                    realPayFee.setText(CommonUtils.doubleConvertStr(orderInfo.getBill().getAlipayAmount()) + "元");
                }else if(orderInfo.getBill().getWxpayAmount() > 0){//展示微信支付金额
                    realPayFee.setText(CommonUtils.doubleConvertStr(orderInfo.getBill().getWxpayAmount()) + "元");
                }else {
                    realPayFee.setText(CommonUtils.doubleConvertStr(orderInfo.getBill().getYpayAmount()) + "元");
                }
                realPayBg.setVisibility(View.VISIBLE);

                // The same shareShow flag decides in onClick whether this button shares the trip
                // or returns home, so the label and the action stay in step.
                if(orderInfo.getShareShow()){
                    shareOrCompleteBtn.setText("行程分享");
                }else {
                    shareOrCompleteBtn.setText("返回首页");
                }
                shareOrCompleteBtn.setVisibility(View.VISIBLE);
                break;
        }

        //红包金额
        if(orderInfo.getBill().getRedBagAmount() > 0){
            redPocketCarDiscountPrice.setText("-" + CommonUtils.doubleConvertStr(orderInfo.getBill().getRedBagAmount()) + "元");
            redPocketCarDiscountBg.setVisibility(View.VISIBLE);
        }else {
            redPocketCarDiscountPrice.setText("---");
            redPocketCarDiscountBg.setVisibility(View.GONE);
        }
        //折扣金额
        if (orderInfo.getBill().getDerateAmount() > 0){
            derateDiscountPrice.setText("-" + CommonUtils.doubleConvertStr(orderInfo.getBill().getDerateAmount()) + "元");
            derateDiscountBg.setVisibility(View.VISIBLE);
        }else {
            derateDiscountPrice.setText("---");
            derateDiscountBg.setVisibility(View.GONE);
        }

        totalViews.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the pending-order bill. It sends the user id, the order id and isFirst, plus
     * couponId only on a later request with a non-empty id. On success it stores the order,
     * redraws, clears isFirst and syncs couponId from the returned bill. On failure it only
     * toasts, so orderInfo keeps its previous value. It is called with "" from onCreate and with
     * the chosen id from onActivityResult.
     */
    private void getNoPayOrderData(String couponIdCard) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        // The flag is sent as the text "true" or "false".
        map.put("isFirst", isFirst + "");//是否第一次请求
        if(!isFirst && !TextUtils.isEmpty(couponIdCard)){//不是第一次就只使用手选的优惠券
            map.put("couponId", couponIdCard);
        }
        //待支付订单信息
        HttpRequestManager.postRequest(URLConstant.WAITPAY_ORDER_INFO_V4, map, new NetWorkCallBack<OrderInfoEntity>(OrderInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorCode, String message) {
                ToastUtil.showShortCenter(message);
            }

            @Override
            public void doSuccess(OrderInfoEntity orderInfoEntity) {
                // The order is replaced before updateViews because updateViews reads only this
                // field. couponId is synced afterwards from the same bill.
                orderInfo = orderInfoEntity.getData().getOrder();
                updateViews();
                isFirst = false;
                if(orderInfo.getBill().getCouponId() == -1 || orderInfo.getBill().getCouponId() > 0){
                    couponId = orderInfo.getBill().getCouponId() + "";
                }else {
                    couponId = "";
                }
            }
        });
    }

    /**
     * Reads the extras before initViews, and initViews runs before either request, because both
     * request callbacks touch views and dialogs. The order request and the promotion request run
     * at the same time and may finish in either order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_leasewaitpay);

        //获取传递过来的订单号，及进入的标签：从行程列表进入为1，从默认的行程列表界面进入为0
        if(getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                // When extras are missing, the order id stays "" and the entry flag stays 0.
                orderId = bundle.getString("orderId", "");
                mytourEntryFlag = bundle.getInt("entryflag", 0);
            }
        }
        initViews();
        // Passes "" because the first request drops any coupon argument anyway.
        getNoPayOrderData("");

        getOrderCompleteActData();

        // The receiver registered here is removed in onDestroy.
        registerBroadcast();
    }

    /**
     * Refreshes the account each time the screen becomes visible. Payment choices and sharing both
     * refuse to proceed while AccountManager has no user info.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //刷新用户信息
        AccountManager.getInstance().updateUserInfo(null);
    }

    /**
     * 显示订单即行程完成图片的方法
     */
    private void getOrderCompleteActImg() {
        // Nothing loads unless the entity exists, picUrl is non-empty, isShow is 1 and the current
        // time falls inside the start and end window. If any check fails the drawable stays null
        // and the image stays hidden. getOrderCompleteActivity is dereferenced without a null
        // check.
        if(orderCompleteActivityEntity != null){
            OrderCompleteActivityEntity.OrderCompleteActivity orderCompleteActivity = orderCompleteActivityEntity.getOrderCompleteActivity();
            if (!TextUtils.isEmpty(orderCompleteActivity.getPicUrl())) {
                //picUrl 非空
                //isShow ==1
                //当前时间 在startTime和endTime之间
                if (orderCompleteActivity.getIsShow() == 1) {
                    if (CommonUtils.curTimeIsBelongValidInterval(orderCompleteActivity.getStartTime(), orderCompleteActivity.getEndTime())) {
                        // A timestamp query parameter is appended after URL conversion, using "&"
                        // when the URL already has a query and "?" otherwise. For example, "a.png"
                        // becomes "a.png?timestamp=…" and "a.png?x=1" becomes
                        // "a.png?x=1&timestamp=…". Each load therefore requests a different URL,
                        // and the memory cache is also turned off.
                        String ossPicUrl = CommonUtils.picUrlConversion(orderCompleteActivity.getPicUrl());
                        String finalPicUrl;//最终显示图片路径，追加时间戳
                        if (ossPicUrl.contains("?")) {
                            finalPicUrl = ossPicUrl + "&timestamp=" + System.currentTimeMillis();
                        } else {
                            finalPicUrl = ossPicUrl + "?timestamp=" + System.currentTimeMillis();
                        }

                        ImageOptions options = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setForceLoadingDrawable(true)
                                .setUseMemCache(false)
                                .build();
                        x.image().loadDrawable(finalPicUrl, options, new Callback.CommonCallback<Drawable>() {

                            @Override
                            public void onSuccess(Drawable drawable) {
                                // The drawable is stored before the status check, so a completed
                                // order redrawn later still gets it. It is shown at once only when
                                // the order is already loaded with status 699.
                                orderCompleteDrawable = drawable;
                                if (orderInfo != null && orderInfo.getStatus() == 699) {
                                    orderCompleteImg.setImageDrawable(orderCompleteDrawable);
                                    orderCompleteImg.setVisibility(View.VISIBLE);
                                }
                            }

                            // Load errors, cancellation and completion are ignored, so the image
                            // simply stays hidden.
                            @Override
                            public void onError(Throwable throwable, boolean b) {
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException e) {
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Back arrow in the title bar. It behaves exactly like onBackPressed: a result is set only for
     * entry flag 1, then the activity finishes.
     */
    public void onTitleBackClick(View view) {
        if(mytourEntryFlag == 1){
            setResult(Act_MyTourList.LeaseWaitPay_ResultCode);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if(mytourEntryFlag == 1){
            setResult(Act_MyTourList.LeaseWaitPay_ResultCode);
        }
        finish();
    }

    /**
     * 右上角完成按钮点击方法：通知返回首页并关闭当前页面
     * @param view
     */
    public void onTitleRightClick(View view) {
        // Sends the same return-home local broadcast as the share-or-home button in onClick, but
        // without the "Act_MyTourList_Finish" broadcast.
        Intent intent = new Intent("com.intent.login");
        intent.putExtra("intflag", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if(mytourEntryFlag == 1){
            setResult(Act_MyTourList.LeaseWaitPay_ResultCode, null);
        }
        finish();
    }

    /**
     * Fetches the full order from the general order endpoint after a payment succeeds. It is used
     * by the balance payment, the WeChat broadcast and the Alipay result. It replaces orderId and
     * orderInfo and redraws, leaving isFirst and couponId untouched.
     */
    private void getOrderInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        HttpRequestManager.postRequest(URLConstant.GET_ORDER_INFO_V4, map, new NetWorkCallBack<OrderInfoEntity>(OrderInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorCode, String message) {
                ToastUtil.showShortCenter(message);
            }

            @Override
            public void doSuccess(OrderInfoEntity orderInfoEntity) {
                // The order id is taken from the response, so later requests use the server's
                // value.
                orderId = orderInfoEntity.getData().getOrder().getOrderId();
                orderInfo = orderInfoEntity.getData().getOrder();

                updateViews();
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void getAliPayData() {
        // Reached only through onWaitPayPay, which has already checked that orderInfo is not null.
        // It sends payType "1", the amount due and the selected coupon. A non-empty Alipay string
        // from the server is passed to paySelectUtils.aliPay, and the outcome returns through
        // aliPayResult. An empty string only toasts a failure.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("payType", "1");
        map.put("orderId", orderId);
        //订单详情中应付金额
        map.put("amount", orderInfo.getBill().getPayAmount() + "");
        //优惠券对应id
        if(orderInfo.getBill().getCouponId() == -1 || orderInfo.getBill().getCouponId() > 0){
            map.put("couponId", orderInfo.getBill().getCouponId() + "");
        }

        HttpRequestManager.postRequest(URLConstant.ORDER_ONLINE_PAY_V4_V2, map, new NetWorkCallBack<AliPayInfoEntity>(AliPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorCode, String message) {
                ToastUtil.showShortCenter(message);
            }

            @Override
            public void doSuccess(AliPayInfoEntity entity) {
                if (!TextUtils.isEmpty(entity.getData().getAlipayString())) {
                    paySelectUtils.aliPay(entity);
                } else {
                    ToastUtil.showShortCenter("支付失败");
                }
            }
        });

    }

    //整合支付金额接口
    private void getAmountPayData(){
        // Pay type 3 in the dialog. It sends no payType and involves no payment SDK. A successful
        // response toasts success and then reloads the full order through getOrderInfo, which
        // switches the screen to the completed layout.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        //订单详情中应付金额
        map.put("amount", orderInfo.getBill().getPayAmount() + "");
        //优惠券对应id
        if(orderInfo.getBill().getCouponId() == -1 || orderInfo.getBill().getCouponId() > 0){
            map.put("couponId", orderInfo.getBill().getCouponId() + "");
        }
        HttpRequestManager.postRequest(URLConstant.ORDER_AMOUNT_PAY_V4, map, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorCode, String message) {
                ToastUtil.showShortCenter(message);
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                ToastUtil.showShortCenter("支付成功");
                getOrderInfo();
            }
        });
    }

    /**
     * 微信支付
     */
    private void getWxPayData(){
        // Sends payType "2" to ORDER_ONLINE_PAY_V4, while Alipay uses ORDER_ONLINE_PAY_V4_V2. The
        // returned payParas go to paySelectUtils.weixinPay with the constant 6 as the second
        // argument. The WeChat outcome comes back as a local broadcast handled by
        // broadcastReceiver, not as a callback here.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("payType", "2");
        map.put("orderId", orderId);
        //订单详情中应付金额
        map.put("amount", orderInfo.getBill().getPayAmount() + "");
        //优惠券对应id
        if(orderInfo.getBill().getCouponId() == -1 || orderInfo.getBill().getCouponId() > 0){
            map.put("couponId", orderInfo.getBill().getCouponId() + "");
        }

        HttpRequestManager.postRequest(URLConstant.ORDER_ONLINE_PAY_V4, map, new NetWorkCallBack<WeixinPayInfoEntity>(WeixinPayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorCode, String message) {
                ToastUtil.showShortCenter(message);
            }

            @Override
            public void doSuccess(WeixinPayInfoEntity entity) {
                paySelectUtils.weixinPay(entity.getData().getPayParas(), 6);
            }
        });
    }

    /**
     * Does nothing until an order has loaded. The dialog receives the amount due and getMaxAmount,
     * and its choice is dispatched below.
     */
    public void onWaitPayPay(){
        if(orderInfo != null){
            double curPayFree = orderInfo.getBill().getPayAmount();//订单需要支付的金额
            double userAmount = orderInfo.getMaxAmount();//可用的最大金额
            RentPayTypeSelectDialog rentPayTypeSelectDialog = new RentPayTypeSelectDialog(this, curPayFree, userAmount);
            rentPayTypeSelectDialog.setOnPayClickListener(new RentPayTypeSelectDialog.OnPayClickListener() {
                @Override
                public void onPayClick(int type) {
                    // Without loaded user info no payment request is sent, only a retry toast.
                    // onStart refreshes that info.
                    if(AccountManager.getInstance().getUserInfo() != null){
                        // Types 1, 2 and 3 map to Alipay, WeChat and balance payment. Any other
                        // value does nothing.
                        switch (type) {
                            case 1://支付宝支付
                                getAliPayData();
                                break;

                            case 2://微信支付
                                getWxPayData();
                                break;

                            case 3://整合折抵金券支付
                                getAmountPayData();
                                break;

                        }
                    }else {
                        ToastUtil.showShortCenter("获取用户信息失败，请重试。");
                    }
                }
            });
            rentPayTypeSelectDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK first, so share callbacks still run when the
        // result is not a coupon selection.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == STARTINTENT && resultCode == ENDINTENT && data != null){
            //已选择卡券ID
            couponId = data.getStringExtra("couponId");
            getNoPayOrderData(couponId);
        }
    }

    /**
     * 获取运营活动图片和信息数据的方法
     */
    public void getOrderCompleteActData() {
        // Skipped entirely when there is no network, and errors are ignored, so the promotion
        // image is attempted at most once per activity. A non-empty body is parsed and then handed
        // to getOrderCompleteActImg.
        if (NetworkInfoManager.isNetConnected()) {
            RequestParams params = new RequestParams(URLConstant.GET_ORDER_COMPLETE_ACTIVITY);
            x.http().get(params, new Callback.ProgressCallback<String>() {

                @Override
                public void onSuccess(String orderCompleteMsg) {
                    Log.w("bbbb_orderCompleteMsg", "orderCompleteMsg:" + orderCompleteMsg);
                    if (!TextUtils.isEmpty(orderCompleteMsg)) {
                        orderCompleteActivityEntity = JsonUtils.parseOrderCompleteActivityBeanFromJson(orderCompleteMsg, OrderCompleteActivityEntity.class);
                        getOrderCompleteActImg();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean b) {

                }
            });
        }
    }

    /**
     * 分享方法
     */
    private void shareMethod(SHARE_MEDIA platform) {
        // The check is always for WeChat, whatever platform is passed in; the only call in this
        // class passes WeChat Moments. A missing client only toasts.
        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            ToastUtil.showShortCenter("您没有微信客户端，暂无法分享");
        } else {
            if (AccountManager.getInstance().getUserInfo() != null) {
                //分享标题
                String shareTitle = "", shareContent = "";

                // The server-provided share text is used only when both title and content are
                // non-empty. Otherwise both come from string resources, so the two are never
                // mixed.
                if (Constant.tourShareMsgEntity != null &&
                        !TextUtils.isEmpty(Constant.tourShareMsgEntity.getTourShareMsg().getTitle()) &&
                        !TextUtils.isEmpty(Constant.tourShareMsgEntity.getTourShareMsg().getContent())
                        ) {
                    shareTitle = Constant.tourShareMsgEntity.getTourShareMsg().getTitle();
                    shareContent = Constant.tourShareMsgEntity.getTourShareMsg().getContent();
                } else {
                    shareTitle = getResources().getString(R.string.order_share_title);
                    shareContent = getResources().getString(R.string.order_share_content);
                }

                //邀请码分享路径
                String shareUrl = URLConstant.URL_ORDER_SHARE + "?orderId=" + orderId + "&inviteCode=" +
                        AccountManager.getInstance().getUserInfo().getInviteCode();
                UMWeb web = new UMWeb(CommonUtils.getWebViewSpliceParamsUrl(shareUrl));
                //标题
                web.setTitle(shareTitle);
                //分享图标
                web.setThumb(umImage);
                //描述
                web.setDescription(shareContent);
                // The share runs asynchronously, and its outcome arrives through umShareListener.
                new ShareAction(Act_LeaseWaitPay.this).setPlatform(platform)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            } else {
                //显示toast一键分享失败  未登录
                ToastUtil.showShortCenter("分享失败，请重试");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leaseWaitPay_actImg:
                // Opens the promotion page only when the promotion data, the order and a non-empty
                // jump URL all exist. userId and orderId are appended with "&" or "?" depending on
                // whether the converted URL already has a query.
                if(orderCompleteActivityEntity != null){
                    if(orderInfo != null){
                        if(!TextUtils.isEmpty(orderCompleteActivityEntity.getOrderCompleteActivity().getJumpUrl())){
                            String shareUrl = CommonUtils.picUrlConversion(orderCompleteActivityEntity.getOrderCompleteActivity().getJumpUrl());
                            if(shareUrl.contains("?")){
                                shareUrl = shareUrl + "&userId=" + AccountManager.getInstance().getUserId() + "&orderId=" + orderInfo.getOrderId();
                            }else {
                                shareUrl = shareUrl + "?userId=" + AccountManager.getInstance().getUserId() + "&orderId=" + orderInfo.getOrderId();
                            }
                            JumpActController.jumpWebViewActivity(this,shareUrl);
                        }
                    }
                }
                break;

            case R.id.leaseWaitPay_couponSelectBtn://选择卡券
                if(orderInfo != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    // When no coupon is selected, -2 is sent as couponId. Otherwise the actual -1
                    // or positive id is sent. The list's answer returns to onActivityResult under
                    // STARTINTENT.
                    if(orderInfo.getBill().getCouponId() != -1 && orderInfo.getBill().getCouponId() <= 0){
                        bundle.putLong("couponId", -2);
                    }else {
                        bundle.putLong("couponId", orderInfo.getBill().getCouponId());
                    }
                    Intent intent = new Intent(this, Act_OrderCouponList.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, STARTINTENT);
                }
                break;

            case R.id.leaseWaitPay_orderPriceBg://点击费用详情跳转到费用详情界面
                if(orderInfo != null) {
                    Intent intent = new Intent(this, Act_LeaseWaitPayDetail.class);
                    // The car info and bill objects of the current order are passed as extras to
                    // the fee detail screen.
                    intent.putExtra("orderCarInfo", orderInfo.getCarInfo());
                    intent.putExtra("orderBill", orderInfo.getBill());
                    startActivity(intent);
                }
                break;

            case R.id.leaseWaitPay_payBtn:
                onWaitPayPay();
                break;

            // Shares to WeChat Moments when shareShow is true. Otherwise it sends the return-home
            // broadcast and the tour-list finish broadcast and then finishes, without setting a
            // result the way the back paths do.
            case R.id.leaseWaitPay_shareOrCompleteBtn:
                if(orderInfo != null){
                    if(orderInfo.getShareShow()){
                        shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }else {
                        Intent intent1 = new Intent("com.intent.login");
                        intent1.putExtra("intflag", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                        Intent intent2 = new Intent("Act_MyTourList_Finish");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wait dialog is closed whenever the activity resumes, in addition to the share
        // callbacks closing it.
        if (shareWaitDialog.isShowing()) {
            shareWaitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK and removes the receiver registered in onCreate.
        UMShareAPI.get(this).release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    private void registerBroadcast(){
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Listens only for the local WeChat payment callback action. The outcome code arrives in
        // the "wxErrCode" extra.
        IntentFilter intentFilter = new IntentFilter("com.wxCallback.Act_LeaseWaitPay");
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1 and falls into the default branch. Only code 0 reloads
            // the order; -1 and -2 just toast.
            int wxErrCode = intent.getIntExtra("wxErrCode", 1);
            switch (wxErrCode) {
                case 0:
                    getOrderInfo();
                    ToastUtil.showShortCenter("支付成功");
                    break;
                case -1:
                    ToastUtil.showShortCenter("支付失败");
                    break;
                case -2:
                    ToastUtil.showShortCenter("您已取消支付");
                    break;
                default:
                    ToastUtil.showShortCenter("支付状态错误，请刷新后查看");
                    break;
            }
        }
    };

    @Override
    public void aliPayResult(PayResult payResult) {
        // Alipay outcome delivered by PaySelectUtils. Only "9000" reloads the order. "8000",
        // "6001" and every other status only toast, so the screen stays in the pending layout.
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            getOrderInfo();
            ToastUtil.showShortCenter("支付成功");
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            if (TextUtils.equals(resultStatus, "8000")) {
                ToastUtil.showShortCenter("支付结果确认中");
            } else if (TextUtils.equals(resultStatus, "6001")) {
                ToastUtil.showShortCenter("您已取消支付");
            } else {
                ToastUtil.showShortCenter("支付失败");
            }
        }
    }
}
