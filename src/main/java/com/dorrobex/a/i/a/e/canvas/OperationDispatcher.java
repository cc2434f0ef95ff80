/*
 * Runs a batch of encoded canvas operations against a CanvasContext. Each operation is looked up
 * by its position in OperationNames.NAMES. The batch Value carries the operation codes in slot 0,
 * number, boolean, string and integer arrays in slots 1 to 4, and the operation count in slot 5.
 * For each code, a parameter reader is derived from the previous one and that operation's layout,
 * then passed to the operation's apply. Unknown codes and names with no registered operation are
 * logged to the console and skipped.
 */
package com.dorrobex.a.i.a.e.canvas;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.event.ConsoleEvent;
import com.dorrobex.canvas.data.BackedValueReader;
import com.dorrobex.canvas.data.Value;
import com.dorrobex.canvas.data.ValueReader;

import java.util.Map;

public final class OperationDispatcher {

    private final ModuleContext context;

    /**
     * Indexed by operation code. An entry stays null for a name without a registered operation,
     * and layouts are parsed once here rather than on each batch.
     */
    private BackedValueReader.TypeLayout[] layouts = new BackedValueReader.TypeLayout[OperationNames.NAMES.length];
    private Operation[] operations = new Operation[OperationNames.NAMES.length];

    OperationDispatcher(ModuleContext context, Map<String, Operation> operations) {
        this.context = context;
        for (int i = 0; i < OperationNames.NAMES.length; i++) {
            // Map keys that are not in NAMES are never looked up, so they have no effect.
            Operation op = operations.get(OperationNames.NAMES[i]);
            if (op != null) {
                this.operations[i] = op;
                this.layouts[i] = ValueReader.layouts.parse(op.getLayoutSpec());
            }
        }
    }

    public final void execute(CanvasContext canvasContext, Value data) {
        int[] codes = (int[]) data.getValue(0);

        ValueReader batchReader = createBatchReader(data);
        ValueReader operationParams = null;
        // The count comes from slot 5, not codes.length, and must not exceed the codes array
        // length.
        int length = data.getInt(5);
        for (int i = 0; i < length; i++) {
            int code = codes[i];
            if (code < 0 || code >= OperationNames.NAMES.length) {
                context.getConsole().log(ConsoleEvent.error("Unsupported operation code: " + code));
                continue;
            }
            Operation op = this.operations[code];
            if (op == null) {
                context.getConsole().log(ConsoleEvent.error("Unsupported operation: " + OperationNames.NAMES[code]));
                continue;
            }
            BackedValueReader.TypeLayout layout = this.layouts[code];
            // operationParams carries over between iterations and is null for the first operation.
            operationParams = batchReader.accumulateOffsets(layout, operationParams);
            op.apply(canvasContext, operationParams);
        }
    }

    private ValueReader createBatchReader(Value data) {
        return ValueReader.factory.create(createParams(data));
    }

    private BackedValueReader.ValueArrays createParams(Value data) {
        double[] numbers = (double[]) data.getValue(1);
        boolean[] booleans = (boolean[]) data.getValue(2);
        String[] strings = (String[]) data.getValue(3);
        int[] integers = (int[]) data.getValue(4);

        return ValueReader.arrays.create(numbers, booleans, strings, integers);
    }
}
