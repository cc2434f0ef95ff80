/*
 * Gives read-write access to a single packed colour int on whatever draws it.
 */
package com.dorrobex.core.util.graphics;

/**
 * Something painted in one colour that can be read and changed.
 */
public interface Colorable {

    int getColor();

    void setColor(int color);
}
