// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a handle on a JS function.
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * A JS function, either from a script or made from a Java callback.
 */
public class V8Function extends V8Object {

    /** A JS function that runs the callback. */
    public V8Function(V8 v8, JavaCallback callback) {
        this(v8, v8.newFunction(callback));
    }

    V8Function(V8 v8, Scriptable object) {
        super(v8, object);
    }

    /**
     * Calls the function with the receiver as this (the global object when null) and the
     * parameters' elements as arguments (none when null), and gives back its result as
     * V8.toJava does.
     */
    public Object call(V8Object receiver, V8Array parameters) {
        Scriptable thisObj = receiver == null || receiver.isUndefined() ? v8.scope : receiver.object;
        int count = parameters == null ? 0 : parameters.length();
        Object[] args = new Object[count];
        for (int i = 0; i < count; i++) {
            args[i] = parameters.getRaw(i);
        }
        return v8.toJava(v8.run(cx -> ((Function) object).call(cx, v8.scope, thisObj, args)));
    }

    @Override
    public V8Function twin() {
        return (V8Function) super.twin();
    }
}
