/*
 * Shows a two-button prompt that the back key and outside taps cannot close. The selected button
 * only closes it. The not-selected button notifies an optional listener and then closes it. The
 * dialog handles both clicks itself in onClick, choosing the branch by view id.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;

/**
 * 没有补偿选择对话框
 */
public class NoCompensateSelectDialog extends Dialog implements View.OnClickListener {


    /**
     * Used only on the not-selected path; null there just closes the dialog.
     */
    private NoCompensateBtnClickListener noCompensateBtnClickListener = null;

    public NoCompensateSelectDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nocompensate_select);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView selectedBtn = (TextView) findViewById(R.id.dialog_noCompensate_selectedBtn);
        TextView noSelectedBtn = (TextView) findViewById(R.id.dialog_noCompensate_noSelectedBtn);

        selectedBtn.setOnClickListener(this);
        noSelectedBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      switch (view.getId()){
          case R.id.dialog_noCompensate_selectedBtn:
              // This choice sends no callback, so the caller cannot tell it apart from any other
              // way the dialog closes.
              dismiss();
              break;
          case R.id.dialog_noCompensate_noSelectedBtn:
              if (noCompensateBtnClickListener != null){
                  // Runs before dismiss, so the handler still sees the dialog showing.
                  noCompensateBtnClickListener.noSelectedOnClick();
              }
              dismiss();
              break;
              // Only the two buttons above register this instance, so they never reach this
              // branch.
              default:

                  break;
      }
    }


    public void setNoCompensateBtnClickListener(NoCompensateBtnClickListener noCompensateBtnClickListener) {
        this.noCompensateBtnClickListener = noCompensateBtnClickListener;
    }

    public interface NoCompensateBtnClickListener {
        void noSelectedOnClick();
    }
}
