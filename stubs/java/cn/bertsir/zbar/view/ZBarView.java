// Stand-in for the zbar scanner library's ZBarView: a plain view with no camera. A run feeds it a
// decoded code through decodeResult, as the camera's decoder would. See README.
package cn.bertsir.zbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ZBarView extends View {

    public interface OnScanResultCallback {
        void onScanSuccess(String result);
    }

    private OnScanResultCallback callback;
    private boolean scanning;

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScanResultCallback(OnScanResultCallback callback) {
        this.callback = callback;
    }

    /** Starts scanning (the real view starts its camera here). */
    public void onResume() {
        scanning = true;
    }

    public void onPause() {
        scanning = false;
    }

    public void onDestroy() {
        scanning = false;
    }

    /** No camera, so no light: does nothing. */
    public void openFlashlight() {
    }

    /** No camera, so no light: does nothing. */
    public void closeFlashlight() {
    }

    /**
     * What the camera's decoder feeds: while scanning, hands result to the callback and stops
     * scanning until the next onResume, as the scanner does after each code. Otherwise ignored.
     */
    public void decodeResult(String result) {
        if (!scanning) {
            return;
        }
        scanning = false;
        if (callback != null) {
            callback.onScanSuccess(result);
        }
    }
}
