/*
 * Applies the reusable attribute from an attribute set to a SwiperItem, parsing its value as a
 * boolean.
 */
package com.dorrobex.a.i.a.swiper;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.evdavex.core.util.TypeUtil;

public class SwiperItemAttributes extends AttributeUpdater<SwiperItem> {
    public SwiperItemAttributes(ModuleContext host) {
        super(host);
    }

    @Override
    public void applyAttributes(SwiperItem object, Attrs options) {
        for (String attribute : options.keys()) {
            // Only reusable is handled, and once it is found the method returns without visiting
            // the remaining keys.
            switch (attribute) {
                case "reusable":
                    applyReusable(object, options);
                    return;
                default:
                    break;
            }
        }
    }

    private void applyReusable(SwiperItem view, Attrs options) {
        Boolean reusable = TypeUtil.parseBoolean(options.getValue("reusable"));
        // A value that does not parse as a boolean leaves the item's flag unchanged.
        if (reusable != null) {
            view.setReusable(reusable.booleanValue());
        }
    }
}
