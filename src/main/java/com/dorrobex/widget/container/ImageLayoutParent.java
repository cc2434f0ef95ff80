/*
 * Measures and places a container's visible children along one line, a column or a row as its
 * LayoutNode says. onMeasure measures each child with a spec from childSpec. When the sum along
 * the main axis exceeds the inner size and some child can shrink, it measures those children again
 * at a reduced exact size, then sums the content and resolves its own size through widthMode and
 * heightMode. onLayout stacks the children from the padded and edged top-left corner using the
 * measured sizes, so it depends on onMeasure having run. The edges that setEdgeSize sets are read
 * by both passes.
 */
package com.dorrobex.widget.container;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.core.ui.widget.layout.params.ViewLayoutParams;
import com.dorrobex.engine.EngineRuntime;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.layout.node.LayoutNode;

/**
 * The engine's container view. It places its children one after another, down a column or, when
 * its node's direction is "row", along a row, each at the size its {@link LayoutNode} gives (or
 * its layout params, for a child without a node). A child without a size across the container
 * stretches over it; along it, the child takes its content's size. Children that do not fit
 * shrink by their flexShrink.
 */
public class ImageLayoutParent extends ViewGroup {

    /** The container takes its content's size when its parent leaves its size open. */
    public static final int MODE_CONTENT = 0;
    /** The container fills the size its parent offers. */
    public static final int MODE_FILL = 2;

    private ModuleContext moduleContext;
    private int widthMode = MODE_CONTENT;
    private int heightMode = MODE_CONTENT;
    /**
     * Indexed 0 left, 1 top, 2 right, 3 bottom; kept as floats and rounded only after a pair is
     * summed.
     */
    private final float[] edges = new float[4];

    public ImageLayoutParent(Context context) {
        super(context);
    }

    public ImageLayoutParent(ModuleContext moduleContext) {
        this(moduleContext.getContext());
        // Only this constructor sets moduleContext; after the Context constructor,
        // getModuleContext returns null.
        this.moduleContext = moduleContext;
    }

    public ModuleContext getModuleContext() {
        return moduleContext;
    }

    public EngineRuntime getRuntime() {
        return moduleContext.getRuntime();
    }

    public void setWidthMode(int mode) {
        widthMode = mode;
    }

    public void setHeightMode(int mode) {
        heightMode = mode;
    }

    /**
     * The border width on one side (0 left, 1 top, 2 right, 3 bottom), inside which the children
     * are placed, as the style binding set it.
     */
    public float getEdgeSize(int side) {
        return edges[side];
    }

    public void setEdgeSize(int side, float size) {
        edges[side] = size;
    }

