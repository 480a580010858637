package com.melvavex.yycarrental.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 阴影布局：a white rounded card with a soft grey shadow around it; children are laid out inside
 * the card. Used for the floating buttons over the map.
 */
public class ShadowLayout extends FrameLayout {

    private static final float CORNER_DP = 6;
    private static final float SHADOW_DP = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float corner;
    private final float shadow;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        corner = CORNER_DP * density;
        shadow = SHADOW_DP * density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // The shadow sits slightly below the card, in 20% black.
        paint.setShadowLayer(shadow, 0, shadow / 4, 0x33000000);
        // Shadow layers are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        int pad = (int) shadow;
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(shadow, shadow, getWidth() - shadow, getHeight() - shadow);
        canvas.drawRoundRect(rect, corner, corner, paint);
        super.onDraw(canvas);
    }
}
