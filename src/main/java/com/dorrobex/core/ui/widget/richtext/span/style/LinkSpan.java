/*
 * A clickable span that carries a fixed url and forwards clicks to a listener set later.
 */
package com.dorrobex.core.ui.widget.richtext.span.style;

import android.text.style.ClickableSpan;
import android.view.View;

import com.dorrobex.core.ui.widget.richtext.span.LinkListener;

/**
 * A link in rich text: a click on it goes to its listener with its url.
 */
public class LinkSpan extends ClickableSpan {

    private final String url;
    private LinkListener listener;

    public LinkSpan(String url) {
        this.url = url;
    }

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // Until a listener is set, clicks do nothing, though ClickableSpan's default link styling
        // still applies.
        if (listener != null) {
            listener.onLinkClick(url);
        }
    }
}
