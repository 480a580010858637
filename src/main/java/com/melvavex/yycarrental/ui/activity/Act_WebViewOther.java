/*
 * Hosts a WebView that loads the URL from the "key_url" intent extra and exposes this activity to
 * page scripts as "JSInterface" only when Act_Main.isAppPageUrl accepts that starting URL. Script
 * calls arrive on a WebView background thread, so calls that touch views (the share board, the
 * right title item) are posted as messages to MyHandler, which applies them on the main looper. A
 * share request stores a ShareTipsEntity that shareMethod later reads when a share board button is
 * tapped, and the resulting ShareAction reports back through umShareListener. initViews must run
 * in onCreate first, since the lifecycle and click methods use the views and dialogs it assigns.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

public class Act_WebViewOther extends BaseActivity implements ShareBoardDialog.OnShareClickListener {
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Thumbnail attached to every shared web link, built once in initViews from a bundled image
     * resource.
     */
    private UMImage umImage = null;
    private TextView titleRight, titleBar;
    private ShareBoardDialog shareBoardDialog;
    /**
     * Set by MyHandler from the latest share request; null until then or when parsing fails, in
     * which case shareMethod shows a failure toast instead of sharing.
     */
    private ShareTipsEntity shareTipsEntity = null;
    private LoadingDialog shareWaitDialog = null;
    /**
     * Codes that tell MyHandler which request it got: 103 carries share JSON in obj, 104 carries a
     * title and URL in a Bundle.
     */
    private static final int ShareDialogMsgWhat = 103;
    private static final int SetTitleRightMsgWhat = 104;
    /**
     * Target of the right title item; empty means the item is hidden and onTitleRightClick does
     * nothing.
     */
    private String rightUrl = "";
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; a
     * message handled after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Act_WebViewOther> mActivity;

        private MyHandler(Act_WebViewOther activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Act_WebViewOther activity = mActivity.get();
            if (activity != null) {
                if (msg.what == ShareDialogMsgWhat) {
                    String shareString = (String) msg.obj;
                    if (!TextUtils.isEmpty(shareString)) {
                        // The parsed result replaces activity.shareTipsEntity even when it is
                        // null, so a bad payload clears any earlier share content.
                        ShareTipsEntity shareTipsEntity = JsonUtils.parseShareTipsEntityFromJson(shareString, ShareTipsEntity.class);
                        activity.shareTipsEntity = shareTipsEntity;
                        if (shareTipsEntity != null) {//不为空才去解析
                            // The board opens only when title, description and url are all
                            // non-empty. For example, JSON with an empty descr gives the same
                            // failure toast as a missing or unparsable payload, yet the entity is
                            // still stored.
                            if (TextUtils.isEmpty(shareTipsEntity.getTitle()) ||
                                    TextUtils.isEmpty(shareTipsEntity.getDescr()) ||
                                    TextUtils.isEmpty(shareTipsEntity.getUrl())) {
                                ToastUtil.showShortCenter("获取分享内容失败");
                            } else {
                                activity.shareBoardDialog.show();
                            }
                        } else {
                            ToastUtil.showShortCenter("获取分享内容失败");
                        }
                    } else {
                        ToastUtil.showShortCenter("获取分享内容失败");
                    }
                } else if (msg.what == SetTitleRightMsgWhat) {
                    Bundle data = msg.getData();
                    String titleStr = data.getString("rightItemName");
                    String titleUrl = data.getString("rightItemUrl");
                    // Both the name and the URL must be non-empty to show the item; if either is
                    // empty the item is hidden and rightUrl cleared, so a page can remove the item
                    // by sending empty strings.
                    if (!TextUtils.isEmpty(titleStr) && !TextUtils.isEmpty(titleUrl)) {
                        activity.titleRight.setText(titleStr);
                        activity.titleRight.setVisibility(View.VISIBLE);
                        activity.rightUrl = titleUrl;
                    } else {
                        activity.titleRight.setText("");
                        activity.titleRight.setVisibility(View.GONE);
                        activity.rightUrl = "";
                    }
                }
            }
        }
    }

    /**
     * Each of the result, error and cancel callbacks dismisses the wait dialog if it is showing
     * before it shows its toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The wait dialog is skipped for WEIXIN and WEIXIN_CIRCLE; for other platforms it
            // stays up until a result, error or cancel callback, or onResume, dismisses it.
            if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareWaitDialog.show();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            Log.d("plat", "platform" + platform);
            ToastUtil.showShortCenter("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享失败");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("您已取消操作");
        }
    };

    private void initViews() {
        titleBar = findViewById(R.id.titleBar_title);
        titleBar.setText("加载中...");
        titleRight = findViewById(R.id.titleBar_right);
        shareWaitDialog = new LoadingDialog(this);
        progressBar = findViewById(R.id.webView_progressBar);
        webView = findViewById(R.id.webView);
        umImage = new UMImage(this, R.mipmap.share_logo_img);
        shareBoardDialog = new ShareBoardDialog(this);
        shareBoardDialog.setOnShareClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The extra may be absent; then nothing is loaded and isAppPage is false, so no interface
        // is added.
        final String webUrl = getIntent().getStringExtra("key_url");
        //只有本站页面可以调用JSInterface，外站链接另开一页
        final boolean isAppPage = !TextUtils.isEmpty(webUrl) && Act_Main.isAppPageUrl(webUrl);
        if (isAppPage) {
            webView.addJavascriptInterface(this, "JSInterface");
        }
        // This client is replaced further down by the one that drives the progress bar, so only
        // that later client takes effect.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //缺省编码，默认utf-8
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //允许WebView访问文件
        webView.getSettings().setAllowFileAccess(true);
        //是否允许在WebView中使用localStorage
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);

        //设置支持缩放
        webView.getSettings().setSupportZoom(true);
        //激活WebView为桌面浏览器模式
        webView.getSettings().setUseWideViewPort(true);
        //设置自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // setMixedContentMode exists from API 21; compatibility mode lets a secure page load some
        // insecure resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Routing order: tel: links open the dialer; if the starting page was an app page,
                // any non-app link is handed to jumpWebViewOtherActivity; below API 26 the URL is
                // loaded by hand; from API 26 returning false lets the WebView load it itself.
                // Returning true in the first three branches stops the WebView's own navigation.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (isAppPage && !Act_Main.isAppPageUrl(url)) {
                    JumpActController.jumpWebViewOtherActivity(Act_WebViewOther.this, url);
                } else if (Build.VERSION.SDK_INT < 26) {
                    view.loadUrl(url);
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Replaces the loading placeholder, set in initViews and onTitleRightClick, with
                // the page title once loading ends.
                titleBar.setText(view.getTitle());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时停止加载
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //拦截进度回调进行进度条的更新就可以了
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        if (!TextUtils.isEmpty(webUrl)) {
            // Only this first load goes through CommonUtils.getWebViewSpliceParamsUrl; later
            // navigations and the right item URL are loaded as given.
            webView.loadUrl(CommonUtils.getWebViewSpliceParamsUrl(webUrl));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views in it.
        setContentViewAndDarkTheme(R.layout.activity_webview);
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //页面重新回到前台时刷新页面
        webView.loadUrl("javascript:refreshCurrentPage()");
    }

    /**
     * Type 5 is posted to MyHandler rather than handled here because opening the share board must
     * happen on the main thread; the other codes only start activities. userJsonString is read
     * only for type 5, and unknown types are ignored.
     */
    @JavascriptInterface
    public void activityToNativePageAndJsonString(int type, String userJsonString) {
        switch (type) {
            case 3://充值
                if (AccountManager.getInstance().isLogined()) {
                    JumpActController.jumpActivity(this, "RechargeActivity", null);
                } else {
                    JumpActController.jumpActivity(this, "LoginActivity", null);
                }
                break;
            case 4://去分享页面
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_RECOMMONEDREWARD_VIEW);
                break;
            case 5://去分享好友
                Message message = new Message();
                message.what = ShareDialogMsgWhat;
                message.obj = userJsonString;
                myHandler.sendMessage(message);
                break;
            case 6://注册登录
                JumpActController.jumpActivity(this, "LoginActivity", null);
                break;
        }

    }

    /**
     * Starts from a JSON object with both fields empty and keeps it when the user is not logged in
     * or has no user info. Otherwise it builds the JSON by concatenation, e.g. userId 42 and
     * inviteCode AB give {"userId":"42","inviteCode":"AB"}.
     */
    @JavascriptInterface
    public String getUserInfo() {
        String userInfo = "{\"userId\": \"\",\"inviteCode\": \"\"}";
        if (AccountManager.getInstance().isLogined()) {
            if (AccountManager.getInstance().getUserInfo() != null) {
                String inviteCode = AccountManager.getInstance().getUserInfo().getInviteCode();
                String userId = AccountManager.getInstance().getUserInfo().getUserId();
                userInfo = "{\"userId\":" + "\"" + userId + "\"" + ",\"inviteCode\":" + "\"" + inviteCode + "\"" + "}";
            }
        }
        return userInfo;
    }

    /**
     * Bundles the pair and posts it to MyHandler, since the title view may only be changed on the
     * main thread.
     */
    @JavascriptInterface
    public void setRightItemAndUrl(String titleStr, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("rightItemName", titleStr);
        bundle.putString("rightItemUrl", url);
        Message message = new Message();
        message.what = SetTitleRightMsgWhat;
        message.setData(bundle);
        myHandler.sendMessage(message);
    }

    /**
     * Goes through jumpWebViewActivity, the same route as type 4, not the jumpWebViewOtherActivity
     * used for external links.
     */
    @JavascriptInterface
    public void openNewPage(String url) {
        JumpActController.jumpWebViewActivity(this, url);
    }

    @JavascriptInterface
    public void closeCurrentPage() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the share SDK can finish a share started from another
        // app and call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both WEIXIN variants check for the WEIXIN client and both QQ variants check for the QQ
     * client, returning with a toast if it is missing; SINA and SMS skip the check. The link is
     * then built from the stored entity with the bundled thumbnail.
     */
    private void shareMethod(SHARE_MEDIA shareMedia) {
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
        if (shareTipsEntity != null) {
            UMWeb web = new UMWeb(shareTipsEntity.getUrl());
            web.setTitle(shareTipsEntity.getTitle());
            web.setThumb(umImage);
            web.setDescription(shareTipsEntity.getDescr());
            new ShareAction(this)
                    .setPlatform(shareMedia)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else {
            ToastUtil.showShortCenter("分享失败");
        }
    }

    @Override
    public void onShareClick(ShareBoardDialog.SHARE_TYPE shareType) {
        switch (shareType) {
            case WX://微信好友
                shareMethod(SHARE_MEDIA.WEIXIN);
                break;
            case WXCIRCLE://微信朋友圈
                shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case QQ://QQ好友
                shareMethod(SHARE_MEDIA.QQ);
                break;
            case QQZONE://QQ空间
                shareMethod(SHARE_MEDIA.QZONE);
                break;
            case WB://新浪微博
                shareMethod(SHARE_MEDIA.SINA);
                break;
            case SMS:
                shareMethod(SHARE_MEDIA.SMS);//短信
                break;
            default:
                break;
        }
    }

    /**
     * Hides the item and restores the placeholder title before loading, so the new page must call
     * setRightItemAndUrl again to bring the item back.
     */
    public void onTitleRightClick(View view) {
        if (!TextUtils.isEmpty(rightUrl)) {
            titleRight.setText("");
            titleRight.setVisibility(View.GONE);
            titleBar.setText("加载中...");
            webView.loadUrl(rightUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; the activity closes only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onTitleBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a wait dialog shown in onStart that is still up when the user returns from
        // another app.
        if (shareWaitDialog.isShowing()) {
            shareWaitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the share API, closes the share board if it is still open so its window does
        // not outlive the activity, then destroys the WebView and drops the reference.
        super.onDestroy();
        UMShareAPI.get(this).release();
        if (shareBoardDialog != null && shareBoardDialog.isShowing()) {
            shareBoardDialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
