/*
 * Shows a non-cancelable loading indicator with an optional message; the caller must dismiss it,
 * since back and outside touches are disabled.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvavex.yycarrental.R;

public class LoadingDialog extends Dialog {

    private TextView textView;
    private String msg = "";

    public LoadingDialog(Context context, String msg) {
        // Uses the loading_dialog style rather than the common_dialog style that the other dialogs
        // here use.
        super(context, R.style.loading_dialog);
        this.msg = msg;
    }

    /**
     * Passes an empty message, which leaves the layout's own text in place.
     */
    public LoadingDialog(Context context) {
        this(context, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_layout);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        textView = (TextView) findViewById(R.id.loadingDialog_text);
        if (!TextUtils.isEmpty(msg)){
            textView.setText(msg);
        }
    }

}
