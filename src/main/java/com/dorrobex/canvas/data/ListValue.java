/*
 * Adapts an ordinary List to the Value interface, checking each element's runtime type in the
 * typed getters and throwing IllegalArgumentException, with the index and the element found, on a
 * mismatch.
 */
package com.dorrobex.canvas.data;

import java.util.List;

public class ListValue implements Value {
    private final List<?> values;

    public ListValue(List<?> values) {
        this.values = values;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public int getInt(int index) {
        // Any Number is accepted and converted, so 2.9 gives 2 by truncation; an index out of
        // range throws IndexOutOfBoundsException from the list.
        Object val = values.get(index);
        if (val instanceof Number) {
            return ((Number) val).intValue();
        }

        throw new IllegalArgumentException("The value at index '" + index + "' is not a Number. Got: " + val);
    }

    @Override
    public String getString(int index) {
        Object val = values.get(index);
        if (val instanceof String) {
            return (String) val;
        }

        throw new IllegalArgumentException("The value at index '" + index + "' is not a String. Got: " + val);
    }

    @Override
    public boolean getBoolean(int index) {
        Object val = values.get(index);
        // A null element fails the instanceof check and throws instead of being unboxed.
        if (val instanceof Boolean) {
            return (Boolean) val;
        }

        throw new IllegalArgumentException("The value at index '" + index + "' is not a Boolean. Got: " + val);
    }

    @Override
    public float getDouble(int index) {
        Object val = values.get(index);
        if (val instanceof Number) {
            // Long and Double values are narrowed to float and may lose precision.
            return ((Number) val).floatValue();
        }

        throw new IllegalArgumentException("The value at index '" + index + "' is not a Number. Got: " + val);
    }

    @Override
    public Value getList(int index) {
        Object obj = values.get(index);
        if (obj instanceof List) {
            // Each call makes a new wrapper around the same nested list.
            return new ListValue((List<?>)obj);
        }

        throw new IllegalArgumentException("The value at index '" + index + "' is not a List. Got: " + obj);
    }

    @Override
    public Object getValue(int index) {
        return values.get(index);
    }

    @Override
    public List<?> toList() {
        // Returns the wrapped list itself, so changes made through it show up in this value.
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
