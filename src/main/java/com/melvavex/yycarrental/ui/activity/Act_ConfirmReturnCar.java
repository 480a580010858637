/*
 * Shows the car-return rules in a WebView and lets the user submit the return of the order whose
 * id and car id arrive in the launch extras. The return button posts to the end-order endpoint.
 * Server error codes open dialogs that can resend the request with one of two force flags set.
 * Success opens the payment-wait screen and broadcasts so the order detail page closes. The page
 * calls back through the methods exposed as "JSInterface"; a share request is handed through a
 * weak-reference Handler to the main thread, which stores the parsed content and opens the share
 * board that drives shareMethod.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lxj.xpopup.XPopup;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.OrderInfoEntity;
import com.melvavex.yycarrental.entity.ShareTipsEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.JsonUtils;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.ChargeBackAreaRemindDialog;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.LowPowerRemindDialog;
import com.melvavex.yycarrental.ui.dialog.NoBackAreaRemindDialog;
import com.melvavex.yycarrental.ui.dialog.ShareBoardDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 确认还车页
 *
 */
public class Act_ConfirmReturnCar extends BaseActivity implements ShareBoardDialog.OnShareClickListener {
    private WebView webView;
    private ProgressBar webViewProgressBar;

    /**
     * Read from the extras with "" as the default; it stays null when there are no extras at all,
     * and onCreate treats both cases as missing.
     */
    private String orderId;
    private LoadingDialog loadingDialog;

    /**
     * Both force flags persist across resends and are only cleared on a fresh tap, a cancel or an
     * outcome, so one request can carry both as forced.
     */
    private boolean isLowBattaryForceReturn = false;   //是否低电量强制还车
    private boolean isBackFeeForceReturn = false;   //是否停车费强制还车
    /**
     * -1 is the "not supplied" marker that onCreate and the see-return-area listener both test
     * for.
     */
    private int carId = -1; //车辆编号，用于查看还车区域

    /**
     * Shown while a non-WeChat share runs and closed by the share listener callbacks or by
     * onResume.
     */
    private LoadingDialog shareWaitDialog = null;
    private UMImage umImage = null;

