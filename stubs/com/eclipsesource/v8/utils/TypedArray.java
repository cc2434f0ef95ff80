// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a JS typed array handed to
// Java code as a plain value.
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8TypedArray;

/**
 * Holds a JS typed array for Java code that takes arguments as plain values.
 */
public class TypedArray {

    private final V8TypedArray typedArray;

    public TypedArray(V8TypedArray typedArray) {
        this.typedArray = (V8TypedArray) typedArray.twin();
    }

    /** A new handle on the array, which the caller closes. */
    public V8TypedArray getV8TypedArray() {
        return (V8TypedArray) typedArray.twin();
    }
}
