package com.dorrobex.engine.component.widget.swiper.pager;

/**
 * A pager that an auto-play timer moves on.
 */
public interface Pageable {

    /**
     * Moves on to the next page, smoothly when swiping is true.
     */
    void setSwiping(boolean swiping);
}
