/*
 * Maps picker attributes onto a PickerView, dispatching each key in attrs to a setter in iteration
 * order. Reading "value" returns the wheel's selection, and applyData backs the setData script
 * method. Range lists become columns through PickerData.parseColumns, while in time and date modes
 * the view builds its own columns.
 */
package com.dorrobex.widget.picker;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.dorrobex.a.i.a.u.picker.PickerData;
import com.evdavex.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PickerPropertyHandler extends AttributeUpdater<PickerView> {

    public PickerPropertyHandler(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(PickerView view, Attrs attrs) {
        // Order matters. In time or date mode, a later "mode", "start", "end" or "value" key (and
        // "fields" in date mode) rebuilds the columns. That replaces a selection set earlier by a
        // list or integer value.
        for (String key : attrs.keys()) {
            switch (key) {
                case "mode":
                    applyMode(view, attrs);
                    break;
                case "range":
                    applyRange(view, attrs);
                    break;
                case "range-key":
                    applyRangeKey(view, attrs);
                    break;
                case "start":
                    applyStart(view, attrs);
                    break;
                case "end":
                    applyEnd(view, attrs);
                    break;
                case "value":
                    applyValue(view, attrs);
                    break;
                case "fields":
                    applyFields(view, attrs);
            }
        }
    }

    @Override
    public Object getValue(PickerView view, String key) {
        switch (key) {
            case "value" :
                // Returns the selected column indices, not the item values.
                return view.getSelected();
        }
        return super.getValue(view, key);
    }

    public void applyData(PickerView view, Attrs attrs) {
        PickerData data = PickerData.parseColumns(attrs, "data");
        view.setPickerData(data);
    }

    private void applyMode(PickerView view, Attrs attrs) {
        String mode = attrs.getString("mode");
        // "time" and "date" also turn on multiple columns; any other mode, such as "selector",
        // leaves the view's mode unchanged.
        view.setMultiSelector("multiSelector".equals(mode) || "time".equals(mode) || "date".equals(mode));
        if (StringUtil.equals("time", mode) || StringUtil.equals("date", mode)) {
            view.setMode(mode);
        }
    }

    private void applyRange(PickerView view, Attrs attrs) {
        // Replaces the columns, and the view reapplies any stored range key.
        PickerData data = PickerData.parseColumns(attrs, "range");
        view.setPickerData(data);
    }

    private void applyRangeKey(PickerView view, Attrs attrs) {
        String rangeKey = attrs.getString("range-key");
        // A missing key keeps the earlier range key.
        if( rangeKey != null ) {
            view.setRangeKey(rangeKey);
        }
    }

    private void applyStart(PickerView view, Attrs attrs) {
        String start = attrs.getString("start");
        view.setStart(start);
    }

    private void applyEnd(PickerView view, Attrs attrs) {
        String end = attrs.getString("end");
        view.setEnd(end);
    }

    private void applyValue(PickerView view, Attrs attrs) {
        Object value = attrs.getValue("value");
        List<Integer> selected = new ArrayList<>();
        // A list sets one index per column, and an Integer sets the first column only, e.g. 2
        // becomes [2]. A String is date or time text used for the time or date rebuild. Other
        // types are ignored.
        if (value instanceof List<?>) {
            for (Integer val : (List<Integer>) value) {
                selected.add(val);
            }
            view.setSelected(selected);
        } else if (value instanceof Integer) {
            selected.add((Integer) value);
            view.setSelected(selected);
        } else if (value instanceof String) {
            view.setValue((String) value);
        }
    }

    private void applyFields(PickerView view, Attrs attrs) {
        // "day" is the fallback; PickerData builds one column for "year", two for "month" and
        // three otherwise.
        String fields = attrs.optString("fields", "day");
        view.setFields(fields);
    }
}
