package com.dorrobex.a.i.a.e.canvas;

import com.dorrobex.engine.ModuleContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the dispatcher of a page's canvas batches, with every operation registered by its name.
 */
public final class OperationFactory {

    private OperationFactory() {
    }

    public static OperationDispatcher create(ModuleContext context) {
        Map<String, Operation> operations = new HashMap<>();
        BaseOperation font = new FontOperation(context);
        operations.put(font.getName(), font);
        return new OperationDispatcher(context, operations);
    }
}
