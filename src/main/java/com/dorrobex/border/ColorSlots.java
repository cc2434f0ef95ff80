/*
 * Holds the edge colours, comparing them with null-safe equals. Also builds a nine-patch chunk in
 * native byte order that stretches a bitmap only across the given bands.
 */
package com.dorrobex.border;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The border colours of the four edges.
 */
public class ColorSlots extends BorderSlots<Integer> {

    /** A patch colour that tells the renderer nothing about the patch. */
    private static final int NO_COLOR = 1;

    @Override
    protected boolean isEqual(Integer t1, Integer t2) {
        // Two nulls count as equal; a null never equals a colour.
        return t1 == null ? t2 == null : t1.equals(t2);
    }

    /**
     * The nine-patch chunk of a bitmap that stretches only between left and right across, and
     * between top and bottom down; right and bottom are the coordinates where the stretch ends.
     */
    public static byte[] createNinePatchChunk(int top, int right, int bottom, int left) {
        // Allocates 84 bytes: a 32-byte header, 4 ints of stretch bounds and 9 ints of patch
        // colours.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        // The last three bytes match the counts written below: two x bounds (left, right), two y
        // bounds (top, bottom) and nine colours.
        chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
        // the offsets and the padding, which the platform fills in or does not use
        for (int i = 0; i < 7; i++) {
            chunk.putInt(0);
        }
        // The x bounds are written before the y bounds, which is not the order of the parameters.
        chunk.putInt(left).putInt(right).putInt(top).putInt(bottom);
        for (int i = 0; i < 9; i++) {
            chunk.putInt(NO_COLOR);
        }
        // Returns the buffer's backing array, which holds all 84 bytes written.
        return chunk.array();
    }
}
