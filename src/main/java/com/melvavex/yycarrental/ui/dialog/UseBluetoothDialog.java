/*
 * Shows a Bluetooth-key prompt that cannot be cancelled. The constructor stores the message and
 * onCreate builds the views and wires the two buttons. An optional listener, set through
 * setUseBleClickListener, is told when the use button is pressed.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;

public class UseBluetoothDialog extends Dialog {
    private String tipsStr = "";
    private UseBleClickListener useBleClickListener = null;

    public UseBluetoothDialog(Context context, String tips) {
        super(context, R.style.common_dialog);
        this.tipsStr = tips;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use_bluetooth);
        // Back presses and outside touches are both disabled, so only the two buttons close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tipstext = ((TextView) findViewById(R.id.dialog_useBle_tipsText));
        TextView closeBtn = ((TextView) findViewById(R.id.dialog_useBle_closeBtn));
        TextView useBtn = ((TextView) findViewById(R.id.dialog_useBle_useBtn));

        // TextUtils.isEmpty treats both null and an empty string as empty, so a null or blank tips
        // argument falls back to the fixed default notice.
        if (!TextUtils.isEmpty(tipsStr)) {
            tipstext.setText(tipsStr);
        } else {
            tipstext.setText("当前车辆网络信号弱，请使用蓝牙钥匙开关车门");
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UseBluetoothDialog.this.dismiss();
            }
        });

        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set before or after show();
                // with none set, this button only closes the dialog.
                if (useBleClickListener != null) {
                    useBleClickListener.useBleClick();
                }
                UseBluetoothDialog.this.dismiss();
            }
        });
    }


    public void setUseBleClickListener(UseBleClickListener listener) {
        this.useBleClickListener = listener;
    }


    public interface UseBleClickListener {
        void useBleClick();
    }


}
