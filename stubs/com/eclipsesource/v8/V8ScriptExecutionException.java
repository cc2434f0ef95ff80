// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: an error thrown while a
// script or function ran.
package com.eclipsesource.v8;

/**
 * An error that a running script or function threw and did not catch.
 */
public class V8ScriptExecutionException extends V8ScriptException {

    V8ScriptExecutionException(String fileName, int lineNumber, String jsMessage, String jsStackTrace, Throwable cause) {
        super(fileName, lineNumber, jsMessage, jsStackTrace, cause);
    }
}
