/*
 * Registers the "picker" tag. It creates a PickerView for each element and routes every attribute
 * update through one PickerPropertyHandler shared by all views. It also exposes a single script
 * method, setData.
 */
package com.dorrobex.widget.picker;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;

public class PickerComponent extends ComponentBase<PickerView> {
    private final PickerPropertyHandler handler;

    public PickerComponent(ModuleContext context) {
        super(context);
        handler = new PickerPropertyHandler(context);
    }

    @Override
    public String getTagName() {
        return "picker";
    }

    @Override
    public PickerPropertyHandler getUpdater(Object view) {
        // The view argument is ignored; every picker gets the same handler.
        return handler;
    }

    @Override
    public PickerView createView(Attrs attrs) { return new PickerView(getModuleContext()); }

    @Override
    public Object callMethod(PickerView view, String name, Attrs param, JsParams params) {
        // Unknown method names do nothing, and every call returns null.
        switch (name) {
            case "setData":
                applySetData(view, param);
                break;
        }
        return null;
    }

    @Override
    public final Object getMethods() {
        return UrlUtils.toJsArray(methodNames);
    }

    private static String[] methodNames = new String[] {"setData"};

    private void applySetData(PickerView view, Attrs param) {
        // Reads the column list from the param's "data" key.
        handler.applyData(view, param);
    }

}
