package com.dorrobex.canvas.data;

import java.util.ArrayList;
import java.util.List;

/**
 * View which offers value indices directly mapped to data stored in value arrays.
 */
public class BackedValueReader implements ValueReader {

    /**
     * Null until accumulateOffsets runs; every getter and size dereference it.
     */
    private TypeLayout layout;
    private ValueArrays values;
    /**
     * Row of the parsed layout this reader walks: 0 for the top level, or a nested list's row for
     * a nested reader.
     */
    private int rootIndex;

    /**
     * Created on the first nested-list access and returned again on later ones of the same list.
     */
    private BackedValueReader cachedList = null;

    // Offsets into the value arrays: 0 doubles, 1 booleans, 2 strings, 3 ints.
    private int[] offsets = new int[4];

    public BackedValueReader(int rootIndex, ValueArrays values) {
        this.values = values;
        this.rootIndex = rootIndex;
        this.offsets = new int[4];
    }

    /**
     * With null the offsets restart at zero; otherwise the previous reader must already have a
     * layout. Example: previous offsets {0,0,0,0} with layout D[IS]B, which holds one value of
     * each type, give {1,1,1,1}, so this reader's first double is doubles[1] and records sit back
     * to back in the arrays. Returns this reader.
     */
    @Override
    public ValueReader accumulateOffsets(TypeLayout layout, ValueReader accumulateWith) {
        if (accumulateWith == null) {
            this.offsets = new int[4];
        } else {
            if (!(accumulateWith instanceof BackedValueReader)) {
                throw new IllegalStateException("Previous view must be an instance of BackedFlushDataImpl.");
            }

            // Start past the values counted by the previous reader's layout, from its own offsets.
            int[] previous = ((BackedValueReader) accumulateWith).offsets;
            // The array is written in place, and nested readers handed out by getValue share it,
            // so they see the new offsets too.
            offsets[0] = previous[0] + ((BackedValueReader) accumulateWith).layout.doubleCount();
            offsets[1] = previous[1] + ((BackedValueReader) accumulateWith).layout.boolCount();
            offsets[2] = previous[2] + ((BackedValueReader) accumulateWith).layout.stringCount();
            offsets[3] = previous[3] + ((BackedValueReader) accumulateWith).layout.intCount();
        }

        this.layout = layout;
        return this;
    }

    /**
     * Boxes the element from its type's array, so a double comes back as a Double while getDouble
     * narrows it to float. A nested list keeps the same offsets because slot indexes already count
     * past the values of enclosing lists.
     */
    @Override
    public Object getValue(int index) {
        Slot info = layout.getSlot(rootIndex, index);

        // Type 4 is a nested list.
        if (info.type == 4) {
            // Asking for a different nested list replaces the kept reader, so only the last list
            // asked for is reused.
            if (cachedList == null || cachedList.rootIndex != info.index) {
                // Reader for the nested list, reused on later calls for the same list.
                cachedList = new BackedValueReader(info.index, values);
            }
            // Set on every call, including for a reused reader, so it follows this reader's
            // current layout and offsets.
            cachedList.offsets = offsets;
            cachedList.layout = layout;
            return cachedList;
        } else if (info.type == 5) {
            // Type 5 is an unknown value.
            throw new IllegalArgumentException("Cannot access unknown value.");
        }

        // For example, an int slot with index 2 and offsets[3] = 5 reads ints[7].
        return values.getValue(info.type, info.index + offsets[info.type]);
    }

    @Override
    public Value getList(int index) {
        // Checking the type first makes a wrong slot throw with its index in the message instead
        // of failing the cast.
        if (layout.getSlot(rootIndex, index).type == 4) {
            return (Value) getValue(index);
        } else {
            throw new IllegalArgumentException("Index " + index + " is not a List.");
        }
    }

