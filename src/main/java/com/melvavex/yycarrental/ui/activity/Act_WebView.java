/*
 * Shows a web page, whose address comes from the "key_url" intent extra, inside a WebView and
 * exposes this activity to the page's JavaScript as "JSInterface". Through that bridge the page
 * can open native screens, read the login state, set the title bar's right item and start a share.
 * Bridge methods are called off the main thread, so the two that change views post a Message to
 * MyHandler, which applies the change on the main thread. Sharing runs in order: the page sends
 * share JSON, MyHandler parses it into shareTipsEntity and shows the share board, the board calls
 * onShareClick, and shareMethod starts the share with umShareListener reporting the outcome. Links
 * to the starting page's host stay in the WebView, tel: links open the dialer, and links to any
 * other host go to an outside app.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.ActivityNotFoundException;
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

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.ShareTipsEntity;
import com.melvavex.yycarrental.network.JsonUtils;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.ShareBoardDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.lang.ref.WeakReference;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * Implements the share board's listener so the platform the user picks comes back through
 * onShareClick.
 */
public class Act_WebView extends BaseActivity implements ShareBoardDialog.OnShareClickListener {

    //异步分享
    private UMImage umImage = null;
    /**
     * Stays null until MyHandler parses share JSON from the page, and shareMethod will not share
     * while it is null.
     */
    private ShareTipsEntity shareTipsEntity = null;
    /**
     * Shown while a share to a platform other than WeChat runs, and dismissed by every share
     * callback and again in onResume.
     */
    private LoadingDialog shareWaitDialog = null;

    private TextView titleBar, titleRight;
    private ProgressBar progressBar;
    private WebView webView;
    private ShareBoardDialog shareBoardDialog;

