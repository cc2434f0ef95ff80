// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a Java handle on a JS value.
package com.eclipsesource.v8;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * A handle on a JS object of one runtime. Closing it only ends the handle; the JS value lives on
 * as long as scripts reach it.
 */
public abstract class V8Value implements AutoCloseable {

    /** Value types, as getType() gives them. */
    public static final int NULL = 0;
    public static final int INTEGER = 1;
    public static final int DOUBLE = 2;
    public static final int BOOLEAN = 3;
    public static final int STRING = 4;
    public static final int V8_ARRAY = 5;
    public static final int V8_OBJECT = 6;
    public static final int V8_FUNCTION = 7;
    public static final int V8_TYPED_ARRAY = 8;
    public static final int V8_ARRAY_BUFFER = 10;
    public static final int UNDEFINED = 99;

    protected final V8 v8;
    /** The JS object, null for undefined. */
    final Scriptable object;
    private boolean released;

    V8Value(V8 v8, Scriptable object) {
        this.v8 = this instanceof V8 ? (V8) this : v8;
        this.object = object;
    }

    public V8 getRuntime() {
        return v8;
    }

    public boolean isUndefined() {
        return object == null;
    }

    /** A new handle on the same JS value. */
    public V8Value twin() {
        return object == null ? this : (V8Value) v8.toJava(object);
    }

    /**
     * In this stub, closing only sets the flag, and no method checks it, unlike J2V8, where
     * calling a released handle's methods throws IllegalStateException.
     */
    @Override
    public void close() {
        released = true;
    }

    public void release() {
        close();
    }

    public boolean isReleased() {
        return released;
    }

    /** The value as JS String(value) gives it, for example "[object Object]" or "1,2". */
    @Override
    public String toString() {
        return object == null ? "undefined" : v8.run(cx -> ScriptRuntime.toString(object));
    }

    /** Two handles are equal when they stand for the same JS object. */
    @Override
    public boolean equals(Object other) {
        return other instanceof V8Value && ((V8Value) other).object == object;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(object);
    }
}
