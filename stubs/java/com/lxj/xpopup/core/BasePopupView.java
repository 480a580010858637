// Stand-in for the XPopup library's BasePopupView: a popup over a real android.app.AlertDialog. See README.
package com.lxj.xpopup.core;

import android.app.AlertDialog;

public class BasePopupView {
    protected AlertDialog dialog;

    public BasePopupView show() {
        dialog.show();
        return this;
    }

    public boolean isShow() {
        return dialog.isShowing();
    }
}