    /**
     * An empty string means the title bar's right item is hidden and tapping it does nothing.
     */
    private String rightUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_webview);
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //js监听
        webView.loadUrl("javascript:refreshCurrentPage()");
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar_title);
        // This text stays until onPageFinished replaces it with the page's document title, or for
        // good if no URL is loaded.
        titleBar.setText("加载中...");
        titleRight = findViewById(R.id.titleBar_right);

        shareWaitDialog = new LoadingDialog(this);
        progressBar = findViewById(R.id.webView_progressBar);
        webView = findViewById(R.id.webView);
        // One thumbnail image, built once here, is attached to every share.
        umImage = new UMImage(this, R.mipmap.share_logo_img);
        shareBoardDialog = new ShareBoardDialog(this);

        shareBoardDialog.setOnShareClickListener(this);

        // 设置网页支持JS
        webView.getSettings().setJavaScriptEnabled(true);
        // 添加js交互接口类
        webView.addJavascriptInterface(Act_WebView.this, "JSInterface");

        // The WebChromeClient set further down replaces this one, and only that later client takes
        // effect.
        webView.setWebChromeClient(new WebChromeClient());
        // 允许 Javascript 执行 open window
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置默认编码格式
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //设置是否允许文件访问
        webView.getSettings().setAllowFileAccess(true);
        //启用DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        //关闭应用缓存
        webView.getSettings().setAppCacheEnabled(false);
        //支持缩放
        webView.getSettings().setSupportZoom(true);
        //设置为使用webview推荐的窗口,就是HTML里的head标签里的width=device-width
        webView.getSettings().setUseWideViewPort(true);
        //设置为概览模式，就是HTML里的head标签里的initial-scale or minimum-scale or maximum-scale
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置排版方式
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //android5.0以上版本特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, http content inside an https page follows the compatibility policy
            // instead of the platform default.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Decides for each navigation whether it loads in this WebView or is handed to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the tel: address, and the dialer
                // opens with the number filled in.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (!isTrustedUrl(url)) {
                    //非本站页面交给外部浏览器打开
                    try {
                        // The link goes to whatever app handles ACTION_VIEW, or a toast is shown
                        // if none can, and true keeps the WebView on its current page either way.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showShortCenter("无法打开该链接");
                    }
                    return true;
                } else {
                    // Below API 26 the same-host URL is loaded here and the navigation is
                    // consumed, while from API 26 on returning false lets the WebView load it
                    // itself.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        view.loadUrl(url);
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Swaps the loading title for the document title once the page finishes loading.
                titleBar.setText(view.getTitle());

            }

            // 证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error abandons the load instead of going on with it.
                handler.cancel();

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and any lower value shows it again, so the bar comes
                // back for each new navigation.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        //加载网页
        String webUrl = getIntent().getStringExtra("key_url");
        // The stored URL gets extra parameters from CommonUtils before loading, and with no URL
        // nothing is loaded.
        if (!TextUtils.isEmpty(webUrl)) {
            webView.loadUrl(CommonUtils.getWebViewSpliceParamsUrl(webUrl));
        }
    }

    //判断链接是否与初始页面同一站点
    private boolean isTrustedUrl(String url) {
        String webUrl = getIntent().getStringExtra("key_url");
        if (TextUtils.isEmpty(webUrl) || url == null) return false;
        String host = Uri.parse(webUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    //自定义handler
    private static final int ShareDialogMsgWhat = 101;
    /**
     * These two codes tell MyHandler which bridge call posted the message.
     */
    private static final int SetTitleRightMsgWhat = 102;
    /**
     * Created while the activity is constructed, so the handler runs its messages on that thread's
     * looper, the main thread.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * A static class holding only a weak reference, so queued messages do not keep a finished
     * activity from being collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Act_WebView> mActivity;

        private MyHandler(Act_WebView activity) {
            mActivity = new WeakReference<Act_WebView>((Act_WebView) activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity has been collected are dropped, but the code
            // does not check whether the activity has merely finished.
            if (mActivity.get() == null) return;
            if (msg.what == ShareDialogMsgWhat) {
                //弹出分享窗口
                String jsonData = (String) msg.obj;
                // The board is shown only if the string is non-empty, parses to an entity, and
                // that entity has a title, description and URL. Any failure shows the same toast,
                // and the parsed entity is stored before its fields are checked.
                if (!TextUtils.isEmpty(jsonData)) {
                    //解析jsonbean
                    mActivity.get().shareTipsEntity = JsonUtils.parseShareTipsEntityFromJson(jsonData, ShareTipsEntity.class);
                    if (mActivity.get().shareTipsEntity != null) {
                        if (!TextUtils.isEmpty(mActivity.get().shareTipsEntity.getTitle())
                                && !TextUtils.isEmpty(mActivity.get().shareTipsEntity.getDescr())
                                && !TextUtils.isEmpty(mActivity.get().shareTipsEntity.getUrl())) {
                            //数据有效
                            mActivity.get().shareBoardDialog.show();
                        } else {
                            ToastUtil.showShortCenter("获取分享内容失败");
                        }
                    } else {
                        ToastUtil.showShortCenter("获取分享内容失败");
                    }
                } else {
                    ToastUtil.showShortCenter( "获取分享内容失败");
                }
            } else if (msg.what == SetTitleRightMsgWhat) {
                // Both values must be non-empty to show the item, so the page can hide it and
                // clear rightUrl by passing an empty name or URL.
                Bundle bundle = msg.getData();
                String rightItemName = bundle.getString("rightItemName");
                String rightItemUrl = bundle.getString("rightItemUrl");
                if (!TextUtils.isEmpty(rightItemName) && !TextUtils.isEmpty(rightItemUrl)) {
                    mActivity.get().titleRight.setText(rightItemName);
                    mActivity.get().titleRight.setVisibility(View.VISIBLE);
                    mActivity.get().rightUrl = rightItemUrl;
                } else {
                    mActivity.get().titleRight.setText("");
                    mActivity.get().titleRight.setVisibility(View.GONE);
                    mActivity.get().rightUrl = "";
                }
            }
        }
    }

    //Js交互
//JsInterface接口
//3，跳去充值
//4，打开分享页
//5，配置分享
//6，跳去登陆
    @JavascriptInterface
    public void activityToNativePageAndJsonString(int pageNumber, String jsonData) {
        // Any page number other than 3, 4, 5 or 6 is ignored, and jsonData is used only by case 5.
        switch (pageNumber) {
            //调取充值
            case 3:
                // A user who is not logged in is sent to the login screen instead of recharge.
                if (AccountManager.getInstance().isLogined()) {
                    JumpActController.jumpActivity(Act_WebView.this, "RechargeActivity", null);
                } else {
                    JumpActController.jumpActivity(Act_WebView.this, "LoginActivity", null);
                }
                break;
            //自定义分享
            case 4:
                // Opens a fixed reward page in a new WebView screen, whatever the page passed.
                JumpActController.jumpWebViewOtherActivity(Act_WebView.this, URLConstant.URL_RECOMMONEDREWARD_VIEW);
                break;
            //配置分享
            case 5:
                // Case 5 hands the raw JSON to the main thread, where parsing and showing the
                // board happen.
                Message msg = new Message();
                msg.what = ShareDialogMsgWhat;
                msg.obj = jsonData;
                myHandler.sendMessage(msg);
                break;
            //跳去登陆
            case 6:
                JumpActController.jumpActivity(Act_WebView.this, "LoginActivity", null);
                break;
        }
    }

    @JavascriptInterface
    public String getUserInfo() {

        // The JSON is built by joining strings: userId 42 and invite code AB12 give
        // {"userId":"42","inviteCode":"AB12"}. When the user is logged out or has no user info,
        // both values are empty strings.
        if (AccountManager.getInstance().isLogined() && AccountManager.getInstance().getUserInfo() != null) {
            StringBuilder userInfoJson = new StringBuilder();
            userInfoJson.append("{")
                    .append("\"userId\":")
                    .append("\"")
                    .append(AccountManager.getInstance().getUserInfo().getUserId())
                    .append("\"")
                    .append(",")
                    .append("\"inviteCode\":")
                    .append("\"")
                    .append(AccountManager.getInstance().getUserInfo().getInviteCode())
                    .append("\"")
                    .append("}");
            return userInfoJson.toString();
        } else {
            return "{\"userId\": \"\",\"inviteCode\": \"\"}";
        }
    }

    //设置titleView rightItem
    @JavascriptInterface
    public void setRightItemAndUrl(String rightItemName, String rightItemUrl) {
        // The values travel in a Bundle to MyHandler because views may only be changed on the main
        // thread.
        Bundle bundle = new Bundle();
        bundle.putString("rightItemName", rightItemName);
        bundle.putString("rightItemUrl", rightItemUrl);
        Message msg = new Message();
        msg.what = SetTitleRightMsgWhat;
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    //打开新的webView页面
    @JavascriptInterface
    public void openNewPage(String url) {
        // The URL is passed on unchanged to open in another WebView screen.
        JumpActController.jumpWebViewOtherActivity(Act_WebView.this, url);
    }

    //关闭当前webView页面
    @JavascriptInterface
    public void closeCurrentPage() {
        // Finishes this activity, which in onDestroy releases the WebView.
        finish();
    }

    //=========================分享回调=============================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share library so it can fire umShareListener after the user
        // comes back from the platform app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // No waiting dialog is shown for WeChat or Moments, but any other platform shows one,
            // and each ending callback closes it if it is showing.
            if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {

            } else {
                shareWaitDialog.show();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("您已取消操作");
        }
    };

    private void shareMethod(SHARE_MEDIA shareMedia) {
        // WeChat and Moments both need the WeChat app, QQ and Qzone both need the QQ app, and
        // Weibo and SMS are not checked.
        if (shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.showShortCenter("您没有微信客户端，暂无法分享");
                return;
            }
        }
        if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.QZONE) {
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
                ToastUtil.showShortCenter("您没有QQ客户端，暂无法分享");
                return;
            }
        }
        // Builds a link share from the entity's URL, title and description, with the fixed
        // thumbnail.
        if (shareTipsEntity != null) {
            UMWeb umWeb = new UMWeb(shareTipsEntity.getUrl());
            umWeb.setTitle(shareTipsEntity.getTitle());//标题
            umWeb.setThumb(umImage);  //缩略图
            umWeb.setDescription(shareTipsEntity.getDescr());//描述

            new ShareAction(Act_WebView.this)
                    .setPlatform(shareMedia)//传入平台
                    .withMedia(umWeb)
                    .setCallback(umShareListener)//回调监听器
                    .share();
        } else {
            ToastUtil.showShortCenter("分享失败");
        }
    }

    //分享回调
    @Override
    public void onShareClick(ShareBoardDialog.SHARE_TYPE share_type) {
        // Maps each board choice to a share platform, and any other value is ignored.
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
            default:
                break;
        }
    }

    //titleView rightItem点击
    public void onTitleRightClick(View view) {
        // Loads rightUrl in this same WebView, hides the item and resets the title, so the new
        // page must call setRightItemAndUrl again to bring the item back.
        if (!TextUtils.isEmpty(rightUrl)) {
            titleRight.setText("");
            titleRight.setVisibility(View.GONE);
            titleBar.setText("加载中...");
            webView.loadUrl(rightUrl);
        }
    }

    @Override
    public void onBackPressed() {
        //如果可以返回，返回，否则关闭
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //点击返回
    public void onTitleBackClick(View view) {
        // The title bar's back button acts like the hardware back key.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the waiting dialog if it is still open when the user comes back, for example
        // after leaving the share app without any callback.
        if (shareWaitDialog.isShowing()) {
            shareWaitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放分享
        UMShareAPI.get(this).release();
        if (null != shareBoardDialog) {
            if (shareBoardDialog.isShowing()) {
                shareBoardDialog.dismiss();
            }
        }

        //释放webView
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

}
