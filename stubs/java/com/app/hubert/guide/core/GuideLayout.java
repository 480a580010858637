// Stand-in for the NewbieGuide library's GuideLayout: one guide page, a dimmed layer with the
// highlights cut out, the page's guide layouts placed around them. See README.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

/**
 * Dims the window with this fixed colour; the library's GuideLayout uses the page's own background
 * colour and falls back to this value only when the page sets none.
 */
class GuideLayout extends FrameLayout {
    private static final int BACKGROUND = 0xb2000000;

    private final GuidePage page;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GuideLayout(Context context, GuidePage page, Runnable next) {
        super(context);
        this.page = page;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The guide takes every touch; a tap anywhere moves on only when the page allows it.
        setClickable(true);
        if (page.isEverywhereCancelable()) {
            setOnClickListener(v -> next.run());
        }
        View root = getRootViewOf(context);
        int width = root != null ? root.getWidth() : 0;
        int height = root != null ? root.getHeight() : 0;
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(root);
            addGuide(highLight.getOptions() != null ? highLight.getOptions().getRelativeGuide() : null,
                    rect, width, height, next);
            addGuide(highLight.getRelativeGuide(), rect, width, height, next);
        }
    }

    private static View getRootViewOf(Context context) {
        return context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
    }

    private void addGuide(RelativeGuide guide, RectF rect, int width, int height, Runnable next) {
        if (guide != null) {
            addView(guide.getGuideLayout(this, rect, width, height, next));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        View root = getRootViewOf(getContext());
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(root);
            switch (highLight.getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(),
                            Math.max(rect.width(), rect.height()) / 2, clearPaint);
                    break;
                case OVAL:
                    canvas.drawOval(rect, clearPaint);
                    break;
                default:
                    canvas.drawRect(rect, clearPaint);
                    break;
            }
            if (highLight.getOptions() != null && highLight.getOptions().getOnHighlightDrewListener() != null) {
                highLight.getOptions().getOnHighlightDrewListener().onHighlightDrew(canvas, rect);
            }
        }
    }
}
