/*
 * Creates and removes the page elements of one tag and keeps their views and attributes in step.
 * newElement merges default and given attributes, makes the view, binds it to a new EventSource
 * through UrlUtils and registers the element with the ModuleContext. Only then does it apply the
 * attributes, layout first and updater second. deleteElement undoes this in reverse, letting the
 * subclass release the view before the element and its binding go. Subclasses supply the tag and
 * the view, and may override the updater, events and methods; this base handles only click.
 */
package com.dorrobex.engine.ui;

import android.content.Context;
import android.view.View;

import com.dorrobex.core.binding.JsValue;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.layout.node.LayoutNode;
import com.dorrobex.engine.ui.event.EventData;

/**
 * Makes the elements of one tag for an engine page. One instance serves every element of its
 * tag on the page: it creates the view, applies attributes through its updater, turns events on
 * and off, and runs the methods the page calls on an element.
 */
public abstract class ComponentBase<V extends View> {

    private final ModuleContext moduleContext;
    /**
     * Made on the first getUpdater call and then handed out for every view of this component, so
     * any state it keeps is shared by all of them; the view argument of getUpdater is not used
     * here.
     */
    private JsValue<V> commonUpdater;

    protected ComponentBase(ModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }

    public abstract String getTagName();

    /**
     * Attributes every new element starts with, under the ones the page gives; null for none.
     */
    public Attrs getDefaultAttrs() {
        return null;
    }

    public abstract V createView(Attrs attrs);

    /**
     * The updater of a view's attributes. This base gives one that binds the common properties.
     */
    public JsValue getUpdater(Object view) {
        if (commonUpdater == null) {
            commonUpdater = new AttributeUpdater<>(moduleContext);
        }
        return commonUpdater;
    }

    /**
     * Applies attributes to a view: first its layout values, then the updater's attributes.
     */
    @SuppressWarnings("unchecked")
    public void applyAttributes(V view, Attrs attrs) {
        // Layout values go into the view's LayoutNode before the updater runs, and requestLayout
        // then asks for a new measure pass so both take effect.
        LayoutNode.of(view).apply(attrs);
        getUpdater(view).applyAttributes(view, attrs);
        view.requestLayout();
    }

    /**
     * Turns an event of the element with this id on or off. This base handles "click"; a
     * component handles its own events and passes the others here.
     */
    public void dispatchEvent(String id, V view, String event, boolean on) {
        if ("click".equals(event)) {
            // The listener looks up the callback at click time rather than when it is set, so it
            // reaches whatever the event hub maps to the view then; turning the event off replaces
            // the view's click listener with null.
            view.setOnClickListener(on ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEventCallback(v).fire("click", new EventData());
                }
            } : null);
        }
    }

    /**
     * The names of the methods the page can call on this component's elements, or null.
     */
    public Object getMethods() {
        return null;
    }

    /**
     * Runs a method the page called on an element. Its argument is in attrs under
     * "js_parameters" or under its own names; an answer given later goes through params.
     */
    public Object callMethod(V view, String method, Attrs attrs, JsParams params) {
        return null;
    }

    /**
     * Frees what an element's view holds when the page removes it. This base drops the click
     * listener it set.
     */
    public void releaseView(V view) {
        view.setOnClickListener(null);
    }

    /**
     * Makes an element with this id: its view, bound to the element, with the default attributes
     * and then attrs applied.
     */
    public EventSource newElement(String id, Attrs attrs) {
        // The merge writes only into a fresh Attrs, so the object getDefaultAttrs returns is not
        // filled with page values before the next element uses it.
        Attrs all = new Attrs();
        Attrs defaults = getDefaultAttrs();
        if (defaults != null) {
            all.putAll(defaults);
        }
        all.putAll(attrs);
        V view = createView(all);
        EventSource element = new EventSource(id, getTagName(), this, view);
        // The view is bound and the element registered before attributes are applied, so lookups
        // such as UrlUtils.getEventSource, getIndex or getFormName already find the element while
        // the updater runs.
        UrlUtils.bind(view, element);
        moduleContext.addElement(element);
        // The element keeps the merged attributes, defaults included, as its record of what was
        // applied.
        element.getAttrs().putAll(all);
        applyAttributes(view, all);
        return element;
    }

    /**
     * Takes an element off the page: the component releases its view, and the element leaves the
     * page's elements with its listeners.
     */
    public final void deleteElement(V view) {
        // The element is looked up before releaseView runs. releaseView is called even for a view
        // with no element, but removal and unbinding happen only for a bound one.
        EventSource element = UrlUtils.getEventSource(view);
        releaseView(view);
        if (element != null) {
            moduleContext.removeElement(element);
            UrlUtils.unbind(view);
        }
    }

    public Context getContext() {
        return moduleContext.getContext();
    }

    public ModuleContext getModuleContext() {
        return moduleContext;
    }

    public View findView(String id) {
        return moduleContext.findView(id);
    }

    public EventCallback getEventCallback(View view) {
        return moduleContext.getEventHub().callbackFor(view);
    }
}
