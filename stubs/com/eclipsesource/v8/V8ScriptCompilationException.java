// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a script that does not
// compile.
package com.eclipsesource.v8;

/**
 * A syntax error in a script given to one of V8's execute methods.
 */
public class V8ScriptCompilationException extends V8ScriptException {

    V8ScriptCompilationException(String fileName, int lineNumber, String jsMessage) {
        super(fileName, lineNumber, jsMessage, null, null);
    }
}
