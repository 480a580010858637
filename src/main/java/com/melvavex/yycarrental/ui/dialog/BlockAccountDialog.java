/*
 * Tells a blocked user why the account was frozen and makes them choose between calling customer
 * service and acknowledging. onCreate builds the message from the current user's frozen reason and
 * the service phone constant, so user info must still be present when the dialog is created. Each
 * button clears the stored user info and search history, starts Act_Main and dismisses.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;

public class BlockAccountDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    public BlockAccountDialog(Context context) {
        super(context, R.style.common_dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_block_account);

        // Back and outside touches are disabled, so the session is cleared only through one of the
        // two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView reasonText = (TextView) findViewById(R.id.dialog_blockAccount_reason);
        TextView customerServiceBtn = (TextView) findViewById(R.id.dialog_blockAccount_customerServiceBtn);
        TextView knownBtn = (TextView) findViewById(R.id.dialog_blockAccount_knownBtn);

        customerServiceBtn.setOnClickListener(this);
        knownBtn.setOnClickListener(this);

        // The reason is read once here; clearing user info later in onClick does not change the
        // text already shown.
        StringBuilder reasonStr = new StringBuilder();
        reasonStr.append("您的账号由于");
        reasonStr.append(AccountManager.getInstance().getUserInfo().getFrozenReason());
        reasonStr.append("被封。");
        reasonStr.append("客服电话：");
        reasonStr.append(Constant.AREA_CUSTOMER_SERVICE_PHONE);
        reasonText.setText(reasonStr.toString());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_blockAccount_customerServiceBtn:
                AccountManager.getInstance().clearUserInfo();
                AccountManager.getInstance().clearSearchHistory();
                // Account data is cleared before Act_Main is started, and the isCallPhone extra
                // set to true is the only difference from the known-button path.
                Intent callIntent = new Intent(mContext, Act_Main.class);
                callIntent.putExtra("isCallPhone", true);
                mContext.startActivity(callIntent);
                dismiss();
                break;
            case R.id.dialog_blockAccount_knownBtn:
                AccountManager.getInstance().clearUserInfo();
                AccountManager.getInstance().clearSearchHistory();
                Intent intent = new Intent(mContext, Act_Main.class);
                mContext.startActivity(intent);
                dismiss();
                break;
        }
    }
}
