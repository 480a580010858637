/*
 * Shows a notice that the car is outside a return area; the back key and outside taps cannot close
 * it. It offers a button that reports to an optional listener and a button that only closes. Both
 * buttons dismiss the dialog, and the listener runs before the dismiss.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melvavex.yycarrental.R;

/**
 * 不在还车区提示
 */
public class NoBackAreaRemindDialog extends Dialog {


    /**
     * Null until setOnSeeBackAreaClickListener is called. While null, the see button only closes
     * the dialog.
     */
    private OnSeeBackAreaClickListener onSeeBackAreaClickListener = null;

    public NoBackAreaRemindDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nobackarea_remind);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout seeBtn = (LinearLayout) findViewById(R.id.dialog_noBackAreaRemind_seeBtn);
        LinearLayout nextBtn = (LinearLayout) findViewById(R.id.dialog_noBackAreaRemind_knownBtn);
        seeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSeeBackAreaClickListener != null) {
                    onSeeBackAreaClickListener.onSeeBackAreaClick();
                }
                dismiss();
            }
        });

        // This button only dismisses; it calls no listener.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    public void setOnSeeBackAreaClickListener(OnSeeBackAreaClickListener onSeeBackAreaClickListener) {
        this.onSeeBackAreaClickListener = onSeeBackAreaClickListener;
    }

    /**
     * Fired only by the see button, once per tap, before the dialog closes.
     */
    public interface OnSeeBackAreaClickListener {
        void onSeeBackAreaClick();
    }
}
