package com.dorrobex.text.span;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder to append and track text segments.
 */
class SegmentBuilder {
    /** List of current segments. */
    private List<Segment> segments = new ArrayList<>();
    /** Total length for the current appended text. */
    private int totalLength;
    /** Start index for the next segment. */
    private int cursor;


    /**
     * Add a new text segment. It keeps track of the start position, end and tag style.
     *
     * @param style  Style for the segment section.
     * @param text   Segment text sequence.
     */
    final void append(int style, String text) {
        // Null or empty text adds no segment and leaves the cursor unchanged.
        if (text != null && text.length() != 0) {
            final int len = text.length();
            final int start = cursor;
            // The end is exclusive: appending "ab" then "cde" gives [0, 2) and [2, 5).
            final int end = start + len;
            Segment segment = new Segment(text);

            // add segment
            segment.start = start;
            segment.end = end;
            segment.style = style;
            segments.add(segment);

            // update total length
            totalLength += len;
            // The cursor always equals the total length after an append, so segments are
            // contiguous with no gaps.
            cursor = totalLength;
            return;
        }
    }


    /** Text segment, containing its text, position and styling. */
    class Segment {
        /** Text for this segment. */
        final String text;
        /** Style for this segment. */
        int style;
        /** Segment start position. */
        int start;
        /** Segment end position. */
        int end;

        Segment(String text) {
            this.text = text;
        }
    }
}
