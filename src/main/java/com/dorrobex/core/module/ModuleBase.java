/*
 * The base for script-facing modules: subclasses name themselves, build contexts from attrs and
 * dispatch method calls on them, answering through JsParams. The module context given at
 * construction supplies view lookup and the runtime to every subclass.
 */
package com.dorrobex.core.module;

import android.view.View;

import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.EngineRuntime;
import com.dorrobex.engine.ModuleContext;

/**
 * A module of an engine page that is not an element, such as "$graphics": the page creates
 * contexts of it and calls their methods.
 */
public abstract class ModuleBase {

    private final ModuleContext moduleContext;

    protected ModuleBase(ModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }

    public abstract String getName();

    /**
     * A new context; it may throw when attrs do not fit.
     */
    public abstract Object createContext(String id, Attrs attrs);

    public abstract Object invoke(Object context, String method, Attrs attrs, JsParams params);

    /**
     * The view of the element with this id when it is a T, else null.
     */
    public <T> T findView(String id, Class<T> type) {
        View view = moduleContext.findView(id);
        // isInstance is false for null, so a missing view and a view of another class both give
        // null.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    public EngineRuntime getRuntime() {
        return moduleContext.getRuntime();
    }

    public ModuleContext getModuleContext() {
        return moduleContext;
    }
}
