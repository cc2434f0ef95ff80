/*
 * Applies canvas-specific attributes to a CanvasView after the base updater has handled the common
 * ones. "auto-flush" turns periodic flushing on or off, and "canvasw"/"canvash" set the logical
 * canvas size. getValue reads that logical size back.
 */
package com.dorrobex.canvas.context;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;

public class CanvasPropertyHandler extends AttributeUpdater<CanvasView> {

    public CanvasPropertyHandler(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(CanvasView view, Attrs attrs) {
        // Common attributes first; the loop then handles only the three canvas keys and ignores
        // the rest.
        super.applyAttributes(view, attrs);
        for (String key : attrs.keys()) {
            switch (key) {
                case "auto-flush":
                    applyAutoFlush(view, attrs);
                    break;
                case "canvash":
                    view.setCanvasHeight(attrs.getFloat("canvash"));
                    break;
                case "canvasw":
                    view.setCanvasWidth(attrs.getFloat("canvasw"));
                    break;


            }
        }
    }

    @Override
    public Object getValue(CanvasView view, String name) {
        switch(name) {
            case "canvasw":
                return view.getCanvasWidth();
            case "canvash":
                return view.getCanvasHeight();
        }
        return null;
    }

    /**
     * A missing or null value leaves the current auto-flush setting unchanged.
     */
    private void applyAutoFlush(CanvasView view, Attrs attrs) {
        Boolean value = attrs.getBoolean("auto-flush");
        if (value != null) {
            view.setAutoFlush(value);
        }
    }
}
