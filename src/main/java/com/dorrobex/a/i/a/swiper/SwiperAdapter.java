/*
 * Builds one SwiperItemHolder per page and keeps them in items. setData, insertData and
 * removeRange rebuild that list as a new one, while addItem and removeItem change it one holder at
 * a time. When the pager asks instantiateItem for a page view, it binds the data entry at that
 * position and attaches click handlers that report to the item listener. An inner page listener,
 * registered on the SwiperView in the constructor, tracks drag state so that change and
 * animationfinish events say whether a touch or autoplay caused them. lastPosition is shared
 * between that listener and setLastPosition so that programmatic jumps fire no change event.
 */
package com.dorrobex.a.i.a.swiper;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.ui.event.EventData;
import com.dorrobex.engine.component.widget.base.BindableView;
import com.dorrobex.engine.component.widget.list.ItemClickListener;
import com.dorrobex.engine.component.widget.swiper.pager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of SwiperItemHolder. Once data is set, each page is a copy of the
 * template item bound to the data entry at its position. It reports change, animationfinish and
 * transition events through its event callback.
 */
class SwiperAdapter extends ViewPagerAdapter {
    /**
     * Holds the last page reported by onPageSelected, or the target set by setLastPosition. It
     * starts at 0, as does lastPage, so selecting page 0 first fires no change.
     */
    private int lastPosition;

