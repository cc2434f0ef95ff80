/*
 * Copies a template container together with its engine elements, then fills the copies' attributes
 * from data items. duplicate builds the copy tree through each element's component and marks every
 * copy with its template's id. bind then walks the copy, reads expression attributes from each
 * element's template and applies the filled values. setIndex stamps the item position on every
 * element of the copy.
 */
package com.dorrobex.engine.component.widget.base;

import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.ui.UrlUtils;
import com.dorrobex.widget.container.ImageLayoutParent;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A container that serves as a template for data items. A copy of it ({@link #duplicate()}) holds
 * copies of its elements, each naming its template element as its model ("#id"); binding a copy
 * to a data item fills the template values of their attributes: "{{item}}", "{{item.name.first}}"
 * and "{{index}}", alone (keeping the value's type) or within text.
 */
public class BindableView extends ImageLayoutParent {

    /**
     * Captures the path inside {{ }}, without the spaces around it and without nested braces.
     */
    private static final Pattern EXPRESSION = Pattern.compile("\\{\\{\\s*([^{}]*?)\\s*\\}\\}");
    /**
     * Shared by all instances and never reset, so copy ids such as "7.1" and "7.2" never repeat
     * within the process.
     */
    private static int copies;

    public BindableView(ModuleContext context) {
        super(context);
    }

    /**
     * The position of the data item this copy shows, on it and on the elements it holds.
     */
    public void setIndex(int index) {
        setIndex(this, index);
    }

    private static void setIndex(View view, int index) {
        EventSource element = UrlUtils.getEventSource(view);
        if (element != null) {
            element.setIndex(index);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            setIndex(((ViewGroup) view).getChildAt(i), index);
        }
    }

    /**
     * Fills the template values of this copy's elements from the data item at position; without
     * a data item nothing changes.
     */
    public void bind(int position, Object data) {
        if (data != null) {
            bind(this, position, data);
        }
    }

    @SuppressWarnings("unchecked")
    private void bind(View view, int position, Object data) {
        EventSource element = UrlUtils.getEventSource(view);
        String model = element != null ? element.getModelUrl() : null;
        // Expressions are always read from the template, not the copy, so a copy can be bound
        // again to another item after its own values were overwritten.
        EventSource template = model != null ? getModuleContext().getElement(UrlUtils.resolve(model)) : null;
        if (template != null) {
            Attrs values = new Attrs();
            for (Map.Entry<String, Object> entry : template.getAttrs().entrySet()) {
                // Only string values that UrlUtils.isExpression accepts are filled; the others
                // keep the value the copy was made with.
                if (entry.getValue() instanceof String && UrlUtils.isExpression((String) entry.getValue())) {
                    values.put(entry.getKey(), fill((String) entry.getValue(), position, data));
                }
            }
            if (!values.isEmpty()) {
                element.getAttrs().putAll(values);
                element.getComponent().applyAttributes(view, values);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            bind(((ViewGroup) view).getChildAt(i), position, data);
        }
    }

    private static Object fill(String value, int index, Object data) {
        Matcher matcher = EXPRESSION.matcher(value);
        // A value that is exactly one expression keeps the value's type: "{{index}}" at position 2
        // gives the Integer 2.
        if (matcher.matches()) {
            return valueOf(matcher.group(1), index, data);
        }
        StringBuffer text = new StringBuffer();
        // reset is needed because matches() moved the matcher. Each match is replaced by its
        // value's text, with quoteReplacement keeping $ and \ literal and missing values giving
        // empty text, so "Row {{index}}: {{item.name}}" with {name: "Ann"} at 2 gives "Row 2:
        // Ann".
        matcher.reset();
        while (matcher.find()) {
            Object part = valueOf(matcher.group(1), index, data);
            matcher.appendReplacement(text, Matcher.quoteReplacement(part != null ? String.valueOf(part) : ""));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    private static Object valueOf(String path, int index, Object data) {
        if ("index".equals(path)) {
            return index;
        }
        String[] names = path.split("\\.");
        // Only paths starting with item read the data; each later name steps into a map, and a
        // missing key or a non-map value gives null, so "item.name.first" on {name: {first:
        // "Ann"}} gives "Ann".
        Object value = "item".equals(names[0]) ? data : null;
        for (int i = 1; i < names.length && value != null; i++) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(names[i]) : null;
        }
        return value;
    }

    /**
     * A copy of this element and of the elements it holds, made by their components from the
     * attributes the page gave them.
     */
    public BindableView duplicate() {
        // Null when this view has no engine element.
        return (BindableView) copy(this);
    }

    private static View copy(View view) {
        EventSource template = UrlUtils.getEventSource(view);
        if (template == null) {
            return null;
        }
        // Copies are numbered in the order they are made, parent before children, so template 7
        // holding 8 gives copies "7.1" and "8.2" on the first call.
        EventSource element = template.getComponent().newElement(template.getId() + "." + (++copies), template.getAttrs());
        element.setModelUrl("#" + template.getId());
        View copy = element.getView();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = copy(((ViewGroup) view).getChildAt(i));
            // Child views without an engine element are not copied.
            if (child != null) {
                ((ViewGroup) copy).addView(child);
            }
        }
        return copy;
    }
}
