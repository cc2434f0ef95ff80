/*
 * Registers the "navigator" tag with the engine. createView builds a NavigatorView, getUpdater
 * returns the shared NavigatorAttributes, and dispatchEvent turns subscriptions to complete, fail
 * and success into flags on a per-view NavigatorEvents object. Other event names go to
 * ComponentBase. The View-typed overrides cast and forward to the typed methods, so they expect
 * only views this component created.
 */
package com.dorrobex.widget.navigator;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;

public class NavigatorComponent extends ComponentBase {

    private final NavigatorAttributes attributes;

    public NavigatorComponent(ModuleContext context) {
        super(context);
        attributes = new NavigatorAttributes(context);
    }

    @Override
    public String getTagName() {
        return "navigator";
    }

    public NavigatorAttributes getAttributeParser(NavigatorView navigatorView) {
        return attributes;
    }

    public NavigatorView createNavigatorView(Attrs attrs) {
        return new NavigatorView(getModuleContext());
    }

    public void dispatchEvent(String windowId, NavigatorView navigator, String eventName, boolean on) {
        // Each of the three names stores the given on value, so a call with on false clears a flag
        // that an earlier call set.
        switch(eventName) {
            case "complete":
                bindComplete(navigator, on);
                break;
            case "fail":
                bindFail(navigator, on);
                break;
            case "success":
                bindSuccess(navigator, on);
                break;
            default:
                super.dispatchEvent(windowId, navigator, eventName, on);
        }
    }

    private void bindSuccess(NavigatorView navigator, boolean on) {
        getOrCreateEvents(navigator).setSuccessEnabled(on);
    }

    private void bindFail(NavigatorView navigator, boolean on) {
        getOrCreateEvents(navigator).setFailEnabled(on);
    }

    private void bindComplete(NavigatorView navigator, boolean on) {
        getOrCreateEvents(navigator).setCompleteEnabled(on);
    }

    /**
     * The events object is created on the first subscription and stored on the view; later calls
     * reuse it, so all three flags share one object and one callback. NavigatorView reports launch
     * results only once this object exists.
     */
    private NavigatorEvents getOrCreateEvents(NavigatorView v) {
        NavigatorEvents events = v.getEvents();
        if (events == null) {
            events = new NavigatorEvents(getModuleContext(), v);
            v.setEvents(events);
        }
       return events;
    }

    @Override
    public View createView(Attrs attrs) {
        return createNavigatorView(attrs);
    }

    @Override
    public void dispatchEvent(String windowId, View view, String eventName, boolean on) {
        dispatchEvent(windowId, (NavigatorView) view, eventName, on);
    }

    @Override
    public JsValue getUpdater(Object view) {
        return getAttributeParser((NavigatorView) view);
    }
}
