// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a handle on a JS ArrayBuffer.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A JS ArrayBuffer whose bytes Java reads and writes in place: JS sees every byte put here, and
 * Java sees what JS writes through its typed arrays.
 */
public class V8ArrayBuffer extends V8Value {

    /** Shares the JS buffer's bytes; put() moves its position. */
    private final ByteBuffer buffer;

    /** A new JS ArrayBuffer of the given size, all bytes zero. */
    public V8ArrayBuffer(V8 v8, int capacity) {
        this(v8, v8.run(cx -> cx.newObject(v8.scope, "ArrayBuffer", new Object[]{capacity})));
    }

    V8ArrayBuffer(V8 v8, Scriptable object) {
        super(v8, object);
        buffer = ByteBuffer.wrap(((NativeArrayBuffer) object).getBuffer()).order(ByteOrder.nativeOrder());
    }

    /** Writes the byte at the current position and moves past it. */
    public V8ArrayBuffer put(byte value) {
        buffer.put(value);
        return this;
    }

    /** A view on all of the buffer's bytes, from position 0; writes to it reach JS. */
    public ByteBuffer getBackingStore() {
        ByteBuffer view = buffer.duplicate();
        view.clear();
        return view.order(buffer.order());
    }
}
