// Stand-in for the XXPermissions library's OnPermissionCallback: the answer of a request. See README.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The permissions held; all is true when every requested one is held. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions not held; never is true when the platform will not ask again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
