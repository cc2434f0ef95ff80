/*
 * A pair of callbacks that lets submit and reset buttons reach their form.
 */
package com.dorrobex.core.component.widget.api;

/**
 * A view that holds a form: its submit and reset buttons call it.
 */
public interface FormListener {

    void onSubmit();

    void onReset();
}
