// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: the runtime's errors.
package com.eclipsesource.v8;

/**
 * An error of the JS runtime.
 */
public class V8RuntimeException extends RuntimeException {

    public V8RuntimeException(String message) {
        super(message);
    }

    V8RuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
