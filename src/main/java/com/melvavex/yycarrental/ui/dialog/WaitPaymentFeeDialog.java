/*
 * Displays one fee record, pending or paid, in a dialog that cannot be cancelled. The constructor
 * keeps the record and onCreate inflates the layout. initViews then looks up each text view into a
 * field and wires the acknowledge button to dismiss. Only after that does bindData copy the
 * record's fields into those views.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.WaitPaymentFeeDetailEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

public class WaitPaymentFeeDialog extends Dialog {
    /**
     * May be null; in that case the views keep whatever text the layout defines.
     */
    private WaitPaymentFeeDetailEntity.Data data = null;
    private TextView feeName;
    private TextView feeNumText;
    private TextView feeNum;
    private TextView penaltyFeeNumText;
    private TextView penaltyFeeNum;
    private TextView creatTime;
    private TextView feeRemark;
    private TextView penaltyFeeRemark;
    private TextView knowbtn;

    public WaitPaymentFeeDialog(Context context, WaitPaymentFeeDetailEntity.Data data) {
        super(context, R.style.common_dialog);
        this.data = data;
    }

    private void initViews() {
        feeName = findViewById(R.id.dialog_waitPaymentFee_feeName);
        feeNumText = findViewById(R.id.dialog_waitPaymentFee_feeNumName);
        feeNum = findViewById(R.id.dialog_waitPaymentFee_feeNum);
        penaltyFeeNumText = findViewById(R.id.dialog_waitPaymentFee_penaltyFeeNumName);
        penaltyFeeNum = findViewById(R.id.dialog_waitPaymentFee_penaltyFeeNum);
        creatTime = findViewById(R.id.dialog_waitPaymentFee_creatTime);
        feeRemark = findViewById(R.id.dialog_waitPaymentFee_feeRemark);
        penaltyFeeRemark = findViewById(R.id.dialog_waitPaymentFee_penaltyFeeRemark);
        knowbtn = findViewById(R.id.dialog_waitPaymentFee_kownBtn);
        knowbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaitPaymentFeeDialog.this.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waitpayment_fee);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initViews must run before bindData, because bindData writes to the view fields that
        // initViews assigns; in the reverse order those fields would still be null.
        initViews();
        if (data != null) {
            bindData();
        }
    }


    private void bindData() {
        if (data != null) {
            // A status of 1 switches both amount labels to their already-paid wording; every other
            // value, including 0, uses the to-pay wording.
            if (data.getStatus() == 1) {
                feeNumText.setText("已缴费用");
                penaltyFeeNumText.setText("已缴违约金");
            } else {
                feeNumText.setText("待缴费用");
                penaltyFeeNumText.setText("违约金");
            }
            feeName.setText(data.getFeeName());
            // Both amounts go through CommonUtils.doubleConvertStr and get the currency unit
            // appended as a suffix.
            feeNum.setText(CommonUtils.doubleConvertStr(data.getFee()) + "元");
            penaltyFeeNum.setText(CommonUtils.doubleConvertStr(data.getBreakFee()) + "元");
            // The creation time and both remarks are shown exactly as the record returns them,
            // with no formatting.
            creatTime.setText(data.getCreateTime());
            feeRemark.setText(data.getFeeContent());
            penaltyFeeRemark.setText(data.getBreakFeeContent());
        }
    }


}
