/*
 * Shows the common-problems page through the inherited web view screen.
 */
package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;

import com.melvavex.yycarrental.network.URLConstant;

/**
 * 帮助：在网页界面中打开常见问题页
 */
public class Act_Help extends Act_WebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the address is already in the intent when the parent's
        // onCreate runs.
        getIntent().putExtra("key_url", URLConstant.URL_COMMON_PROBLEM);
        super.onCreate(savedInstanceState);
    }
}
