/*
 * Hosts a full-size SwiperViewPager inside a FrameLayout and routes swiper-item children to it.
 * addView intercepts SwiperItem children, keeping a reusable one, or else the first one, as the
 * template and registering each non-reusable one as a page; other children are laid out normally.
 * Data and item calls pass through to the pager's adapter, which reads the template and item map
 * back from this view. Start and end padding go on the pager, and during scrolls the combined
 * padding can move to one side near the first and second-to-last pages. An optional page indicator
 * is added at the bottom on demand.
 */
package com.dorrobex.a.i.a.swiper;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.component.widget.list.ItemClickListener;
import com.dorrobex.engine.component.widget.swiper.pager.PageIndicator;
import com.dorrobex.engine.util.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwiperView extends FrameLayout {
    /**
     * Item duplicated for each data-driven page. It is set by a reusable child, or else by the
     * first SwiperItem added.
     */
    private SwiperItem templateItem;
    /**
     * Null until set. The getters treat null as 0, and hasPadding checks whether either padding
     * was ever set.
     */
    private Integer endPadding;
    private final ModuleContext host;
    private PageIndicator indicator;
    private boolean indicatorVisible;
    /**
     * Directly added page items, keyed in insertion order from nextKey. The adapter duplicates
     * these by pager position before data is loaded. nextKey is not reset by clearItems, so keys
     * are not reused.
     */
    private Map<Integer, SwiperItem> itemMap = new HashMap();
    private int nextKey = 0;
    /**
     * Set only through setHasLoop and separate from the pager's own loop flag. Both flags decide
     * shouldAdjustEdgePadding.
     */
    private boolean loop = false;
    private float pageOffset = 0.0f;
    private SwiperViewPager pager;
    private Integer startPadding;

    public SwiperView(ModuleContext host) {
        super(host.getContext());
        this.host = host;
        initPager();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof SwiperItem) {
            SwiperItem item = (SwiperItem) child;
            // A reusable child becomes the template only. It is not added as a page and gets no
            // parent, so detach on it does nothing.
            if (item.isReusable()) {
                this.templateItem = item;
                return;
            }
            // A non-reusable child is always a page, and the first one is also the template if
            // none exists yet.
            if (this.templateItem == null) {
                this.templateItem = item;
            }
            // Post-increment, so the first page gets key 0 and the next gets 1.
            int key = this.nextKey++;
            this.itemMap.put(key, item);
            item.setParent(this);
            addItem(item);
            postInvalidateIndicator();
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View child) {
        if (child instanceof SwiperItem) {
            // SwiperItems are removed from the pager's pages, not from this layout, because
            // addView never added them as children here.
            removeItem((SwiperItem) child);
            postInvalidateIndicator();
        } else {
            super.removeView(child);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {
            // Width is forced to match the parent whatever the caller asked for, and height is
            // kept.
            params.width = LayoutParams.MATCH_PARENT;
        }
        super.setLayoutParams(params);
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // Uses the silent path, so the page listener fires no change event for this jump.
        this.pager.setCurrentItemSilently(item, smoothScroll);
    }

    public final void setIndicatorPosition(int position) {
        if (this.indicator != null) {
            this.indicator.setPosition(position);
        }
    }

    public final void setAutoPlay(boolean enabled) {
        this.pager.setAutoPlay(enabled);
    }

    public final void setAutoPlayInterval(int ms) {
        this.pager.setAutoPlayInterval(ms);
    }

    public final void setOverScrollLimit(int range) {
        this.pager.setOverScrollLimit(range);
    }

    public final void setLoop(boolean enabled) {
        this.pager.setLoopEnabled(enabled);
        // Turning loop on reapplies padding only if some padding was ever set.
        if (enabled && hasPadding()) {
            refreshPadding();
        }
    }

    public final void setTouchEnabled(boolean enabled) {
        this.pager.setTouchEnabled(enabled);
    }

    public boolean isVertical() {
        return this.pager.isVertical();
    }

    public final void setStartPadding(int padding) {
        this.startPadding = Integer.valueOf(padding);
        refreshPadding();
    }

    public final void setEndPadding(int padding) {
        this.endPadding = Integer.valueOf(padding);
        refreshPadding();
    }

    public final void setHasLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Edge padding is only shifted for a non-looping pager with at least two pages.
     */
    public final boolean shouldAdjustEdgePadding() {
        return this.loop && !this.pager.isLoopEnabled() && getItemCount() >= 2;
    }

    public final void setItemWidth(int width) {
        // Ignored for a vertical pager.
        if (!this.pager.isVertical()) {
            this.pager.getSwiperAdapter().setItemWidth(width);
        }
    }

    public void setPageMode(String mode) {
        this.pager.setPageMode(this.host, mode);
    }

    public void setPagerOverScrollMode(int mode) {
        this.pager.setOverScrollMode(mode);
    }

    public int getCurrentItem() {
        return this.pager.getCurrentItem();
    }

    public int getItemCount() {
        return this.pager.getItemCount();
    }

    public void setOffscreenPageLimit(int limit) {
        this.pager.setOffscreenPageLimit(limit);
    }

    public int getOffscreenPageLimit() {
        return this.pager.getOffscreenPageLimit();
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pager.addOnPageChangeListener(listener);
    }

    public void setItemListener(ItemClickListener listener) {
        this.pager.setItemListener(listener);
    }

    public final void setIndicatorVisible(boolean visible) {
        // The indicator is built once, on the first visible call, and shown or hidden afterwards.
        if (visible == this.indicatorVisible) {
            return;
        }
        this.indicatorVisible = visible;
        if (this.indicatorVisible && this.indicator == null) {
            this.indicator = new PageIndicator(getContext());
            // Radius and bottom margin are converted from dp to pixels for the current density.
            int radius = DensityUtils.dpToPx(5);
            this.indicator.setColor(1291845632);
            this.indicator.setSelectedColor(Color.BLACK);
            this.indicator.setRadius(radius);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = DensityUtils.dpToPx(15);
            this.indicator.setLayoutParams(params);
            addView(this.indicator);
            this.indicator.setViewPager(this.pager);
        }
        if (this.indicator != null) {
            this.indicator.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    protected View copyTemplate() {
        // Each call returns a new duplicate, or null when there is no template.
        return this.templateItem != null ? this.templateItem.duplicate() : null;
    }

    protected Map<Integer, SwiperItem> getItemMap() {
        return this.itemMap;
    }

    protected boolean hasTemplate() {
        return this.templateItem != null;
    }

    public void setData(List data) {
        this.pager.setData(data);
    }

    public void insertData(int index, List data) {
        this.pager.insertData(index, data);
    }

    public void removeRange(int start, int range) {
        this.pager.removeRange(start, range);
    }

    public void addItem(SwiperItem item) {
        this.pager.addItem(item);
    }

    public void removeItem(SwiperItem item) {
        this.pager.removeItem(item);
    }

    public void setScrollDispatch(boolean value) {
        this.pager.setScrollDispatch(value);
    }

    final void handlePageScroll(int position, float offset) {
        if (shouldAdjustEdgePadding()) {
            // Saved so a later refreshPadding can restore the same padding mid-scroll.
            this.pageOffset = offset;
            adjustEdgePadding(position, offset);
        }
    }

    private void refreshPadding() {
        // Padding must not clip, and at least two offscreen pages are kept, so neighbouring pages
        // can draw in the padded area.
        if (getClipToPadding()) {
            setClipToPadding(false);
        }
        if (getOffscreenPageLimit() < 2) {
            setOffscreenPageLimit(2);
        }
        if (!shouldAdjustEdgePadding()) {
            resetPadding();
        } else {
            // Reapplies the edge layout for the current page using the last saved scroll offset.
            adjustEdgePadding(getCurrentItem(), this.pageOffset);
        }
    }

    private void postInvalidateIndicator() {
        if (this.indicator != null) {
            this.indicator.postInvalidate();
        }
    }

    // On the first and the second-to-last page the whole padding moves to one side
    private final void adjustEdgePadding(int position, float offset) {
        // count is the last index, so last matches position count - 1. With 5 pages, position 0 at
        // offset 0.2 puts all padding on the end side, and position 3 at offset 0.7 puts it all on
        // the start side.
        int count = getItemCount() - 1;
        boolean first = position == 0;
        boolean last = position == count - 1;
        if (first) {
            if (offset < 0.5f) {
                shiftPaddingLeft();
            } else {
                resetPadding();
            }
        } else if (last) {
            if (offset > 0.5f) {
                shiftPaddingRight();
            } else {
                resetPadding();
            }
        } else if (offset > 0.0f) {
            resetPadding();
        }
    }

    private void initPager() {
        this.pager = new SwiperViewPager(getContext(), this.host);
        this.pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPagerOverScrollMode(this.host.getOverScrollMode()); //Android overscroll setting
        addView(this.pager);
        // The adapter's constructor registers its listener through this.pager, so the pager must
        // exist before the adapter is made.
        this.pager.setAdapter(new LazySwiperAdapter(this.host, this));
    }

    public void clearItems() {
        // Stops autoplay and forgets the direct children, while the pages already in the adapter
        // stay.
        this.pager.stopAutoPlay();
        this.itemMap.clear();
    }

    public boolean getClipToPadding() {
        return this.pager.getClipToPadding();
    }

    @Override
    public void setClipToPadding(boolean value) {
        this.pager.setClipToPadding(value);
    }

    private final void shiftPaddingLeft() {
        boolean vertical = this.pager.isVertical();
        int currentStart = vertical ? this.pager.getPaddingTop() : this.pager.getPaddingLeft();
        int currentEnd = vertical ? this.pager.getPaddingBottom() : this.pager.getPaddingRight();
        int startPadding = getStartPadding();
        // All padding goes to the end side and none to the start. For example, start 20 and end 30
        // give an end of 50, and setPadding is skipped when that is already in place.
        int endOffset = getEndPadding() + startPadding;
        if (currentStart == 0 && currentEnd == endOffset) {
            return;
        }
        if (vertical) {
            this.pager.setPadding(0, 0, 0, endOffset);
        } else {
            this.pager.setPadding(0, 0, endOffset, 0);
        }
    }

    private final void shiftPaddingRight() {
        boolean vertical = this.pager.isVertical();
        int currentStart = vertical ? this.pager.getPaddingTop() : this.pager.getPaddingLeft();
        int currentEnd = vertical ? this.pager.getPaddingBottom() : this.pager.getPaddingRight();
        int startPadding = getStartPadding();
        int endOffset = getEndPadding() + startPadding;
        // Mirror of shiftPaddingLeft: the whole sum goes to the start side, with none at the end.
        if (currentStart == endOffset && currentEnd == 0) {
            return;
        }
        if (vertical) {
            this.pager.setPadding(0, endOffset, 0, 0);
        } else {
            this.pager.setPadding(endOffset, 0, 0, 0);
        }
    }

    private final void resetPadding() {
        boolean vertical = this.pager.isVertical();
        int currentStart = vertical ? this.pager.getPaddingTop() : this.pager.getPaddingLeft();
        int currentEnd = vertical ? this.pager.getPaddingBottom() : this.pager.getPaddingRight();
        int startPadding = getStartPadding();
        int endPadding = getEndPadding();
        // Restores the configured split, touching the pager only when its current padding differs.
        if (currentStart != startPadding || currentEnd != endPadding) {
            if (vertical) {
                this.pager.setPadding(0, startPadding, 0, endPadding);
            } else {
                this.pager.setPadding(startPadding, 0, endPadding, 0);
            }
        }
    }

    int getEndPadding() {
        return this.endPadding != null ? this.endPadding.intValue() : 0;
    }

    int getStartPadding() {
        return this.startPadding != null ? this.startPadding.intValue() : 0;
    }

    boolean hasPadding() {
        return (this.endPadding == null && this.startPadding == null) ? false : true;
    }

    @Override
    public String toString() {
        return "[swiper]";
    }
}
