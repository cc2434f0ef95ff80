/*
 * Lets a container show item views such as pages or list rows as items rather than as its own
 * children.
 */
package com.dorrobex.engine.component.widget.base;

import android.view.View;

/**
 * A container that shows item views (pages, list rows) instead of holding them as children.
 */
public interface ItemViewHandler {

    void addItemView(View view);
}
