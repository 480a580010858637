/*
 * Shows a non-cancelable confirmation with a caller-supplied tip and two buttons. Each button
 * notifies the optional OnChargeBackAreaClickListener, cancel through onCancleClick and confirm
 * through onConfirmClick. Each then dismisses, so the dialog closes whether or not a listener was
 * set.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;

public class ChargeBackAreaRemindDialog extends Dialog {

    private OnChargeBackAreaClickListener onChargeBackAreaClickListener = null;

    /**
     * Read in onCreate; null or empty text is shown as --- instead.
     */
    private String tips;

    public ChargeBackAreaRemindDialog(Context context, String tips) {
        super(context, R.style.common_dialog);
        this.tips = tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_backarea_remind);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tipsText = (TextView) findViewById(R.id.dialog_chargeBackArea_tips);
        TextView cancleBtn = (TextView) findViewById(R.id.dialog_chargeBackArea_cancleBtn);
        TextView confirmBtn = (TextView) findViewById(R.id.dialog_chargeBackArea_confirmBtn);


        if (!TextUtils.isEmpty(tips)){
            tipsText.setText(tips);
        }else{
            tipsText.setText("---");
        }

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is invoked while the dialog is still
                // showing.
                if (onChargeBackAreaClickListener != null){
                    onChargeBackAreaClickListener.onCancleClick();
                }
                dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChargeBackAreaClickListener != null) {
                    onChargeBackAreaClickListener.onConfirmClick();
                }
                dismiss();
            }
        });


    }

    public void setOnChargeBackAreaClickListener(OnChargeBackAreaClickListener listener) {
        this.onChargeBackAreaClickListener = listener;
    }

    /**
     * Unlike the booking and low-balance dialogs, this one reports the cancel tap to the listener
     * as well as the confirm tap, so implementers must handle both.
     */
    public interface OnChargeBackAreaClickListener {

        void onCancleClick();

        void onConfirmClick();

    }
}
