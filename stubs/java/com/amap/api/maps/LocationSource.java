// Stand-in for the AMap 3D map SDK's LocationSource: the map activates it when its location layer is enabled. See README.
package com.amap.api.maps;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    /** Handed to activate(); the app keeps it only as a sign that the layer is active. */
    interface OnLocationChangedListener {
    }
}
