/*
 * Builds an action-sheet dialog entirely in code. onCreate lays out an optional title row and then
 * one TextView per item from the ListContent, coloured by the ButtonStyle. A click on an item
 * dismisses the dialog before it calls onItemClick. setStyle and setContent have to come before
 * the dialog is first shown, because the views are built only once, in onCreate.
 */
package com.evdavex.core.dialog.choice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.engine.util.DensityUtils;
import com.evdavex.ui.dialog.sheet.ButtonStyle;
import com.evdavex.ui.dialog.sheet.ListContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a list of items (an action sheet): a tap on one closes it and calls onItemClick
 * with its index, counted over the destructive button, the buttons and the cancel button shown.
 */
public class ChoiceDialog extends Dialog {

    /**
     * The pressed state attribute, shared by the text colors and the backgrounds of every row.
     */
    private static final int PRESSED = android.R.attr.state_pressed;

    /**
     * Defaults, so a dialog shown without setStyle or setContent still builds.
     */
    private ButtonStyle style = new ButtonStyle();
    private ListContent content = new ListContent();

    public ChoiceDialog(Context context) {
        super(context);
        // requestWindowFeature only works before any content is set, which is why it runs in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setStyle(ButtonStyle style) {
        this.style = style;
    }

    public void setContent(ListContent content) {
        this.content = content;
    }

    /**
     * Does nothing here; a subclass overrides it to act on the chosen index.
     */
    public void onItemClick(DialogInterface dialog, int which) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alpha byte of layerColor sets how much the screen behind is dimmed: 0x80 gives
        // 128/255, about 0.5.
        getWindow().setDimAmount(Color.alpha(style.layerColor) / 255f);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        if (!isEmpty(content.title)) {
            // The title row has no click listener and is not counted in which; it shows
            // titleFontColor whether pressed or not.
            list.addView(item(content.title, style.titleFontColor, style.titleFontColor, style.itemNormalColor));
        }
        List<String> items = new ArrayList<String>();
        if (!isEmpty(content.destructiveTitle)) {
            items.add(content.destructiveTitle);
        }
        items.addAll(content.buttons);
        if (!isEmpty(content.cancelTitle)) {
            items.add(content.cancelTitle);
        }
        for (int i = 0; i < items.size(); i++) {
            final int which = i;
            // Only index 0 can be the destructive item, and only when a destructive title exists;
            // with "Delete", buttons A and B, and "Cancel", which is 0 for Delete, 1 for A, 2 for
            // B and 3 for Cancel.
            boolean destructive = i == 0 && !isEmpty(content.destructiveTitle);
            TextView item = item(items.get(i), destructive ? Color.RED : style.fontNormalColor,
                    style.fontPressColor, style.itemPressColor);
            item.setOnClickListener(v -> {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing and may show another dialog.
                dismiss();
                onItemClick(this, which);
            });
            list.addView(item);
        }
        setContentView(list);
    }

    private TextView item(String text, int fontColor, int fontPressColor, int pressColor) {
        TextView item = new TextView(getContext());
        int padding = DensityUtils.dpToPx(16);
        item.setPadding(padding, padding, padding, padding);
        item.setText(text);
        // A ColorStateList takes the first state set that matches, and the empty set matches every
        // state, so it must come last.
        item.setTextColor(new ColorStateList(new int[][] {{PRESSED}, {}}, new int[] {fontPressColor, fontColor}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {PRESSED}, new ColorDrawable(pressColor));
        // The same order rule applies here: the empty state comes after the pressed one, or it
        // would always win.
        background.addState(new int[] {}, new ColorDrawable(style.itemNormalColor));
        item.setBackground(background);
        return item;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
