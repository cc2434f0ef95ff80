/*
 * Callback that receives the picker's wheel items after the selection changes.
 */
package com.dorrobex.a.i.a.u.picker;

import java.util.List;

/**
 * Told when the selection of a picker's wheels changes.
 */
public interface OnPickListener {

    void onPick(List<PickerItem> items);
}
