// Stand-in for the FlycoTabLayout library's OnTabSelectListener: told which tab the user taps.
// See README.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