    /**
     * Called by a child before its own layout request goes up. A request made while this
     * container is placing its children would be dropped, so it is made again afterwards.
     */
    public void onChildRequestLayout(View child) {
        // Outside a layout pass nothing is done here; inside one, the posted runnable requests
        // layout again once the current pass has finished.
        if (isInLayout()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private boolean isRow() {
        LayoutNode node = LayoutNode.find(this);
        return node != null && node.isRow();
    }

    private static boolean isHidden(View child) {
        LayoutNode node = LayoutNode.find(child);
        // A child counts as hidden when it is GONE or its node's display is 1; hidden children are
        // left out of measuring and laid out at zero size.
        return child.getVisibility() == GONE || (node != null && node.getDisplay() == 1);
    }

    private int innerWidth(int size) {
        // Example: size 300, padding 10 and 10, edges 1.5 and 1.5, which round to 3 together,
        // leaves 277; the result never goes below 0.
        return Math.max(0, size - getPaddingLeft() - getPaddingRight() - Math.round(edges[0] + edges[2]));
    }

    private int innerHeight(int size) {
        return Math.max(0, size - getPaddingTop() - getPaddingBottom() - Math.round(edges[1] + edges[3]));
    }

    /**
     * The measure spec of a child on one axis. inner is the container's inner size, or -1 when
     * it is not known yet.
     */
    private static int childSpec(View child, boolean horizontal, boolean alongMain, int inner) {
        LayoutNode node = LayoutNode.find(child);
        int size;
        if (node != null) {
            // Node sizes are resolved against the inner size, with 0 passed when that size is not
            // known.
            size = horizontal ? node.getWidth(Math.max(inner, 0)) : node.getHeight(Math.max(inner, 0));
        } else {
            LayoutParams params = child.getLayoutParams();
            size = horizontal ? params.width : params.height;
            // WRAP_CONTENT becomes LayoutNode.CONTENT, and MATCH_PARENT becomes the inner size
            // only when that size is known; otherwise it stays negative and is handled below.
            if (size == LayoutParams.WRAP_CONTENT) {
                size = LayoutNode.CONTENT;
            } else if (size == LayoutParams.MATCH_PARENT && inner >= 0) {
                size = inner;
            }
        }
        // A resolved size of zero or more is imposed exactly.
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        // Along the main axis, or when the inner size is unknown, a negative size leaves the child
        // unbounded, so it reports its content size.
        if (alongMain || inner < 0) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // Across the container, a content-sized child may be at most the inner size, and any other
        // negative size stretches it to exactly that size.
        return MeasureSpec.makeMeasureSpec(inner, size == LayoutNode.CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // -1 marks an axis the parent left unspecified; childSpec and the shrink step both test
        // for it.
        int innerWidth = widthSpecMode == MeasureSpec.UNSPECIFIED ? -1 : innerWidth(widthSize);
        int innerHeight = heightSpecMode == MeasureSpec.UNSPECIFIED ? -1 : innerHeight(heightSize);
        boolean row = isRow();
        int mainLimit = row ? innerWidth : innerHeight;

        int total = 0;
        int totalWeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isHidden(child)) {
                continue;
            }
            // In a row the width is the main axis; in a column the height is.
            child.measure(childSpec(child, true, row, innerWidth), childSpec(child, false, !row, innerHeight));
            int main = row ? child.getMeasuredWidth() : child.getMeasuredHeight();
            total += main;
            // The weight of a child is flexShrink times its main size, so larger children give up
            // more space.
            totalWeight += shrinkOf(child) * main;
        }
        // Example: a column with inner height 100 and children of 80 and 60, shrink 1: total 140,
        // overflow 40, weight 140. They become 80-22=58 and 60-17=43, which is 101 because each
        // share is truncated.
        if (mainLimit >= 0 && total > mainLimit && totalWeight > 0) {
            int overflow = total - mainLimit;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int main = row ? child.getMeasuredWidth() : child.getMeasuredHeight();
                int weight = shrinkOf(child) * main;
                // Children with zero weight keep their first measurement.
                if (isHidden(child) || weight == 0) {
                    continue;
                }
                // The product is taken in long so that overflow times weight cannot overflow an
                // int; the result is clamped at 0.
                int spec = MeasureSpec.makeMeasureSpec(Math.max(0, main - (int) ((long) overflow * weight / totalWeight)), MeasureSpec.EXACTLY);
                if (row) {
                    // The cross axis is measured again with alongMain false, so it is stretched or
                    // bounded just as in the first pass.
                    child.measure(spec, childSpec(child, false, false, innerHeight));
                } else {
                    child.measure(childSpec(child, true, false, innerWidth), spec);
                }
            }
        }

        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isHidden(child)) {
                continue;
            }
            if (row) {
                contentWidth += child.getMeasuredWidth();
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            } else {
                contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
                contentHeight += child.getMeasuredHeight();
            }
        }
        // Padding and edges are added back, reversing what innerWidth and innerHeight took off.
        contentWidth += getPaddingLeft() + getPaddingRight() + Math.round(edges[0] + edges[2]);
        contentHeight += getPaddingTop() + getPaddingBottom() + Math.round(edges[1] + edges[3]);
        setMeasuredDimension(resolveOwnSize(widthMeasureSpec, contentWidth, widthMode),
                resolveOwnSize(heightMeasureSpec, contentHeight, heightMode));
    }

    private static int shrinkOf(View child) {
        LayoutNode node = LayoutNode.find(child);
        // A child without a node shrinks with factor 1.
        return node != null ? node.getFlexShrink() : 1;
    }

    /**
     * EXACTLY takes the offered size, and UNSPECIFIED takes the content size. AT_MOST takes the
     * limit under MODE_FILL and otherwise the smaller of content and limit, so any mode value
     * other than MODE_FILL acts like MODE_CONTENT.
     */
    private static int resolveOwnSize(int spec, int content, int mode) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return mode == MODE_FILL ? size : Math.min(content, size);
            default:
                return content;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean row = isRow();
        int x = getPaddingLeft() + Math.round(edges[0]);
        int y = getPaddingTop() + Math.round(edges[1]);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isHidden(child)) {
                // Hidden children get an empty frame at the origin.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Every child starts at the same cross-axis offset; there is no alignment across the
            // line.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            if (row) {
                x += child.getMeasuredWidth();
            } else {
                y += child.getMeasuredHeight();
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ViewLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        // Only width and height are carried over into the new params.
        return new ViewLayoutParams(params.width, params.height);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        // Params of any other type fail this check and are converted through generateLayoutParams.
        return params instanceof ViewLayoutParams;
    }
}
