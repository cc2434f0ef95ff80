/*
 * Single-method callback that receives the index of a pager's newly current page.
 */
package com.uzmap.pkg.platform.widget.pager;

/**
 * Told which page of a pager has become the current one.
 */
public interface OnPageSelectedListener {

    void onPageSelected(int index);
}
