/*
 * Shows a low-battery return reminder that the back key and outside taps cannot close, and reports
 * which of its two buttons was tapped to an optional listener. The text comes from the msg string
 * given to the constructor. When msg parses as a JSON object with "lowPower" and "lowPowerFee"
 * keys, onCreate joins the two values and msgToColorExplain colors the fee part. In every other
 * case it shows the fixed string resource. Each button calls the listener, if one is set, and then
 * dismisses, so the listener must be set before the user taps.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 低电量还车提示
 */
public class LowPowerRemindDialog extends Dialog {


    /**
     * Raw message, either a JSON object string or empty/null; it is read only once, in onCreate.
     */
    private String msg;
    /**
     * Used to load the fallback string and the span color, so it must be able to resolve app
     * resources.
     */
    private Context context;

    private OnLowPowerClickListener onLowPowerClickListener = null;

    public LowPowerRemindDialog(Context context, String msg) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.msg = msg;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lowpower_remind);
        // With both calls set, the dialog closes only through one of its two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView msgTV = (TextView) findViewById(R.id.dialog_lowPower_msg);
        LinearLayout continueBtn = (LinearLayout) findViewById(R.id.dialog_lowPower_continueBtn);
        LinearLayout findChargePileBtn = (LinearLayout) findViewById(R.id.dialog_lowPower_findChargePileBtn);

        // Empty or null msg, JSON that fails to parse, and JSON missing either key all fall back
        // to the same resource text.
        if (!TextUtils.isEmpty(msg)){
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // getString throws JSONException when a key is absent, which sends control to the
                // catch below.
                msgTV.setText(msgToColorExplain(jsonObject.getString("lowPower"),jsonObject.getString("lowPowerFee")));
            } catch (JSONException e) {
                e.printStackTrace();
                msgTV.setText(context.getResources().getString(R.string.lowpower_returncar_msg));
            }
        }else {
            msgTV.setText(context.getResources().getString(R.string.lowpower_returncar_msg));
        }

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLowPowerClickListener != null){
                    onLowPowerClickListener.onContinueClick();
                }
                // The listener runs before dismiss, so its handler still sees the dialog showing.
                dismiss();
            }
        });

        findChargePileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLowPowerClickListener != null){
                    onLowPowerClickListener.onFindChargePileClick();
                }
                dismiss();
            }
        });


    }

    /**
     * Builds msg1 followed by msg2 and colors only the msg2 range. For example, msg1 "abc" and
     * msg2 "12" give "abc12" with the color span over indices 3 to 5. The exclusive-inclusive flag
     * means text later inserted at the end of the span takes the color too.
     */
    private SpannableStringBuilder msgToColorExplain(String msg1,String msg2) {
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(msg1 + msg2);

        spanableInfo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.textred)), msg1.length(), msg1.length()+msg2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanableInfo;
    }

    public void setOnLowPowerClickListener(OnLowPowerClickListener onLowPowerClickListener) {
        this.onLowPowerClickListener = onLowPowerClickListener;
    }

    /**
     * One callback per button; dismiss follows each one.
     */
    public interface OnLowPowerClickListener{
        void onContinueClick();

        void onFindChargePileClick();
    }
}
