/*
 * Holds picker columns as lists of items, plus mode, range key, start, end and value strings. It
 * builds columns from an attribute list, for hour and minute time, or for year, month and day.
 * Mode, start, end and value are only stored here; date building takes its field choice as a
 * parameter.
 */
package com.dorrobex.a.i.a.u.picker;

import com.dorrobex.engine.Attrs;
import com.evdavex.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PickerData {

	private List<List<Object>> columns = new ArrayList<List<Object>>();
	private String rangeKey;
	private String mode;
	private String start;
	private String end;
	private String value;

	public void setRangeKey(String rangeKey) {
		this.rangeKey = rangeKey;
	}

	public String getRangeKey() {
		return this.rangeKey;
	}
	
	public void addColumn(List<Object> col) {
		this.columns.add(col);
	}
	
	public List<List<Object>> getColumns() {
		return this.columns;
	}
	
	/**
	 * Needs at least one column; with none, get(0) throws.
	 */
	public List<Object> getFirstColumn() {
		return this.columns.get(0);
	}
	
	public int getColumnCount() {
		return this.columns.size();
	}

	/**
	 * A list of lists becomes one column per inner list, and a flat list becomes a single column.
	 * Only the first element is checked, and a missing or empty list yields no columns.
	 */
	public static PickerData parseColumns(Attrs attrs, String key) {
		PickerData data = new PickerData();
		List<Object> cols = attrs.getList(key);
		if (cols != null && cols.size() > 0) {
			Object first = cols.get(0);
			if (first instanceof List<?>) {
				int size = cols.size();
				for (int i = 0; i < size; i++) {
					List<Object> col = (List<Object>) cols.get(i);
					data.addColumn(col);
				}
			} else {
				data.addColumn(cols);
			}
		}
		return data;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return this.mode;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getStart() {
		return this.start;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getEnd() {
		return this.end;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public static PickerData createTimeColumns() {
		PickerData data = new PickerData();
		for (int i = 0; i < 2; i++) {
			List<Object> items = new ArrayList<>();
			// Hours 0-23, then minutes 0-59; values below 10 are stored as zero-padded strings and
			// the rest as Integer, so each item list mixes both types.
			int count = i == 0 ? 24 : 60;
			for (int j = 0; j < count; j++) {
				if (j < 10) {
					items.add("0" + j);
				} else {
					items.add(j);
				}
			}
			data.addColumn(items);
		}
		return data;
	}

	public static PickerData createDateColumns(String value, String start, String end) {
		if (StringUtil.isEmpty(start)) {
			start = "1900-01-01";
		}
		if (StringUtil.isEmpty(end)) {
			end = "2100-10-31";
		}
		PickerData data = new PickerData();
		int count = 3;
		// "year" gives one column, "month" two, and anything else gives year, month and day.
		if (StringUtil.equals(value, "year")) {
			count = 1;
		} else if (StringUtil.equals(value, "month")) {
			count = 2;
		}
		for (int i = 0; i < count; i++) {
			List<Object> items = new ArrayList<>();
			int from = 1, to;
			String mark;
			if (i == 0) {
				// Years run from the start year to the end year, e.g. start "2020-05-01" and end
				// "2022-01-01" give three items; months are always 1-12 and days always 1-31,
				// whatever the month.
				from = Integer.parseInt(start.split("-")[0]);
				to = Integer.parseInt(end.split("-")[0]);
				mark = "年";
			} else {
				to = i == 1 ? 12 : 31;
				mark = i == 1 ? "月" : "日";
			}
			for (int j = from; j <= to; j++) {
				if (j < 10) {
					// Each label gets a one-character suffix, which PickerView strips when it
					// formats the date.
					items.add("0" + j + mark);
				} else {
					items.add(j + mark);
				}
			}
			data.addColumn(items);
		}
		return data;
	}
}
