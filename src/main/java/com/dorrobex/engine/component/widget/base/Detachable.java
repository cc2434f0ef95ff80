/*
 * Lets a view remove itself from whichever container currently holds it.
 */
package com.dorrobex.engine.component.widget.base;

/**
 * A view that takes itself out of the container that holds it.
 */
public interface Detachable {

    void detach();
}
