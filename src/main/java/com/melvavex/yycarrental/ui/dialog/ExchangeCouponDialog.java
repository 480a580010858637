/*
 * Collects a coupon exchange code and hands the trimmed text to an optional listener. Unlike the
 * other dialogs here, back and outside touches cancel it. Confirm checks that the trimmed input is
 * not empty. Empty input shows a toast and keeps the dialog open; otherwise the code is passed on
 * and the dialog closes.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.utils.ToastUtil;

public class ExchangeCouponDialog extends Dialog implements View.OnClickListener {

    private OnExchangeCouponClickListener onExchangeCouponClickListener = null;
    private EditText editText;

    public ExchangeCouponDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange_coupon);

        // Dismissing by back key or outside touch never calls the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        editText = (EditText) findViewById(R.id.exchangeCoupon_editText);
        TextView confirmBtn = (TextView) findViewById(R.id.exchangeCoupon_confirmBtn);
        TextView cancleBtn = (TextView) findViewById(R.id.exchangeCoupon_cancleBtn);

        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exchangeCoupon_cancleBtn:
                dismiss();
                break;
            case R.id.exchangeCoupon_confirmBtn:
                // Trimming means input made only of spaces counts as empty, and input such as "
                // AB12 " reaches the listener as "AB12".
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    if (onExchangeCouponClickListener != null) {
                        onExchangeCouponClickListener.onExchangeCouponConfirmClick(editText.getText().toString().trim());
                    }
                    // The dialog closes after valid input even when no listener is set.
                    dismiss();
                } else {
                    ToastUtil.showShortCenter("兑换码不能为空");
                }
                break;
        }
    }

    public void setOnExchangeCouponClickListener(OnExchangeCouponClickListener listener) {
        this.onExchangeCouponClickListener = listener;
    }

    public interface OnExchangeCouponClickListener {
        void onExchangeCouponConfirmClick(String number);
    }
}
