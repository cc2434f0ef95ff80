/*
 * Keeps per-view layout values in a static weak map, so views need no subclass to carry them.
 * apply parses width, height, display, flexShrink and flexDirection from attributes. The setters
 * override single values in code. A percentage width or height is kept as a fraction and resolved
 * only when getWidth or getHeight is given the container's size. A percentage leaves the plain
 * width or height at AUTO.
 */
package com.dorrobex.engine.layout.node;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.util.StringUtil;

import java.util.WeakHashMap;

/**
 * The layout values of one view inside an engine container: its size in pixels, whether it is
 * shown, how much it shrinks when its siblings do not fit, and for a container the direction in
 * which it places its children.
 */
public class LayoutNode {

    /** No size given: a child stretches across its container, and follows its content along it. */
    public static final int AUTO = -1;
    /** The size follows the content. */
    public static final int CONTENT = -3;

    /**
     * Weak keys let a node go once its view is no longer reachable, so nothing has to remove
     * entries.
     */
    private static final WeakHashMap<View, LayoutNode> NODES = new WeakHashMap<>();

    private int width = AUTO;
    private int height = AUTO;
    /**
     * -1 means no fraction; 0 is a valid fraction because the check is >= 0.
     */
    private float widthFraction = -1;
    private float heightFraction = -1;
    private int flexShrink = 1;
    private int display;
    private boolean row;

    public static LayoutNode of(View view) {
        LayoutNode node = NODES.get(view);
        // Creates on demand, unlike find; calling of on any view gives it a node.
        if (node == null) {
            node = new LayoutNode();
            NODES.put(view, node);
        }
        return node;
    }

    /**
     * The node of a view, or null for a view that has none (one the engine did not make).
     */
    public static LayoutNode find(View view) {
        return NODES.get(view);
    }

    /**
     * Takes the layout attributes among attrs: width, height (px, "%" of the container, or
     * "auto"), display ("none" hides), flexShrink and flexDirection ("row" or "column").
     */
    public void apply(Attrs attrs) {
        // Only keys present change anything, so an attribute missing from attrs keeps its earlier
        // value.
        for (String key : attrs.keys()) {
            switch (key) {
                case "width":
                    // Both fields come from the same string: a type 1 length sets the pixel width
                    // and clears the fraction, a type 3 length sets the fraction and leaves the
                    // width AUTO, and anything else resets both.
                    width = parseSize(attrs.getString(key));
                    widthFraction = fraction(attrs.getString(key));
                    break;
                case "height":
                    height = parseSize(attrs.getString(key));
                    heightFraction = fraction(attrs.getString(key));
                    break;
                case "display":
                    // Any value other than "none", including a null one, shows the view again.
                    display = "none".equals(attrs.getString(key)) ? 1 : 0;
                    break;
                case "flexShrink":
                    Integer shrink = attrs.getInteger(key);
                    // A missing or non-integer value falls back to the default shrink of 1, not to
                    // 0.
                    flexShrink = shrink != null ? shrink : 1;
                    break;
                case "flexDirection":
                    // Any value other than "row" means a column.
                    row = "row".equals(attrs.getString(key));
                    break;
            }
        }
    }

    private static int parseSize(String value) {
        Length length = StringUtil.parseLength(value);
        // Only type 1 lengths give a size, converted through DensityUtils.dpToPx and rounded;
        // every other value becomes AUTO.
        return length != null && length.getType() == 1 ? Math.round(DensityUtils.dpToPx(length.floatValue())) : AUTO;
    }

    private static float fraction(String value) {
        Length length = StringUtil.parseLength(value);
        return length != null && length.getType() == 3 ? length.floatValue() : -1;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        // Clears the fraction, so a size set in code wins over an earlier percentage.
        widthFraction = -1;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        heightFraction = -1;
    }

    /**
     * The width for a container whose inner width is known: a fraction of it when the width was
     * given in percent.
     */
    public int getWidth(int containerWidth) {
        // A fraction of 0.25 in a container 400 wide gives 100. Without a fraction the stored
        // width comes back, which may be AUTO or CONTENT, so callers must handle negative values.
        return widthFraction >= 0 ? Math.round(containerWidth * widthFraction) : width;
    }

    public int getHeight(int containerHeight) {
        return heightFraction >= 0 ? Math.round(containerHeight * heightFraction) : height;
    }

    public int getFlexShrink() {
        return flexShrink;
    }

    public void setFlexShrink(int flexShrink) {
        this.flexShrink = flexShrink;
    }

    /**
     * 0 when shown, 1 for display "none".
     */
    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public boolean isRow() {
        return row;
    }
}
