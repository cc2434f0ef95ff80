/*
 * Applies select element attributes to a SelectView and maintains its item list. Items come either
 * from items, a list of strings, or from range, optionally combined with range-key. All of these
 * routes end in setItems, which empties the view's SelectAdapter, refills it and posts a relayout.
 * index moves the selection without a change event, and color and fontSize restyle the adapter.
 * SelectComponent's setData also goes through setItems.
 */
package com.dorrobex.widget.picker;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.util.ColorUtil;
import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.ui.AttributeUpdater;

import java.util.ArrayList;
import java.util.List;

public class SelectAttributes extends AttributeUpdater<SelectView> {

    public SelectAttributes(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(SelectView select, Attrs attrs) {
        // Keys are applied in the order they arrive. setItems empties the adapter, so an index and
        // new items in the same update interact according to which key comes first.
        for (String name : attrs.keys()) {
            switch (name) {
                case "mode":
                    applyMode(select, attrs);
                    break;
                case "index":
                    applyIndex(select, attrs);
                    break;
                case "items":
                    applyItems(select, attrs);
                    break;
                case "range-key":
                    applyRangeKey(select, attrs);
                    break;
                case "range":
                    applyRange(select, attrs);
                    break;
                case "color":
                    applyColor(select, attrs);
                    break;
                case "fontSize":
                    applyFontSize(select, attrs);
                    break;
                case "borderColor":
                    applyBorderColor(select, attrs);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null list keeps the current items, while an empty list clears them. The cast relies on the
     * adapter that SelectComponent installs when it creates the view.
     */
    public void setItems(SelectView select, List<String> newItems) {
        if (newItems == null) {
            return;
        }
        SelectAdapter adapter = (SelectAdapter)select.getSpinnerAdapter();
        clearAdapter(adapter);
        for (int i = 0; i < newItems.size(); i++) {
            adapter.add(newItems.get(i));
        }
        // re-measure once the items have changed
        requestLayoutLater(select);
    }

    private void applyMode(SelectView select, Attrs attrs) {
    }

    private void applyRange(SelectView select, Attrs attrs) {
        select.range = attrs.getList("range");
        showRange(select);
    }

    private void applyRangeKey(SelectView select, Attrs attrs) {
        select.rangeKey = attrs.getString("range-key");
        showRange(select);
    }

    /**
     * The range becomes the items as the picker shows it: with a range key, each object item shows
     * that key's value. Both are kept on the view, so either may come first.
     */
    private void showRange(SelectView select) {
        if (select.range == null) {
            return;
        }
        List<String> items = new ArrayList<>();
        for (Object item : select.range) {
            // For example, a range of two Attrs with name "A" and "B" and range-key "name" shows
            // "A" and "B". Without a range-key each entry shows String.valueOf(entry), so 3 shows
            // "3".
            items.add(item instanceof Attrs && select.rangeKey != null
                    ? ((Attrs) item).getString(select.rangeKey) : String.valueOf(item));
        }
        setItems(select, items);
    }

    private void applyItems(SelectView select, Attrs attrs) {
        // Items are read as strings; when getList returns null the current items stay.
        List<String> newItems = attrs.getList("items", String.class);
        if (newItems == null) {
            return;
        }
        setItems(select, newItems);
    }

    private void requestLayoutLater(final SelectView select) {
        // The relayout is posted to the host rather than run inline, so it happens after the
        // adapter changes made in this call.
        getHost().post(new Runnable() {
            @Override
            public void run() {
                select.requestLayout();
            }
        });
    }

    private void clearAdapter(ArrayAdapter<String> adapter) {
        // The count is taken before the loop because each removal shrinks the adapter. Removing
        // index 0 count times empties it, for example three removals for ["a","b","c"].
        int  count = adapter.getCount();
        for (int j = 0; j < count; j++) {
            adapter.remove(adapter.getItem(0)); // Remove items at index 0
        }
    }

    private void applyIndex(SelectView select, Attrs attrs) {
        Integer index = attrs.getInteger("index");
        if (index == null) {
            return;
        }
        // remove listener to prevent onItemSelected be invoked
        AdapterView.OnItemSelectedListener oldListener = select.getItemSelectedListener();
        // The old listener is put back afterwards, so later user selections still fire change. It
        // also stays silent when SelectSpinner re-reports an unchanged position.
        select.setItemSelectedListener(null);
        moveSelection(select, index);
        select.setItemSelectedListener(oldListener);
    }

    private void moveSelection(SelectView select, int index) {
        // A negative index is clamped to 0, while an index above the last item is passed on
        // unchanged.
        if (index < 0) {
            select.selectIndex(0, false);
        } else {
            select.selectIndex(index, false);
        }
    }

    private void applyColor(SelectView select, Attrs attrs) {
        // A colour that parseColor cannot read returns null and leaves the current item colour.
        Integer color = ColorUtil.parseColor(attrs.getString("color"), null);
        if (color == null) {
            return;
        }
        SelectAdapter adapter = (SelectAdapter)select.getSpinnerAdapter();
        adapter.setItemTextColor(color);
    }

    private void applyFontSize(SelectView select, Attrs attrs) {
        // A missing or unreadable size leaves the current item text size.
        Length size = attrs.getFontSize("fontSize");
        if (size == null) {
            return;
        }
        SelectAdapter adapter = (SelectAdapter)select.getSpinnerAdapter();
        adapter.setItemTextSize(size);
    }

    private void applyBorderColor(SelectView select, Attrs attrs) {
        ColorUtil.parseColor(attrs.getString("borderColor"), null);
    }

}
