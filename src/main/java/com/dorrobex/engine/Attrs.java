/*
 * An insertion-ordered map from names to script values, with typed getters on top. getString,
 * getDouble and getBoolean do the conversions. The int, long and float getters all go through
 * getDouble and share its rules, and getFontSize reads through getString.
 */
package com.dorrobex.engine;

import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The attributes of an element, or the arguments of a call, as the page script gave them. Keys
 * keep their order. The typed getters convert between numbers and strings and return null for a
 * missing value or one that does not convert.
 */
public class Attrs extends LinkedHashMap<String, Object> {

    public Attrs() {
    }

    public Iterable<String> keys() {
        return keySet();
    }

    public boolean has(String key) {
        return containsKey(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            // JS numbers arrive as doubles; 12.0 reads back as "12"
            return String.valueOf(((Double) value).longValue());
        }
        // Any other object falls back to String.valueOf: true becomes "true" and 12.5 stays
        // "12.5".
        return value == null ? null : String.valueOf(value);
    }

    public String optString(String key, String fallback) {
        String value = getString(key);
        // The fallback is used only for a missing key or a stored null.
        return value != null ? value : fallback;
    }

    public Double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                // Strings are trimmed and parsed with Double.valueOf, so " 3.5 " gives 3.5 and
                // "1e3" gives 1000.0, while "12px" fails and gives null.
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public Integer getInteger(String key) {
        Double value = getDouble(key);
        // Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2, and values beyond the int range
        // saturate.
        return value != null ? value.intValue() : null;
    }

    public Long getLong(String key) {
        Double value = getDouble(key);
        return value != null ? value.longValue() : null;
    }

    public Float getFloat(String key) {
        Double value = getDouble(key);
        return value != null ? value.floatValue() : null;
    }

    public Float getFloat(String key, float fallback) {
        Float value = getFloat(key);
        // The result is boxed but never null.
        return value != null ? value : fallback;
    }

    public Boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the exact lower-case strings count, so "True", "1" and numbers give null.
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.valueOf((String) value);
        }
        return null;
    }

    /**
     * A CSS length such as "14px", or null.
     */
    public Length getFontSize(String key) {
        // Numbers go through getString first, so 14 reaches parseLength as "14".
        return StringUtil.parseLength(getString(key));
    }

    /**
     * The list under key, or null. The element type is not checked: elements are what the page
     * gave (strings, numbers, lists, Attrs).
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, Class<T> type) {
        Object value = get(key);
        // A non-list value, such as a single string, gives null rather than a one-element list.
        return value instanceof List ? (List<T>) value : null;
    }

    public List<Object> getList(String key) {
        return getList(key, Object.class);
    }
}