    @Override
    public float getDouble(int index) {
        Slot info = layout.getSlot(rootIndex, index);

        // Each typed getter accepts only its own type code with no conversion, so an int slot read
        // through getDouble throws.
        if (info.type == 0) {
            return (float) values.getDouble(info.index + offsets[0]);
        }

        throw new IllegalArgumentException("Index " + index + " is not a double.");
    }

    @Override
    public boolean getBoolean(int index) {
        Slot info = layout.getSlot(rootIndex, index);

        if (info.type == 1) {
            return values.getBoolean(info.index + offsets[1]);
        }

        throw new IllegalArgumentException("Index " + index + " is not a boolean.");
    }

    @Override
    public String getString(int index) {
        Slot info = layout.getSlot(rootIndex, index);

        if (info.type == 2) {
            return values.getString(info.index + offsets[2]);
        }

        throw new IllegalArgumentException("Index " + index + " is not a string.");
    }

    @Override
    public int getInt(int index) {
        Slot info = layout.getSlot(rootIndex, index);

        if (info.type == 3) {
            return values.getInt(info.index + offsets[3]);
        }

        throw new IllegalArgumentException("Index " + index + " is not an integer.");
    }

    @Override
    public List<?> toList() {
        List<Object> list = new ArrayList<>();
        // Nested readers become plain lists by recursion, so the result holds only boxed values,
        // strings and lists; a ? slot makes the call throw.
        for (int i = 0; i < size(); i++) {
            Object val = getValue(i);
            if (val instanceof Value) {
                val = ((Value)val).toList();
            }
            list.add(val);
        }
        return list;
    }

    /**
     * Get the size/length of this view, the number of slots in the backed list.
     *
     * @return The size of the view.
     */
    @Override
    public int size() {
        // ? slots have entries in the row, so they count toward the size.
        return layout.getLength(rootIndex);
    }

    /**
     * Parses the whole layout once, at construction; the result is what accumulateOffsets
     * receives.
     */
    public static TypeLayout create(char[] typeLayout) {
        return new CharTypeLayout(typeLayout);
    }

    /**
     * Arrays are selected by type code 0 to 3; an index outside an array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static class ValueArrays {
        private double doubles[];
        private boolean booleans[];
        private String strings[];
        private int ints[];

        public ValueArrays(double[] doubles, boolean[] booleans, String[] strings, int[] ints) {
            this.doubles = doubles;
            this.booleans = booleans;
            this.strings = strings;
            this.ints = ints;
        }

        private Object getValue(int type, int index) {
            switch (type) {
                case 0:
                    return doubles[index];
                case 1:
                    return booleans[index];
                case 2:
                    return strings[index];
                case 3:
                    return ints[index];
                default:
                    return null;
            }
        }

        private double getDouble(int i) {
            return doubles[i];
        }

        private boolean getBoolean(int i) {
            return booleans[i];
        }

        private String getString(int i) {
            return strings[i];
        }

        private int getInt(int i) {
            return ints[i];
        }
    }

    /**
     * The per-type totals cover the whole layout and are what accumulateOffsets adds to step past
     * one record.
     */
    public static abstract class TypeLayout {
        abstract Slot getSlot(int forArrayIndex, int index);

        abstract int getLength(int forArrayIndex);

        abstract int doubleCount();

        abstract int boolCount();

        abstract int stringCount();

        abstract int intCount();
    }

    private static class CharTypeLayout extends TypeLayout {
        /**
         * One row per list: row 0 is the top level and nested lists are numbered in order of their
         * opening bracket.
         */
        private final Slot[][] layouts;
        private final int[] lengths;

        int doubleCount = 0;
        int boolCount = 0;
        int stringCount = 0;
        int intCount = 0;

        /**
         * Running counters used only while parsing; nothing resets them, so each layout object
         * parses just once, in its constructor.
         */
        int doubleIndex = 0;
        int boolIndex = 0;
        int stringIndex = 0;
        int intIndex = 0;
        int arrayIndex = 0;

