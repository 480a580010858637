/*
 * Shows the account-closing rules page in a web view; when the user applies, it moves on to the
 * closing screen registered as LogOffAccountActivity.
 */
package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.network.URLConstant;
import com.melvavex.yycarrental.ui.BaseActivity;

/**
 * 注销账号须知：显示注销规则，确认后进入注销账号页面
 */
public class Act_LogOffAccountSec extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_logoff_account_sec);
        ((TextView) findViewById(R.id.titleBar_title)).setText("注销须知");
        ((WebView) findViewById(R.id.logOffAccountSec_webView)).loadUrl(URLConstant.URL_LOGOFF_RULES);
    }

    /**
     * Finishing after the jump means that backing out of the closing screen does not return to
     * this notice.
     */
    public void onApplyLogOffClick(View view) {
        JumpActController.jumpActivity(this, "LogOffAccountActivity", null);
        finish();
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
