/*
 * Turns page attribute maps into calls on Android views. applyAttributes hands them to
 * bindProperties, which walks the keys present and sends background and border keys to
 * applyBorder, padding to parsePadding, and text keys to TextView setters. All box styling lives
 * in one BorderDrawable per view, which applyBorder reuses or installs, so each key changes only
 * its own part of it. Reads go the other way, through the element's stored attributes rather than
 * the view.
 */
package com.dorrobex.engine.ui;

import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.border2.BorderDrawable;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.core.image.ImageLoader;
import com.dorrobex.core.util.ColorUtil;
import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.layout.node.LayoutNode;
import com.dorrobex.engine.ui.widget.shape.CornerRadiusHost;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.util.StringUtil;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.evdavex.core.image.ImageRequest;

/**
 * Applies a page's attributes to the views of one component, and reads them back. Components
 * share one instance among all their views, so it keeps no state of its own per view. This base
 * binds the properties every view has; subclasses add their own attributes.
 */
public class AttributeUpdater<V extends View> implements JsValue<V> {

    /**
     * Gives access to the image loader that backgroundImage uses.
     */
    private final ModuleContext host;

    public AttributeUpdater(ModuleContext host) {
        this.host = host;
    }

    public ModuleContext getHost() {
        return host;
    }

    public LayoutNode getNode(View view) {
        // Creates the view's layout node if it has none.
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
     * The properties common to all views: the border and background (see applyBorder), padding
     * (one to four lengths, as in CSS) and, on text views, text, color and fontSize.
     */
    protected void bindProperties(V view, Attrs attrs) {
        for (String key : attrs.keys()) {
            switch (key) {
                case "backgroundColor":
                case "border":
                case "borderWidth":
                case "borderColor":
                case "borderStyle":
                case "borderRadius":
                case "backgroundImage":
                case "backgroundSize":
                case "backgroundPosition":
                case "backgroundRepeat":
                    applyBorder(view, key, attrs.getString(key));
                    break;
                case "padding":
                    int[] padding = parsePadding(attrs.getString(key));
                    if (padding != null) {
                        // setPadding takes left, top, right, bottom, so the top-right-bottom-left
                        // array is reordered. If the value does not parse, the current padding
                        // stays.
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
                    // An unparsable colour leaves the text colour unchanged.
                    if (view instanceof TextView && color != null) {
                        ((TextView) view).setTextColor(color);
                    }
                    break;
                case "fontSize":
                    // getDimension returns 0 for a missing or non-length value; the > 0 check then
                    // skips it, and a real size of 0 is skipped too.
                    int size = getDimension(attrs, key);
                    if (view instanceof TextView && size > 0) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                    break;
            }
        }
    }

    /**
     * The CSS box of a view, drawn behind it by one {@link BorderDrawable}: backgroundColor, border
     * ("1px dashed #dfdfdf"), borderWidth and borderColor (one to four values, top, right, bottom,
     * left as in CSS), borderStyle (solid, dashed, dotted), borderRadius (one to four, from the
     * top left corner), and backgroundImage with backgroundSize, backgroundPosition and
     * backgroundRepeat. A container places its children inside the border; an image view rounds
     * its picture as well.
     */
    private void applyBorder(final V view, String key, String value) {
        // Reuses the view's existing BorderDrawable so that earlier keys, such as a colour set
        // before a radius, survive. Any other background is replaced.
        final BorderDrawable border = view.getBackground() instanceof BorderDrawable
                ? (BorderDrawable) view.getBackground() : new BorderDrawable();
        // Both parts and sides are computed for every key; sides is null for zero or more than
        // four parts.
        String[] parts = StringUtil.split(value);
        String[] sides = fourSides(parts);
        switch (key) {
            case "backgroundColor":
                Integer background = ColorUtil.parseColor(value, null);
                if (background != null) {
                    border.setColor(background);
                }
                break;
            case "border":
                for (String part : parts) {
                    Length width = StringUtil.parseLength(part);
                    Integer color = ColorUtil.parseColor(part, null);
                    // Tokens are tested in order: a type 1 length sets every width, then a colour
                    // sets every colour, then "none" clears the widths. Any other word goes to
                    // strokeStyle, so "1px dashed #dfdfdf" sets all three.
                    if (width != null && width.getType() == 1) {
                        border.setWidths(DensityUtils.dpToPx(width.floatValue()));
                    } else if (color != null) {
                        border.setAllColors(color);
                    } else if ("none".equals(part)) {
                        border.setWidths(0);
                    } else {
                        border.setStrokeStyle(strokeStyle(part));
                    }
                }
                break;
            case "borderStyle":
                border.setStrokeStyle(strokeStyle(value));
                break;
            case "borderWidth":
            case "borderColor":
                // CSS gives top, right, bottom, left; the drawable's edges are left, top, right, bottom
                for (int i = 0; sides != null && i < 4; i++) {
                    Length width = StringUtil.parseLength(sides[i]);
                    Integer color = ColorUtil.parseColor(sides[i], null);
                    if (key.equals("borderWidth") && width != null && width.getType() == 1) {
                        // Top (i 0) goes to edge 1 and left (i 3) wraps to edge 0. A token that is
                        // not a type 1 length leaves that edge as it was.
                        border.setWidth((i + 1) % 4, DensityUtils.dpToPx(width.floatValue()));
                    } else if (key.equals("borderColor") && color != null) {
                        border.setEdgeColor((i + 1) % 4, color);
                    }
                }
                break;
            case "borderRadius":
                float[] radii = new float[4];
                for (int i = 0; sides != null && i < 4; i++) {
                    Length radius = StringUtil.parseLength(sides[i]);
                    // Unlike widths, a corner whose value is not a type 1 length becomes 0. With
                    // no value or more than four, every corner is set to 0.
                    radii[i] = radius != null && radius.getType() == 1 ? DensityUtils.dpToPx(radius.floatValue()) : 0;
                }
                border.setRadii(radii[0], radii[1], radii[2], radii[3]);
                if (view instanceof CornerRadiusHost) {
                    ((CornerRadiusHost) view).setCornerRadii(radii[0], radii[1], radii[2], radii[3]);
                }
                break;
            case "backgroundImage":
                // Strips a url(...) wrapper with optional quotes and spaces, so url('a.png')
                // becomes a.png; a value without a wrapper is kept as it is.
                String url = value == null ? "" : value.replaceAll("^\\s*url\\(\\s*['\"]?|['\"]?\\s*\\)\\s*$", "");
                if (!url.isEmpty() && !UrlUtils.isInvalid(url)) {
                    // The load is asynchronous. The callback writes into this same drawable
                    // instance and redraws; on failure the previous picture stays.
                    host.getImageLoader().load(ImageRequest.create(url), new ImageLoader.Callback() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            border.setDrawable(drawable);
                            view.invalidate();
                        }

                        @Override
                        public void onFailed(Drawable drawable) {
                        }
                    });
                }
                break;
            case "backgroundSize":
                if (parts.length > 0) {
                    // The first part is the horizontal size; without a second part the vertical
                    // size is null.
                    border.setSize(StringUtil.parseLength(parts[0]), parts.length > 1 ? StringUtil.parseLength(parts[1]) : null);
                }
                break;
            case "backgroundPosition":
                if (parts.length > 0) {
                    // Keywords become type 2 lengths carrying a gravity; "center" depends on which
                    // axis the part is for.
                    border.setPosition(position(parts[0], true), parts.length > 1 ? position(parts[1], false) : null);
                }
                break;
            case "backgroundRepeat":
                boolean repeatX = "repeat".equals(value) || "repeat-x".equals(value);
                boolean repeatY = "repeat".equals(value) || "repeat-y".equals(value);
                // "repeat" tiles both ways, "repeat-x" and "repeat-y" only one, and any other
                // value, such as no-repeat, passes null for both.
                border.setTileMode(repeatX ? Shader.TileMode.REPEAT : null, repeatY ? Shader.TileMode.REPEAT : null);
                break;
        }
        // Installs the drawable only when it is new, so a reused one is not set again.
        if (view.getBackground() != border) {
            view.setBackground(border);
        }
        if (view instanceof ImageLayoutParent) {
            // The widths are in the drawable's edge order, which setEdgeSize takes side by side,
            // so the children sit inside the border.
            float[] widths = border.getWidths();
            for (int side = 0; side < 4; side++) {
                ((ImageLayoutParent) view).setEdgeSize(side, widths[side]);
            }
        }
        view.invalidate();
    }

