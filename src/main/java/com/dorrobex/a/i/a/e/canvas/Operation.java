/*
 * Contract for a batch operation: the types of its parameters as a layout spec, and how to apply
 * them to a canvas context.
 */
package com.dorrobex.a.i.a.e.canvas;

import com.dorrobex.canvas.data.ValueReader;

/**
 * One drawing operation of a batch. Its layout spec lists the types of its parameters (see
 * BackedValueReader); the reader it is applied with holds them in that order.
 */
public interface Operation {

    void apply(CanvasContext context, ValueReader params);

    String getLayoutSpec();
}
