package com.dorrobex.engine.component.widget.swiper.pager;

/**
 * A pager that an auto-play timer moves on.
 */
public interface Pageable {

    /**
     * Moves on to the next page, smoothly when smoothScroll is true.
     */
    void showNextPage(boolean smoothScroll);
}
