package com.dorrobex.richtext.control;

/**
 * Callbacks for selection and text lifecycle events.
 */
interface TextCallback {
    void onSelect(int style);

    void onDeselect(int style);

    void onStart();

    void onStop();

    void onReset();
}
