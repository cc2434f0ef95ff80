// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a handle on a JS array.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A JS array (or, as V8TypedArray, a typed array): elements read by index as Java values and
 * pushed at its end.
 */
public class V8Array extends V8Object {

    /** A new empty JS array. */
    public V8Array(V8 v8) {
        this(v8, v8.run(cx -> cx.newArray(v8.scope, 0)));
    }

    V8Array(V8 v8, Scriptable object) {
        super(v8, object);
    }

    public int length() {
        return getInteger("length");
    }

    /** Appends a number, boolean, String, V8Value or null. */
    public V8Array push(Object value) {
        v8.run(cx -> {
            ScriptableObject.putProperty(object, length(), v8.toJs(value));
            return null;
        });
        return this;
    }

    Object getRaw(int index) {
        return v8.run(cx -> ScriptableObject.getProperty(object, index));
    }

    public Object get(int index) {
        return v8.toJava(getRaw(index));
    }

    public int getType(int index) {
        return V8.typeOf(getRaw(index));
    }

    public int getInteger(int index) {
        return V8.toNumber(getRaw(index)).intValue();
    }

    public double getDouble(int index) {
        return V8.toNumber(getRaw(index)).doubleValue();
    }

    public boolean getBoolean(int index) {
        return V8.toBoolean(getRaw(index));
    }

    public String getString(int index) {
        return V8.cast(v8.toJava(getRaw(index)), String.class);
    }

    public V8Object getObject(int index) {
        return V8.cast(v8.toJava(getRaw(index)), V8Object.class);
    }

    public V8Array getArray(int index) {
        return V8.cast(v8.toJava(getRaw(index)), V8Array.class);
    }
}
