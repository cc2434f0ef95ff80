// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a value of another type than
// the one asked for.
package com.eclipsesource.v8;

/**
 * Thrown by a typed getter or script when the JS value is not of the type asked for.
 */
public class V8ResultUndefined extends V8RuntimeException {

    public V8ResultUndefined(String message) {
        super(message);
    }
}
