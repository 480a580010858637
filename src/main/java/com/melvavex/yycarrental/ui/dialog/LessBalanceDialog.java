/*
 * Warns of an insufficient balance with a caller-supplied message and offers cancel or recharge.
 * Cancel only dismisses, while recharge calls the optional OnGoRechargeClickListener first and
 * then dismisses. Back and outside touches are disabled, so one of the buttons must close it.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;

public class LessBalanceDialog extends Dialog {

    private OnGoRechargeClickListener onGoRechargeClickListener = null;

    /**
     * Read in onCreate; null or empty text is shown as --- instead.
     */
    private String tipsStr;

    public LessBalanceDialog(Context context, String tips) {
        super(context, R.style.common_dialog);
        this.tipsStr = tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lessbalance);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tipsText = (TextView) findViewById(R.id.dialog_lessBalance_tipsText);
        TextView cancleBtn = (TextView) findViewById(R.id.dialog_lessBalance_cancleBtn);
        TextView goRechargeBtn = (TextView) findViewById(R.id.dialog_lessBalance_goRechargeBtn);

        if (!TextUtils.isEmpty(tipsStr)){
            tipsText.setText(tipsStr);
        }else{
            tipsText.setText("---");
        }

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is made for cancel; only the recharge button notifies the listener.
                dismiss();
            }
        });

        goRechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before dismiss, so the listener is called while the dialog is still
                // showing.
                if (onGoRechargeClickListener != null){
                    onGoRechargeClickListener.onGoRechargeClick();
                }
                dismiss();
            }
        });

    }

    public void setOnGoRechargeClickListener(OnGoRechargeClickListener listener) {
        this.onGoRechargeClickListener = listener;
    }

    public interface OnGoRechargeClickListener {
        void onGoRechargeClick();
    }
}
