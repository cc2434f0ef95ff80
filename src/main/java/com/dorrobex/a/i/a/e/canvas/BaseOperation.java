/*
 * Base class for operations that take a single string parameter. The layout spec is always "S", so
 * the generic apply reads slot 0 as a string and passes it to the subclass's apply.
 */
package com.dorrobex.a.i.a.e.canvas;

import com.dorrobex.canvas.data.ValueReader;
import com.dorrobex.engine.ModuleContext;

/**
 * An operation under a name that takes one string parameter.
 */
abstract class BaseOperation implements Operation {

    private final ModuleContext context;
    private final String name;

    BaseOperation(ModuleContext context, String name) {
        this.context = context;
        this.name = name;
    }

    public ModuleContext getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getLayoutSpec() {
        // One string slot, which is why apply reads only getString(0).
        return "S";
    }

    @Override
    public void apply(CanvasContext context, ValueReader params) {
        // Unwraps slot 0 and hands it to the subclass.
        apply(context, params.getString(0));
    }

    public abstract void apply(CanvasContext context, String value);
}
