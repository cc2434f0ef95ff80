package com.dorrobex.a.i.a.e.canvas;

/**
 * The names of the operations by their code in a batch: a code is an index into NAMES.
 */
public final class OperationNames {

    public static final String[] NAMES = {"font"};

    private OperationNames() {
    }
}
