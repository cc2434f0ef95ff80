/*
 * Base of the window bars: a horizontal LinearLayout whose subclasses add text items through
 * newItem and give their own height through getBarHeight. setHidden keeps a hidden flag next to
 * the view's visibility, so isHidden reports what was last asked for.
 */
package com.uzmap.pkg.uzcore.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;

/**
 * A bar of a window: a row of text items that can be hidden.
 */
public abstract class BarView extends LinearLayout {

    public interface OnActionListener {
        void onAction(int action, Object extra);
    }

    public interface OnViewClickListener {
        void onViewClick(int action, View view);
    }

    private boolean hidden;

    public BarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public abstract int getBarHeight();

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden, boolean animated) {
        this.hidden = hidden;
        // Visibility changes at once, so a hidden bar stops taking layout space straight away.
        setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (animated) {
            // Fades out when hiding and in when showing, over 200 ms.
            AlphaAnimation fade = hidden ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            startAnimation(fade);
        }
    }

    /**
     * An item of the bar: a text that takes the given share of the bar's width (0 wraps it).
     */
    protected TextView newItem(String text, float weight, String color) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(android.view.Gravity.CENTER);
        item.setPadding(UZCoreUtil.dipToPix(10), 0, UZCoreUtil.dipToPix(10), 0);
        item.setTextColor(UZCoreUtil.parseCssColor(color));
        // A positive weight sets the width to 0 so the weight alone decides the share; e.g. two
        // items of weight 1 split the space left by the wrapped items evenly.
        addView(item, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
        return item;
    }
}
