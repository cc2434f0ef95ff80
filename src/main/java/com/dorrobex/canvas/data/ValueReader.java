/*
 * Describes a reader that walks a batch of operations through four shared arrays of doubles,
 * booleans, strings and ints, one operation's layout at a time. Layouts turns a spec into a
 * layout, Arrays bundles the four arrays, and Factory makes the first reader at offset 0.
 * accumulateOffsets then steps from one operation to the next.
 */
package com.dorrobex.canvas.data;

/**
 * A Value that reads one operation's parameters out of the shared value arrays of a batch.
 */
public interface ValueReader extends Value {

    /**
     * Moves this reader past the values the previous operation's layout took (from the start when
     * previous is null) and gives it the next operation's layout.
     */
    ValueReader accumulateOffsets(BackedValueReader.TypeLayout layout, ValueReader previous);

    /**
     * These helpers are shared and hold no state. Fields of an interface are implicitly static and
     * final, so each exists once for all readers.
     */
    Layouts layouts = new Layouts();

    Factory factory = new Factory();

    Arrays arrays = new Arrays();

    final class Layouts {

        /**
         * The layout of a spec such as "S" or "DD[II]" (see BackedValueReader).
         */
        public BackedValueReader.TypeLayout parse(String spec) {
            return BackedValueReader.create(spec.toCharArray());
        }
    }

    final class Factory {

        public ValueReader create(BackedValueReader.ValueArrays arrays) {
            return new BackedValueReader(0, arrays);
        }
    }

    final class Arrays {

        public BackedValueReader.ValueArrays create(double[] doubles, boolean[] booleans, String[] strings, int[] ints) {
            return new BackedValueReader.ValueArrays(doubles, booleans, strings, ints);
        }
    }
}
