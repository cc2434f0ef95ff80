/*
 * Lets each data entry pick its own page layout when there is no template item. createItem asks
 * the event callback to resolve a swiper-item template name for the entry, inflates that name, and
 * falls back to an empty SwiperItem. instantiateItem then reuses the held view and stamps it with
 * its position.
 */
package com.dorrobex.a.i.a.swiper;

import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.component.widget.base.BindableView;

/**
 * When a template item exists, all work defers to SwiperAdapter. Otherwise each page view comes
 * from the swiper-item template that the page names for its data entry.
 */
class LazySwiperAdapter extends SwiperAdapter {
    public LazySwiperAdapter(ModuleContext host, SwiperView swiperView) {
        super(host, swiperView);
    }

    @Override
    public View instantiateItem(ViewGroup container, View view, int position) {
        SwiperItemHolder holder = null;
        if (hasTemplate()) {
            return super.instantiateItem(container, view, position);
        }
        // With no recycled view, the holder built for the position is used. Otherwise the holder
        // owning the given view is found by identity.
        if (view == null) {
            holder = getItemAt(position);
        } else {
            holder = findItemByView(view);
        }
        ((BindableView) holder.view).setIndex(position);
        return holder.view;
    }

    @Override
    protected SwiperItemHolder createItem(int position) {
        if (hasTemplate()) {
            return super.createItem(position);
        }

        Object data = getItemData(position);
        String name = getEventCallback().resolveTemplate("swiper-item", data, position);
        View view = null;
        if (name != null) {
            view = findViewByName(name);
        }
        if (view == null) {
            // An empty SwiperItem is used when the name is null or inflation returns null, and the
            // holder still records the name, which may be null.
            view = new SwiperItem(this.host);
        }
        return createHolder(position, view, name);
    }
}
