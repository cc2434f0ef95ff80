/*
 * A text view that renders html through an ImageTextLoader. It tells its parent, cast to
 * ImageLayoutParent, whenever it requests layout or gets new text. Html set before the view is
 * attached waits in pendingText and is rendered after the first attach. Link clicks are routed
 * through the loader's callback.
 */
package com.dorrobex.richtext.view;

import android.view.ViewParent;
import android.widget.TextView;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.text.span.ImageTextLoader;
import com.dorrobex.text.span.JustifiedTextView;
import com.dorrobex.core.ui.widget.richtext.span.LinkListener;

public class RichTextView extends JustifiedTextView {
    private ImageTextLoader renderer;
    private String pendingText;


    public RichTextView(ModuleContext context) {
        super(context.getContext());
        renderer = new ImageTextLoader(context, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The text is copied into a local before the field is cleared. The posted render therefore
        // still has it, and rendering waits for a later turn of the message queue.
        final String text = this.pendingText;
        if (text != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    renderText(text);
                }
            });
            // Clearing the field means a later re-attach does not render the same text again.
            pendingText = null;
        }
    }

    @Override
    public void requestLayout() {
        ViewParent parent = getParent();
        // The cast is unchecked, so once this view has a parent, that parent must be an
        // ImageLayoutParent.
        if (parent != null) {
            ((ImageLayoutParent)parent).onChildRequestLayout(this);
        }
        super.requestLayout();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        ViewParent parent = getParent();
        if (parent != null) {
            ((ImageLayoutParent)parent).onChildRequestLayout(this);
        }
        // This calls super.requestLayout directly, skipping this class's override, so this step
        // does not notify the parent a second time.
        super.requestLayout();
    }

    /** Renders the html now if the view is attached, otherwise once it is attached. */
    public final void setRichText(String text) {
        // Before the view is attached only the latest text is kept; an earlier text that was
        // never rendered is replaced.
        if (isAttachedToWindow()) {
            renderText(text);
        } else {
            this.pendingText = text;
        }
    }

    public final void setLinkListener(LinkListener listener) {
        // The listener is handed to the loader rather than kept on the view.
        renderer.setCallback(listener);
    }

    /** Hands the html sequence to the loader. */
    private final void renderText(String text) {
        renderer.load(text);
    }

    @Override
    public String toString() {
        return "[rich-text]";
    }
}
