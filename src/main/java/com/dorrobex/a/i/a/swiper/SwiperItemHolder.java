/*
 * Immutable record of one page: its position, its view and an optional template key, ordered by
 * position alone.
 */
package com.dorrobex.a.i.a.swiper;

import android.view.View;

public class SwiperItemHolder implements Comparable {
    public final String key;
    public final int position;
    public final View view;

    SwiperItemHolder(int position, View view, String key) {
        this.position = position;
        this.view = view;
        this.key = key;
    }

    public int comparePosition(SwiperItemHolder other) {
        if (this.position < other.position) {
            return -1;
        }
        // Equal positions compare as 0, for example two holders both at position 0 from
        // createHolder's null-view fallback.
        return this.position > other.position ? 1 : 0;
    }

    @Override
    public int compareTo(Object o) {
        return comparePosition((SwiperItemHolder) o);
    }
}
