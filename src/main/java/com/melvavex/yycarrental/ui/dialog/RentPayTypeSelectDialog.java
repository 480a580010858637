/*
 * Shows a bottom sheet with the amount to pay and three mutually exclusive payment rows, plus a
 * pay button. The constructor stores the price and balance, and initViews uses them to disable the
 * balance row when the balance is too small. onClick treats the three check boxes like a radio
 * group. The pay button maps the checked box to a code for the listener and then closes the
 * dialog.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.utils.CommonUtils;

/**
 * 付款方式选择.
 */
public class RentPayTypeSelectDialog extends Dialog implements View.OnClickListener {

    private OnPayClickListener onPayClickListener = null;

    /**
     * Set in the constructor and read only once, in initViews, so later balance changes are not
     * reflected.
     */
    private double payPriceNum;
    private double balanceNum;

    /**
     * Kept as fields because onClick reads and changes them after initViews has looked them up.
     */
    private CheckBox wxCheckBox;
    private CheckBox aliCheckBox;
    private CheckBox balanceCheckBox;

    public RentPayTypeSelectDialog(@NonNull Context context, double payPrice, double balance) {
        super(context, R.style.slide_anim_dialog);
        this.payPriceNum = payPrice;
        this.balanceNum = balance;
    }

    private void initViews() {
        TextView payPrice = (TextView) findViewById(R.id.dialog_rentPayTypeSelect_payPrice);
        RelativeLayout wxPayBtn = (RelativeLayout) findViewById(R.id.dialog_rentPayTypeSelect_wxPayBtn);
        wxPayBtn.setOnClickListener(this);
        wxCheckBox = (CheckBox) findViewById(R.id.dialog_rentPayTypeSelect_wxCheckBox);
        RelativeLayout aliPayBtn = (RelativeLayout) findViewById(R.id.dialog_rentPayTypeSelect_aliPayBtn);
        aliPayBtn.setOnClickListener(this);
        aliCheckBox = (CheckBox) findViewById(R.id.dialog_rentPayTypeSelect_aliCheckBox);
        RelativeLayout balancePayBtn = (RelativeLayout) findViewById(R.id.dialog_rentPayTypeSelect_balancePayBtn);
        balancePayBtn.setOnClickListener(this);
        balanceCheckBox = (CheckBox) findViewById(R.id.dialog_rentPayTypeSelect_balanceCheckBox);
        TextView balanceNameAndNum = (TextView) findViewById(R.id.dialog_rentPayTypeSelect_balanceNameAndNum);
        TextView payBtn = (TextView) findViewById(R.id.dialog_rentPayTypeSelect_payBtn);
        payBtn.setOnClickListener(this);

        // The price shown comes from CommonUtils.doubleConvertStr followed by the currency suffix.
        payPrice.setText(CommonUtils.doubleConvertStr(payPriceNum) + "元");

        // A strict comparison: price 50 with balance 30 disables the row, but price 30 with
        // balance 30 keeps it enabled. A disabled row gets no clicks, so the balance box can't be
        // selected through it.
        if (payPriceNum > balanceNum) {//当付款金额超过余额，不可选择余额支付
            balanceNameAndNum.setText("余额不足 (" + CommonUtils.doubleConvertStr(balanceNum) + "元)");
            balancePayBtn.setEnabled(false);
            balancePayBtn.setAlpha(0.5f);
        } else {
            balanceNameAndNum.setText("可用余额 (" + CommonUtils.doubleConvertStr(balanceNum) + "元)");
            balancePayBtn.setEnabled(true);
            balancePayBtn.setAlpha(1f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rent_pay_type_select);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initViews();

        // Unlike the other bottom sheets, no y offset is set, so this one sits flush on the bottom
        // edge.
        Window window = getWindow();
        if (window != null) {
            //获取window
            window.setGravity(Gravity.BOTTOM);//设置显示的位置
            WindowManager.LayoutParams params = window.getAttributes();//获取window属性
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置宽高
            window.setAttributes(params);//设置生效
        }
    }

    @Override
    public void onClick(View v) {
        // Each row click clears the other two boxes and then checks its own. Clicking the row that
        // is already selected changes nothing, so after any row click exactly one box is checked.
        switch (v.getId()) {
            case R.id.dialog_rentPayTypeSelect_aliPayBtn:
                if (!aliCheckBox.isChecked()) {
                    balanceCheckBox.setChecked(false);
                    wxCheckBox.setChecked(false);
                    aliCheckBox.setChecked(true);
                }
                break;
            case R.id.dialog_rentPayTypeSelect_balancePayBtn:
                if (!balanceCheckBox.isChecked()) {
                    wxCheckBox.setChecked(false);
                    aliCheckBox.setChecked(false);
                    balanceCheckBox.setChecked(true);
                }
                break;
            case R.id.dialog_rentPayTypeSelect_wxPayBtn:
                if (!wxCheckBox.isChecked()) {
                    aliCheckBox.setChecked(false);
                    balanceCheckBox.setChecked(false);
                    wxCheckBox.setChecked(true);
                }
                break;
            // Checks are made in the order WeChat, Alipay, balance, giving codes 2, 1 and 3. If no
            // box is checked, or no listener is set, nothing is reported, yet the dialog still
            // closes.
            case R.id.dialog_rentPayTypeSelect_payBtn://支付
                if (onPayClickListener != null) {
                    if (wxCheckBox.isChecked()) {//微信支付
                        onPayClickListener.onPayClick(2);
                    } else if (aliCheckBox.isChecked()) {//支付宝支付
                        onPayClickListener.onPayClick(1);
                    } else if (balanceCheckBox.isChecked()) {//余额支付
                        onPayClickListener.onPayClick(3);
                    }
                }
                this.dismiss();
                break;

        }
    }

    /**
     * Receives 1, 2 or 3 from the pay button, matching PaySelectDialog's codes for the first two.
     */
    public interface OnPayClickListener {
        void onPayClick(int payType);
    }

    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }
}
