/*
 * Shows a centred confirmation that fills in the return deadline, return address and bonus amount
 * from a red pocket record. Because it cannot be cancelled, the user has to press either the
 * confirm button or the cancel button. initViews picks the wording from the record's limitToBack
 * flag and colours part of the first line through tipToYellowColorExplain. Only confirm notifies
 * the listener, and only when both the record and a listener exist.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.RedPocketInfoEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

/**
 * 绑定预约预还车.
 */
public class RedpocketBookingCarDialog extends Dialog {

    private Context context;
    /**
     * May be null, in which case the text views keep their layout text and confirm skips the
     * callback.
     */
    private RedPocketInfoEntity.Data.RedPocketInfo redPocketInfo = null;
    private RedpoceketUseCarClickListener redpoceketUseCarClickListener = null;

    public RedpocketBookingCarDialog(Context context, RedPocketInfoEntity.Data.RedPocketInfo redPocketInfo){
        super(context, R.style.common_dialog);
        this.context = context;
        this.redPocketInfo = redPocketInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_redpocket_booking);
        // The back key and taps outside are ignored, so only the two buttons below close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews(){
        TextView firstText = (TextView) findViewById(R.id.dialog_redpocket_firstText);
        TextView backTime = (TextView) findViewById(R.id.dialog_redpocket_backTime);
        TextView backAddress = (TextView) findViewById(R.id.dialog_redpocket_backAddress);
        TextView amountSec = (TextView) findViewById(R.id.dialog_redpocket_amountSec);
        TextView amount = (TextView) findViewById(R.id.dialog_redpocket_amount);
        TextView limitBackAreaSec = (TextView) findViewById(R.id.dialog_redpocket_limitBackAreaSec);
        TextView sureUseCarBtn = (TextView) findViewById(R.id.dialog_redpocket_sureUseCarBtn);
        TextView cancleReserveBtn = (TextView) findViewById(R.id.dialog_redpocket_cancleReserveBtn);

        if(redPocketInfo != null){//设置着色
            // Only the value 1 picks the strict wording and shows the area-limit line. Any other
            // value, such as 0, takes the else branch and hides that line with GONE, so it takes
            // up no space.
            if(redPocketInfo.getLimitToBack() == 1){
                firstText.setText(tipToYellowColorExplain("当前车辆", "必须在"));
                amountSec.setText("可享受");
                limitBackAreaSec.setVisibility(View.VISIBLE);
            }else{
                firstText.setText("当前车辆在");
                amountSec.setText("即可享受");
                limitBackAreaSec.setVisibility(View.GONE);
            }

            backTime.setText(redPocketInfo.getValidEndTime() + "之前");
            backAddress.setText("还到" + redPocketInfo.getBackAddress());
            // The amount goes through CommonUtils before the currency suffix is appended.
            amount.setText(CommonUtils.doubleAutoConverStr(redPocketInfo.getRedBagAmount()) + "元");
        }

        sureUseCarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//确认用车
                // Both checks are needed to fire the callback, but the dialog closes either way.
                if(redPocketInfo != null && redpoceketUseCarClickListener != null){
                    redpoceketUseCarClickListener.confirmUseCarClick();
                }
                dismiss();
            }
        });
        // Cancelling only closes the dialog; no callback reports it.
        cancleReserveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消预订
                dismiss();
            }
        });
    }

    //将第二段文字设为黄色
    private SpannableStringBuilder tipToYellowColorExplain(String beginStr, String tipStr){
        // The span covers only tipStr. For "当前车辆" (4 chars) plus "必须在" (3 chars) it runs from 4 to
        // 7, so only the second part turns yellow. With EXCLUSIVE_INCLUSIVE, text inserted at the
        // end takes the colour and text inserted at the start does not.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(beginStr + tipStr);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.redpocket_tip_yellow)),
                beginStr.length(), (beginStr.length() + tipStr.length()),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Called only from the confirm button, and only when a record was supplied.
     */
    public interface RedpoceketUseCarClickListener{
        void confirmUseCarClick();
    }

    public void setRedpoceketUseCarClickListener(RedpoceketUseCarClickListener redpoceketUseCarClickListener) {
        this.redpoceketUseCarClickListener = redpoceketUseCarClickListener;
    }
}
