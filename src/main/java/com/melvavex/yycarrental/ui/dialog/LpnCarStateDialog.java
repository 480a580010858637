/*
 * Shows a notice, which the back key and outside taps cannot close, that a vehicle cannot be
 * rented. It chooses its image and default sentence from carState and closes only through its
 * single button. initViews runs from onCreate after setContentView, because it looks up the views
 * by id.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;

/**
 * 智能车辆无车可租提示对话框
 */
public class LpnCarStateDialog extends Dialog {


    /**
     * The value 2 selects the leased image and text. Every other value, including the default 0,
     * selects the maintenance image and text.
     */
    private int carState = 0;

    /**
     * When not empty, this replaces the default sentence in either state. Null or "" keeps the
     * default.
     */
    private String tipsMsg = "";

    public LpnCarStateDialog(Context context, int carState, String tipsMsg) {
        super(context, R.style.common_dialog);
        this.carState = carState;
        this.tipsMsg = tipsMsg;
    }


    private void initViews(){
        ImageView stateImg = (ImageView) findViewById(R.id.dialog_lpnCar_stateImg);
        TextView stateMsg = (TextView) findViewById(R.id.dialog_lpnCar_stateMsg);
        TextView knowBtn = (TextView) findViewById(R.id.dialog_lpnCar_state_knowBtn);

        if (carState == 2){//已被租走
            stateImg.setImageResource(R.mipmap.lpn_leasing_state_img);
            if (!TextUtils.isEmpty(tipsMsg)){
                stateMsg.setText(tipsMsg);
            }else {
                stateMsg.setText("非常抱歉，本车辆已被租走，请您选择其他车辆");
            }
        }else {//车辆维护中
            stateImg.setImageResource(R.mipmap.lpn_maintain_state_img);
            if (!TextUtils.isEmpty(tipsMsg)){
                stateMsg.setText(tipsMsg);
            }else {
                stateMsg.setText("非常抱歉，本车辆正在维护，请您选择其他车辆");
            }
        }

        // The only way to close the dialog, and it sends no callback to the caller.
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lpn_car_state);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Must follow setContentView; before that, findViewById finds none of these views.
        initViews();

    }


}
