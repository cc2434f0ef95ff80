// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a handle on a JS typed array.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

/**
 * A JS typed array (Uint8Array, Int32Array, Float64Array, ...). Its elements are read through
 * V8Array's getters straight from the array's buffer, which the JS side shares.
 */
public class V8TypedArray extends V8Array {

    V8TypedArray(V8 v8, Scriptable object) {
        super(v8, object);
    }
}
