// Stand-in for the NewbieGuide library's HighlightOptions: a highlight's guide and draw listener,
// kept as data. See README.
package com.app.hubert.guide.model;

import com.app.hubert.guide.listener.OnHighlightDrewListener;

/**
 * Holds only a guide and a draw listener; the library's options also take a click listener for the
 * highlight.
 */
public class HighlightOptions {
    private RelativeGuide relativeGuide;
    private OnHighlightDrewListener onHighlightDrewListener;

    public RelativeGuide getRelativeGuide() {
        return relativeGuide;
    }

    public OnHighlightDrewListener getOnHighlightDrewListener() {
        return onHighlightDrewListener;
    }

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            options.relativeGuide = relativeGuide;
            return this;
        }

        public Builder setOnHighlightDrewListener(OnHighlightDrewListener listener) {
            options.onHighlightDrewListener = listener;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
