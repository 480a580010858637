// Stand-in for the NewbieGuide library's RelativeGuide: a layout placed beside a highlight (to its
// left, top, right or bottom, padding away), which the subclass may shift in offsetMargin. See README.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RelativeGuide {

    /** The guide's margins from the top-left corner of the guide layer. */
    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
    }

    private final int layout;
    private final int gravity;
    private final int padding;
    private final int clickId;

    public RelativeGuide(int layout, int gravity, int padding) {
        this(layout, gravity, padding, 0);
    }

    /** clickId names a view of the layout whose click moves the guide on to its next page. */
    public RelativeGuide(int layout, int gravity, int padding, int clickId) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
        this.clickId = clickId;
    }

    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
    }

    /** Inflates the layout into parent (width x height) and places it beside rect. */
    public View getGuideLayout(ViewGroup parent, RectF rect, int width, int height, Runnable next) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        MarginInfo marginInfo = new MarginInfo();
        switch (gravity) {
            case Gravity.LEFT:
                marginInfo.leftMargin = (int) rect.left - padding - view.getMeasuredWidth();
                marginInfo.topMargin = (int) rect.top;
                break;
            case Gravity.TOP:
                marginInfo.leftMargin = (int) rect.left;
                marginInfo.topMargin = (int) rect.top - padding - view.getMeasuredHeight();
                break;
            case Gravity.RIGHT:
                marginInfo.leftMargin = (int) rect.right + padding;
                marginInfo.topMargin = (int) rect.top;
                break;
            default:
                marginInfo.leftMargin = (int) rect.left;
                marginInfo.topMargin = (int) rect.bottom + padding;
                break;
        }
        offsetMargin(marginInfo, parent, view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = marginInfo.leftMargin;
        params.topMargin = marginInfo.topMargin;
        view.setLayoutParams(params);
        if (clickId != 0) {
            View click = view.findViewById(clickId);
            if (click != null) {
                click.setOnClickListener(v -> next.run());
            }
        }
        return view;
    }
}
