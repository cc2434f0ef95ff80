/*
 * Applies swiper attributes to a SwiperView and reads "current" back. After the base updater runs,
 * every key is matched against the swiper's own names; keys with no case are left to the base. A
 * null value of the wrong type makes most cases do nothing.
 */
package com.dorrobex.a.i.a.swiper;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;

/**
 * The swiper's attributes: autoplay, interval (ms), circular, vertical, indicator-dots, current,
 * previous-margin and next-margin (lengths), disable-touch. Reads back current.
 */
public class SwiperAttributes extends AttributeUpdater<SwiperView> {

    public SwiperAttributes(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(SwiperView view, Attrs attrs) {
        // The base updater sees every attribute first; the loop below only adds the swiper keys.
        super.applyAttributes(view, attrs);
        for (String key : attrs.keys()) {
            // Both the boolean and the integer reading are taken for every key, and each case uses
            // only the one it needs.
            Boolean on = attrs.getBoolean(key);
            Integer number = attrs.getInteger(key);
            switch (key) {
                case "autoplay":
                    if (on != null) {
                        view.setAutoPlay(on);
                    }
                    break;
                case "interval":
                    if (number != null) {
                        view.setAutoPlayInterval(number);
                    }
                    break;
                case "circular":
                    if (on != null) {
                        view.setLoop(on);
                    }
                    break;
                case "vertical":
                    // Only a true value gives vertical; false, null or a non-boolean value falls
                    // back to horizontal.
                    view.setPageMode(Boolean.TRUE.equals(on) ? "vertical" : "horizontal");
                    break;
                case "indicator-dots":
                    if (on != null) {
                        view.setIndicatorVisible(on);
                    }
                    break;
                case "current":
                    if (number != null) {
                        view.setCurrentItem(number);
                    }
                    break;
                case "previous-margin":
                    // Margins go through getDimension and are applied even when that result is
                    // null or zero, unlike the null-guarded cases.
                    view.setStartPadding(getDimension(attrs, key));
                    break;
                case "next-margin":
                    view.setEndPadding(getDimension(attrs, key));
                    break;
                case "disable-touch":
                    if (on != null) {
                        // The attribute disables touch, so the view's flag takes its negation:
                        // true turns touch off.
                        view.setTouchEnabled(!on);
                    }
                    break;
            }
        }
    }

    @Override
    public Object getValue(SwiperView view, String key) {
        if ("current".equals(key)) {
            // current is read live from the view, so it follows swipes and not only the last value
            // set.
            return view.getCurrentItem();
        }
        return super.getValue(view, key);
    }
}
