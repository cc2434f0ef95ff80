/*
 * Holds the identity of one rendered element: its id, tag, owning component and view, fixed at
 * construction. It also holds a mutable attribute map that AttributeUpdater.getValue reads back.
 * Index and model url are set afterwards, only for copies made from a template.
 */
package com.dorrobex.engine.dom;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ui.ComponentBase;

/**
 * One element of an engine page: its id, its tag, the component that made it, its view and the
 * attributes the page last gave it. Events name it as their source.
 */
public class EventSource {

    private final String id;
    private final String tagName;
    private final ComponentBase component;
    private final View view;
    /**
     * Created empty and kept for the element's life; callers fill it, and reads of a key that was
     * never set return whatever Attrs gives for a missing key.
     */
    private final Attrs attrs = new Attrs();
    private Integer index;
    /**
     * Null for elements not made from a template, like index.
     */
    private String modelUrl;

    public EventSource(String id, String tagName, ComponentBase component, View view) {
        this.id = id;
        this.tagName = tagName;
        this.component = component;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }

    public ComponentBase getComponent() {
        return component;
    }

    public View getView() {
        return view;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    /**
     * The position of a copy made from a template for one data item, or null.
     */
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * "#id" of the element whose data a template copy shows, or null.
     */
    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }
}
