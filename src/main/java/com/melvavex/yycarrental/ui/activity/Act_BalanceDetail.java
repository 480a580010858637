/*
 * Shows one balance transaction that arrives as a Parcelable under the extras key "balanceDetail".
 * onCreate reads the extra, binds the views, and fills them only when the extra is present;
 * without it, the layout's own text stays.
 */
package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.BalanceDetailedListEntity;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.CommonUtils;

/**
 * 余额明细详情
 */
public class Act_BalanceDetail extends BaseActivity {

    private TextView tradeTypeName, tradePrice, balanceTypeName, tradeTime, tradeFlowNum, tradeAfterPrice;

    private BalanceDetailedListEntity.Data.BalanceDetailedEntity balanceDetailedEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_balance_detail);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // This key must match the one Act_BalanceDetailList uses when it opens this
                // screen.
                balanceDetailedEntity = bundle.getParcelable("balanceDetail");
            }
        }

        initViews();
        // When the extra is missing, updateViews is skipped, so it never reads a null entity.
        if (balanceDetailedEntity != null) {
            updateViews();
        }
    }

    private void initViews() {
        TextView tv_title = findViewById(R.id.titleBar_title);
        tv_title.setText("余额明细");

        tradeTypeName = findViewById(R.id.balanceDetail_tradeTypeName);
        tradePrice = findViewById(R.id.balanceDetail_tradePrice);
        balanceTypeName = findViewById(R.id.balanceDetail_balanceTypeName);
        tradeTime = findViewById(R.id.balanceDetail_tradeTime);
        tradeFlowNum = findViewById(R.id.balanceDetail_tradeFlowNum);
        tradeAfterPrice = findViewById(R.id.balanceDetail_tradeAfterPrice);
    }

    private void updateViews() {
        //交易类别
        if (!TextUtils.isEmpty(balanceDetailedEntity.getBussTypeName())) {
            tradeTypeName.setText(balanceDetailedEntity.getBussTypeName());
        } else {
            // A null or empty business type name shows the placeholder "---".
            tradeTypeName.setText("---");
        }
        // 交易金额
        if (balanceDetailedEntity.getChangeType() == 1) {
            //1 支出
            tradePrice.setTextColor(ContextCompat.getColor(this, R.color.textblack));
            // Only changeType 1 is shown as an outflow, in black with a minus sign. Every other
            // value, including 0 or an unknown code, is shown in blue with a plus sign. Example:
            // changeType 1 gives "-" followed by the formatted amount.
            tradePrice.setText("-" + CommonUtils.doubleConvertStr(balanceDetailedEntity.getChangeAmount()));
        } else {
            //其他 收入
            tradePrice.setTextColor(ContextCompat.getColor(this, R.color.textblue));
            tradePrice.setText("+" + CommonUtils.doubleConvertStr(balanceDetailedEntity.getChangeAmount()));
        }
        //余额类型：1充值 2赠送
        switch (balanceDetailedEntity.getAmountType()) {
            case 1:
                balanceTypeName.setText("充值");
                break;
            case 2:
                balanceTypeName.setText("赠送");
                break;
            default:
                // amountType values other than 1 and 2 show "---" instead of a type name.
                balanceTypeName.setText("---");
                break;
        }
        //交易时间
        tradeTime.setText(balanceDetailedEntity.getCreateTime());
        //交易流水号
        tradeFlowNum.setText(String.valueOf(balanceDetailedEntity.getSn()));
        //余额
        tradeAfterPrice.setText(CommonUtils.doubleConvertStr(balanceDetailedEntity.getAmount()));
    }

    /**
     * It is public and takes a View, which is the signature a layout's android:onClick attribute
     * needs.
     */
    public void onTitleBackClick(View view) {
        finish();
    }
}
