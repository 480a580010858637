/*
 * Shows a timed reminder that moves the flow on either when its RoundProgressBar finishes counting
 * or when the user taps the known button. onCreate starts the bar at once and registers its finish
 * callback. Both paths notify the optional OnAntiPinchHandNextListener and then dismiss, but only
 * while the host activity is not finishing. The overridden dismiss stops the bar so the count does
 * not keep running after the dialog closes.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.customview.RoundProgressBar;

public class AntiPinchHandRemindDialog extends Dialog {

    private RoundProgressBar roundProgressBar;

    private OnAntiPinchHandNextListener onAntiPinchHandNextListener = null;

    /**
     * Held as an Activity rather than a plain Context so the callbacks can check isFinishing
     * before touching the window.
     */
    private Activity mActivity;

    public AntiPinchHandRemindDialog(Activity activity) {
        super(activity, R.style.common_dialog);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_anti_pinch_hand_remind);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout knownBtn = (LinearLayout) findViewById(R.id.dialog_antiPinchHandRemind_knownBtn);

        roundProgressBar = (RoundProgressBar) findViewById(R.id.dialog_antiPinchHandRemind_progressBar);
        roundProgressBar.start();

        roundProgressBar.setRoundProgressBarListener(new RoundProgressBar.RoundProgressBarListener() {
            @Override
            public void onFinishCount() {
                // If the activity is finishing, the listener is not called and the dialog is not
                // dismissed.
                if (mActivity != null && !mActivity.isFinishing()){
                    if (onAntiPinchHandNextListener != null){
                        onAntiPinchHandNextListener.OnAntiPinchHandNext();
                    }
                    dismiss();
                }
            }
        });

        knownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roundProgressBar != null){
                    roundProgressBar.stop();
                }
                if (mActivity != null && !mActivity.isFinishing()){
                    if (onAntiPinchHandNextListener != null){
                        onAntiPinchHandNextListener.OnAntiPinchHandNext();
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * The listener is read when a callback fires, so it may be set before or after show.
     */
    public void setOnAntiPinchHandNextListener(OnAntiPinchHandNextListener listener) {
        this.onAntiPinchHandNextListener = listener;
    }

    @Override
    public void dismiss() {
        if (roundProgressBar != null){
            roundProgressBar.stop();
        }
        super.dismiss();
    }

    public interface OnAntiPinchHandNextListener {
        void OnAntiPinchHandNext();
    }

}
