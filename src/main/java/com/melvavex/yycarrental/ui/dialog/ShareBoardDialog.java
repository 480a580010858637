/*
 * Shows a bottom sheet of six share targets and a cancel row. onCreate inflates the layout, points
 * every row at onClick through initViews and widens the window to the full bottom edge. onClick
 * turns the row's id into a SHARE_TYPE, passes it to the optional listener and closes the dialog.
 * Cancel closes without a callback.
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
import android.widget.TextView;

import com.melvavex.yycarrental.R;

/**
 * 推广分享界面选择.
 */
public class ShareBoardDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until setOnShareClickListener is called; until then, taps only close the dialog.
     */
    private OnShareClickListener onShareClickListener = null;

    public ShareBoardDialog(Context context) {
        super(context, R.style.slide_anim_dialog);//创建时设置有动画的样式 style
    }

    /**
     * Each row found here must also have a case in onClick, or tapping it does nothing.
     */
    private void initViews(){
        TextView wxBtn = (TextView) findViewById(R.id.shareBoard_wxBtn);
        TextView wxCirleBtn = (TextView) findViewById(R.id.shareBoard_wxCirleBtn);
        TextView qqBtn = (TextView) findViewById(R.id.shareBoard_qqBtn);
        TextView qqzZoneBtn = (TextView) findViewById(R.id.shareBoard_qqzZoneBtn);
        TextView wbBtn = (TextView) findViewById(R.id.shareBoard_wbBtn);
        TextView smsBtn = (TextView) findViewById(R.id.shareBoard_smsBtn);
        TextView cancleBtn = (TextView) findViewById(R.id.shareBoard_cancleBtn);

        wxBtn.setOnClickListener(this);
        wxCirleBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        qqzZoneBtn.setOnClickListener(this);
        wbBtn.setOnClickListener(this);
        smsBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_board);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();

        // No y offset is set here, so the sheet sits directly on the bottom edge.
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
    public void onClick(View v) {//分享
        // Each share row maps to exactly one SHARE_TYPE value. The callback runs before dismiss,
        // and an id with no case leaves the dialog open.
        switch (v.getId()){
            case R.id.shareBoard_wxBtn:
                if(onShareClickListener != null){
                    onShareClickListener.onShareClick(SHARE_TYPE.WX);
                }
                this.dismiss();
                break;
            case R.id.shareBoard_wxCirleBtn:
                if(onShareClickListener != null){
                    onShareClickListener.onShareClick(SHARE_TYPE.WXCIRCLE);
                }
                this.dismiss();
                break;
            case R.id.shareBoard_qqBtn:
                if(onShareClickListener != null){
                    onShareClickListener.onShareClick(SHARE_TYPE.QQ);
                }
                this.dismiss();
                break;
            case R.id.shareBoard_qqzZoneBtn:
                if(onShareClickListener != null){
                    onShareClickListener.onShareClick(SHARE_TYPE.QQZONE);
                }
                this.dismiss();
                break;
            case R.id.shareBoard_wbBtn:
                if(onShareClickListener != null){
                    onShareClickListener.onShareClick(SHARE_TYPE.WB);
                }
                this.dismiss();
                break;
            case R.id.shareBoard_smsBtn:
                if(onShareClickListener != null){
                    onShareClickListener.onShareClick(SHARE_TYPE.SMS);
                }
                this.dismiss();
                break;
            // Cancel reports nothing to the listener.
            case R.id.shareBoard_cancleBtn:
                this.dismiss();
                break;
        }
    }

    /**
     * onClick never emits UNKNOW; it exists only for code outside this dialog.
     */
    public enum SHARE_TYPE{
        WX, WXCIRCLE, QQ, QQZONE, WB, SMS, UNKNOW
    }

    /**
     * Gets exactly one SHARE_TYPE per tap on a share row.
     */
    public interface OnShareClickListener{
        void onShareClick(SHARE_TYPE shareType);
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }
}
