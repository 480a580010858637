/*
 * Shows progress for a remote door command. onCreate starts the MdStyleProgress animation with the
 * in-progress suffix on stateText. The caller later reports the outcome through setSucState or
 * setFailState. Each switches the text and animation, waits one second, notifies the listener and
 * dismisses. If the progress view ends on its own first, onMdStyleProgreeEnd sets
 * isAutoEndCallBack, shows the failure text and closes without notifying, and later outcome calls
 * are ignored. The outcome setters touch views, so they need onCreate to have run first.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.customview.MdStyleProgress;

/**
 * 远程开关车门动画进度条弹框
 */
public class OpenCloseDoorDialog extends Dialog implements MdStyleProgress.OnMdStyleProgressEndListener {
    private TextView tv_state;
    private MdStyleProgress mdStyleProgress;
    /**
     * Checked for isFinishing before the delayed steps call the listener or dismiss.
     */
    private Activity activity;
    //状态
    private String stateText = "";
    /**
     * 0 keeps the progress view's own duration; only positive values override it.
     */
    private long animatorDuration = 0L;

    /**
     * Set once the progress view ends by itself. After that, both outcome setters return at once.
     */
    private boolean isAutoEndCallBack = false;

    private OpenCloseDoorListener openCloseDoorListener = null;

    public OpenCloseDoorDialog(Activity context, String stateText) {
        this(context, stateText, 0L);
    }

    public OpenCloseDoorDialog(Activity context, String stateText, long animatorDuration) {
        super(context, R.style.common_dialog);
        this.activity = context;
        this.stateText = stateText;
        this.animatorDuration = animatorDuration;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_close_door);
        mdStyleProgress = (MdStyleProgress) findViewById(R.id.dialog_openCloseDoor_mdStyleProgress);
        mdStyleProgress.setOnMdStyleProgressEndListener(this);
        if (animatorDuration > 0) {
            mdStyleProgress.setAnimatorDuration(animatorDuration);
        }
        mdStyleProgress.mdStart();
        tv_state = (TextView) findViewById(R.id.dialog_openCloseDoor_text);
        tv_state.setText(stateText + "中");
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    /**
     * Ignored after an automatic end. The status check keeps a repeated call from restarting the
     * success animation. The one-second delay lets the animation play before the listener runs and
     * the dialog closes.
     */
    public void setSucState() {
        if (isAutoEndCallBack) {
            return;
        }
        tv_state.setText(stateText + "成功");
        if (mdStyleProgress.getStatus() != MdStyleProgress.Status.LoadSuccess) {
            mdStyleProgress.setStatus(MdStyleProgress.Status.LoadSuccess);
            mdStyleProgress.successAnima();
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the activity is null or finishing, both the callback and dismiss are
                // skipped.
                if (activity != null && !activity.isFinishing()) {
                    if (openCloseDoorListener != null) {
                        openCloseDoorListener.openCloseDoorSuc();
                    }
                    dismiss();
                }
            }
        }, 1000);
    }

    /**
     * Same flow as setSucState, with the failure text and animation. The three arguments pass
     * unchanged to openCloseDoorFailed after the delay.
     */
    public void setFailState(boolean isOpenCloseDoor, String errCode, String failreason) {

        if (isAutoEndCallBack) {
            return;
        }
        tv_state.setText(stateText + "失败");
        if (mdStyleProgress.getStatus() != MdStyleProgress.Status.LoadFail) {
            mdStyleProgress.setStatus(MdStyleProgress.Status.LoadFail);
            mdStyleProgress.failAnima();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    if (openCloseDoorListener != null) {
                        openCloseDoorListener.openCloseDoorFailed(isOpenCloseDoor, errCode, failreason);
                    }
                    dismiss();
                }
            }
        }, 1000);

    }

    /**
     * 自动结束回调
     */
    @Override
    public void onMdStyleProgreeEnd() {
        // Set first, so any later setSucState or setFailState returns without changing the text or
        // calling the listener. This path calls no listener at all.
        isAutoEndCallBack = true;
        tv_state.setText(stateText + "失败");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    // Skips dismiss when an outcome posted earlier has already closed the dialog.
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        }, 1000);

    }

    @Override
    public void dismiss() {
        // mdStyleProgress is null if dismiss runs before onCreate. Otherwise the animation is
        // cancelled on every close path.
        if (mdStyleProgress != null) {
            mdStyleProgress.cancleAnima();
        }
        super.dismiss();
    }


    public void setOpenCloseDoorListener(OpenCloseDoorListener openCloseDoorListener) {
        this.openCloseDoorListener = openCloseDoorListener;
    }

    public interface OpenCloseDoorListener{
        void openCloseDoorSuc();

        void openCloseDoorFailed(boolean isOpenCloseDoor, String errCode, String failreason);
    }
}
