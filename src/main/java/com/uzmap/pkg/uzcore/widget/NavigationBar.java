/*
 * Builds the top bar from a page's style JSON. Children are added in order: back, the left
 * buttons, the title, then the right buttons. Every click goes through fire, which gives both
 * listeners an action number: ACTION_BACK, ACTION_TITLE, or a button index counted across the left
 * and then the right buttons. setFullscreen adds the status bar height as top padding, and
 * getBarHeight includes it. update later changes title, colours and back button in place, and it
 * needs setup to have run first.
 */
package com.uzmap.pkg.uzcore.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.param.ActionParam;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The navigation bar at the top of a window: a back button, the title and the page's own buttons.
 * Its actions are ACTION_BACK, ACTION_TITLE or the index of a button.
 */
public class NavigationBar extends BarView {

    public static final int ACTION_BACK = -1;
    public static final int ACTION_TITLE = -2;

    /**
     * 44 dp converted to pixels once, when the bar is created.
     */
    private final int titleHeight = UZCoreUtil.dipToPix(44);
    /**
     * Zero unless fullscreen; see setFullscreen.
     */
    private int statusHeight;

    private TextView back;
    private TextView title;
    private OnActionListener actionListener;
    private OnViewClickListener viewClickListener;

    public NavigationBar(Context context) {
        super(context);
    }

    /**
     * Builds the bar from the page's style: title, background, color, hideBackButton and the
     * buttons of leftButtons and rightButtons ({text}).
     */
    public void setup(JSONObject style) {
        // Text colour and background fall back to defaults when the style omits them.
        String color = style.optString("color", "#333333");
        setBackgroundColor(UZCoreUtil.parseCssColor(style.optString("background", "#F8F8F8")));
        back = newItem("<", 0, color);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(ACTION_BACK, null, v);
            }
        });
        // The back item is always created, only hidden, so it stays child 0.
        back.setVisibility(style.optBoolean("hideBackButton") ? View.GONE : View.VISIBLE);
        // Left buttons take actions from 0 up; the next free index is returned so the right
        // buttons continue the count, e.g. two left and one right give 0, 1 and 2.
        int index = addButtons(style.optJSONArray("leftButtons"), "left", 0, color);
        // The title is the only weighted item, so it fills the width left by back and the buttons.
        title = newItem(style.optString("title", ""), 1, color);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(ACTION_TITLE, null, v);
            }
        });
        addButtons(style.optJSONArray("rightButtons"), "right", index, color);
    }

    private int addButtons(JSONArray buttons, final String type, int index, String color) {
        // A null array adds nothing and returns index unchanged.
        for (int i = 0; buttons != null && i < buttons.length(); i++, index++) {
            // Copied into a final so each listener keeps its own number, not the loop's last
            // value.
            final int action = index;
            // An entry that is not an object still gets an item with empty text and takes an
            // action number.
            newItem(buttons.optJSONObject(i) != null ? buttons.optJSONObject(i).optString("text") : "", 0, color)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The extra tells the side, "left" or "right".
                            fire(action, type, v);
                        }
                    });
        }
        return index;
    }

    /**
     * Both listeners get every action: the action listener first with the extra, then the view
     * listener with the clicked view.
     */
    private void fire(int action, Object extra, View view) {
        if (actionListener != null) {
            actionListener.onAction(action, extra);
        }
        if (viewClickListener != null) {
            viewClickListener.onViewClick(action, view);
        }
    }

    /**
     * A fullscreen bar also covers the status bar above its title.
     */
    public void setFullscreen(boolean fullscreen, int statusHeight) {
        this.statusHeight = fullscreen ? statusHeight : 0;
        // The status height becomes top padding so the items sit below the status bar, e.g. a
        // status height of 24 px makes the bar 44 dp plus 24 px tall.
        setPadding(0, this.statusHeight, 0, 0);
    }

    @Override
    public int getBarHeight() {
        return titleHeight + statusHeight;
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * The title follows the selected tab.
     */
    public void applyTab(TextView item) {
        if (item != null) {
            setTitle(item.getText().toString());
        }
    }

    /**
     * The page's changes: title, background, color and hideBackButton.
     */
    public void update(ActionParam args) {
        // Each key is applied only when present and not null, so omitted fields keep their current
        // values.
        if (!args.isNull("title")) {
            setTitle(args.optString("title"));
        }
        if (!args.isNull("background")) {
            setBackgroundColor(UZCoreUtil.parseCssColor(args.optString("background")));
        }
        if (!args.isNull("color")) {
            int color = UZCoreUtil.parseCssColor(args.optString("color"));
            // Every child gets the colour (back, title and buttons alike), each cast to TextView
            // as newItem created it.
            for (int i = 0; i < getChildCount(); i++) {
                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }
        if (!args.isNull("hideBackButton")) {
            back.setVisibility(args.optBoolean("hideBackButton") ? View.GONE : View.VISIBLE);
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }
}
