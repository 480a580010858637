// Stand-in for the NewbieGuide library's HighLight: one highlighted view or rectangle of a guide
// page, kept as data. See README.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Shape {
        CIRCLE, OVAL, RECTANGLE
    }

    private final View view;
    private final RectF rectF;
    private final Shape shape;
    private final int padding;
    private final HighlightOptions options;
    private final RelativeGuide relativeGuide;

    HighLight(View view, RectF rectF, Shape shape, int padding, HighlightOptions options, RelativeGuide relativeGuide) {
        this.view = view;
        this.rectF = rectF;
        this.shape = shape;
        this.padding = padding;
        this.options = options;
        this.relativeGuide = relativeGuide;
    }

    /** The highlight's bounds relative to root (the decor view the guide covers). */
    public RectF getRectF(View root) {
        if (view == null) {
            return new RectF(rectF);
        }
        int[] at = new int[2];
        int[] rootAt = new int[2];
        view.getLocationInWindow(at);
        if (root != null) {
            root.getLocationInWindow(rootAt);
        }
        float left = at[0] - rootAt[0];
        float top = at[1] - rootAt[1];
        return new RectF(left - padding, top - padding,
                left + view.getWidth() + padding, top + view.getHeight() + padding);
    }

    public Shape getShape() {
        return shape;
    }

    public HighlightOptions getOptions() {
        return options;
    }

    public RelativeGuide getRelativeGuide() {
        return relativeGuide;
    }
}
