/*
 * Owns one J2V8 runtime per page and gives its script a console and the global engine object. The
 * engine's native methods create elements through ComponentRegistry, find them through
 * ModuleContext, and forward attribute, method, event and module-context calls to their
 * components. Values cross the boundary through toJava and toJs, and script functions handed in
 * become ScriptFunction callbacks that move to the main thread before calling back into V8. The
 * constructor sets everything up in order, ending with the natives, so scripts given to execute
 * find engine and console ready.
 */
package com.dorrobex.engine;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.canvas.context.ActionListLoader;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.core.event.ConsoleEvent;
import com.dorrobex.core.module.ModuleBase;
import com.dorrobex.engine.common.Callback;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;
import com.dorrobex.sticky.StickyScrollView;
import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptException;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.TypedArray;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the script of one engine page. Besides `console`, the script gets the global `engine`
 * with the native calls that build and drive the page:
 * <pre>
 * engine.root                                  id of the page's root view
 * engine.createElement(tag, attrs)             id of a new element; an unknown tag throws
 * engine.appendChild(parentId, childId)
 * engine.removeElement(id)                     takes it (and what it holds) off the page
 * engine.setAttributes(id, attrs)
 * engine.getAttribute(id, name)
 * engine.getMethods(id)                        names of the element's methods, or null
 * engine.callMethod(id, name, arg, callback)   arg also reaches the component as js_parameters
 * engine.on(id, event, listener)               listener({type, target, detail})
 * engine.off(id, event)
 * engine.createContext(module, id, attrs)      id of a new context of a module ("$graphics")
 * engine.invoke(contextId, method, args, callback)
 * </pre>
 */
public class EngineRuntime {

    /**
     * The root element's id; ids from nextId start at 1, so they never collide with it.
     */
    private static final String ROOT_ID = "0";

    private final ModuleContext context;
    private final ComponentRegistry registry;
    private final V8 v8;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Module contexts by the id createContext returned, each kept as a pair of the module and the
     * context object it created; element ids and context ids share one counter, so an id is never
     * used for both.
     */
    private final Map<String, Object[]> moduleContexts = new HashMap<>();
    private final View root;
    private ApiHandler apiHandler;
    /**
     * Post-incremented on each createElement and createContext, so the first id given out is "1".
     */
    private int nextId = 1;

    public EngineRuntime(ModuleContext context) {
        this.context = context;
        // Set before the registry and its components are built, so getRuntime() on the context
        // returns this runtime from then on.
        context.setRuntime(this);
        registry = new ComponentRegistry(context);
        v8 = V8.createV8Runtime();
        // The root is a StickyScrollView holding the "view" component's element with id "0", so
        // the registry must provide that tag; the script attaches its elements below it through
        // appendChild.
        root = new StickyScrollView(context.getContext());
        ((ViewGroup) root).addView(registry.getComponent("view").newElement(ROOT_ID, new Attrs()).getView());
        registerNatives();
    }

    public V8 getV8() {
        return v8;
    }

    public View getRootView() {
        return root;
    }

    public ApiHandler getApiHandler() {
        return apiHandler;
    }

    public void setApiHandler(ApiHandler apiHandler) {
        this.apiHandler = apiHandler;
    }

    /**
     * Posts to the main looper, the same thread ScriptFunction moves script calls to.
     */
    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * The runtime makes the buffers that native code hands to the script.
     */
    public EngineRuntime getBufferFactory() {
        return this;
    }

    /**
     * Allocated inside this page's V8 runtime, for handing to this runtime's script.
     */
    public V8ArrayBuffer createBuffer(int size) {
        return new V8ArrayBuffer(v8, size);
    }

    /**
     * Runs a script of the page; its error goes to the page's console.
     */
    public void execute(String script, String name) {
        // Only V8ScriptException is caught and logged as an error; any other exception reaches the
        // caller.
        try {
            v8.executeVoidScript(script, name, 0);
        } catch (V8ScriptException e) {
            context.getConsole().log(ConsoleEvent.error(e.getMessage()));
        }
    }

