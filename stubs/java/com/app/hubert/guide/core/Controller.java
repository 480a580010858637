// Stand-in for the NewbieGuide library's Controller: shows the guide pages one after the other
// over the activity's content (a GuideLayout added to the decor view), once per label. See README.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.List;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final List<GuidePage> pages;
    private ViewGroup parent;
    private GuideLayout current;
    private int index;
    private boolean showing;

    Controller(Builder builder) {
        activity = builder.activity;
        label = builder.label;
        alwaysShow = builder.alwaysShow;
        pages = builder.pages;
    }

    /** Shows the first page once the views are laid out, unless this label was already shown. */
    public void show() {
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (showing || pages.isEmpty() || (!alwaysShow && sp.getBoolean(label, false))) {
            return;
        }
        showing = true;
        index = 0;
        parent = (ViewGroup) activity.getWindow().getDecorView();
        parent.post(() -> {
            if (!showing || activity.isFinishing()) {
                return;
            }
            showPage();
            sp.edit().putBoolean(label, true).apply();
        });
    }

    private void showPage() {
        if (current != null) {
            parent.removeView(current);
        }
        current = new GuideLayout(activity, pages.get(index), this::showNextPage);
        parent.addView(current, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showNextPage() {
        index++;
        if (index < pages.size()) {
            showPage();
        } else {
            remove();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        remove();
    }

    public void remove() {
        if (current != null) {
            parent.removeView(current);
            current = null;
        }
        showing = false;
    }
}
