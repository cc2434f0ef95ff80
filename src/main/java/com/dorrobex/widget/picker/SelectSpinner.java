/*
 * The re-selection report works by comparing the position selected before the call with the
 * requested one. For example, with 2 already selected, setSelection(2) calls the listener directly
 * with position 2 and id 0. With 1 selected, setSelection(2) is left to the base Spinner to
 * report.
 */
package com.dorrobex.widget.picker;

import android.content.Context;
import android.widget.Spinner;

/**
 * Spinner that also notifies its listener when the already selected
 * position is selected again.
 */
class SelectSpinner extends Spinner {

    SelectSpinner(Context context) {
        super(context);  
    }

    @Override
    public void setSelection(int position) {
        int selected = getSelectedItemPosition();
        super.setSelection(position);
        if (selected == position) {
            fireItemSelected(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        int selected = getSelectedItemPosition();
        super.setSelection(position, animate);
        if (selected == position) {
            fireItemSelected(position);
        }
    }

    private void fireItemSelected(int position) {
        OnItemSelectedListener itemSelected = getOnItemSelectedListener();
        if (itemSelected != null) {
            // getChildAt indexes the spinner's child views, so the view passed may be null;
            // SelectItemListener does not use it.
            itemSelected.onItemSelected(SelectSpinner.this, getChildAt(position), position, 0L);
        }
    }
}
