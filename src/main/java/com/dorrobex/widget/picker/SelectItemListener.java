/*
 * Turns spinner selections into "change" events, with the selected position as "value". The first
 * onItemSelected call after the listener is created is dropped, so the spinner's initial selection
 * does not reach the page. Every later call, including the re-selection reports from
 * SelectSpinner, fires the event if the event hub has a callback for the select view.
 */
package com.dorrobex.widget.picker;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.ui.event.EventData;

public class SelectItemListener implements AdapterView.OnItemSelectedListener {

    private final ModuleContext context;
    private boolean skipInitialSelection = true;

    public SelectItemListener(ModuleContext context) {
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (skipInitialSelection) {
            skipInitialSelection = false;
            return;
        }

        // The parent is the spinner, and its parent is the SelectView that added it; the event hub
        // is asked about that view.
        ViewParent vp = parent.getParent();

        EventCallback callback = context.getEventHub().callbackFor(vp);
        if (callback == null) {
            return;
        }
        EventData data = new EventData();
        // value is the zero-based adapter position.
        data.put("value", position);
        callback.fire("change", data);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
