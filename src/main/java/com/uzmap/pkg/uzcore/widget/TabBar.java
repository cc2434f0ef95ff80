/*
 * Builds the bottom tab items from TabSettings and shows the selected one in selectedColor and the
 * others in color. A click goes through click, which lets the listener claim it first; update
 * switches tabs for the page and, like an unclaimed click, reports the selection to the listener.
 * Items are kept in list order, so an index from the settings, a click or the page names the same
 * tab.
 */
package com.uzmap.pkg.uzcore.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;
import com.uzmap.pkg.uzcore.uzmodule.param.ActionParam;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar at the bottom of a window. A click on an item is offered to the listener first;
 * an item it does not take is selected.
 */
public class TabBar extends BarView {

    public interface OnTabListener {
        boolean onItemClick(int index);

        void onItemSelected(int index);
    }

    /**
     * 50 dp in pixels; getViewHeight and getBarHeight both return it.
     */
    private final int barHeight = UZCoreUtil.dipToPix(50);
    /**
     * Index i holds the item built from entry i of "list".
     */
    private final List<TextView> items = new ArrayList<TextView>();
    private OnTabListener listener;
    private int color;
    private int selectedColor;

    public TabBar(Context context) {
        super(context);
    }

    public void setOnTabListener(OnTabListener listener) {
        this.listener = listener;
    }

    public void setup(TabSettings settings) {
        setBackgroundColor(UZCoreUtil.parseCssColor(settings.background));
        // Default colours apply when options lacks "color" or "selectedColor".
        color = UZCoreUtil.parseCssColor(settings.options.optString("color", "#696969"));
        selectedColor = UZCoreUtil.parseCssColor(settings.options.optString("selectedColor", "#1E90FF"));
        JSONArray list = settings.options.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            final int index = i;
            // Weight 1 gives every tab an equal share of the width; an entry that is not an object
            // gets empty text.
            TextView item = newItem(list.optJSONObject(i) != null ? list.optJSONObject(i).optString("text") : "", 1, null);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(index);
                }
            });
            items.add(item);
        }
        // The starting tab is only marked; the listener is not told.
        select(settings.current);
    }

    private void click(int index) {
        // A true from onItemClick takes the click over: nothing is selected and onItemSelected is
        // not called.
        if (listener != null && listener.onItemClick(index)) {
            return;
        }
        select(index);
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }

    public TextView getItem(int index) {
        // Returns null for an index out of range, which update and updateItem use to ignore bad
        // input.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Marks the item as the current one.
     */
    public void select(int index) {
        // An index outside the list leaves every item in the plain colour.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setTextColor(i == index ? selectedColor : color);
        }
    }

    /**
     * The page's changes: background, and index to switch to another tab.
     */
    public void update(ModuleArgs args) {
        if (!args.isNull("background")) {
            setBackgroundColor(UZCoreUtil.parseCssColor(args.optString("background")));
        }
        // An unknown index is ignored; a valid one is selected and reported through onItemSelected
        // without asking onItemClick.
        if (!args.isNull("index") && getItem(args.optInt("index")) != null) {
            select(args.optInt("index"));
            if (listener != null) {
                listener.onItemSelected(args.optInt("index"));
            }
        }
    }

    /**
     * The page's changes to one item: its text.
     */
    public void updateItem(ActionParam args) {
        TextView item = getItem(args.optInt("index"));
        if (item != null && !args.isNull("text")) {
            item.setText(args.optString("text"));
        }
    }

    public int getViewHeight() {
        return barHeight;
    }

    @Override
    public int getBarHeight() {
        return barHeight;
    }
}
