/*
 * Keeps the link from each view the engine made to the element it shows, and answers questions
 * about a view through that link; it also holds small checks on strings that pages give.
 * ComponentBase binds in newElement and unbinds in deleteElement, and the lookups return null for
 * a view that is not bound.
 */
package com.dorrobex.engine.ui;

import android.view.View;

import com.dorrobex.engine.dom.EventSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Element lookups for views, and checks of the values pages give as locations.
 */
public final class UrlUtils {

    /**
     * Views are weak keys, so an entry also goes once nothing else references its view, even
     * without unbind.
     */
    private static final WeakHashMap<View, EventSource> ELEMENTS = new WeakHashMap<>();

    private UrlUtils() {
    }

    static void bind(View view, EventSource element) {
        ELEMENTS.put(view, element);
    }

    static void unbind(View view) {
        ELEMENTS.remove(view);
    }

    /**
     * The element a view shows, or null for a view the engine did not make.
     */
    public static EventSource getEventSource(View view) {
        return ELEMENTS.get(view);
    }

    public static Integer getIndex(View view) {
        EventSource element = getEventSource(view);
        return element != null ? element.getIndex() : null;
    }

    public static String getModelUrl(View view) {
        EventSource element = getEventSource(view);
        return element != null ? element.getModelUrl() : null;
    }

    /**
     * The element id in an "#id" reference.
     */
    public static String resolve(String url) {
        // Everything after the first '#': "#title" gives "title". With no '#', indexOf returns -1,
        // so the whole string comes back.
        return url.substring(url.indexOf('#') + 1);
    }

    /**
     * The form field name of a view: its element's "name" attribute.
     */
    public static String getFormName(View view) {
        EventSource element = getEventSource(view);
        return element != null ? element.getAttrs().getString("name") : null;
    }

    /**
     * True for a template value such as "{{item.src}}" that is not bound yet.
     */
    public static boolean isExpression(String value) {
        int start = value.indexOf("{{");
        // The closing braces must come after the opening ones: "}}x{{" finds "{{" at 3 and no "}}"
        // after it, so it is false.
        return start >= 0 && value.indexOf("}}", start) > start;
    }

    /**
     * True for a value that names no location: blank, or a script's "undefined" or "null".
     */
    public static boolean isInvalid(String url) {
        String value = url.trim();
        return value.isEmpty() || "undefined".equals(value) || "null".equals(value);
    }

    /**
     * The method names a component offers, as the list the page script sees.
     */
    public static List<String> toJsArray(String[] names) {
        // Copies into a new ArrayList, so the list can grow or change without writing back into
        // names.
        return new ArrayList<>(Arrays.asList(names));
    }
}
