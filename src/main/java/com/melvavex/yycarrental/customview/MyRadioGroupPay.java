/*
 * Builds a two-option payment picker from an inflated layout and keeps at most one of its two
 * checkboxes checked. Two XML attributes decide in the constructor whether the top and bottom
 * divider lines show. Taps land on each option's container, which checks that option, unchecks the
 * other and reports the new PayMode to the listener. setChecked and setCancleAllSelected change
 * the boxes without calling the listener, and getCheckedMode reads the selection back from the
 * checkboxes themselves.
 */
package com.melvavex.yycarrental.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvavex.yycarrental.R;

public class MyRadioGroupPay extends LinearLayout implements View.OnClickListener {

    //上下线
    private View topLine, bottomLine;
    //支付方式的盒子
    private RelativeLayout aliPaybg, wxPaybg;
    //复选框
    private CheckBox alipayCheckbox, wxpayCheckbox;
    //属性控制
    private boolean isShowTopLine = true,isShowBottomLine = true, isRepeatSelected = false;
    //事件
    private OnCheckedChangeListener onCheckedChangeListener = null;

    public enum PayMode{AliPay, WxPay, Unkown}

    public interface OnCheckedChangeListener{
        void onCheckedChanged(PayMode payMode);
    }

    public MyRadioGroupPay(Context context) {
        this(context, null);
    }

    public MyRadioGroupPay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRadioGroupPay(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRadioGroupPay);
        // Both lines default to shown.
        isShowTopLine = typedArray.getBoolean(R.styleable.MyRadioGroupPay_payShowTopLine, true);
        isShowBottomLine = typedArray.getBoolean(R.styleable.MyRadioGroupPay_payShowBottomLine, true);
        typedArray.recycle();
        // Attributes are read before inflating because initWidget sets the line visibility from
        // them.
        initWidget(LayoutInflater.from(context));
    }

    private void initWidget(LayoutInflater layoutInflater) {
        // The layout is inflated without attaching and then added below with MATCH_PARENT width
        // and WRAP_CONTENT height, which replace any layout params from the layout's root.
        View mView = layoutInflater.inflate(R.layout.myradiogroup_pay_view, this, false);
        topLine = (View) mView.findViewById(R.id.myRadioGroup_topLine);
        bottomLine = (View) mView.findViewById(R.id.myRadioGroup_bottomLine);
        aliPaybg = (RelativeLayout) mView.findViewById(R.id.myRadioGroup_aliPay);
        alipayCheckbox = (CheckBox) mView.findViewById(R.id.myRadioGroup_aliPay_Checkbox);
        wxPaybg = (RelativeLayout) mView.findViewById(R.id.myRadioGroup_wxPay);
        wxpayCheckbox = (CheckBox) mView.findViewById(R.id.myRadioGroup_wxPay_Checkbox);
        // Clicks are taken on the row containers, and onClick tells them apart by view id.
        aliPaybg.setOnClickListener(this);
        wxPaybg.setOnClickListener(this);
        if (isShowTopLine){
            topLine.setVisibility(VISIBLE);
        }else {
            topLine.setVisibility(GONE);
        }

        if (isShowBottomLine){
            bottomLine.setVisibility(VISIBLE);
        }else {
            bottomLine.setVisibility(GONE);
        }
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mView, layoutParams);
    }

    /**
     * Does not call the listener; PayMode.Unkown or null leaves both boxes as they are.
     */
    public void setChecked(PayMode payMode){
        if (payMode == PayMode.AliPay){
            alipayCheckbox.setChecked(true);
            wxpayCheckbox.setChecked(false);
        }else if (payMode == PayMode.WxPay){
            alipayCheckbox.setChecked(false);
            wxpayCheckbox.setChecked(true);
        }
    }

    /**
     * Clears both options without notifying the listener.
     */
    public void setCancleAllSelected(){
        alipayCheckbox.setChecked(false);
        wxpayCheckbox.setChecked(false);
    }

    /**
     * Unkown covers both boxes unchecked, and also both checked, a state the methods here never
     * produce.
     */
    public PayMode getCheckedMode(){
        if (alipayCheckbox.isChecked() && !wxpayCheckbox.isChecked()){
            return PayMode.AliPay;
        }else if (!alipayCheckbox.isChecked() && wxpayCheckbox.isChecked()){
            return PayMode.WxPay;
        }else {
            return PayMode.Unkown;
        }
    }

    public void setRepeatSelectedEnable(boolean isRepeatSelected){
        this.isRepeatSelected = isRepeatSelected;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myRadioGroup_aliPay: {
                // A tap on an unchecked option selects it and notifies the listener. A tap on the
                // checked one unchecks it only when repeat selection is enabled, and then the
                // listener is not called, so it never hears of a return to Unkown.
                if (!alipayCheckbox.isChecked()) {
                    alipayCheckbox.setChecked(true);
                    wxpayCheckbox.setChecked(false);
                    if (onCheckedChangeListener != null){
                        onCheckedChangeListener.onCheckedChanged(PayMode.AliPay);
                    }
                }else {
                    if (isRepeatSelected){
                       alipayCheckbox.setChecked(false);
                    }
                }
            }
            break;
            case R.id.myRadioGroup_wxPay:{
                if (!wxpayCheckbox.isChecked()) {
                    alipayCheckbox.setChecked(false);
                    wxpayCheckbox.setChecked(true);
                    if (onCheckedChangeListener != null){
                        onCheckedChangeListener.onCheckedChanged(PayMode.WxPay);
                    }
                }else {
                    if (isRepeatSelected){
                        wxpayCheckbox.setChecked(false);
                    }
                }
            }
            break;
        }
    }

}
