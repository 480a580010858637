/*
 * Shows an agreement prompt that cannot be cancelled, whose body text embeds two tappable titles
 * that each open a web page. onCreate builds the body with tipsToBlueColorExplain, enables link
 * taps and routes both buttons to onClick. onClick dismisses the dialog and then reports the
 * choice to the optional listener. Each TextClick span carries a type code that picks which URL
 * Act_WebView is started with.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.network.URLConstant;

public class YinsiDialog extends Dialog implements View.OnClickListener{
    /**
     * Kept for the spans, which resolve colors and start activities with it after the dialog is
     * built.
     */
    private Context context;
    private YinsiDialogClickListener yinsiDialogClickListener = null;

    public YinsiDialog(@NonNull Context context) {
        super(context,R.style.common_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yinsi);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView yinsiContext = ((TextView) findViewById(R.id.dialog_yinsi_content));
        yinsiContext.setText(tipsToBlueColorExplain());
        // Without LinkMovementMethod the ClickableSpan instances would be drawn but would never
        // receive taps.
        yinsiContext.setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.dialog_yinsi_useBtn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.dialog_yinsi_noUseBtn)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both branches dismiss first and notify second; with no listener set, either button
        // simply closes the dialog.
        switch (view.getId()){
            case R.id.dialog_yinsi_useBtn:
                dismiss();
                if (yinsiDialogClickListener != null){
                    yinsiDialogClickListener.useClick();
                }
                break;
            case R.id.dialog_yinsi_noUseBtn:
                dismiss();
                if (yinsiDialogClickListener != null){
                    yinsiDialogClickListener.noUseClick();
                }
                break;
        }
    }

    private class TextClick extends ClickableSpan {
        /**
         * 1 opens the user agreement page and 2 the privacy policy page; any other value makes a
         * tap do nothing.
         */
        private int type = 0;
        private TextClick(int type){
            this.type = type;
        }

        @Override
        public void onClick(@NonNull View view) {
            switch (type){
                case 1:
                    Intent intent = new Intent(context,Act_WebView.class);
                    intent.putExtra("key_url",URLConstant.URL_USER_PROTOCOL);
                    context.startActivity(intent);
                    break;
                case 2:
                    Intent intent2 = new Intent(context,Act_WebView.class);
                    intent2.putExtra("key_url",URLConstant.URL_YINSI_PROTOCOL);
                    context.startActivity(intent2);
                    break;
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(ContextCompat.getColor(context, R.color.textblue));
            ds.setUnderlineText(false);
        }
    }

    private SpannableStringBuilder tipsToBlueColorExplain() {
        String str = context.getString(R.string.yinsi_1);
        String str2 = context.getString(R.string.yinsi_2);
        String str3 = context.getString(R.string.yinsi_3);
        // Each bracketed title is six characters long, which is where the literal 6 in the span
        // offsets below comes from.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str + "《用户协议》" + str2 + "《隐私政策》" + str3);
        TextClick tipClick = new TextClick(1);
        // Offsets are computed from the assembled parts. If str has 10 characters and str2 has 4,
        // the first span covers [10, 16) and the second [20, 26), exactly the two titles.
        stringBuilder.setSpan(tipClick, str.length(), str.length() + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextClick tipClick2 = new TextClick(2);
        stringBuilder.setSpan(tipClick2, str.length() + 6 + str2.length(), str.length() + 6 + str2.length() + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return stringBuilder;
    }

    public interface YinsiDialogClickListener{
        void useClick();
        void noUseClick();
    }

    public void setYinsiDialogClickListener(YinsiDialogClickListener listener){
        this.yinsiDialogClickListener = listener;
    }


}
