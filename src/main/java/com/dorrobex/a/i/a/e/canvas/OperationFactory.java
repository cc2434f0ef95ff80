/*
 * Builds the table of batch operations, mapping each name to an Operation, and wraps it in an
 * OperationDispatcher. Most entries are ContextOperation lambdas whose layout spec matches the
 * getString, getDouble, getInt or getBoolean slots they read. Each lambda forwards to the canvas
 * context, to its paint, or to its path. Image drawing looks up a view by id through the captured
 * ModuleContext.
 */
package com.dorrobex.a.i.a.e.canvas;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.dorrobex.canvas.data.ValueReader;
import com.dorrobex.core.util.ColorUtil;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.render.BitmapSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the dispatcher of a page's canvas batches, with every operation registered by its name.
 */
public final class OperationFactory {

    private OperationFactory() {
    }

    /**
     * Builds a new map and a new dispatcher on every call, so nothing is shared between pages.
     */
    public static OperationDispatcher create(final ModuleContext context) {
        Map<String, Operation> operations = new HashMap<>();
        // The font operation is registered on its own because it is a BaseOperation, not a
        // ContextOperation.
        BaseOperation font = new FontOperation(context);
        operations.put(font.getName(), font);
        // The layout spec of each entry must match the slots its lambda reads. For example, "DDDD"
        // for fillRect means four doubles at indices 0 to 3.
        ContextOperation[] members = {
                new ContextOperation("save", "", (c, p) -> c.save()),
                new ContextOperation("restore", "", (c, p) -> c.restore()),
                new ContextOperation("beginPath", "", (c, p) -> c.beginPath()),
                new ContextOperation("closePath", "", (c, p) -> c.closePath()),
                // a colour that does not parse leaves the colour as it is
                new ContextOperation("fillStyle", "S", (c, p) -> {
                    Integer color = ColorUtil.parseColor(p.getString(0), null);
                    if (color != null) c.setFillColor(color);
                }),
                new ContextOperation("strokeStyle", "S", (c, p) -> {
                    Integer color = ColorUtil.parseColor(p.getString(0), null);
                    if (color != null) c.setStrokeColor(color);
                }),
                new ContextOperation("lineWidth", "D", (c, p) -> c.setLineWidth(p.getDouble(0))),
                new ContextOperation("miterLimit", "D", (c, p) -> c.setMiterLimit(p.getDouble(0))),
                new ContextOperation("fill", "", (c, p) -> c.fill()),
                new ContextOperation("stroke", "", (c, p) -> c.stroke()),
                new ContextOperation("clip", "", (c, p) -> c.clip()),
                new ContextOperation("translate", "DD", (c, p) -> c.translate(p.getDouble(0), p.getDouble(1))),
                new ContextOperation("rotate", "D", (c, p) -> c.rotate(p.getDouble(0))),
                new ContextOperation("scale", "DD", (c, p) -> c.scale(p.getDouble(0), p.getDouble(1))),
                new ContextOperation("transform", "DDDDDD", (c, p) -> c.transform(p.getDouble(0), p.getDouble(1),
                        p.getDouble(2), p.getDouble(3), p.getDouble(4), p.getDouble(5))),
                new ContextOperation("setTransform", "DDDDDD", (c, p) -> c.setTransform(p.getDouble(0), p.getDouble(1),
                        p.getDouble(2), p.getDouble(3), p.getDouble(4), p.getDouble(5))),
                // a rect is filled in the fill colour, as fill does
                new ContextOperation("fillRect", "DDDD", (c, p) -> {
                    // Sets the shared paint to fill style and the fill colour just before
                    // fillRect, so whatever style or colour the paint held before is not used for
                    // the rect.
                    c.getPaint().setStyle(Paint.Style.FILL);
                    c.getPaint().setColor(c.getFillColor());
                    c.fillRect(p.getDouble(0), p.getDouble(1), p.getDouble(2), p.getDouble(3));
                }),
                new ContextOperation("clearRect", "DDDD", (c, p) -> c.clearRect(p.getDouble(0), p.getDouble(1),
                        p.getDouble(2), p.getDouble(3))),
                // the image is the bitmap of the element (an image or a canvas) of the id
                new ContextOperation("drawImage", "SDD", (c, p) -> {
                    // When the id names no view, or a view that is not a BitmapSource, the image
                    // is null and the operation draws nothing.
                    Bitmap image = bitmapOf(context.findView(p.getString(0)));
                    if (image != null) c.drawImage(image, p.getDouble(1), p.getDouble(2));
                }),
                new ContextOperation("drawImageRect", "SIIIIDDDD", (c, p) -> {
                    // Slot 0 is the element id. Slots 1 to 4 are the integer source rect (left,
                    // top, right, bottom). Slots 5 to 8 are the destination rect.
                    Bitmap image = bitmapOf(context.findView(p.getString(0)));
                    if (image != null) c.drawImage(image, new Rect(p.getInt(1), p.getInt(2), p.getInt(3), p.getInt(4)),
                            new RectF(p.getDouble(5), p.getDouble(6), p.getDouble(7), p.getDouble(8)));
                }),
                new ContextOperation("moveTo", "DD", (c, p) -> c.getPath().moveTo(p.getDouble(0), p.getDouble(1))),
                new ContextOperation("lineTo", "DD", (c, p) -> c.getPath().lineTo(p.getDouble(0), p.getDouble(1))),
                new ContextOperation("quadTo", "DDDD", (c, p) -> c.getPath().quadTo(p.getDouble(0), p.getDouble(1),
                        p.getDouble(2), p.getDouble(3))),
                new ContextOperation("cubicTo", "DDDDDD", (c, p) -> c.getPath().cubicTo(p.getDouble(0), p.getDouble(1),
                        p.getDouble(2), p.getDouble(3), p.getDouble(4), p.getDouble(5))),
                new ContextOperation("arcTo", "DDDDDD", (c, p) -> c.getPath().arcTo(new RectF(p.getDouble(0),
                        p.getDouble(1), p.getDouble(2), p.getDouble(3)), p.getDouble(4), p.getDouble(5))),
                // the boolean is true for anticlockwise
                new ContextOperation("addRect", "DDDDB", (c, p) -> c.getPath().addRect(p.getDouble(0), p.getDouble(1),
                        p.getDouble(2), p.getDouble(3), direction(p, 4))),
                new ContextOperation("addCircle", "DDDB", (c, p) -> c.getPath().addCircle(p.getDouble(0), p.getDouble(1),
                        p.getDouble(2), direction(p, 3))),
        };
        // Names are the keys, so a later entry with the same name replaces an earlier one.
        for (ContextOperation member : members) {
            operations.put(member.getName(), member);
        }
        return new OperationDispatcher(context, operations);
    }

    /**
     * Reads the direction flag at the given slot: true gives counter-clockwise, false clockwise.
     */
    private static Path.Direction direction(ValueReader params, int index) {
        return params.getBoolean(index) ? Path.Direction.CCW : Path.Direction.CW;
    }

    /**
     * This BitmapSource is the engine's render interface, not the ImageLoader one in the bitmap
     * package. A null view fails instanceof and gives null.
     */
    private static Bitmap bitmapOf(View view) {
        return view instanceof BitmapSource ? ((BitmapSource) view).getBitmap() : null;
    }
}
