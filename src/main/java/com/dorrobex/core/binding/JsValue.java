/*
 * Lets the script side push an Attrs map onto a view of type V and read a single attribute back by
 * key.
 */
package com.dorrobex.core.binding;

import android.view.View;

import com.dorrobex.engine.Attrs;

/**
 * How the page script reaches a view's attributes: it sets them, and reads them back.
 */
public interface JsValue<V extends View> {

    void applyAttributes(V view, Attrs attrs);

    Object getValue(V view, String key);
}
