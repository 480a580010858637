/*
 * A GridView that measures its height with an AT_MOST spec of Integer.MAX_VALUE >> 2, so it grows
 * to show every row rather than scrolling inside a scrolling parent.
 */
package com.melvavex.yycarrental.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyGridView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The shift keeps the size within the 30 bits a MeasureSpec reserves for size, leaving the top
     * two bits for the mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Expand to show all items when placed inside a scrolling parent
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
