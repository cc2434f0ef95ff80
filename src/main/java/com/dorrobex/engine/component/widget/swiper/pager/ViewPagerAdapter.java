/*
 * Adapts views supplied by a subclass to ViewPager. instantiateItem records the pager's inner
 * width and adds the subclass view. getPageWidth uses that width to turn a fixed item width into a
 * page fraction. Because every page reports POSITION_NONE, any notifyDataSetChanged, including one
 * from setItemWidth, makes ViewPager destroy and rebuild all pages.
 */
package com.dorrobex.engine.component.widget.swiper.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are views. Each page shows the view that the subclass gives for its
 * position (recycled is null: the base keeps no views of its own). After a change of the data
 * every page is made again. With an item width, a page takes that share of the pager's width.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    private int itemWidth;
    /**
     * Inner width of the pager, updated on every instantiateItem; it stays 0 until the first page
     * is made, which makes getPageWidth return 1.
     */
    private int pagerWidth;

    /**
     * The number of pages.
     */
    public abstract int getItemCount();

    public abstract View instantiateItem(ViewGroup container, View recycled, int position);

    /**
     * A new holder of the page at this position.
     */
    public abstract Object loadItem(int position);

    public void setItemWidth(int width) {
        itemWidth = width;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pagerWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        View view = instantiateItem(container, null, position);
        // A view may still belong to another parent, and Android's addView throws if the child
        // already has one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // The page key is the view itself, which is what isViewFromObject and destroyItem rely on.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // Item width 300 in a pager 1000 wide gives 0.3; an item as wide as the pager or wider
        // falls back to a full page.
        return itemWidth > 0 && pagerWidth > itemWidth ? (float) itemWidth / pagerWidth : 1f;
    }
}
