/*
 * Shows the outcome of a deposit refund. onCreate reads a state flag and an amount from the
 * launching intent's extras, then initViews chooses one of two panels. A flag of 1 shows the
 * in-progress panel. Any other value, including the default 0, shows the success panel with the
 * amount, or a dash placeholder when the amount is empty.
 */
package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.ui.BaseActivity;

/**
 * 退还押金 状态页面
 */
public class Act_DepositReturnState extends BaseActivity {

    private int stateFlag = 0;
    private String payDeposit = "";

    private void initViews() {

        ((TextView) findViewById(R.id.titleBar_title)).setText("违章保证金");
        LinearLayout sucBg = findViewById(R.id.depositReturnState_sucBg);
        TextView sucMoneyNum = findViewById(R.id.depositReturnState_suc_moneyNum);
        LinearLayout returningBg = findViewById(R.id.depositReturnState_returningBg);
        TextView sureBtn = findViewById(R.id.depositReturnState_suc_sureBtn);
        if (stateFlag == 1) {
            sucBg.setVisibility(View.GONE);
            returningBg.setVisibility(View.VISIBLE);
        } else {
            sucBg.setVisibility(View.VISIBLE);
            returningBg.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(payDeposit)) {
                sucMoneyNum.setText(payDeposit);
            } else {
                sucMoneyNum.setText("---");
            }
        }

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_deposit_return_state);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Both fields must be filled before initViews runs, because it reads them only
                // once to pick the panel. Missing keys leave the defaults 0 and empty.
                stateFlag = bundle.getInt("returnStateFlag", 0);
                payDeposit = bundle.getString("paydespoit", "");
            }
        }

        initViews();
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
