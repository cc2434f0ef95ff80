/*
 * Holds a form field's name and value as a fixed pair, which FormView collects into the submit
 * event's value object under that name.
 */
package com.dorrobex.engine.ui.data;

/**
 * The value a form field gives its form, under the field's name.
 */
public class ComponentValue {

    private final String name;
    private final Object value;

    public ComponentValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