    private final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private int lastPage;
        private int lastState = ViewPager.SCROLL_STATE_IDLE;
        /**
         * True from a drag that turns into settling until the next idle state. It decides whether
         * the source is touch or autoplay.
         */
        private boolean userDragging = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only a drag followed by settling counts as a touch swipe. A drag that goes straight
            // back to idle still reports autoplay.
            if (lastState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                userDragging = true;
            }
            // Idle ends every scroll. animationfinish reports lastPage, the page from the most
            // recent onPageSelected, and the drag flag is cleared for the next scroll.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (getEventCallback() != null) {
                    EventData eventData = new EventData();
                    eventData.put("current", this.lastPage);
                    if (userDragging) {
                        eventData.put("source", "touch");
                    } else {
                        eventData.put("source", "autoplay");
                    }
                    getEventCallback().fire("animationfinish", eventData);
                }
                userDragging = false;
            }
            this.lastState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // The reported index is the position stored in the holder when it was made, not the
            // pager index itself.
            int current = SwiperAdapter.this.getItemAt(position).position;
            // No change event fires when the page equals the last selected one or the value stored
            // by setLastPosition. So a jump made through setCurrentItemSilently does not fire change.
            if (!(current == this.lastPage || current == SwiperAdapter.this.lastPosition)) {
                if (SwiperAdapter.this.getEventCallback() != null) {
                    EventData eventData = new EventData();
                    eventData.put("current", current);
                    if (userDragging) {
                        eventData.put("source", "touch");
                    } else {
                        eventData.put("source", "autoplay");
                    }
                    SwiperAdapter.this.getEventCallback().fire("change", eventData);
                }
            }
            // Both markers move to the new page even when no event fired, so selecting the same
            // page again stays silent.
            this.lastPage = current;
            SwiperAdapter.this.lastPosition = current;
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixel) {
            // Edge padding is adjusted on every scroll frame, whether or not transition events are
            // dispatched.
            SwiperAdapter.this.swiperView.handlePageScroll(position, offset);
            // Transition events carry the pixel offset on the scroll axis only, and the other axis
            // is 0.
            if (SwiperAdapter.this.dispatchScroll) {
                EventData data = new EventData();
                if (SwiperAdapter.this.swiperView.isVertical()) {
                    data.put("dx", 0);
                    data.put("dy", offsetPixel);
                } else {
                    data.put("dx", offsetPixel);
                    data.put("dy", 0);
                }
                SwiperAdapter.this.getEventCallback().fire("transition", data);
            }
        }
    }

    /**
     * Holders in page order, so index i of this list is pager page i.
     */
    private List<SwiperItemHolder> items = new ArrayList();
    private final PageChangeListener pageListener = new PageChangeListener();
    protected final ModuleContext host;
    private EventCallback eventCallback;
    /**
     * Backing entries for data-driven pages. The list passed to setData or insertData is stored by
     * reference, and removeItem and removeRange change it in place.
     */
    private List data;
    /**
     * Set once any non-empty data arrives and never cleared here. Until then, loadItem duplicates
     * the children that were added directly.
     */
    private boolean dataLoaded;
    private boolean dispatchScroll;
    private ItemClickListener itemListener;
    private final SwiperView swiperView;

    public SwiperAdapter(ModuleContext host, SwiperView swiperView) {
        this.host = host;
        this.swiperView = swiperView;
        swiperView.addPageChangeListener(pageListener);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public View instantiateItem(ViewGroup container, View view, int position) {
        if (view == null) {
            // Without a recycled view, the view already held for the position is bound. The cast
            // expects every page view to be a SwiperItem.
            view = getItemAt(position).view;
        }
        bindItem((SwiperItem) view, position);
        return view;
    }

    public void setItemListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    public boolean hasItemListener() {
        return this.itemListener != null;
    }

    public void setLastPosition(int position) {
        this.lastPosition = position;
    }

    public void setScrollDispatch(boolean value) {
        this.dispatchScroll = value;
    }

    private void rebuildItems(int size) {
        List<SwiperItemHolder> list = new ArrayList();
        for (int i = 0; i < size; i++) {
            list.add(createItem(i));
        }
        this.items = list;
    }

    public List<SwiperItemHolder> getItems() {
        return items;
    }

    public void addItem(SwiperItem item) {
        // The new holder takes the next index as its position, and the positions of the other
        // holders are left unchanged.
        SwiperItemHolder holder = createHolder(items.size(), item, null);
        items.add(holder);
        notifyChanged();
    }

    public final void removeItem(SwiperItem item) {
        SwiperItemHolder holder = findItemByView(item);
        if (holder != null) {
            items.remove(holder);
            // The data entry at the holder's stored position is dropped too when the list is long
            // enough. For example, removing the holder at 2 from five entries leaves four.
            if (data != null && data.size() > holder.position) {
                data.remove(holder.position);
            }
            notifyChanged();
        }
    }

    public void setData(List data) {
        if (data != null) {
            this.data = data;
            // An empty list still replaces the data and rebuilds zero pages, but leaves dataLoaded
            // as it was.
            if (!this.data.isEmpty()) {
                this.dataLoaded = true;
            }
            rebuildItems(this.data.size());
            notifyChanged();
        }
    }

    /**
     * The pages are made again for the new data. With no data yet, the given list itself is kept,
     * so later changes go to the caller's list.
     */
    public void insertData(int index, List data) {
        if (data != null) {
            // An empty insert is ignored entirely, with no rebuild and no notification.
            if (data.size() != 0) {
                if (this.data == null) {
                    this.data = data;
                } else {
                    // index follows List.addAll rules: it must be from 0 to size, otherwise
                    // IndexOutOfBoundsException is thrown.
                    this.data.addAll(index, data);
                }
                if (!this.data.isEmpty()) {
                    this.dataLoaded = true;
                }
                rebuildItems(this.data.size());
                notifyChanged();
            }
        }
    }

    public void removeRange(int start, int range) {
        // A start at or past getCount() is ignored. A range of 0 or less removes the single entry
        // at start. A positive range is clipped to the count: for example, start 3 and range 10
        // with count 5 clear entries 3 and 4.
        if (start < getCount()) {
            if (range > 0) {
                int end = start + range;
                if (end > getCount()) {
                    end = getCount();
                }
                // By position: an equal entry outside the range stays.
                this.data.subList(start, end).clear();
            } else {
                this.data.remove(start);
            }
            rebuildItems(this.data.size());
            notifyChanged();
        }
    }

    private void notifyChanged() {
        notifyDataSetChanged();
    }

    protected SwiperItemHolder getItemAt(int position) {
        return getItems().get(position);
    }

    protected SwiperItemHolder findItemByView(View view) {
        for (SwiperItemHolder itemHolder : getItems()) {
            if (itemHolder.view == view) {
                return itemHolder;
            }
        }
        return null;
    }

    protected SwiperItemHolder createItem(int position) {
        // Each page gets its own duplicate of the template item. With no template, copyTemplate
        // gives null and createHolder substitutes an empty SwiperItem.
        SwiperItem item = (SwiperItem) swiperView.copyTemplate();
        return createHolder(position, item, null);
    }

    @Override
    public SwiperItemHolder loadItem(int position) {
        // Before any data arrives, pages are duplicates of the directly added children, looked up
        // in the SwiperView's item map by position. Once data has arrived, a fresh item is created
        // and given its index.
        if (!this.dataLoaded) {
            return createHolder(position, (SwiperItem) swiperView.getItemMap().get(Integer.valueOf(position)).duplicate(), null);
        }
        SwiperItemHolder item = createItem(position);
        ((BindableView) item.view).setIndex(position);
        return item;
    }

    protected SwiperItemHolder createHolder(int position, View view, String name) {
        if (view != null) {
            // Pages are made unfocusable and given default ViewPager layout params before they are
            // held.
            view.setFocusable(false);
            view.setLayoutParams(new ViewPager.LayoutParams());
            return new SwiperItemHolder(position, view, name);
        }
        // A null view yields an empty SwiperItem whose holder has position 0, whatever position
        // was asked for.
        return new SwiperItemHolder(0, new SwiperItem(this.host), name);
    }

    protected void notifyItemClick(View parent, View child, int position) {
        if (this.itemListener != null) {
            this.itemListener.onItemClick(parent, child, position);
        }
    }

    protected boolean hasTemplate() {
        return swiperView.hasTemplate();
    }

    private void bindItem(SwiperItem item, final int position) {
        item.bind(position, getItemData(position));
        // A listener is added only when the item has none, so rebinding never stacks listeners.
        // The click and the long click keep reporting the position from the first binding.
        if (!item.hasOnClickListeners() && hasItemListener()) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwiperAdapter.this.notifyItemClick(v, null, position);
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true, consuming the long press, only while an item listener is set.
                    // The listener is read at press time, not captured at binding.
                    if (itemListener != null) {
                        itemListener.onItemLongClick(v, position);
                    }
                    return itemListener != null;
                }
            });
        }
    }

    protected Object getItemData(int position) {
        // No data, or an empty list, gives null for every position. Otherwise the index must lie
        // within the list.
        if (this.data == null || this.data.isEmpty()) {
            return null;
        }
        return this.data.get(position);
    }

    protected EventCallback getEventCallback() {
        // Resolved on first use and cached, bound to the SwiperView.
        if (this.eventCallback == null) {
            this.eventCallback = this.host.getEventHub().callbackFor(this.swiperView);
        }
        return this.eventCallback;
    }

    protected View findViewByName(String tag) {
        // Inflates the named template through the host renderer.
        return this.host.getRenderer().inflate(tag, View.class);
    }
}
