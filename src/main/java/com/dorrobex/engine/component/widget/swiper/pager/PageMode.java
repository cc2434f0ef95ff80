/*
 * Names the two paging directions and reads one from an attribute string.
 */
package com.dorrobex.engine.component.widget.swiper.pager;

/**
 * The direction in which a pager's pages follow one another.
 */
public enum PageMode {
    HORIZONTAL, VERTICAL;

    /**
     * "vertical" gives VERTICAL; anything else HORIZONTAL.
     */
    public static PageMode parse(String mode) {
        // The literal comes first, so a null mode gives HORIZONTAL without an exception; the match
        // is case-sensitive.
        return "vertical".equals(mode) ? VERTICAL : HORIZONTAL;
    }
}
