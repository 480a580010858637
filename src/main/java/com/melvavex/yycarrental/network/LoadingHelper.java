/*
 * Controls a loading-state block that shows a no-network view and lets the user tap it to retry.
 * The constructor finds the container and state view under the given root and wires the tap, and
 * setOnRefreshListener supplies what the tap runs.
 */
package com.melvavex.yycarrental.network;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvavex.yycarrental.R;

public class LoadingHelper {


    private RelativeLayout loadingContainerView;
    private LinearLayout loadingStateView;

    private LoadingListener loadingListener;

    public interface LoadingListener {
        void onLoadingHelperRefresh();
    }

    public LoadingHelper(View view) {
        this.loadingContainerView = (RelativeLayout) view.findViewById(R.id.loadinghelper_containerView);
        this.loadingStateView = (LinearLayout) view.findViewById(R.id.loadinghelper_stateView);
        // A tap does nothing until a listener is set. With a listener, the block hides first and
        // the listener then reloads, so a failed reload can call showNoWifi again.
        loadingStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingListener != null) {
                    hide();
                    loadingListener.onLoadingHelperRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void showNoWifi() {
        loadingContainerView.setVisibility(View.VISIBLE);
        // Enabled again on each show so the state view accepts taps.
        loadingStateView.setEnabled(true);
    }

    public void hide() {
        loadingContainerView.setVisibility(View.GONE);
    }
}
