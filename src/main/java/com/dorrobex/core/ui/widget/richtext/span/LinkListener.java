/*
 * A single callback that receives the url of a clicked rich-text link.
 */
package com.dorrobex.core.ui.widget.richtext.span;

/**
 * Told when a link in rich text is clicked.
 */
public interface LinkListener {

    void onLinkClick(String url);
}
