/*
 * Holds one PickerGroup column's selection: the shown text, the selected row index as value, and
 * the column position fixed at construction.
 */
package com.dorrobex.a.i.a.u.picker;

public class PickerItem {

	private String text;
	private int value;
	private int index;

	public PickerItem(int index) {
		this.index = index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

}
