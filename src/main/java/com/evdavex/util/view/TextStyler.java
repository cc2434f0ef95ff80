/*
 * Sets text sizes on views built in code, picking the unit by whether the size should follow the
 * user's font scale.
 */
package com.evdavex.util.view;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text size setting for views built in code.
 */
public final class TextStyler {

    private TextStyler() {
    }

    /** Sets the size in sp, so it follows the user's font scale. */
    public static void setTextSize(TextView view, float size) {
        // The short form always chooses sp, so a caller can opt out of scaling only through the
        // three-argument form.
        setTextSize(view, size, true);
    }

    /** Sets the size in sp when scalable, otherwise in dp, which ignores the user's font scale. */
    public static void setTextSize(TextView view, float size, boolean scalable) {
        view.setTextSize(scalable ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
