/*
 * Registers the "select" tag with the engine. createSelectView builds a SelectView and gives it a
 * SelectAdapter and a SelectItemListener before any attribute is applied; SelectAttributes relies
 * on this when it casts the adapter. Attribute updates go to one shared SelectAttributes.
 * callMethod routes script calls to invokeMethod, which handles setData by reusing
 * SelectAttributes.setItems.
 */
package com.dorrobex.widget.picker;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;

import java.util.List;

public class SelectComponent extends ComponentBase {

    private final SelectAttributes attributes;

    public SelectComponent(ModuleContext context) {
        super(context);
        attributes = new SelectAttributes(context);
    }

    @Override
    public String getTagName() {
        return "select";
    }

    public SelectAttributes getAttributeParser(SelectView selectView) {
        return attributes;
    }

    public SelectView createSelectView(Attrs attrs) {
        SelectView selectView = new SelectView(getContext());
        initAdapter(selectView);
        // Each view gets its own listener, because the listener tracks whether it has already
        // skipped its first selection.
        selectView.setItemSelectedListener(new SelectItemListener(getModuleContext()));
        return selectView;
    }

    public Object invokeMethod(SelectView select, String method, Attrs arg, JsParams params) {
        // Method names other than setData do nothing, and every call returns null.
        switch (method) {
            case "setData":
                applySetData(select, arg);
                break;
        }
        return null;
    }

    private void applySetData(SelectView select, Attrs attrs) {
        // When the data list cannot be read, getList returns null and the current items stay.
        List<String> newItems = attrs.getList("data", null);
        if (newItems == null) {
            return;
        }
        attributes.setItems(select, newItems);
    }


    private void initAdapter(SelectView select) {
        select.setSpinnerAdapter(new SelectAdapter(getContext()));
    }

    @Override
    public final Object getMethods() {
        return UrlUtils.toJsArray(SUPPORTED_METHODS);
    }

    @Override
    public View createView(Attrs attrs) {
        return createSelectView(attrs);
    }

    @Override
    public Object callMethod(View view, String method, Attrs arg, JsParams params) {
        return invokeMethod((SelectView) view, method, arg, params);
    }

    @Override
    public JsValue getUpdater(Object view) {
        return getAttributeParser((SelectView) view);
    }

    /**
     * getMethods reports this list, so it should name the same methods as the switch in
     * invokeMethod.
     */
    private static String[] SUPPORTED_METHODS = {
        "setData",
    };

}
