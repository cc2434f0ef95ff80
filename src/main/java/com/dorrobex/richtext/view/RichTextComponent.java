/*
 * Registers the rich-text tag. It creates a RichTextView for each element and gives attribute
 * updates to one shared RichTextAttrHandler. Binding the interact event installs a link listener
 * on the view, and every other event goes to the base class. Each link click then looks up the
 * event callback for that view and fires interact with the clicked url.
 */
package com.dorrobex.richtext.view;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.event.EventData;
import com.dorrobex.core.ui.widget.richtext.span.LinkListener;

public class RichTextComponent extends ComponentBase<RichTextView> {

    /**
     * Created once per component and returned by getUpdater for every view, whatever view is
     * passed in.
     */
    private final RichTextAttrHandler handler;

    public RichTextComponent(ModuleContext context) {
        super(context);
        handler = new RichTextAttrHandler(context);
    }

    @Override
    public String getTagName() {
        return "rich-text";
    }

    @Override
    public RichTextAttrHandler getUpdater(Object view) {
        return this.handler;
    }

    @Override
    public RichTextView createView(Attrs param) {
        return new RichTextView(getModuleContext());
    }

    @Override
    public void dispatchEvent(String viewId, RichTextView view, String event, boolean bind) {
        // Only interact is intercepted here. Returning early stops the base class from also
        // handling it.
        if ("interact".equals(event)) {
            this.handleInteract(viewId, view, event, bind);
            return;
        }
        super.dispatchEvent(viewId, view, event, bind);
    }

    /** Fires an "interact" event with the link url when a link is clicked. */
    private void handleInteract(String viewId, final RichTextView view, String event, boolean bind) {
        // When unbound the listener is cleared, so link clicks dispatch no event.
        if (!bind) {
            view.setLinkListener(null);
            return;
        }
        view.setLinkListener(new LinkListener() {
            @Override
            public void onLinkClick(String url) {
                // The callback is looked up at click time, not at bind time, so each click uses
                // whatever the event hub returns at that moment.
                EventCallback callback = RichTextComponent.this.getModuleContext().getEventHub().callbackFor(view);
                EventData data = new EventData();
                data.put("url", url);
                callback.fire("interact", data);
            }
        });
    }
}
