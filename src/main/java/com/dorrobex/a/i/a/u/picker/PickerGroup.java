/*
 * Shows a row of equal-width PickerColumn children, one per column of a PickerData, and keeps
 * items, a list whose entry k mirrors column k's text and index. setData reuses existing columns,
 * trims extra ones and keeps each reused column's index when it still fits the new labels. A
 * change in one column updates items and reports to the OnPickListener; with several columns in
 * time or date mode, the joined selection is first compared with the data's start and end bounds,
 * and columns outside them are moved to the bound. Text size and colour are remembered so columns
 * created later get them.
 */
package com.dorrobex.a.i.a.u.picker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrobex.engine.Attrs;
import com.evdavex.common.util.DateUtil;
import com.evdavex.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PickerGroup extends LinearLayout {
	/**
	 * Kept so that addColumn can style columns created by later setData calls.
	 */
	private float textSize;
	private int textColor;

	private OnPickListener listener;
	
	/**
	 * Null until setData receives data with at least one column; the listeners read this field
	 * when they fire, so they see the latest list.
	 */
	private List<PickerItem> items;

	public PickerGroup(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
	}

	/** 设置监听器 */
	public void setListener(OnPickListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	public void setData(PickerData data) {
		// Null data or data without columns leaves the current columns and items unchanged.
		if (data == null || data.getColumnCount() == 0) {
			return;
		}
		// A new list on each call, filled in column order by the bind methods.
		items = new ArrayList<PickerItem>();
		// Several columns take the path with bound checks; a single column takes the simpler one.
		if (data.getColumnCount() > 1) {
			bindMultiple(data);
		} else {
			bindSingle(data);
		}
	}

	public List<PickerItem> getItems(){
		return items;
	}
	
	@SuppressWarnings("unchecked")
	private void bindSingle(PickerData data) {
		// Each entry becomes a label: an Attrs entry uses its value under the range key, anything
		// else its toString.
		final List<String> values = toStrings(data.getFirstColumn(), data.getRangeKey());
		int init = 0;
		// 从末尾移除多余的列，只留第一列
		for (int i = columnCount() - 1; i >= 1; i--) {
			removeColumn(i);
		}
		PickerColumn column = getColumn(0);
		if (column == null) {
			column = createColumn();
			addColumn(column, 0);
		} else {
			// A reused column keeps its previous index across a rebind, unless that index is past
			// the end of the new list: then it resets to 0.
			init = column.getCurrentIndex();
		}
		if (init >= values.size()) {
			init = 0;
		}
		column.setItems(values);
		column.setCurrentIndex(init);
		final PickerItem item = new PickerItem(0);
		item.setText(values.get(init));
		item.setValue(init);
		if(items.size() > 0){
			items.set(0, item);
		}else{
			items.add(0, item);
		}
		// A change replaces entry 0 and reports the whole items list; with no listener set, items
		// is not updated at all.
		column.setOnValueChangeListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(PickerColumn picker,
					String newVal, int newValId) {
				if (listener != null) {
					PickerItem item = new PickerItem(0);
					item.setText(newVal);
					item.setValue(newValId);
					items.set(0, item);
					listener.onPick(items);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void bindMultiple(final PickerData data) {
		final List<List<Object>> columns = data.getColumns();
		final int length = columns.size();
		final int count = columnCount();
		if (count > length) {
			// 从末尾移除多余的列，避免下标越界
			for (int i = count - 1; i >= length; i--) {
				removeColumn(i);
			}
		}
		// Shared by every listener built in this call and refilled from the columns on each
		// change.
		final String[] texts = new String[length];
		final int[] values = new int[length];
		for (int i = 0; i < length; i++) {
			List<Object> column = columns.get(i);
			// An empty column gets one empty label so that list.get(init) below has an element;
			// this adds to the caller's list.
			if (column.size() == 0) {
				column.add("");
			}
			List<String> list = toStrings(column, data.getRangeKey());
			int init = 0;
			PickerColumn view = getColumn(i);
			if (view == null) {
				view = createColumn();
				// Only new columns get a tag, holding their index.
				view.setTag(Integer.valueOf(i));
				addColumn(view, i);
			} else {
				init = view.getCurrentIndex();
			}
			if(init >= list.size()){
				init = 0;
			}
			view.setItems(list);
			view.setCurrentIndex(init);
			String text = list.get(init);
			final PickerItem  item = new PickerItem(i);
			item.setText(text);
			item.setValue(init);
			if(items.size() > i){
				items.set(i, item);
			}else{
				items.add(i, item);
			}
			texts[i] = text;
			// Any change re-reads every column, because a bound correction may move columns other
			// than the one the user turned.
			view.setOnValueChangeListener(new OnValueChangeListener() {
				@Override
				public void onValueChange(PickerColumn picker, String newVal, int newValId) {
					int count = columnCount();
					for (int k = 0; k < count; k++) {
						PickerColumn column = getColumn(k);
						if(column != null){
							String text = column.getCurrentText();
							int value = column.getCurrentIndex();
							texts[k] = text;
							values[k] = value;
							final PickerItem item = new PickerItem(k);
							item.setText(text);
							item.setValue(value);
							if(items.size() > k){
								items.set(k, item);
							}else{
								items.add(k, item);
							}
						}
					}
					
					// Bounds apply only in time and date modes, once items holds the new selection
					// that formatValue joins.
					if (StringUtil.equals(data.getMode(), "time")
							|| StringUtil.equals(data.getMode(), "date")) {
						updateLabels(data);
					}
					if (listener != null) {
						// Only the item of the column that changed is reported, looked up by its
						// child position.
						int index = indexOfChild(picker);
						PickerItem update = items.get(index);
						List<PickerItem> updates = new ArrayList<PickerItem>();
						updates.add(update);
						listener.onPick(updates);
					}
				}
			});
		}
	}

	/**
	 * Joins item texts with ":" in time mode and "-" otherwise, so "12" and "30" give "12:30". In
	 * date mode the last character of each text, where setPart puts 年, 月 or 日, is dropped, so "7年"
	 * becomes "7".
	 */
	private String formatValue(final PickerData data) {
		List<PickerItem> items = getItems();
		String sep = StringUtil.equals("time", data.getMode()) ? ":" : "-";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			sb.append(StringUtil.equals("date", data.getMode()) ? items.get(i).getText().substring(0,items.get(i).getText().length()-1) : items.get(i).getText());
			if (i != items.size() - 1) {
				sb.append(sep);
			}
		}
		return sb.toString();
	}

	/** 设置时间列表项值 */
	private void updateLabels(final PickerData data) {
		// The value is joined once, so the end check sees the selection as it was before any start
		// correction.
		String value = formatValue(data);
		String start = data.getStart();
		String end = data.getEnd();
		String sep = StringUtil.equals("time", data.getMode()) ? ":" : "-";
		if (!StringUtil.isEmpty(start)) {
			dispatchBound(data, true, start, sep, value);
		}
		if (!StringUtil.isEmpty(end)) {
			dispatchBound(data, false, end, sep, value);
		}
	}

	/**
	 * 进行上下限规则的处理
	 */
	private void dispatchBound(final PickerData data,
			boolean start, String bound, String sep, String value) {
		// split takes a regex, but ":" and "-" match themselves. Two parts go to compareTwoParts;
		// any other count goes to compareThreeParts.
		String parts[] = value.split(sep);
		if (parts.length == 2) {
			compareTwoParts(data, start, bound, sep, value);
		} else {
			compareThreeParts(data, start, bound, sep, value);
		}
	}

	/**
	 * 处理两段值的上下限
	 */
	private void compareTwoParts(PickerData data,
			boolean start, String bound, String sep, String time) {
		// The first parts are compared as numbers. When they are equal and DateUtil reports the
		// selection past the bound, only column 1 moves. When the first part lies outside the
		// bound, column 0 moves to it and the second part is tested again: in time mode, "4:50"
		// with start "5:30" sets column 0 to 5, then tests "5:50".
		String now[] = time.split(sep);
		// For value "month" the bound loses its last "-" part, so it splits into two parts like
		// the selection.
		if (StringUtil.equals(data.getValue(), "month")) {
			bound = bound.substring(0, bound.lastIndexOf("-"));
		}
		String range[] = bound.split(sep);
		int yearNow = Integer.parseInt(now[0]);
		int yearBound = Integer.parseInt(range[0]);
		boolean flag = yearNow == yearBound;
		if (flag) { // 年份与上下限相同
			flag = start ? DateUtil.isBefore(time, bound, data.getValue())
					: DateUtil.isAfter(time, bound, data.getValue());
			if (flag) {
				setPart(data, 1, range[1]);
			}
		}
		// 年份超出上下限
		flag = start ? yearNow < yearBound : yearNow > yearBound;
		if (flag) {
			setPart(data, 0, range[0]);
			String temp = range[0] + sep + now[1];
			flag = start ? DateUtil.isBefore(temp, bound,	data.getValue()) : DateUtil.isAfter(temp,bound, data.getValue());
			if (flag) {
				setPart(data, 1, range[1]);
			}
		}
	}

	/**
	 * 处理三段值（年-月-日）的上下限
	 */
	private void compareThreeParts(PickerData data,
			boolean start, String bound, String sep, String time) {
		// Acts only when the first parts are equal. With equal month parts too, a day part below a
		// start bound, or above an end bound, moves to the bound's day: day 2 against start day 5
		// becomes 5.
		String now[] = time.split(sep);
		String range[] = bound.split(sep);
		int yearNow = Integer.parseInt(now[0]);
		int yearBound = Integer.parseInt(range[0]);
		boolean flag = yearNow == yearBound;
		if (flag) {
			// 年份与上下限相同
			int monthNow = Integer.parseInt(now[1]);
			int monthBound = Integer.parseInt(range[1]);
			flag = monthNow == monthBound;
			if (flag) {
				// 月份也与上下限相同
				int dayNow = Integer.parseInt(now[2]);
				int dayBound = Integer.parseInt(range[2]);
				flag = start ? dayNow < dayBound : dayNow > dayBound;
				if (flag) {
					setPart(data, 2, range[2]);
				}
			}
			// Evaluated even after the day check; when the month is outside the bound, column 1
			// moves to the bound's month, and the day is then tested with that month in place.
			flag = start ? monthNow < monthBound : monthNow > monthBound;
			if (flag) {
				// 月份超出上下限
				setPart(data, 1, range[1]);
				String temp = now[0] + sep + range[1] + sep + now[2];
				flag = start ? DateUtil.isBefore(temp, bound, data.getValue()) : DateUtil.isAfter(temp,
						bound, data.getValue());
				if (flag) {
					setPart(data, 2, range[2]);
				}
			}

		}
	}

	/**
	 * part must be an existing column, and name must parse as an int. Date mode appends 年, 月 or
	 * 日 to parts 0, 1 and 2. The stored value is the index the column then shows.
	 */
	private void setPart(PickerData data, int part, String name) {
		PickerColumn picker = getColumn(part);
		String text = name;
		if (StringUtil.equals("date", data.getMode())) {
			if (part == 0) {
				text = text + "年";
			} else if (part == 1) {
				text = text + "月";
			} else if (part == 2) {
				text = text + "日";
			}
		}
		picker.setCurrentText(text);
		PickerItem item = items.get(part);
		item.setText(text);
		item.setValue(picker.getCurrentIndex());
	}
	
	
	/** 设置选中状态 */
	public final void setSelection(List<Integer> indexes) {
		// Entries past the last column are skipped, and an index equal to the current one leaves
		// its item as is.
		int size = indexes.size();
		for (int i = 0; i < size; i++) {
			PickerColumn view = getColumn(i);
			if(view == null){
				continue;
			}
			int id = indexes.get(i);
			if(id != view.getCurrentIndex()){
				view.setCurrentIndex(id);
				// The column keeps an index within its items: one past them selects its last.
				id = view.getCurrentIndex();
				PickerItem item = new PickerItem(i);
				item.setText(view.getItem(id));
				item.setValue(id);
				items.set(i, item);
			}
		}
	}

	/** 设置字体颜色 */
	public void setTextColor(int color) {
		// Stored so addColumn applies it to columns created later.
		textColor = color;
		int count = columnCount();
		for (int i = 0; i < count; i++) {
			PickerColumn view = getColumn(i);
			if (view != null) {
				view.setTextColor(color);
			}
		}
	}

	/** 设置字体大小 */
	public void setTextSize(float size) {
		textSize = size;
		int count = columnCount();
		for (int i = 0; i < count; i++) {
			PickerColumn view = getColumn(i);
			if (view != null) {
				view.setTextSize(size);
			}
		}
	}

	/** 设置项目选中颜色 */
	public void setSelectedColor(int color) {
		// Applied to existing columns only; unlike text size and colour it is not stored for later
		// ones.
		int count = columnCount();
		for (int i = 0; i < count; i++) {
			PickerColumn view = getColumn(i);
			if (view != null) {
				view.setSelectedColor(color);
			}
		}
	}

	/** 设置是否可选 */
	public void setSelectable(boolean selectable) {
		// Only false has an effect: it disables selection on each existing column.
		if (!selectable) {
			int count = columnCount();
			for (int i = 0; i < count; i++) {
				PickerColumn view = getColumn(i);
				if (view != null) {
					view.disableSelection();
				}
			}
		}
	}

	/** 获取当前选中索引 */
	public int getSelection() {
		// Reports the first column only, and 0 when there is none.
		PickerColumn view = getColumn(0);
		if (view != null) {
			return view.getSelection();
		}
		return 0;
	}

	private PickerColumn createColumn() {
		PickerColumn view = new PickerColumn(getContext());
		// Zero width with weight 1 splits the row's width evenly among columns.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1f;
		view.setLayoutParams(lp);
		return view;
	}

	/** 获取指定列 */
	public PickerColumn getColumn(int index) {
		// Returns null for an index outside the children or for a child that is not a
		// PickerColumn.
		if (index < 0 || index >= columnCount()) {
			return null;
		}
		View view = getChildAt(index);
		if(view != null && view instanceof PickerColumn){
			return (PickerColumn)view;
		}
		return null;
	}

	/** 添加列 */
	public void addColumn(PickerColumn view, int index) {
		// A size of 0 or below, or a color of 0, counts as unset and is not applied.
		if (textSize > 0) {
			view.setTextSize(textSize);
		}
		if (textColor != 0) {
			view.setTextColor(textColor);
		}
		super.addView(view, index);
	}

	/** 移除指定列 */
	public void removeColumn(int index) {
		// Later columns shift down one index, so the bind methods remove from the end.
		super.removeViewAt(index);
	}

	/** 获取列数 */
	public int columnCount() {
		return super.getChildCount();
	}

	private List<String> toStrings(List<Object> items, String key) {
		List<String> list = new ArrayList<String>();
		for(Object item : items){
			String text = "";
			// An Attrs entry with no range key falls back to toString.
			if(item instanceof Attrs && key != null){
				text = ((Attrs) item).getString(key);
			}else{
				text = item.toString();
			}
			list.add(text);
		}
		return list;
	}
}
