package com.dorrobex.engine.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.core.binding.JsValue;
import com.dorrobex.core.util.ColorUtil;
import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.layout.node.LayoutNode;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.util.StringUtil;

/**
 * Applies a page's attributes to the views of one component, and reads them back. Components
 * share one instance among all their views, so it keeps no state of its own per view. This base
 * binds the properties every view has; subclasses add their own attributes.
 */
public class AttributeUpdater<V extends View> implements JsValue<V> {

    private final ModuleContext host;

    public AttributeUpdater(ModuleContext host) {
        this.host = host;
    }

    public ModuleContext getHost() {
        return host;
    }

    public LayoutNode getNode(View view) {
        return LayoutNode.of(view);
    }

    /**
     * Applies the attributes present in attrs; an absent one keeps its value.
     */
    @Override
    public void applyAttributes(V view, Attrs attrs) {
        bindProperties(view, attrs);
    }

    /**
     * The properties common to all views: backgroundColor, padding (one to four lengths, as in
     * CSS) and, on text views, text, color and fontSize.
     */
    protected void bindProperties(V view, Attrs attrs) {
        for (String key : attrs.keys()) {
            switch (key) {
                case "backgroundColor":
                    Integer background = ColorUtil.parseColor(attrs.getString(key), null);
                    if (background != null) {
                        view.setBackgroundColor(background);
                    }
                    break;
                case "padding":
                    int[] padding = parsePadding(attrs.getString(key));
                    if (padding != null) {
                        view.setPadding(padding[3], padding[0], padding[1], padding[2]);
                    }
                    break;
                case "text":
                    if (view instanceof TextView) {
                        ((TextView) view).setText(attrs.getString(key));
                    }
                    break;
                case "color":
                    Integer color = ColorUtil.parseColor(attrs.getString(key), null);
                    if (view instanceof TextView && color != null) {
                        ((TextView) view).setTextColor(color);
                    }
                    break;
                case "fontSize":
                    int size = getDimension(attrs, key);
                    if (view instanceof TextView && size > 0) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                    break;
            }
        }
    }

    /**
     * Top, right, bottom, left in pixels, or null when a value is not a length.
     */
    private static int[] parsePadding(String value) {
        String[] parts = StringUtil.split(value);
        if (parts.length == 0 || parts.length > 4) {
            return null;
        }
        int[] sizes = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            Length length = StringUtil.parseLength(parts[i]);
            if (length == null || length.getType() != 1) {
                return null;
            }
            sizes[i] = Math.round(DensityUtils.dpToPx(length.floatValue()));
        }
        int top = sizes[0];
        int right = sizes.length > 1 ? sizes[1] : top;
        int bottom = sizes.length > 2 ? sizes[2] : top;
        int left = sizes.length > 3 ? sizes[3] : right;
        return new int[]{top, right, bottom, left};
    }

    /**
     * The value the page last set for key on the view's element.
     */
    @Override
    public Object getValue(V view, String key) {
        EventSource element = UrlUtils.getEventSource(view);
        return element != null ? element.getAttrs().get(key) : null;
    }

    /**
     * A length attribute in pixels, or 0 when it is absent or not a length.
     */
    public int getDimension(Attrs attrs, String key) {
        Length length = StringUtil.parseLength(attrs.getString(key));
        return length != null && length.getType() == 1 ? Math.round(DensityUtils.dpToPx(length.floatValue())) : 0;
    }
}
