// Stand-in for the XPopup library's OnCancelListener: called by the cancel button. See README.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
