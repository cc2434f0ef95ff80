package com.dorrobex.richtext.control;

/**
 * Told about the selection a {@link TextController} controls.
 */
public interface SelectionListener {
}
