// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a JS runtime, which runs its
// scripts on Rhino (org.mozilla:rhino) in interpreted mode.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

/**
 * A JS runtime: its global object, and scripts run in it. Each call enters a Rhino context on
 * the calling thread for its duration (or joins the one that a running script holds).
 *
 * JS values reach Java as Integer (integral numbers in int range), Double, Boolean, String, null,
 * V8.getUndefined(), or as handles: V8Array, V8TypedArray, V8ArrayBuffer, V8Function, V8Object.
 */
public class V8 extends V8Object {

    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            // Rhino at this language level still lacks parts of modern JS that V8 runs, such as
            // class syntax, so a script that works under J2V8 can fail here.
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setInterpretedMode(true);
            return cx;
        }
    };
    private static final V8Object UNDEFINED_VALUE = new V8Object(null, null);

    final Scriptable scope;

    private V8(Scriptable scope) {
        super(null, scope);
        this.scope = scope;
    }

    public static V8 createV8Runtime() {
        return new V8(FACTORY.call(Context::initSafeStandardObjects));
    }

    /** The handle that stands for JS undefined. */
    public static V8Object getUndefined() {
        return UNDEFINED_VALUE;
    }

    public Object executeScript(String script) {
        return executeScript(script, null, 0);
    }

    /** Runs the script, named scriptName, whose first line is lineNumber + 1, and gives its value. */
    public Object executeScript(String script, String scriptName, int lineNumber) {
        String name = scriptName == null ? "undefined" : scriptName;
        Script compiled = FACTORY.call(cx -> {
            try {
                return cx.compileString(script, name, lineNumber + 1, null);
            } catch (EvaluatorException e) {
                throw new V8ScriptCompilationException(name, e.lineNumber(), e.details());
            }
        });
        return toJava(run(cx -> compiled.exec(cx, scope)));
    }

    public void executeVoidScript(String script) {
        executeScript(script);
    }

    public void executeVoidScript(String script, String scriptName, int lineNumber) {
        executeScript(script, scriptName, lineNumber);
    }

    public String executeStringScript(String script) {
        return cast(executeScript(script), String.class);
    }

    public int executeIntegerScript(String script) {
        return toNumber(executeScript(script)).intValue();
    }

    public double executeDoubleScript(String script) {
        return toNumber(executeScript(script)).doubleValue();
    }

    public boolean executeBooleanScript(String script) {
        return toBoolean(executeScript(script));
    }

    public V8Object executeObjectScript(String script) {
        return cast(executeScript(script), V8Object.class);
    }

    public V8Array executeArrayScript(String script) {
        return cast(executeScript(script), V8Array.class);
    }

    /**
     * Runs the action in a Rhino context. A JS error that escapes it becomes a
     * V8ScriptExecutionException, whose cause is what a Java callback threw, or else Rhino's error.
     */
    <T> T run(ContextAction<T> action) {
        // Nothing here ties the runtime to a thread: any thread can call in, each entering its own
        // Rhino context. J2V8, by contrast, throws an Error when a thread other than the one
        // holding the runtime's locker uses it.
        try {
            return FACTORY.call(action);
        } catch (RhinoException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new V8ScriptExecutionException(e.sourceName(), e.lineNumber(), e.details(), e.getScriptStackTrace(), cause);
        }
    }

    /** A JS function that calls the callback; what the callback throws is thrown in JS as an Error. */
    Scriptable newFunction(JavaCallback callback) {
        return run(cx -> new LambdaFunction(scope, "", 0, (c, s, thisObj, args) -> {
            try {
                V8Array parameters = new V8Array(this, c.newArray(scope, args.clone()));
                return toJs(callback.invoke((V8Object) toJava(thisObj), parameters));
            } catch (RhinoException e) {
                throw e;
            } catch (RuntimeException e) {
                if (e instanceof V8ScriptExecutionException && e.getCause() instanceof RhinoException) {
                    // A JS error of a function that the callback called goes on as it was thrown.
                    throw (RhinoException) e.getCause();
                }
                EcmaError error = ScriptRuntime.constructError("Error", String.valueOf(e.getMessage()));
                error.initCause(e);
                throw error;
            }
        }));
    }

    static int typeOf(Object value) {
        if (value == null) {
            return NULL;
        } else if (Undefined.isUndefined(value) || value == Scriptable.NOT_FOUND) {
            return UNDEFINED;
        } else if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // An int, as V8 keeps it: -0 is not one.
            return number == (int) number && (number != 0 || 1 / number > 0) ? INTEGER : DOUBLE;
        } else if (value instanceof Boolean) {
            return BOOLEAN;
        } else if (value instanceof CharSequence) {
            return STRING;
        } else if (value instanceof NativeArrayBuffer) {
            return V8_ARRAY_BUFFER;
        } else if (value instanceof NativeTypedArrayView) {
            return V8_TYPED_ARRAY;
        } else if (value instanceof NativeArray) {
            return V8_ARRAY;
        }
        return value instanceof Function ? V8_FUNCTION : V8_OBJECT;
    }

    /** A JS value as Java sees it (see the class comment). */
    Object toJava(Object value) {
        switch (typeOf(value)) {
            case UNDEFINED:
                return UNDEFINED_VALUE;
            case INTEGER:
                return ((Number) value).intValue();
            case DOUBLE:
                return ((Number) value).doubleValue();
            case STRING:
                return value.toString();
            case V8_ARRAY_BUFFER:
                return new V8ArrayBuffer(this, (Scriptable) value);
            case V8_TYPED_ARRAY:
                return new V8TypedArray(this, (Scriptable) value);
            case V8_ARRAY:
                return new V8Array(this, (Scriptable) value);
            case V8_FUNCTION:
                return new V8Function(this, (Scriptable) value);
            case V8_OBJECT:
                return new V8Object(this, (Scriptable) value);
            default:
                return value;
        }
    }

    /** A Java value for JS: a number, boolean, String, V8Value or null. */
    Object toJs(Object value) {
        if (value instanceof V8Value) {
            Scriptable object = ((V8Value) value).object;
            return object == null ? Undefined.instance : object;
        } else if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        throw new IllegalArgumentException("Not a JS value: " + value.getClass().getName());
    }

    static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw new V8ResultUndefined("Not a number: " + value);
    }

    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new V8ResultUndefined("Not a boolean: " + value);
    }

    /** The value as the type, where JS null gives null; other types throw V8ResultUndefined. */
    static <T> T cast(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        throw new V8ResultUndefined("Not a " + type.getSimpleName() + ": " + value);
    }
}
