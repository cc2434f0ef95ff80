/*
 * Registers the "sticky" tag. createView builds a StickyView, and every view shares one
 * StickyAttrParser as its updater. The "scroll" event switches the view's own scroll events on or
 * off, while every other event name goes to ComponentBase. The View-typed overrides cast to
 * StickyView, so they accept only views this component created.
 */
package com.dorrobex.sticky;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;

public class StickyComponent extends ComponentBase {

    private final StickyAttrParser helper;

    public StickyComponent(ModuleContext context) {
        super(context);
        this.helper = new StickyAttrParser(context);
    }

    @Override
    public String getTagName() {
        return "sticky";
    }

    public StickyAttrParser getParser(StickyView view) {
        return this.helper;
    }

    public StickyView newSticky(Attrs attrs) {
        // The attrs argument is not read here.
        return new StickyView(getModuleContext());
    }

    public void dispatchEvent(String uiId, StickyView view, String eventName, boolean isSet) {
        if("scroll".equals(eventName)) {
            view.setScrollEventEnabled(isSet);
        } else {
            super.dispatchEvent(uiId, view, eventName, isSet);
        }

    }

    @Override
    public View createView(Attrs attrs) {
        return newSticky(attrs);
    }

    @Override
    public void dispatchEvent(String uiId, View view, String eventName, boolean isSet) {
        dispatchEvent(uiId, (StickyView) view, eventName, isSet);
    }

    @Override
    public JsValue getUpdater(Object view) {
        return getParser((StickyView) view);
    }
}
