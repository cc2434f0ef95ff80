package com.dorrobex.engine.ui.widget.form;

import com.dorrobex.engine.ui.data.ComponentValue;

/**
 * A view that is a form field.
 */
public interface ViewInterface {

    /**
     * The field's value for its form, or null when it gives none.
     */
    ComponentValue getComponentValue();

    /**
     * Back to the field's initial value, when its form is reset.
     */
    void reset();

    /**
     * The kind of field, for example 7 for a slider or 9 for a button.
     */
    int getViewType();
}
