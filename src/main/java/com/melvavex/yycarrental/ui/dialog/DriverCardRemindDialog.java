/*
 * Shows a non-cancelable driver card reminder with one known button, which calls the optional
 * OnKnownClickListener and then dismisses.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melvavex.yycarrental.R;

public class DriverCardRemindDialog extends Dialog {

    /**
     * Optional; when it is null, tapping known only closes the dialog.
     */
    private OnKnownClickListener onKnownClickListener = null;

    public DriverCardRemindDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_drivercard_remind);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout knownBtn = (LinearLayout) findViewById(R.id.dialog_driverCardRemind_knownBtn);

        knownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it is invoked while the dialog is still
                // showing.
                if (onKnownClickListener != null){
                    onKnownClickListener.onKnownClick();
                }
                dismiss();
            }
        });
    }

    public void setOnKnownClickListener(OnKnownClickListener listener){
        this.onKnownClickListener = listener;
    }

    /**
     * May be set at any time before the tap, since the click handler reads it only when the button
     * is pressed.
     */
    public interface OnKnownClickListener{
        void onKnownClick();
    }
}
