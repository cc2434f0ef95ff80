/*
 * Copies a navigator element's attributes onto a NavigatorView. applyAttributes walks the keys
 * present in the Attrs and, for each recognised name, calls one helper that reads that key and
 * passes it to the matching package-private setter on the view. The view keeps its own defaults,
 * so an absent key leaves its field unchanged, and a numeric key whose getter returns null also
 * leaves it unchanged. NavigatorComponent holds a single instance of this class and returns it as
 * the updater for every navigator view it is asked about.
 */
package com.dorrobex.widget.navigator;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.evdavex.core.util.TypeUtil;

/**
 *  Navigator参数解析
 */
public class NavigatorAttributes extends AttributeUpdater<NavigatorView> {

    public NavigatorAttributes(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(NavigatorView navigator, Attrs attrs) {
        // Only keys actually present are visited. Each helper writes a separate field, so the
        // order in which keys arrive does not change the result.
        for (String name : attrs.keys()) {
            switch (name) {
                case "target":
                    applyTarget(navigator, attrs);
                    break;
                case "url":
                    applyUrl(navigator, attrs);
                    break;
                case "open-type":
                    applyOpenType(navigator, attrs);
                    break;
                case "delta":
                    applyDelta(navigator, attrs);
                    break;
                case "app-id":
                    applyAppId(navigator, attrs);
                    break;
                case "path":
                    applyPath(navigator, attrs);
                    break;
                case "extra-data":
                    applyExtraData(navigator, attrs);
                    break;
                case "version":
                    applyVersion(navigator, attrs);
                    break;
                case "short-link":
                    applyShortLink(navigator, attrs);
                    break;
                case "hover-class":
                    applyHoverClass(navigator, attrs);
                    break;
                case "hover-stop-propagation":
                    applyHoverStopPropagation(navigator, attrs);
                    break;
                case "hover-start-time":
                    applyHoverStartTime(navigator, attrs);
                    break;
                case "hover-stay-time":
                    applyHoverStayTime(navigator, attrs);
                    break;
                // Keys with no case here are skipped without any report.
                default:
                    break;
            }
        }
    }

    private void applyTarget(NavigatorView navigator, Attrs attrs) {
        // String attributes are stored as getString returns them. If it returns null, null
        // replaces the view's default, which for target is "self".
        navigator.setTarget(attrs.getString("target"));
    }

    private void applyUrl(NavigatorView navigator, Attrs attrs) {
        navigator.setUrl(attrs.getString("url"));
    }

    private void applyOpenType(NavigatorView navigator, Attrs attrs) {
        navigator.setOpenType(attrs.getString("open-type"));
    }

    private void applyDelta(NavigatorView navigator, Attrs attrs) {
        // delta is read as an Integer. When getInteger returns null the view keeps its current
        // delta, which starts at 1.
        Integer delta = attrs.getInteger("delta");
        if (delta != null) {
            navigator.setDelta(delta);
        }
    }

    private void applyAppId(NavigatorView navigator, Attrs attrs) {
        navigator.setAppId(attrs.getString("app-id"));
    }

    private void applyPath(NavigatorView navigator, Attrs attrs) {
        navigator.setPath(attrs.getString("path"));
    }

    private void applyExtraData(NavigatorView navigator, Attrs attrs) {
        // extra-data is read as a string, although the view field is an Object; navigateNative
        // forwards the stored value unchanged as appParam.
        navigator.setExtraData(attrs.getString("extra-data"));
    }

    private void applyVersion(NavigatorView navigator, Attrs attrs) {
        navigator.setVersion(attrs.getString("version"));
    }

    private void applyShortLink(NavigatorView navigator, Attrs attrs) {
        navigator.setShortLink(attrs.getString("short-link"));
    }

    private void applyHoverClass(NavigatorView navigator, Attrs attrs) {
        navigator.setHoverClass(attrs.getString("hover-class"));
    }

    private void applyHoverStopPropagation(NavigatorView navigator, Attrs attrs) {
        // The raw value goes through TypeUtil.toBoolean rather than a typed getter, and the result
        // always replaces the current flag, which starts false.
        navigator.setHoverStopPropagation(TypeUtil.toBoolean(attrs.get("hover-stop-propagation")));
    }

    private void applyHoverStartTime(NavigatorView navigator, Attrs attrs) {
        // Replaces the default of 50. hover-stay-time likewise replaces 600. A value that is no
        // number keeps the current one, as for delta.
        Long time = attrs.getLong("hover-start-time");
        if (time != null) {
            navigator.setHoverStartTime(time);
        }
    }

    private void applyHoverStayTime(NavigatorView navigator, Attrs attrs) {
        Long time = attrs.getLong("hover-stay-time");
        if (time != null) {
            navigator.setHoverStayTime(time);
        }
    }

    @Override
    public Object getValue(NavigatorView view, String key) {
        return super.getValue(view, key);
    }
}
