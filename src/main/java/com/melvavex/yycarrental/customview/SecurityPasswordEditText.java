/*
 * Shows the text typed into one EditText as six separate character boxes. Each edit runs the
 * TextWatcher, which upper-cases the whole text and hands it to setBuilderValue. That method
 * compares the new length with the length last shown, clears and recolours the boxes that lost a
 * character or fills and recolours the ones that gained one, then keeps the new text in builder.
 * Whenever an edit leaves the text exactly six characters long, the listener receives the full
 * string.
 */
package com.melvavex.yycarrental.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;

public class SecurityPasswordEditText extends LinearLayout {
    private TextView[] mTextViews;//输入框列表
    private EditText mEditText;//纯文本框
    /**
     * Last text reflected in the boxes; its length tells which boxes are currently filled.
     */
    private StringBuilder builder = new StringBuilder();
    private SecurityEditCompileListener mListener;

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Upper-cased before comparison so the boxes show capitals; getInputText applies the
            // same conversion.
            String inputStr = s.toString().toUpperCase();
            setBuilderValue(inputStr);
        }
    };

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs); //当这个View从XML文件中被填充时将调用这个方法
        initWidget(LayoutInflater.from(context));
    }

    //findViewById并且绑定事件
    private void initWidget(LayoutInflater mInflater) {
        // Inflated without attaching, then added at the end with full width and wrap-content
        // height.
        View mView = mInflater.inflate(R.layout.security_password_edittext_layout, this, false);
        mEditText = mView.findViewById(R.id.pwd_edit_simple);
        TextView pwd_one_tv = mView.findViewById(R.id.pwd_one_tv);
        TextView pwd_two_tv = mView.findViewById(R.id.pwd_two_tv);
        TextView pwd_three_tv = mView.findViewById(R.id.pwd_three_tv);
        TextView pwd_four_tv = mView.findViewById(R.id.pwd_four_tv);
        TextView pwd_five_tv = mView.findViewById(R.id.pwd_five_tv);
        TextView pwd_six_tv = mView.findViewById(R.id.pwd_six_tv);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mEditText.addTextChangedListener(mTextWatcher);

        mTextViews = new TextView[]{
                pwd_one_tv,
                pwd_two_tv,
                pwd_three_tv,
                pwd_four_tv,
                pwd_five_tv,
                pwd_six_tv,
        };
        addView(mView, layoutParams);
    }

    /**
     * 设置StringBuilder值
     *
     * @param inputStr 传递的字符串
     */
    private void setBuilderValue(String inputStr) {
        int start = inputStr.length();
        int builderLength = builder.length();
        // Only the length is compared, so an edit that replaces a character without changing the
        // length leaves the boxes unchanged.
        if (start == builderLength) {
            return;
        }
        if (start < builderLength) {
            // Deletion: going from 4 characters to 2 clears boxes 2 and 3 and marks them as empty.
            for (int i = start; i <= builderLength - 1; i++) {
                mTextViews[i].setText("");
                mTextViews[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lpn_noinput_color));
            }
            builder = new StringBuilder(inputStr);
        } else {
            builder = new StringBuilder(inputStr);
            // Only newly added positions are written; going from 2 to 4 characters fills boxes 2
            // and 3 and leaves boxes 0 and 1 as they were.
            for (int i = builderLength; i <= start - 1; i++) {
                mTextViews[i].setText(builder.toString().substring(i, i + 1));
                mTextViews[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lpn_input_color));
            }
        }

        // Fires on every edit that ends at exactly six characters, including re-entry after a
        // deletion.
        if (mTextViews.length == builder.length()) {  //输入满了
            if (mListener != null) {
                mListener.onNumCompleted(inputStr);
            }
        }
    }


    /**
     * 输入完成回调接口
     *
     * @param temp_listener 回调接口
     */
    public void setSecurityEditCompileListener(SecurityEditCompileListener temp_listener) {
        this.mListener = temp_listener;
    }

    public String getInputText() {
        return mEditText.getText().toString().toUpperCase();
    }
}