    /** The border drawable's stroke style of a CSS border style: 2 dotted, 3 dashed, else solid. */
    private static int strokeStyle(String style) {
        return "dotted".equals(style) ? 2 : "dashed".equals(style) ? 3 : -12;
    }

    /**
     * A background position: a keyword as the gravity it stands for, or a length.
     */
    private static Length position(String value, boolean horizontal) {
        switch (value) {
            case "left":
                return new Length(2, Gravity.LEFT);
            case "right":
                return new Length(2, Gravity.RIGHT);
            case "top":
                return new Length(2, Gravity.TOP);
            case "bottom":
                return new Length(2, Gravity.BOTTOM);
            case "center":
                // The same keyword centres on either axis, so the gravity depends on which part is
                // being read.
                return new Length(2, horizontal ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
            default:
                return StringUtil.parseLength(value);
        }
    }

    /**
     * One to four CSS values as four, in their order (top, right, bottom, left), or null.
     */
    private static String[] fourSides(String[] parts) {
        if (parts.length == 0 || parts.length > 4) {
            return null;
        }
        String top = parts[0];
        // CSS shorthand: "1px 2px 3px" gives top 1px, right 2px, bottom 3px, and left repeats
        // right, 2px.
        String right = parts.length > 1 ? parts[1] : top;
        String bottom = parts.length > 2 ? parts[2] : top;
        String left = parts.length > 3 ? parts[3] : right;
        return new String[]{top, right, bottom, left};
    }

    /**
     * Top, right, bottom, left in pixels, or null when a value is not a length.
     */
    private static int[] parsePadding(String value) {
        String[] parts = StringUtil.split(value);
        // All or nothing: the wrong number of parts, or any part that is not a type 1 length,
        // returns null and leaves the padding unchanged.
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
        // "4px 8px" gives top 4, right 8, bottom 4, left 8, before the density conversion.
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
        // Reads the attributes stored on the element that UrlUtils.getEventSource finds for the
        // view; a view without an element gives null.
        EventSource element = UrlUtils.getEventSource(view);
        return element != null ? element.getAttrs().get(key) : null;
    }

    /**
     * A length attribute in pixels, or 0 when it is absent or not a length.
     */
    public int getDimension(Attrs attrs, String key) {
        Length length = StringUtil.parseLength(attrs.getString(key));
        // Type 1 lengths are converted through DensityUtils.dpToPx and rounded; 0 stands for
        // absent, invalid and a real zero alike.
        return length != null && length.getType() == 1 ? Math.round(DensityUtils.dpToPx(length.floatValue())) : 0;
    }
}
