/*
 * Pairs an operation name and a layout spec with a lambda that does the work. apply passes the
 * context and the parameter reader straight to that lambda, so the lambda must read exactly the
 * slots its spec declares.
 */
package com.dorrobex.a.i.a.e.canvas;

import com.dorrobex.canvas.data.ValueReader;

/**
 * An operation under a name whose parameters, in the slots of its layout spec, go to one member of
 * the canvas context or of its path.
 */
final class ContextOperation implements Operation {

    /**
     * The body of one operation. params holds the values in the order of the layout spec.
     */
    interface Action {
        void apply(CanvasContext context, ValueReader params);
    }

    private final String name;
    private final String layoutSpec;
    private final Action action;

    ContextOperation(String name, String layoutSpec, Action action) {
        this.name = name;
        this.layoutSpec = layoutSpec;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getLayoutSpec() {
        return layoutSpec;
    }

    @Override
    public void apply(CanvasContext context, ValueReader params) {
        // Adds no checks of its own, so the action reads the slots as they are.
        action.apply(context, params);
    }
}
