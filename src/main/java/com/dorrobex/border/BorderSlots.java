/*
 * Seven-slot store where each slot also records whether it was explicitly set. get resolves a slot
 * in this order: the slot itself, then a shared group slot (4 for indices 1 and 3, 5 for 0 and 2,
 * 6 otherwise), then slot 6, then a parent array, then the caller's default. Subclasses define
 * value equality, which lets set tell the caller whether anything changed.
 */
package com.dorrobex.border;

public abstract class BorderSlots<T> extends BorderValue {
    /**
     * The number of slots is fixed at seven, so any index outside 0..6 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Object[] slots = createSlots();
    private final boolean[] flags = createFlags();
    private Object[] parentSlots = null;

    private boolean isSet(int index) {
        return this.flags[index];
    }

    @Override
    public boolean hasBorder() {
        for (boolean set : this.flags) {
            if (set) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without writing when the slot is already set to an equal value, so callers can
     * skip redrawing. A null value is stored and marked as set like any other.
     */
    public boolean set(int slot, T value) {
        if (isSet(slot) && isEqual((T) this.slots[slot], value)) {
            return false;
        }
        this.slots[slot] = value;
        this.flags[slot] = true;
        return true;
    }

    /**
     * Example: get(1, d) with slot 1 unset but slot 4 set returns slot 4. With slots 1 and 4 both
     * unset and slot 6 set, it returns slot 6. Indices 4 and 5 fall back straight to slot 6.
     */
    public T get(int index, T defaultValue) {
        int fallbackSlot;
        switch (index) {
            case 1:
            case 3:
                fallbackSlot = 4;
                break;
            case 0:
            case 2:
                fallbackSlot = 5;
                break;
            default:
                fallbackSlot = 6;
                break;
        }
        if (isSet(index)) {
            return (T) this.slots[index];
        }
        if (isSet(fallbackSlot)) {
            return (T) this.slots[fallbackSlot];
        }
        if (isSet(6)) {
            return (T) this.slots[6];
        }
        // The parent entry is returned as is, even when it is null, so the default is then not
        // used.
        if (this.parentSlots != null) {
            return (T) this.parentSlots[index];
        }
        return defaultValue;
    }

    protected abstract boolean isEqual(T t1, T t2);


    private static Object[] createSlots() {
        return new Object[7];
    }

    private static boolean[] createFlags() {
        boolean[] flags = new boolean[7];
        for (int i = 0; i < 7; i++) {
            flags[i] = false;
        }
        return flags;
    }

    public String toString() {
        // Unset slots print as 0.
        return BorderValue.arrayToString(this.slots);
    }
}