    /**
     * A value of the script (an object, array, string, number, ...) as JSON text.
     */
    public String toJson(Object value) {
        // JSONObject.wrap turns maps and lists into JSONObject and JSONArray but hands a String
        // back unchanged, so strings are quoted separately: hi becomes "hi" with its quotes, a map
        // {a: 1} becomes {"a":1}, and null becomes null.
        Object json = JSONObject.wrap(toJava(value));
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    public void release() {
        v8.release();
    }

    /**
     * Script ids may arrive as numbers or strings; String.valueOf makes both match the string
     * keys, and an unknown id throws instead of letting a native call work on null.
     */
    private EventSource element(Object id) {
        EventSource element = context.getElement(String.valueOf(id));
        if (element == null) {
            throw new IllegalArgumentException("No element " + id);
        }
        return element;
    }

    private void registerNatives() {
        V8Object console = new V8Object(v8);
        console.registerJavaMethod(log(ConsoleEvent.LOG), "log");
        console.registerJavaMethod(log(ConsoleEvent.ERROR), "error");
        v8.add("console", console);

        V8Object engine = new V8Object(v8);
        engine.add("root", ROOT_ID);
        engine.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                String tag = args.getString(0);
                ComponentBase component = registry.getComponent(tag);
                if (component == null) {
                    throw new IllegalArgumentException("Unsupported tag: " + tag);
                }
                // The element is created now, but it has no place on the page until appendChild
                // attaches its view.
                String id = String.valueOf(nextId++);
                component.newElement(id, toAttrs(args.get(1)));
                return id;
            }
        }, "createElement");
        // Argument 0 is the parent and argument 1 the child; the parent's view must be a ViewGroup
        // to take the child.
        engine.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array args) {
                ((ViewGroup) element(args.get(0)).getView()).addView(element(args.get(1)).getView());
            }
        }, "appendChild");
        engine.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array args) {
                // The view is detached from any ViewGroup parent first; release then hands it and
                // everything under it back to their components.
                View view = element(args.get(0)).getView();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                release(view);
            }
        }, "removeElement");
        engine.registerJavaMethod(new JavaVoidCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void invoke(V8Object receiver, V8Array args) {
                EventSource element = element(args.get(0));
                Attrs attrs = toAttrs(args.get(1));
                // The new values are merged into the element's stored attributes, which
                // BindableView copies from, and only the new ones are applied to the view.
                element.getAttrs().putAll(attrs);
                element.getComponent().applyAttributes(element.getView(), attrs);
            }
        }, "setAttributes");
        engine.registerJavaMethod(new JavaCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public Object invoke(V8Object receiver, V8Array args) {
                EventSource element = element(args.get(0));
                // Values are read back through the component's updater from the live view, not
                // from the stored attributes.
                JsValue updater = element.getComponent().getUpdater(element.getView());
                return toJs(updater.getValue(element.getView(), args.getString(1)));
            }
        }, "getAttribute");
        engine.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                return toJs(element(args.get(0)).getComponent().getMethods());
            }
        }, "getMethods");
        engine.registerJavaMethod(new JavaCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public Object invoke(V8Object receiver, V8Array args) {
                EventSource element = element(args.get(0));
                Object arg = toJava(args.get(2));
                Attrs attrs = new Attrs();
                // An object argument also spreads its keys as top-level attributes, while
                // js_parameters always holds the argument itself, so a number or string still
                // reaches the component: {t: 1} gives {t: 1, js_parameters: {t: 1}}, and 5 gives
                // {js_parameters: 5}.
                if (arg instanceof Attrs) {
                    attrs.putAll((Attrs) arg);
                }
                attrs.put("js_parameters", arg);
                // An undefined callback converts to null, so JsParams then holds no callback.
                JsParams params = new JsParams((Callback) toJava(args.get(3)));
                return toJs(element.getComponent().callMethod(element.getView(), args.getString(1), attrs, params));
            }
        }, "callMethod");
        engine.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array args) {
                // on and off share setListener; off passes null, which removes the listener.
                setListener(element(args.get(0)), args.getString(1), (Callback) toJava(args.get(2)));
            }
        }, "on");
        engine.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array args) {
                setListener(element(args.get(0)), args.getString(1), null);
            }
        }, "off");
        engine.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                String name = args.getString(0);
                ModuleBase module = registry.getModule(name);
                if (module == null) {
                    throw new IllegalArgumentException("Unsupported module: " + name);
                }
                String id = String.valueOf(nextId++);
                // Argument 1 is handed to the module's createContext as a string and argument 2 is
                // converted to attributes; the pair is kept so that invoke can find both the
                // module and the context it made.
                moduleContexts.put(id, new Object[]{module, module.createContext(args.getString(1), toAttrs(args.get(2)))});
                return id;
            }
        }, "createContext");
        engine.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                Object[] entry = moduleContexts.get(args.getString(0));
                if (entry == null) {
                    throw new IllegalArgumentException("No context " + args.getString(0));
                }
                Object arg = args.get(2);
                // An object with an actionlist key is first passed through
                // ActionListLoader.loadActionList and its result turned into attributes; any other
                // argument is converted directly.
                Attrs attrs = arg instanceof V8Object && ((V8Object) arg).contains("actionlist")
                        ? toAttrs(ActionListLoader.loadActionList((V8Object) arg)) : toAttrs(arg);
                JsParams params = new JsParams((Callback) toJava(args.get(3)));
                return toJs(((ModuleBase) entry[0]).invoke(entry[1], args.getString(1), attrs, params));
            }
        }, "invoke");
        v8.add("engine", engine);
    }

    private JavaVoidCallback log(final int level) {
        return new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array args) {
                StringBuilder line = new StringBuilder();
                // Arguments are joined with single spaces in their default text, so log("a", 1)
                // writes "a 1".
                for (int i = 0; i < args.length(); i++) {
                    line.append(i > 0 ? " " : "").append(args.get(i));
                }
                context.getConsole().log(new ConsoleEvent(level, line.toString()));
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void setListener(EventSource element, String event, Callback listener) {
        // The hub is updated first; the component then learns from the last argument whether the
        // event now has a listener, true for on and false for off.
        context.getEventHub().setListener(element, event, listener);
        element.getComponent().dispatchEvent(element.getId(), element.getView(), event, listener != null);
    }

    /**
     * Releases the elements of a view and of the views it holds.
     */
    @SuppressWarnings("unchecked")
    private void release(View view) {
        // Children are released before their parent, depth first; a view without an engine element
        // is passed over, but its children are still visited.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                release(((ViewGroup) view).getChildAt(i));
            }
        }
        EventSource element = UrlUtils.getEventSource(view);
        if (element != null) {
            element.getComponent().deleteElement(view);
        }
    }

    private Attrs toAttrs(Object value) {
        // A Java map, such as one ActionListLoader returns, is taken as it is; anything else goes
        // through toJava first.
        Object attrs = value instanceof Map ? value : toJava(value);
        if (attrs instanceof Attrs) {
            // An Attrs comes back as the same instance, not a copy.
            return (Attrs) attrs;
        }
        // A plain map is copied into new Attrs; anything that is not a map, such as undefined, an
        // array or a string, gives empty attributes.
        Attrs result = new Attrs();
        if (attrs instanceof Map) {
            result.putAll((Map<String, Object>) attrs);
        }
        return result;
    }

    /**
     * A value from the script as native code takes it: objects as Attrs, arrays as lists,
     * functions as Callbacks, typed arrays as TypedArray, array buffers and plain values as they
     * are, undefined as null.
     */
    private Object toJava(Object value) {
        // Array buffers are checked first, so no later object case reshapes them.
        if (value instanceof V8ArrayBuffer) {
            return value;
        }
        if (value instanceof V8Object && ((V8Object) value).isUndefined()) {
            return null;
        }
        // Strings, numbers, booleans and null come back from J2V8 as plain Java values and pass
        // through.
        if (!(value instanceof V8Object)) {
            return value;
        }
        // Typed arrays are also V8Arrays and functions are also V8Objects, so both must be tested
        // before the array and plain-object cases.
        if (value instanceof V8TypedArray) {
            return new TypedArray((V8TypedArray) value);
        }
        if (value instanceof V8Function) {
            return new ScriptFunction((V8Function) value);
        }
        if (value instanceof V8Array) {
            V8Array array = (V8Array) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        V8Object object = (V8Object) value;
        Attrs attrs = new Attrs();
        for (String key : object.getKeys()) {
            attrs.put(key, toJava(object.get(key)));
        }
        return attrs;
    }

    /**
     * A native value for the script: maps become objects, lists and arrays become arrays, and what
     * is not a number, boolean, string or script value becomes its text.
     */
    private Object toJs(Object value) {
        // Values already living in the runtime, such as buffers or objects built by toJs, pass
        // through unchanged.
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof V8Value) {
            return value;
        }
        if (value instanceof Map) {
            V8Object object = new V8Object(v8);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), toJs(entry.getValue()));
            }
            return object;
        }
        // Only object arrays count as arrays here; an int[] is not an Object[] and falls through
        // to its text.
        if (value instanceof Iterable || value instanceof Object[]) {
            V8Array array = new V8Array(v8);
            for (Object item : value instanceof Iterable ? (Iterable<?>) value : Arrays.asList((Object[]) value)) {
                array.push(toJs(item));
            }
            return array;
        }
        return String.valueOf(value);
    }

    /**
     * A function of the script. A call from another thread runs on the main thread, where the
     * script runs, and gives null; an error it throws goes to the page's console.
     */
    private class ScriptFunction implements Callback {

        private final V8Function function;

        ScriptFunction(V8Function function) {
            // twin gives this callback its own handle to the function, apart from the argument it
            // arrived in.
            this.function = function.twin();
        }

        @Override
        public Object call(Object... args) {
            final Object[] values = args != null ? args : new Object[]{null};
            // Off the main thread the call is reposted there with the same arguments and its
            // result is lost, so such callers always get null.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        call(values);
                    }
                });
                return null;
            }
            // Arguments are converted with toJs and the function is called with a null receiver;
            // the parameter array is closed in finally whether the call returns or throws.
            V8Array parameters = new V8Array(v8);
            for (Object value : values) {
                parameters.push(toJs(value));
            }
            try {
                return toJava(function.call(null, parameters));
            } catch (V8ScriptException e) {
                context.getConsole().log(ConsoleEvent.error(e.getMessage()));
                return null;
            } finally {
                parameters.close();
            }
        }
    }
}
