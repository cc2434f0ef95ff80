/*
 * Applies a sticky view's own attributes after the common ones: top becomes its sticky offset and
 * tag becomes its view tag.
 */
package com.dorrobex.sticky;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;

/**
 * The sticky's attributes: top (a length, the distance from the container's top at which it
 * sticks) and tag.
 */
public class StickyAttrParser extends AttributeUpdater<StickyView> {

    public StickyAttrParser(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(StickyView view, Attrs attrs) {
        // The common attributes are applied first, so top and tag take effect after them.
        super.applyAttributes(view, attrs);
        for (String key : attrs.keys()) {
            switch (key) {
                case "top":
                    view.setStickyTop(getDimension(attrs, key));
                    break;
                case "tag":
                    // The string becomes the view's Android tag object through View.setTag; any
                    // key other than top and tag is ignored in this loop.
                    view.setTag(attrs.getString(key));
                    break;
            }
        }
    }
}
