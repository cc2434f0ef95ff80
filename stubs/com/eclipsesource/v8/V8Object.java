// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a handle on a JS object.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A JS object: its properties read and written as Java values (see V8.toJava), and Java methods
 * registered on it as JS functions.
 */
public class V8Object extends V8Value {

    /** A new empty JS object. */
    public V8Object(V8 v8) {
        this(v8, v8.run(cx -> cx.newObject(v8.scope)));
    }

    V8Object(V8 v8, Scriptable object) {
        super(v8, object);
    }

    /** Sets a property to a number, boolean, String, V8Value or null. */
    public V8Object add(String key, Object value) {
        v8.run(cx -> {
            ScriptableObject.putProperty(object, key, v8.toJs(value));
            return null;
        });
        return this;
    }

    public boolean contains(String key) {
        return v8.run(cx -> ScriptableObject.hasProperty(object, key));
    }

    /** The object's own enumerable keys. */
    public String[] getKeys() {
        Object[] ids = v8.run(cx -> object.getIds());
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = String.valueOf(ids[i]);
        }
        return keys;
    }

    Object getRaw(String key) {
        return v8.run(cx -> ScriptableObject.getProperty(object, key));
    }

    public Object get(String key) {
        return v8.toJava(getRaw(key));
    }

    public int getType(String key) {
        return V8.typeOf(getRaw(key));
    }

    public int getInteger(String key) {
        return V8.toNumber(getRaw(key)).intValue();
    }

    public double getDouble(String key) {
        return V8.toNumber(getRaw(key)).doubleValue();
    }

    public boolean getBoolean(String key) {
        return V8.toBoolean(getRaw(key));
    }

    public String getString(String key) {
        return V8.cast(v8.toJava(getRaw(key)), String.class);
    }

    /** The object, null for JS null, V8.getUndefined() for undefined. */
    public V8Object getObject(String key) {
        return V8.cast(v8.toJava(getRaw(key)), V8Object.class);
    }

    public V8Array getArray(String key) {
        return V8.cast(v8.toJava(getRaw(key)), V8Array.class);
    }

    /** Makes the callback callable from JS as this object's method jsFunctionName. */
    public V8Object registerJavaMethod(JavaCallback callback, String jsFunctionName) {
        return add(jsFunctionName, new V8Function(v8, callback));
    }

    public V8Object registerJavaMethod(JavaVoidCallback callback, String jsFunctionName) {
        return registerJavaMethod((JavaCallback) (receiver, parameters) -> {
            callback.invoke(receiver, parameters);
            return V8.getUndefined();
        }, jsFunctionName);
    }
}
