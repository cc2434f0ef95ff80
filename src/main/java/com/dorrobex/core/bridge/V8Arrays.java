/*
 * Moves data between the J2V8 JavaScript runtime and Java. readTypedArray copies a JS array's
 * elements into a primitive or String array chosen by an element-type code. The buffer helpers
 * move bytes between Java arrays and JS ArrayBuffers: toArrayBuffer and toByteArray copy, while
 * toByteBuffer hands out the backing store itself.
 */
package com.dorrobex.core.bridge;

import com.dorrobex.engine.ModuleContext;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Value;

import java.nio.ByteBuffer;

/**
 * Copies between JS arrays and buffers and Java arrays.
 */
public final class V8Arrays {

    private V8Arrays() {
    }

    /**
     * The elements of a JS array as an int[], double[], boolean[] or String[] (by type, one of
     * V8Value's INTEGER, DOUBLE, BOOLEAN, STRING). reuse is filled and given back when it is such
     * an array with room for them all; the array may then be longer than the JS one.
     */
    public static Object readTypedArray(V8Array array, int type, Object reuse) {
        // Read once. When reuse is longer, the entries past length keep their old values, so
        // callers must track the length themselves. For example, with a 3-element JS array and a
        // reused int[5], indexes 3 and 4 keep what they held.
        int length = array.length();
        switch (type) {
            case V8Value.INTEGER: {
                // A reuse of the wrong type, or one that is too short, is ignored and a new array
                // of exactly length is made.
                int[] values = reuse instanceof int[] && ((int[]) reuse).length >= length ? (int[]) reuse : new int[length];
                for (int i = 0; i < length; i++) {
                    values[i] = array.getInteger(i);
                }
                return values;
            }
            case V8Value.DOUBLE: {
                double[] values = reuse instanceof double[] && ((double[]) reuse).length >= length ? (double[]) reuse : new double[length];
                for (int i = 0; i < length; i++) {
                    values[i] = array.getDouble(i);
                }
                return values;
            }
            case V8Value.BOOLEAN: {
                boolean[] values = reuse instanceof boolean[] && ((boolean[]) reuse).length >= length ? (boolean[]) reuse : new boolean[length];
                for (int i = 0; i < length; i++) {
                    values[i] = array.getBoolean(i);
                }
                return values;
            }
            case V8Value.STRING: {
                String[] values = reuse instanceof String[] && ((String[]) reuse).length >= length ? (String[]) reuse : new String[length];
                for (int i = 0; i < length; i++) {
                    values[i] = array.getString(i);
                }
                return values;
            }
            default:
                // Any other type code is rejected rather than coerced.
                throw new IllegalArgumentException("Not an array element type: " + type);
        }
    }

    /**
     * A new JS ArrayBuffer of the page's runtime holding the bytes.
     */
    public static V8ArrayBuffer toArrayBuffer(byte[] bytes, ModuleContext context) {
        V8ArrayBuffer buffer = context.getRuntime().createBuffer(bytes.length);
        // The bytes are copied into the JS buffer's storage, so later changes to the bytes array
        // are not seen by JS.
        buffer.getBackingStore().put(bytes);
        return buffer;
    }

    /**
     * The buffer's bytes, shared with JS, from position 0.
     */
    public static ByteBuffer toByteBuffer(V8ArrayBuffer buffer) {
        return buffer.getBackingStore();
    }

    public static byte[] toByteArray(V8ArrayBuffer buffer) {
        ByteBuffer bytes = buffer.getBackingStore();
        // remaining() counts from the store's current position to its limit, so the copy covers
        // the whole buffer only when the position is 0.
        byte[] copy = new byte[bytes.remaining()];
        // The relative get moves this store's position up to its limit.
        bytes.get(copy);
        return copy;
    }
}