    private ShareBoardDialog sharedialog;//分享对话框
    /**
     * Assigned only by MyHandler after parsing the page's JSON; shareMethod refuses to share while
     * it is null.
     */
    private ShareTipsEntity shareRewardEntity = null;  //JS返回的分享内容
    /**
     * Created during construction on the main thread, so its messages are handled there; it holds
     * the activity only weakly.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Uses findViewById, so it must run after the content view is set in onCreate.
     */
    private void initViews() {
        TextView titleBarTextView = findViewById(R.id.titleBar_title);
        titleBarTextView.setText("确认还车");

        //分享相关
        umImage = new UMImage(this, R.mipmap.share_logo_img);//分享图标
        loadingDialog = new LoadingDialog(this);
        shareWaitDialog = new LoadingDialog(this);
        sharedialog = new ShareBoardDialog(this);
        // Registering this activity routes each platform choice on the board to onShareClick.
        sharedialog.setOnShareClickListener(this);

        webViewProgressBar = findViewById(R.id.confirmReturnCar_progressBar);
        webView = findViewById(R.id.confirmReturnCar_webView);
        TextView carConditionBtn = findViewById(R.id.confirmReturnCar_carConditionBtn);
        TextView returnBtn = findViewById(R.id.confirmReturnCar_returnBtn);

        webView.getSettings().setJavaScriptEnabled(true);//支持js语言
        // Exposes every @JavascriptInterface method of this activity to the page's scripts under
        // the name JSInterface.
        webView.addJavascriptInterface(this, "JSInterface");
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持多窗口
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置字符编码
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(true);   //设置缩放控件
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合webView大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        webView.getSettings().setLoadWithOverviewMode(true); //缩小内容以适应屏幕宽度

        // setMixedContentMode exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//此方法是为了不实现系统浏览器的跳转
                // Phone links open the dialer instead of being loaded in the WebView; returning
                // true below keeps the WebView from loading them itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (!isSameHost(url)) {
                    //非本站页面交由系统处理，不在当前页面打开
                    try {
                        // ACTION_VIEW can fail when no installed app handles the scheme, which is
                        // caught and reported with a toast.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showShortCenter("无法打开该链接");
                    }
                } else {
                    // For same-host pages, below API 26 the URL is loaded by hand and consumed;
                    // from 26 on, returning false lets the WebView load it itself.
                    if (Build.VERSION.SDK_INT < 26) {
                        //适配android8.0
                        view.loadUrl(url);
                        return true;
                    } else {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error is not shown at all.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at 100; any lower value shows it with that progress, so
                // it reappears for each new load.
                if (newProgress == 100) {
                    webViewProgressBar.setVisibility(View.GONE);
                } else {
                    webViewProgressBar.setVisibility(View.VISIBLE);
                    webViewProgressBar.setProgress(newProgress);
                }
            }
        });

        // The rules URL gets extra query parameters spliced on by CommonUtils before loading.
        webView.loadUrl(CommonUtils.getWebViewSpliceParamsUrl(URLConstant.URL_CONFIRMRETURNCAR_RULES));

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual tap always starts as a normal return, discarding any force choice left
                // from an earlier dialog.
                isLowBattaryForceReturn = false;
                isBackFeeForceReturn = false;
                returnCarData();
            }
        });

        carConditionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("carConditionState", 2);
                bundle.putString("orderId", orderId);
                JumpActController.jumpActivity(Act_ConfirmReturnCar.this, "CarConditionReportActivity", bundle);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_confirm_returncar);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                orderId = bundle.getString("orderId", "");
                carId = bundle.getInt("carId", -1);
            }
        }

        // The dialog cannot be dismissed by back or outside taps, so its button is the only way
        // out; initViews still runs, so the page loads behind it.
        if (TextUtils.isEmpty(orderId) || carId == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("获取信息出错，请重试");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        initViews();
    }

    //还车
    private void returnCarData() {
        // Example: the first tap sends isForce=1 and isParkingFeeForce=1; on 3037 "continue"
        // resends with isForce=2; if the server then answers 3042 and the user confirms, the next
        // request carries 2 for both.
        String url = URLConstant.END_ORDER_V4;
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        //1.常规; 2.强制还车
        if (isLowBattaryForceReturn) {
            map.put("isForce", "2");
        } else {
            map.put("isForce", "1");
        }
        //1.常规; 2.强制还车
        if (isBackFeeForceReturn) {
            map.put("isParkingFeeForce", "2");
        } else {
            map.put("isParkingFeeForce", "1");
        }
        // Uses a 20-second timeout; getDialog hands loadingDialog to the callback for the duration
        // of the request.
        HttpRequestManager.postRequest(url, map, 20 * 1000, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errCode, String errMsg) {
                // Without a server code there is nothing to branch on, so the message is just
                // shown.
                if (TextUtils.isEmpty(errCode)) {
                    ToastUtil.showShortCenter(errMsg);
                } else {
                    switch (errCode) {
                        case "3007":
                            // This code does not show an error; it queries the order, which moves
                            // on only if its status is 603.
                            getOrderinfoData();
                            break;
                        case "3018":
                            //不在还车区域
                            NoBackAreaRemindDialog noBackAreaRemindDialog = new NoBackAreaRemindDialog(Act_ConfirmReturnCar.this);
                            noBackAreaRemindDialog.setOnSeeBackAreaClickListener(new NoBackAreaRemindDialog.OnSeeBackAreaClickListener() {
                                @Override
                                public void onSeeBackAreaClick() {
                                    // Guarded so the area screen is never opened with the
                                    // missing-car marker.
                                    if (carId != -1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("carId", carId);
                                        JumpActController.jumpActivity(Act_ConfirmReturnCar.this, "SeeBackAreaActivity", bundle);
                                    }
                                }
                            });
                            noBackAreaRemindDialog.show();
                            break;
                        case "3037":
                            //电量过低
                            LowPowerRemindDialog lowPowerRemindDialog = new LowPowerRemindDialog(Act_ConfirmReturnCar.this, errMsg);
                            lowPowerRemindDialog.setOnLowPowerClickListener(new LowPowerRemindDialog.OnLowPowerClickListener() {
                                @Override
                                public void onContinueClick() {
                                    // Only the battery flag is set; a parking-fee flag already
                                    // confirmed earlier is kept for the resend.
                                    isLowBattaryForceReturn = true;
                                    returnCarData();
                                }

                                @Override
                                public void onFindChargePileClick() {
                                    // Leaving to find a charging pile abandons both force choices.
                                    isLowBattaryForceReturn = false;
                                    isBackFeeForceReturn = false;
                                    JumpActController.jumpActivity(Act_ConfirmReturnCar.this, "SeeChargePileActivity", null);
                                }
                            });
                            lowPowerRemindDialog.show();
                            break;
                        case "3042":
                            //停车费提醒，可强制还车
                            ChargeBackAreaRemindDialog chargeBackAreaRemindDialog = new ChargeBackAreaRemindDialog(Act_ConfirmReturnCar.this, errMsg);
                            chargeBackAreaRemindDialog.setOnChargeBackAreaClickListener(new ChargeBackAreaRemindDialog.OnChargeBackAreaClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // Sets the parking-fee flag and keeps any battery flag already
                                    // confirmed, then resends.
                                    isBackFeeForceReturn = true;
                                    returnCarData();
                                }

                                @Override
                                public void onCancleClick() {
                                    // Cancelling clears both flags so nothing forced leaks into a
                                    // later request.
                                    isLowBattaryForceReturn = false;
                                    isBackFeeForceReturn = false;
                                }
                            });

                            chargeBackAreaRemindDialog.show();
                            break;
                        case "3023":
                            //此车位仅支持充电还车
                            new XPopup.Builder(Act_ConfirmReturnCar.this)
                                    .asConfirm("温馨提示", "此车位需要充电才能还车", null, "知道了",
                                            null, null, true)
                                    .show();
                            break;
                        default:
                            ToastUtil.showShortCenter(errMsg);
                            break;

                    }

                }

            }

            @Override
            public void doSuccess(BaseEntity entity) {
                // entryflag 0 is passed only on this path; the order-status path below opens the
                // same screen without it.
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putInt("entryflag", 0);
                JumpActController.jumpActivity(Act_ConfirmReturnCar.this, "LeaseWaitPayActivity", bundle);
                // Clears the stored Bluetooth info, order id and pickup order id held by
                // AccountManager now that the return went through.
                AccountManager.getInstance().clearBleInfoAndOrderId();//清空订单信息
                AccountManager.getInstance().removePickCarOrderId();//移除取车订单号
                isLowBattaryForceReturn = false;
                isBackFeeForceReturn = false;
                // The action string must match the one the order detail page listens for,
                // otherwise that page stays open.
                LocalBroadcastManager.getInstance(Act_ConfirmReturnCar.this).sendBroadcast(new Intent("Act_LeaseDetail_Finish"));//通知关闭订单详情页
                finish();
            }
        });

    }


    //获取订单信息
    private void getOrderinfoData() {
        // Uses the request manager's default timeout, unlike the 20 seconds given for the return
        // call.
        String url = URLConstant.GET_ORDER_INFO_V4;

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        HttpRequestManager.postRequest(url, map, new NetWorkCallBack<OrderInfoEntity>(OrderInfoEntity.class) {

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errCode, String errMsg) {
                // A failed lookup drops both force choices so the next tap starts clean.
                isLowBattaryForceReturn = false;
                isBackFeeForceReturn = false;
                ToastUtil.showShortCenter(errMsg);
            }

            @Override
            public void doSuccess(OrderInfoEntity entity) {
                // Only status 603 leads anywhere; any other status does nothing and leaves the
                // flags as they were.
                if (entity.getData().getOrder().getStatus() == 603) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    JumpActController.jumpActivity(Act_ConfirmReturnCar.this, "LeaseWaitPayActivity", bundle);
                    isLowBattaryForceReturn = false;
                    isBackFeeForceReturn = false;
                    finish();
                    LocalBroadcastManager.getInstance(Act_ConfirmReturnCar.this).sendBroadcast(new Intent("Act_LeaseDetail_Finish"));
                }
            }
        });
    }

    //分享回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share SDK can finish flows that went through another app.
        UMShareAPI.get(Act_ConfirmReturnCar.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks the page's script to reload its data whenever the user comes back from another
        // activity, such as recharge or login opened from the page.
        webView.loadUrl("javascript:refreshCurrentPage()");
    }

    @JavascriptInterface
    public void activityToNativePageAndJsonString(int id, String jsonStr) {
        // Called by page scripts, which run off the main thread; ids other than 3 to 6 are
        // ignored, and jsonStr is used only for id 5.
        switch (id) {
            case 3://充值
                if (AccountManager.getInstance().isLogined()) {
                    JumpActController.jumpActivity(this, "RechargeActivity", null);
                } else {
                    JumpActController.jumpActivity(this, "LoginActivity", null);
                }
                break;
            case 4://跳转分享有奖页面
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_RECOMMONEDREWARD_VIEW);
                break;
            case 5://分享有奖
                Message msg = new Message();
                msg.what = 0x108;
                msg.obj = jsonStr;
                // The share dialog is UI, so the JSON is sent to MyHandler on the main thread;
                // 0x108 is the tag that handleMessage switches on.
                myHandler.sendMessage(msg);
                break;
            case 6://需要重新登录
                JumpActController.jumpActivity(this, "LoginActivity", null);
                break;
        }
    }

    @JavascriptInterface
    public String getUserInfo() {
        if (AccountManager.getInstance().isLogined() && AccountManager.getInstance().getUserInfo() != null) {
            // Built by concatenation with the values placed between quotes as they are, e.g.
            // {"userId":"42","inviteCode":"AB12"}; logged out gives {"userId": "","inviteCode":
            // ""}.
            return "{" + "\"userId\"" + ":" + "\"" + AccountManager.getInstance().getUserInfo().getUserId() + "\"" + "," + "\"inviteCode\"" + ":" + "\""
                    + AccountManager.getInstance().getUserInfo().getInviteCode() + "\"" + "}";
        } else {
            return "{" + "\"userId\": \"\"," + "\"inviteCode\": \"" + "\"" + "}";
        }
    }

    @JavascriptInterface
    public void openNewPage(String url) {
        // Null or empty URLs are ignored instead of opening a blank page.
        if (!TextUtils.isEmpty(url)) {
            JumpActController.jumpWebViewActivity(this, url);
        }
    }

    /**
     * 点击分享的不同功能
     *
     * @param share_type 选中的分享类型
     */
    @Override
    public void onShareClick(ShareBoardDialog.SHARE_TYPE share_type) {
        // Maps each board choice to its share SDK medium; any type not listed does nothing.
        switch (share_type) {
            case WX:
                shareMethod(SHARE_MEDIA.WEIXIN);
                break;
            case WXCIRCLE:
                shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case QQ:
                shareMethod(SHARE_MEDIA.QQ);
                break;
            case QQZONE:
                shareMethod(SHARE_MEDIA.QZONE);
                break;
            case WB:
                shareMethod(SHARE_MEDIA.SINA);
                break;
            case SMS:
                shareMethod(SHARE_MEDIA.SMS);
                break;
        }
    }

    //分享

    /**
     * @param platform 分享平台
     */
    private void shareMethod(SHARE_MEDIA platform) {
        // WeChat and Moments both need the WeChat client, QQ and Qzone both need the QQ client;
        // Weibo and SMS go ahead without a check.
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.showShortCenter("您没有微信客户端，暂无法分享");
                return;
            }
        } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
                ToastUtil.showShortCenter("您没有QQ客户端，暂无法分享");
                return;
            }
        }

        // Even when the board was opened, a later failed parse sets the entity to null, which ends
        // here as a failed share.
        if (shareRewardEntity != null) {
            UMWeb web = new UMWeb(shareRewardEntity.getUrl());
            web.setTitle(shareRewardEntity.getTitle()); //标题
            web.setThumb(umImage);  //缩略图
            web.setDescription(shareRewardEntity.getDescr()); //描述
            new ShareAction(this).setPlatform(platform)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else {
            ToastUtil.showShortCenter("分享失败");
        }
    }

    /**
     * 友盟分享监听
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调，微信分享不显示等待对话框
            if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareWaitDialog.show();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("您已取消操作");
        }
    };

    public void onTitleBackClick(View view) {
        finish();
    }

    /**
     * Compares the hosts of the rules URL and the link, ignoring case; a link with no host, or a
     * rules URL with no host, counts as different and goes to the external branch.
     */
    private boolean isSameHost(String url) {
        String host = Uri.parse(URLConstant.URL_CONFIRMRETURNCAR_RULES).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    @Override
    protected void onDestroy() {
        // The board is dismissed while the window still exists, then the share SDK is released and
        // the WebView destroyed before the superclass teardown.
        if (sharedialog != null && sharedialog.isShowing()) {
            sharedialog.dismiss();
        }
        UMShareAPI.get(this).release();

        if (webView != null) {
            webView.destroy();
            // Nulled after destroy so the later null checks see it as gone.
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the front closes the share wait dialog in case no listener callback has
        // dismissed it.
        if (shareWaitDialog.isShowing()) {
            shareWaitDialog.dismiss();
        }
    }

    /**
     * Holds the activity weakly so a queued message cannot keep it alive; if it has been
     * collected, the message is dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<Act_ConfirmReturnCar> mActivity;

        public MyHandler(Act_ConfirmReturnCar activity) {
            mActivity = new WeakReference<Act_ConfirmReturnCar>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Act_ConfirmReturnCar confirmReturnCarActivity = mActivity.get();
            if (confirmReturnCarActivity != null) {
                switch (msg.what) {
                    case 0x108:
                        String jsonStr = (String) msg.obj;
                        if (!TextUtils.isEmpty(jsonStr)) {
                            // Each message replaces the stored content, so a bad JSON string
                            // clears content saved by an earlier one.
                            confirmReturnCarActivity.shareRewardEntity = JsonUtils.parseShareTipsEntityFromJson(jsonStr, ShareTipsEntity.class);
                            if (confirmReturnCarActivity.shareRewardEntity != null) {
                                // The board opens only when title, description and URL are all
                                // non-empty; any missing one gives the same failure toast as a
                                // parse failure.
                                if (!TextUtils.isEmpty(confirmReturnCarActivity.shareRewardEntity.getTitle())
                                        && !TextUtils.isEmpty(confirmReturnCarActivity.shareRewardEntity.getDescr())
                                        && !TextUtils.isEmpty(confirmReturnCarActivity.shareRewardEntity.getUrl())) {
                                    confirmReturnCarActivity.sharedialog.show();
                                } else {
                                    ToastUtil.showShortCenter("获取分享内容失败");
                                }
                            } else {
                                ToastUtil.showShortCenter("获取分享内容失败");
                            }
                        } else {
                            ToastUtil.showShortCenter("获取分享内容失败");
                        }
                        break;
                }


            }
        }
    }
}
