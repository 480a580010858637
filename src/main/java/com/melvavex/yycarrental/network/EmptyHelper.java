/*
 * Shows or hides an empty-state block inside a given layout, with adjustable text. The constructor
 * looks up both views once, so the root passed in must contain the emptyhelper ids, or later calls
 * fail on null views.
 */
package com.melvavex.yycarrental.network;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvavex.yycarrental.R;

public class EmptyHelper {

    private RelativeLayout emptyContainerView;
    private TextView textView;

    public EmptyHelper(View view) {
        emptyContainerView = (RelativeLayout) view.findViewById(R.id.emptyhelper_containerView);
        textView = (TextView) view.findViewById(R.id.emptyhelper_textView);
    }

    /**
     * Returns itself so the text can be set and the block shown in one chain.
     */
    public EmptyHelper setShowText(String s) {
        textView.setText(s);
        return this;
    }

    public void show() {
        emptyContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the block from the layout, not only from sight.
     */
    public void hide() {
        emptyContainerView.setVisibility(View.GONE);
    }
}