        public CharTypeLayout(char[] layout) {
            layouts = parse(layout);
            lengths = computeLengths(layouts);
        }

        @Override
        public Slot getSlot(int forArrayIndex, int index) {
            return layouts[forArrayIndex][index];
        }

        @Override
        public int getLength(int forArrayIndex) {
            return lengths[forArrayIndex];
        }

        @Override
        public int doubleCount() {
            return doubleCount;
        }

        @Override
        public int boolCount() {
            return boolCount;
        }

        @Override
        public int stringCount() {
            return stringCount;
        }

        @Override
        public int intCount() {
            return intCount;
        }

        private int[] computeLengths(Slot[][] typeLayout) {
            int[] result = new int[typeLayout.length];
            for (int i = 0; i < typeLayout.length; i++) {
                result[i] = typeLayout[i].length;
            }
            return result;
        }

        private Slot[][] parse(char[] layout) {
            // One row per opening bracket plus the top level, so every nested row number fits.
            Slot[][] parsed = new Slot[countArrays(layout)][];
            parseArray(parsed, 0, 0, layout);

            // Counted over the whole array, nested letters included, matching the running indexes
            // given to slots.
            for (char c : layout) {
                if (c == 'D') {
                    doubleCount++;
                } else if (c == 'B') {
                    boolCount++;
                } else if (c == 'S') {
                    stringCount++;
                } else if (c == 'I') {
                    intCount++;
                }
            }

            return parsed;
        }

        /**
         * Fills the given row with slots from start up to its closing bracket and returns the
         * chars consumed including that bracket. Trace for D[IS]B: row 0 gets D (double 0), then [
         * opens row 1 holding I (int 0) and S (string 0) and returns 3, so the loop resumes at B
         * (boolean 0); row 0 ends as D, list row 1, B, with lengths 3 and 2.
         */
        private int parseArray(Slot[][] parsed, int index, int start, char[] layout) {
            int nextArrayIndex = index;
            List<Slot> types = new ArrayList<>();
            for (int i = start; i < layout.length; i++) {
                Slot slot = new Slot();
                if (layout[i] == 'D') {
                    slot.type = 0;
                    slot.index = doubleIndex++;
                } else if (layout[i] == 'B') {
                    slot.type = 1;
                    slot.index = boolIndex++;
                } else if (layout[i] == 'S') {
                    slot.type = 2;
                    slot.index = stringIndex++;
                } else if (layout[i] == 'I') {
                    slot.type = 3;
                    slot.index = intIndex++;
                } else if (layout[i] == '[') {
                    // Row numbers are claimed before recursing, so an outer list gets a lower row
                    // than the lists inside it.
                    nextArrayIndex = ++arrayIndex;
                    int read = parseArray(parsed, nextArrayIndex, i + 1, layout);
                    // i now sits on the closing bracket, and the loop's increment steps past it.
                    i += read;
                    slot.type = 4;
                    slot.index = nextArrayIndex;
                } else if (layout[i] == ']') {
                    // The closing bracket ends this row without adding a slot for itself.
                    parsed[index] = types.toArray(new Slot[types.size()]);
                    return i - start + 1;
                } else if (layout[i] == '?') {
                    // A ? slot takes no value from any array and is not counted in the totals.
                    slot.type = 5;
                    slot.index = 0;
                }
                types.add(slot);
            }
            // Reached when the array runs out, as for row 0 or a nested row whose bracket is never
            // closed; returning the full length ends every caller's loop.
            parsed[index] = types.toArray(new Slot[types.size()]);
            return layout.length;
        }

        private int countArrays(char[] layout) {
            int numNested = 1; // top level

            for (char c : layout) {
                if (c == '[') {
                    numNested ++;
                }
            }

            return numNested;
        }
    }

    /**
     * A type code from 0 to 5 with either a per-type index before offsets, a nested row for type
     * 4, or 0 for type 5.
     */
    public static class Slot {
        int type;
        int index;
    }
}
