/*
 * Shows a bottom sheet for choosing where an upload picture comes from: the camera row, the album
 * row, or cancel. onCreate inflates the layout, hooks the three rows to onClick through initViews,
 * then anchors the window to the bottom at full width with a 15dp gap. onClick calls the matching
 * method of the optional listener and closes the dialog. Cancel closes it without any callback.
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
import com.melvavex.yycarrental.utils.CommonUtils;

/**
 * 上传图片的方式选择.
 */
public class PicSelectDialog extends Dialog implements View.OnClickListener {

    private OnPicSelectClickListener onPicSelectClickListener = null;
    /**
     * Kept only for the dp-to-pixel conversion of the bottom gap in onCreate.
     */
    private Context mContext;

    public PicSelectDialog(Context context) {
        super(context, R.style.slide_anim_dialog);//创建时设置有动画的样式 style
        mContext = context;
    }

    private void initViews(){
        TextView fromCameraBtn = (TextView) findViewById(R.id.picSelect_fromCameraBtn);
        TextView fromPictureBtn = (TextView) findViewById(R.id.picSelect_fromPictureBtn);
        TextView cancleBtn = (TextView) findViewById(R.id.picSelect_cancleBtn);
        fromCameraBtn.setOnClickListener(this);
        fromPictureBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pic_select);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Needs the layout set above, otherwise the lookups in initViews return null.
        initViews();

        Window window = getWindow();
        if (window != null) {
            //获取window
            window.setGravity(Gravity.BOTTOM);//设置显示的位置
            WindowManager.LayoutParams params = window.getAttributes();//获取window属性
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置宽高
            // Under Gravity.BOTTOM this raises the window 15dp above the bottom edge.
            params.y = CommonUtils.dp2px(mContext, 15f);
            window.setAttributes(params);//设置生效
        }
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so any other view id does nothing and the dialog stays open.
        switch (v.getId()){
            case R.id.picSelect_fromCameraBtn://相机
                if(onPicSelectClickListener != null){
                    // The listener runs before dismiss, so it can still use the dialog's state. A
                    // missing listener just means the dialog closes.
                    onPicSelectClickListener.OnFromCameraClick();
                }
                this.dismiss();
                break;
            case R.id.picSelect_fromPictureBtn://相册
                if(onPicSelectClickListener != null){
                    onPicSelectClickListener.OnFromPictureClick();
                }
                this.dismiss();
                break;
            case R.id.picSelect_cancleBtn://取消
                this.dismiss();
                break;
        }
    }

    /**
     * Implementers must keep the capitalised method names, since onClick calls them exactly as
     * declared.
     */
    public interface OnPicSelectClickListener{
        void OnFromCameraClick();
        void OnFromPictureClick();
    }

    /**
     * Setting null turns the callbacks off; the buttons still close the dialog.
     */
    public void setOnPicSelectClickListener(OnPicSelectClickListener onPicSelectClickListener) {
        this.onPicSelectClickListener = onPicSelectClickListener;
    }
}
