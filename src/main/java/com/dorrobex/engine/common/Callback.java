/*
 * Lets native code call back into the page script through a single untyped method.
 */
package com.dorrobex.engine.common;

/**
 * A function of the page script handed to native code, for example a success callback among a
 * call's arguments or an event listener. A null argument array counts as one null argument.
 */
public interface Callback {

    Object call(Object... args);
}
