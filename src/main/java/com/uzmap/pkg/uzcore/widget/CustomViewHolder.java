package com.uzmap.pkg.uzcore.widget;

/**
 * A full-screen view (such as a playing video) that a page asks the host to show.
 */
public class CustomViewHolder {
}
