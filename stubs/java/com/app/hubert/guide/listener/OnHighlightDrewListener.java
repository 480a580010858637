// Stand-in for the NewbieGuide library's OnHighlightDrewListener: draws over a highlight once it is
// cut out of the guide's dimmed layer. See README.
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
