/*
 * Lists the operation names in code order, so a batch can name an operation by its index.
 */
package com.dorrobex.a.i.a.e.canvas;

/**
 * The names of the operations by their code in a batch: a code is an index into NAMES.
 */
public final class OperationNames {

    /**
     * There are 28 names, codes 0 to 27. After "font", the order and spelling match the names
     * OperationFactory registers, so renaming one here or there breaks the lookup.
     */
    public static final String[] NAMES = {"font", "save", "restore", "beginPath", "closePath", "fillStyle",
            "strokeStyle", "lineWidth", "miterLimit", "fill", "stroke", "clip", "translate", "rotate", "scale",
            "transform", "setTransform", "fillRect", "clearRect", "drawImage", "drawImageRect", "moveTo", "lineTo",
            "quadTo", "cubicTo", "arcTo", "addRect", "addCircle"};

    private OperationNames() {
    }
}
