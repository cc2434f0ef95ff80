/*
 * Static helpers that reset theme defaults on engine views and apply text colour and size from
 * page values.
 */
package com.dorrobex.core.view;

import android.content.res.ColorStateList;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.Length;

/**
 * Helpers for engine views.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Clears what the platform theme gives a view of its own (minimum sizes, the raised press
     * animation), so that only the page's attributes size and style it. Called from the view's
     * constructor.
     */
    public static void init(View view) {
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        // TextView keeps its own minimum width and height apart from View's minimums, so both must
        // be cleared.
        if (view instanceof TextView) {
            ((TextView) view).setMinWidth(0);
            ((TextView) view).setMinHeight(0);
        }
        // State list animators exist only from Lollipop on, so older versions have no raised press
        // animation to remove.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setStateListAnimator(null);
        }
    }

    public static void setTextColor(TextView view, int color, int pressedColor) {
        // The pressed state comes first because a ColorStateList uses the first matching entry,
        // and the empty set matches every state.
        view.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]},
                new int[]{pressedColor, color}));
    }

    /**
     * A font size in dp; a percentage or keyword leaves the size as it is.
     */
    public static void setTextSize(TextView view, Length size) {
        if (size.getType() == 1) {
            // The value is converted to pixels here and passed as COMPLEX_UNIT_PX, so TextView
            // does no further unit scaling.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(size.floatValue()));
        }
    }
}
