// Stand-in for the XPopup library's OnConfirmListener: called by the confirm button. See README.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
