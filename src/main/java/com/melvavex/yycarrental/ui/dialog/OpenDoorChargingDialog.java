/*
 * Shows a single-button prompt about opening the door for charging; the back key and outside taps
 * cannot close it. The button calls the optional listener and then dismisses.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;

/**
 * 开门充电提示对话框
 */
public class OpenDoorChargingDialog extends Dialog {


    /**
     * Null until setOnChargingClickListener is called. While null, the button only closes the
     * dialog.
     */
    private OnChargingClickListener onChargingClickListener = null;


    public OpenDoorChargingDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_opendoor_charging);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView knownBtn = (TextView) findViewById(R.id.dialog_openDoorCharging_button);
        knownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onChargingClickListener != null) {
                    onChargingClickListener.onChargingClick();
                }
                // Dismiss follows the callback, so the handler runs while the dialog is still
                // showing.
                dismiss();
            }
        });
    }

    public void setOnChargingClickListener(OnChargingClickListener onChargingClickListener) {
        this.onChargingClickListener = onChargingClickListener;
    }

    /**
     * Fired once per button tap, just before the dialog closes.
     */
    public interface OnChargingClickListener {
        void onChargingClick();
    }


}
