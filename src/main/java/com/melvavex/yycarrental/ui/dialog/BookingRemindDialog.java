/*
 * Asks the user to confirm a booking after warning that billing starts on confirmation and
 * explaining how free cancellation works. onCreate fills the warning from
 * Constant.ORDER_CANCEL_MINUTE and the signed-in user's daily free cancel count. Cancel just
 * dismisses, while confirm dismisses and then calls the optional ClickListenerInterface.doConfirm.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;

public class BookingRemindDialog extends Dialog implements View.OnClickListener {

    private ClickListenerInterface clickListenerInterface = null;

    public BookingRemindDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_booking_remind);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView confirmBtn = (TextView) findViewById(R.id.dialog_bookingRemind_confirmBtn);
        TextView canceBtn = (TextView) findViewById(R.id.dialog_bookingRemind_cancleBtn);
        TextView mRemindText = (TextView) findViewById(R.id.dialog_bookingRemind_text);

        confirmBtn.setOnClickListener(this);
        canceBtn.setOnClickListener(this);

        //免费取消预订次数
        int canFreeCancelCount = 0;
        // With no user info the count stays 0, and a count of 0 from either source is shown as
        // ---, so the text never reads 0 times; a count of 3 is shown as 3.
        if (AccountManager.getInstance().getUserInfo() != null){
            canFreeCancelCount = AccountManager.getInstance().getUserInfo().getCanFreeCancelCount();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("确认预订后将开始计费，");
        builder.append(Constant.ORDER_CANCEL_MINUTE);
        builder.append("分钟内可免费取消行程，每天可免费取消");
        builder.append(canFreeCancelCount == 0 ? "---" : canFreeCancelCount);
        builder.append("次");

        mRemindText.setText(builder.toString());
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_bookingRemind_cancleBtn: {
                dismiss();
                break;
            }
            case R.id.dialog_bookingRemind_confirmBtn: {
                // doConfirm runs after the dismiss request, and a cancel tap never reaches the
                // listener.
                dismiss();
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
                break;
            }
        }
    }

    /**
     * Only the confirm button reaches this callback; cancel just closes the dialog.
     */
    public interface ClickListenerInterface {
        void doConfirm();
    }
}
