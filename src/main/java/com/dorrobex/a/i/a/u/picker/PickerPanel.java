/*
 * Lays out a picker's content vertically: a 44 dp bar with two buttons that split its width
 * equally, above a PickerGroup of wheels. Both buttons share the caller's click listener, which
 * tells them apart by the ids given here. getPanelHeight measures the panel at full screen width
 * so the caller can size the dialog, and onBack sends the back key through the cancel button's
 * click.
 */
package com.dorrobex.a.i.a.u.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.engine.util.DensityUtils;

/**
 * The content of a picker's dialog: a bar with the cancel and confirm buttons over the wheels.
 * Each button's id is the event id that its click hands to the listener; the back key cancels.
 */
public class PickerPanel extends LinearLayout {

    private final PickerGroup group;
    /**
     * Kept so that onBack can click it like a user would.
     */
    private final View cancel;

    public PickerPanel(Context context, int cancelId, int confirmId, View.OnClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xfff5f5f5);
        cancel = button(context, cancelId, "取消", 0xff888888, Gravity.START, listener);
        // A width of 0 with weight 1 on both buttons gives each half of the bar.
        bar.addView(cancel, new LayoutParams(0, DensityUtils.dpToPx(44), 1));
        bar.addView(button(context, confirmId, "确定", 0xff1aad19, Gravity.END, listener),
                new LayoutParams(0, DensityUtils.dpToPx(44), 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        group = new PickerGroup(context);
        addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView button(Context context, int id, String text, int color, int gravity,
            View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(17);
        // Aligns the cancel text at the start and the confirm text at the end, both centred
        // vertically.
        button.setGravity(gravity | Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dpToPx(16);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(listener);
        return button;
    }

    public PickerGroup getGroup() {
        return group;
    }

    /**
     * The panel's height across the whole screen width.
     */
    public int getPanelHeight() {
        // Measures at exactly the screen width with an unspecified height, so the result is the
        // content's natural height. This replaces the panel's current measured size.
        measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    public void onBack() {
        // The listener receives the cancel view, so it sees cancelId exactly as it would for a
        // tap.
        cancel.performClick();
    }
}
