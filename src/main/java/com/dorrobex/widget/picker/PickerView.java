/*
 * A tappable view that opens a PickerController wheel and reports the result as script events.
 * Columns come either from a range list or, in "time" and "date" modes, from mode, start, end,
 * value and fields. Each of those setters rebuilds the columns and selected indices. show fetches
 * the event callback and hands the current PickerData to the wheel, and the wheel's events return
 * through dispatchEvent as cancel, change or columnchange. Events before the first show are
 * dropped, since the callback is set only there.
 */
package com.dorrobex.widget.picker;

import android.view.View;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.ui.widget.form.ViewInterface;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.engine.ui.widget.picker.wheel.PickerController;
import com.dorrobex.a.i.a.u.picker.PickerData;
import com.dorrobex.a.i.a.u.picker.PickerItem;
import com.dorrobex.engine.ui.data.ComponentValue;
import com.dorrobex.engine.ui.event.EventData;
import com.evdavex.common.util.DateUtil;
import com.evdavex.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends ImageLayoutParent implements ViewInterface {
    private ModuleContext context;
    private PickerController wheel;
    private PickerData pickerData;
    private String rangeKey;
    private EventCallback callback;
    private boolean multiSelector;
    /**
     * "selector" is the default; only "time" and "date" trigger column rebuilding.
     */
    public String mode = "selector";

    private String start = "";
    private String end = "";
    private String value = "";
    private String fields = "day";

    public PickerView(ModuleContext context) {
        super(context.getContext());
        this.context = context;
        initListeners(context);
    }

    public void setPickerData(PickerData pickerData) {
        this.pickerData = pickerData;
        // The stored range key is reapplied, so "range" and "range-key" may arrive in either
        // order.
        if (rangeKey != null && pickerData != null) {
            this.pickerData.setRangeKey(rangeKey);
        }
        // While the wheel is closed, the data waits until show passes it to prepare.
        if(pickerData != null && wheel.isShowing()) {
            wheel.setData(this.pickerData);
        }
    }

    public void setRangeKey(String rangeKey) {
        this.rangeKey = rangeKey;
        if( this.pickerData != null ) {
            this.pickerData.setRangeKey(rangeKey);
        }
    }

    public void setMultiSelector(boolean on) {
        this.multiSelector = on;
    }

    public void setMode(String mode) {
        this.mode = mode;
        if (StringUtil.equals(mode, "time")) {
            buildTimeColumns();
        } else if (StringUtil.equals(mode, "date")) {
            buildDateColumns();
        }
    }

    public void setSelected(List<Integer> values) {
        wheel.setSelected(values);
    }

    public List<Integer> getSelected() {
        return wheel.getSelected();
    }

    public void setStart(String start) {
        this.start = start;

        // In time mode start is only stored on the data; in date mode its year sets the first year
        // item and the base for the year index.
        if (StringUtil.equals(mode, "time")) {
            buildTimeColumns();
        } else if (StringUtil.equals(mode, "date")) {
            buildDateColumns();
        }
    }
    public void setEnd(String end) {
        this.end = end;

        if (StringUtil.equals(mode, "time")) {
            buildTimeColumns();
        } else if (StringUtil.equals(mode, "date")) {
            buildDateColumns();
        }
    }
    public void setValue(String value) {
        this.value = value;

        if (StringUtil.equals(mode, "time")) {
            buildTimeColumns();
        } else if (StringUtil.equals(mode, "date")) {
            buildDateColumns();
        }
    }

    /**
     * Rebuilds the date columns only in "date" mode; in other modes fields is only stored.
     */
    public void setFields(String fields) {
        this.fields = fields;
        if (StringUtil.equals(mode, "date")) {
            buildDateColumns();
        }
    }

    @Override
    public ComponentValue getComponentValue() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public int getViewType() {
        return 4;
    }

    private void initListeners(ModuleContext context) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        wheel = new PickerController();
        wheel.setListener(new PickerController.OnEventListener() {

            @Override
            public void onEvent(int eventId, List<PickerItem> items) {
                dispatchEvent(eventId, items);
            }
        });
    }

    private void show() {
        this.callback = context.getEventHub().callbackFor(this);
        // pickerData may still be null if neither a range nor a time or date mode was set; prepare
        // receives it as is.
        wheel.prepare(getContext(), pickerData);
        wheel.show();
    }
    private void buildDateColumns() {
        // An empty value falls back to a date formatted by DateUtil from the current time, and
        // that result is kept as the value.
        if (StringUtil.isEmpty(this.value)) {
            this.value = DateUtil.formatDate(System.currentTimeMillis());
        }
        List<Integer> selected = new ArrayList<Integer>();
        String[] dateParts = this.value.split("-");
        int startYear = 1900;
        if (!StringUtil.isEmpty(this.start)) {
            startYear = Integer.parseInt(start.split("-")[0]);
        }
        // Indices are offsets: value "2024-03-15" with start "2000-01-01" gives [24, 2, 14];
        // without a start the base year is 1900.
        selected.add(Integer.parseInt(dateParts[0]) - startYear);
        // "year" selects a single column. Otherwise month is added, and day only when fields is
        // "day". Each reports its change as the date text.
        setMultiSelector(true);
        if (!StringUtil.equals(this.fields, "year")) {
            selected.add(Integer.parseInt(dateParts[1]) - 1);
            if (StringUtil.equals(this.fields, "day")) {
                selected.add(Integer.parseInt(dateParts[2]) - 1);
            }
        }
        // The selection is sent before the new date columns are built, and those columns reach the
        // wheel only through the next show.
        this.setSelected(selected);
        pickerData = PickerData.createDateColumns(fields, start, end);
        pickerData.setMode(mode);
        // The value slot carries fields, not the date text.
        pickerData.setValue(fields);
        pickerData.setStart(start);
        pickerData.setEnd(end);
    }
    private void buildTimeColumns() {
        if (StringUtil.isEmpty(this.value)) {
            // An empty value falls back to DateUtil's current time; "09:30" selects [9, 30], since
            // each hour and minute item sits at its own index.
            this.value = DateUtil.currentTime();
        }
        List<Integer> selected = new ArrayList<>();
        String[] timeParts = this.value.split(":");
        selected.add(Integer.parseInt(timeParts[0]));
        selected.add(Integer.parseInt(timeParts[1]));
        setSelected(selected);
        // Columns are always 24 hours by 60 minutes; start and end are only stored.
        pickerData = PickerData.createTimeColumns();
        pickerData.setMode(mode);
        pickerData.setStart(start);
        pickerData.setEnd(end);
    }

    private void dispatchEvent(int eventId, List<PickerItem> items) {
        if (callback == null) return;
        if (PickerController.CANCEL == eventId) {
            callback.fire("cancel", null);
        } else if (PickerController.CONFIRM == eventId) {
            // click ok button
            if (items != null && !items.isEmpty()) {
                Object value = null;
                // A single column reports its item value, time and date report the joined text
                // from formatValue, and other multi-column pickers report a list of item values.
                if (!multiSelector) {
                    value = items.get(0).getValue();
                } else {
                    if (StringUtil.equals(pickerData.getMode(), "time") || StringUtil.equals(pickerData.getMode(), "date")) {
                        value = formatValue(items, pickerData.getMode());
                    } else {
                        List<Integer> values = new ArrayList<>();
                        for (PickerItem item : items) {
                            values.add(item.getValue());
                        }
                        value = values;
                    }

                }

                // A confirm with no items fires nothing.
                EventData result = new EventData();
                result.put("value", value);
                callback.fire("change", result);
            }
        } else {
            // click column
            PickerItem item = items.get(0);
            EventData result = new EventData();
            result.put("value", item.getValue());
            result.put("column", item.getIndex());
            callback.fire("columnchange", result);
        }
    }

    private String formatValue(List<PickerItem> items, String mode) {
        // Joins item texts with ":" in time mode and "-" otherwise. Date texts lose their last
        // character, the suffix added by PickerData, so "2024年", "03月", "15日" give "2024-03-15".
        String append = StringUtil.equals("time", mode) ? ":" : "-";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            PickerItem item = items.get(i);
            String text = item.getText();
            if (StringUtil.equals("date", mode)) {
                text = text.substring(0, text.length() - 1);
            }
            if (i==items.size()-1) {
                sb.append(text);
            } else {
                sb.append(text).append(append);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "[picker]";
    }
}
