/*
 * Asks the user to confirm an account log-off in a dialog that cannot be cancelled. The sure
 * button notifies the optional listener and then closes the dialog; the cancel button only closes
 * it.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvavex.yycarrental.R;

/**
 * 确定是否注销账号.
 */
public class SureLogOffAccountDialog extends Dialog {

    private OnSureLogOffClickListener onSureLogOffClickListener = null;

    public SureLogOffAccountDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sure_logoff_account);
        // Back and outside taps are ignored, so the user has to pick one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView cancleBtn = (TextView) findViewById(R.id.dialog_sureLogOff_cancleBtn);
        TextView sureBtn = (TextView) findViewById(R.id.dialog_sureLogOff_sureBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {//取消按钮
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {//确定按钮
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss; if none is set, the button simply closes the
                // dialog.
                if(onSureLogOffClickListener != null){
                    onSureLogOffClickListener.onSureLogOffClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Must be set before the sure button is pressed, or the confirmation is lost.
     */
    public void setOnSureLogOffClickListener(OnSureLogOffClickListener onSureLogOffClickListener) {
        this.onSureLogOffClickListener = onSureLogOffClickListener;
    }

    public interface OnSureLogOffClickListener{
        void onSureLogOffClick();
    }
}
