// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a script's error.
package com.eclipsesource.v8;

/**
 * A script's error, with the JS message (for example "TypeError: x is not a function"), where it
 * happened and the JS stack. When a Java callback threw it, that exception is the cause.
 */
public abstract class V8ScriptException extends V8RuntimeException {

    private final String fileName;
    private final int lineNumber;
    private final String jsMessage;
    private final String jsStackTrace;

    V8ScriptException(String fileName, int lineNumber, String jsMessage, String jsStackTrace, Throwable cause) {
        // The message has only the file, line and JS message, unlike J2V8, whose message also
        // shows the failing source line.
        super(fileName + ":" + lineNumber + ": " + jsMessage, cause);
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.jsMessage = jsMessage;
        this.jsStackTrace = jsStackTrace;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getJSMessage() {
        return jsMessage;
    }

    public String getJSStackTrace() {
        return jsStackTrace;
    }
}
