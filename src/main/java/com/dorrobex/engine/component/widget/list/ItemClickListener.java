/*
 * Receives taps and long presses on items of list-like views, with the adapter view and the item's
 * position.
 */
package com.dorrobex.engine.component.widget.list;

import android.view.View;

/**
 * Told when an item of a list-like view is tapped or long pressed, with the item's position.
 */
public interface ItemClickListener {

    void onItemClick(View adapterView, View view, int position);

    void onItemLongClick(View adapterView, int position);
}
