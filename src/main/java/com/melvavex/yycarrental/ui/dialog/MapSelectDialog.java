/*
 * Shows a sheet at the bottom of the screen that lists installed navigation apps and can be
 * cancelled. initViews hides each map button whose package is not installed and counts the visible
 * ones in tag. That count decides which divider lines show between the visible buttons. Tapping a
 * map button calls the matching listener method and then dismisses; cancel only dismisses.
 * onCreate sets the layout before initViews, then adjusts the window so the sheet spans the full
 * width and sits 15 dp above the bottom edge.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpMapControl;
import com.melvavex.yycarrental.utils.CommonUtils;

public class MapSelectDialog extends Dialog implements View.OnClickListener {



    private Context context;

    /**
     * Number of visible map buttons, from 0 to 3. initViews adds to it without resetting it, so
     * the value holds the count from one call, as made once in onCreate.
     */
    private int tag = 0;

    private OnMapSelectClickListener onMapSelectClickListener = null;

    public MapSelectDialog(Context context) {
        super(context, R.style.slide_anim_dialog);
        this.context = context;

    }


    private void initViews() {
        TextView gaodeBtn = (TextView) findViewById(R.id.dialog_mapSelect_gaodeBtn);
        gaodeBtn.setOnClickListener(this);
        View firstLineView = findViewById(R.id.dialog_mapSelect_firstLine);
        TextView baiduBtn = (TextView) findViewById(R.id.dialog_mapSelect_baiduBtn);
        baiduBtn.setOnClickListener(this);
        View secondLineView = findViewById(R.id.dialog_mapSelect_secondLine);
        TextView tencentBtn = (TextView) findViewById(R.id.dialog_mapSelect_tencentBtn);
        tencentBtn.setOnClickListener(this);
        TextView cancleBtn = (TextView) findViewById(R.id.dialog_mapSelect_cancleBtn);
        cancleBtn.setOnClickListener(this);
        // These flags record which apps were found. They matter only when exactly two are shown,
        // to pick the divider.
        boolean isContainGaode = false, isContainBaidu = false, isContainTencent = false;
        if (JumpMapControl.isAppInstalled(context, "com.autonavi.minimap")) {
            gaodeBtn.setVisibility(View.VISIBLE);
            isContainGaode = true;
            tag++;
        } else {
            gaodeBtn.setVisibility(View.GONE);
        }
        if (JumpMapControl.isAppInstalled(context, "com.baidu.BaiduMap")) {
            baiduBtn.setVisibility(View.VISIBLE);
            isContainBaidu = true;
            tag++;
        } else {
            baiduBtn.setVisibility(View.GONE);
        }
        if (JumpMapControl.isAppInstalled(context, "com.tencent.map")) {
            isContainTencent = true;
            tencentBtn.setVisibility(View.VISIBLE);
            tag++;
        } else {
            tencentBtn.setVisibility(View.GONE);
        }

        // One app shows no lines, and all three show both lines. For two apps, any pair that
        // includes the first app shows the first line only. The second and third apps together
        // show the second line only. With none installed, default leaves both lines as the layout
        // defines them.
        switch (tag) {
            //跟行数相关
            case 1:
                firstLineView.setVisibility(View.GONE);
                secondLineView.setVisibility(View.GONE);
                break;
            case 2:
                if ((isContainGaode && isContainBaidu) || (isContainGaode && isContainTencent)) {
                    firstLineView.setVisibility(View.VISIBLE);
                    secondLineView.setVisibility(View.GONE);
                } else if ((isContainBaidu && isContainTencent)) {
                    firstLineView.setVisibility(View.GONE);
                    secondLineView.setVisibility(View.VISIBLE);
                }

                break;
            case 3:
                firstLineView.setVisibility(View.VISIBLE);
                secondLineView.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map_select);
        // Unlike the other dialogs here, this sheet closes on the back key and on outside taps.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
        // Window changes come after setContentView and initViews, so they apply to the sheet as
        // built.
        Window win = this.getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attrs = win.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With bottom gravity, y is the distance up from the bottom edge, converted from 15 dp
            // to pixels for the screen density.
            attrs.y = CommonUtils.dp2px(context, 15.0F);
            win.setAttributes(attrs);
        }

    }

    public void setOnMapSelectClickListener(OnMapSelectClickListener onMapSelectClickListener) {
        this.onMapSelectClickListener = onMapSelectClickListener;
    }

    @Override
    public void onClick(View view) {
        // This instance listens to all four buttons, so the view id tells them apart.
        switch (view.getId()) {
            case R.id.dialog_mapSelect_gaodeBtn:
                //导航到高德
                if (onMapSelectClickListener != null) {
                    onMapSelectClickListener.onGaodeNaviClick();
                }
                dismiss();
                break;
            case R.id.dialog_mapSelect_baiduBtn:
                //导航到百度
                if (onMapSelectClickListener != null) {
                    onMapSelectClickListener.onBaiduNaviClick();
                }
                dismiss();
                break;
            case R.id.dialog_mapSelect_tencentBtn:
                //导航到腾讯
                if (onMapSelectClickListener != null) {
                    onMapSelectClickListener.onTencentNaviClick();
                }
                dismiss();
                break;
            // Cancel sends no callback; the caller only sees the dialog close.
            case R.id.dialog_mapSelect_cancleBtn:
                dismiss();
                break;
            default:

                break;
        }
    }


    /**
     * One method per map button, each called just before dismiss. No method exists for cancel.
     */
    public interface OnMapSelectClickListener {
        void onGaodeNaviClick();

        void onBaiduNaviClick();

        void onTencentNaviClick();
    }
}
