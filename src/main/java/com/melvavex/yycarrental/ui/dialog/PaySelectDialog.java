/*
 * Shows a sheet pinned to the bottom of the screen with two payment rows and a cancel row, and
 * reports the chosen row to a callback. The constructor keeps the activity so that onCreate can
 * convert the 15dp bottom gap into pixels. onCreate inflates the layout, wires the rows through
 * initViews and then stretches the window to full width. onClick sends code 1 or 2 to the
 * listener, if one was set, and closes the dialog for each of the three rows.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.utils.CommonUtils;

/**
 * 付款方式选择.
 */
public class PaySelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept only as the Context for the dp-to-pixel conversion in onCreate.
     */
    private Activity activity;
    private OnPayClickListener onPayClickListener;

    public PaySelectDialog(Activity activity) {
        super(activity, R.style.slide_anim_dialog);//创建时设置有动画的样式 style
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_select);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Must run after setContentView, because findViewById searches the inflated layout; called
        // earlier it would find no rows.
        initViews();
        Window window = getWindow();
        if (window != null) {
            //获取window
            window.setGravity(Gravity.BOTTOM);//设置显示的位置
            WindowManager.LayoutParams params = window.getAttributes();//获取window属性
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置宽高
            // With bottom gravity, y is an offset up from the bottom edge, so the sheet floats
            // 15dp above it.
            params.y = CommonUtils.dp2px(activity, 15f);
            window.setAttributes(params);//设置生效
        }
    }

    private void initViews() {
        LinearLayout aliBtn = (LinearLayout) findViewById(R.id.dialog_paySelect_aliBtn);
        LinearLayout wxBtn = (LinearLayout) findViewById(R.id.dialog_paySelect_wxBtn);
        LinearLayout cancleBtn = (LinearLayout) findViewById(R.id.dialog_paySelect_cancleBtn);
        aliBtn.setOnClickListener(this);
        wxBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not wired in initViews fall through to default and leave the dialog open.
        switch (v.getId()){
            case R.id.dialog_paySelect_aliBtn://支付宝支付
                if(onPayClickListener != null){
                    // Code 1 is the first row and 2 the second, the same codes
                    // RentPayTypeSelectDialog uses. Without a listener the choice is dropped, but
                    // the dialog still closes.
                    onPayClickListener.onPayClick(1);
                }
                this.dismiss();
                break;
            case R.id.dialog_paySelect_wxBtn://微信支付
                if(onPayClickListener != null){
                    onPayClickListener.onPayClick(2);
                }
                this.dismiss();
                break;
            case R.id.dialog_paySelect_cancleBtn://取消
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the numeric pay code chosen in onClick.
     */
    public interface OnPayClickListener{
        void onPayClick(int payType);
    }

    /**
     * May be called before or after show(); onClick reads the field at click time.
     */
    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }
}
