// Stand-in for the NewbieGuide library's GuidePage: the highlights of one guide page. See README.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private boolean everywhereCancelable = true;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /**
     * A highlight around a view, grown by padding on every side. round is the corner radius of the
     * library's rounded rectangle, a shape not used here. guide is placed like the options' guide.
     */
    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding,
                                             HighlightOptions options, RelativeGuide guide) {
        highLights.add(new HighLight(view, null, shape, padding, options, guide));
        return this;
    }

    /** A highlight over a rectangle given in window coordinates. */
    public GuidePage addHighLightWithOptions(RectF rectF, HighLight.Shape shape, int round,
                                             HighlightOptions options, RelativeGuide guide) {
        highLights.add(new HighLight(null, rectF, shape, 0, options, guide));
        return this;
    }

    /** When false only a guide's click view moves the guide on. */
    public GuidePage setEverywhereCancelable(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public List<HighLight> getHighLights() {
        return highLights;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }
}
