/*
 * Paints a white rounded box with a downward arrow under its centre behind a FrameLayout's
 * children. The dp sizes become pixels once in the constructor, and the path is rebuilt on each
 * draw.
 */
package com.melvavex.yycarrental.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 气泡布局：a white rounded box with a small arrow centred under it, pointing down at what the
 * bubble explains (e.g. a map marker). Children are laid out inside the box.
 */
public class BubbleLayout extends FrameLayout {

    private static final float CORNER_DP = 6;
    private static final float ARROW_WIDTH_DP = 12;
    private static final float ARROW_HEIGHT_DP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float corner;
    private final float arrowWidth;
    private final float arrowHeight;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is pixels per dp: at density 3 the corner is 18px and the arrow is 36px wide and
        // 18px high.
        float density = context.getResources().getDisplayMetrics().density;
        corner = CORNER_DP * density;
        arrowWidth = ARROW_WIDTH_DP * density;
        arrowHeight = ARROW_HEIGHT_DP * density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // FrameLayout skips onDraw by default, so without this call the bubble shape would never
        // be painted.
        setWillNotDraw(false);
        // Room for the arrow below the content.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        // The box stops arrowHeight above the bottom and the triangle fills that strip. For a
        // 300×100 view at density 3 the box ends at 82, and the arrow runs from (132,82) down to
        // (150,100) and back up to (168,82).
        float boxBottom = getHeight() - arrowHeight;
        rect.set(0, 0, width, boxBottom);
        path.reset();
        path.addRoundRect(rect, corner, corner, Path.Direction.CW);
        path.moveTo(width / 2 - arrowWidth / 2, boxBottom);
        path.lineTo(width / 2, getHeight());
        path.lineTo(width / 2 + arrowWidth / 2, boxBottom);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
