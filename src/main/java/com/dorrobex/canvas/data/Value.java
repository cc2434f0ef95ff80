package com.dorrobex.canvas.data;

import java.util.List;

/**
 * A read-only, indexed view of a list of mixed values. Doubles are always read back as float.
 */
public interface Value {
    /**
     * Get the size/length of this view.
     *
     * @return The size of the view.
     */
    int size();

    /**
     * Get the int at the specified index
     *
     * @param index The index of the int to get.
     * @return The int at the specified index.
     */
    int getInt(int index);

    /**
     * Get the String at the specified index.
     *
     * @param index The index of the String to get.
     * @return The String at the specified index.
     */
    String getString(int index);

    /**
     * Get the value at the specified index.
     *
     * @param index The index of the value to get.
     * @return The value at the specified index.
     */
    Object getValue(int index);

    /**
     * Get the boolean at the specified index
     *
     * @param index The index of the boolean to get.
     * @return The boolean at the specified index.
     */
    boolean getBoolean(int index);

    /**
     * Get the double at the specified index as a float.
     *
     * @param index The index of the double to get.
     * @return The double at the specified index, as a float.
     */
    float getDouble(int index);

    /**
     * Get the Value (representing a list) at the specified index.
     *
     * @param index The index of the Value
     * @return The Value
     */
    Value getList(int index);

    /**
     * Get the backing data as a list.
     *
     * @return This Value as a list.
     */
    List<?> toList();
}
