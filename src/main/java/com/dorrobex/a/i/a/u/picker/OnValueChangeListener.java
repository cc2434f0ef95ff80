/*
 * Called by PickerColumn.settle only when the resting row differs from the previous selection.
 */
package com.dorrobex.a.i.a.u.picker;

/**
 * Told when a wheel comes to rest on another item.
 */
public interface OnValueChangeListener {

    void onValueChange(PickerColumn picker, String newVal, int newValId);
}
