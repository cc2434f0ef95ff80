/*
 * Pager that holds a SwiperAdapter, forwards item, data and listener calls to it, and runs
 * autoplay. The AutoPlayTimer is created the first time autoplay is turned on, and each tick calls
 * showNextPage. A touch down pauses the timer, and a lift or cancel restarts it if it is still
 * marked running. setAdapter must run before any forwarding call, since those use the adapter
 * without a null check.
 */
package com.dorrobex.a.i.a.swiper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.component.widget.base.ItemViewHandler;
import com.dorrobex.engine.component.widget.list.ItemClickListener;
import com.dorrobex.engine.component.widget.swiper.pager.BaseViewPager;
import com.dorrobex.engine.component.widget.swiper.pager.PageMode;
import com.dorrobex.engine.component.widget.swiper.pager.Pageable;

import java.util.List;

class SwiperViewPager extends BaseViewPager implements Pageable, ItemViewHandler {
    private SwiperAdapter adapter;
    private AutoPlayTimer autoPlayTimer;
    final ModuleContext host;
    private int autoPlayInterval;

    public SwiperViewPager(Context context, ModuleContext host) {
        super(context);
        this.host = host;
        setNestedScrollingEnabled(false);
    }

    @Override
    public void addItemView(View view) {
        if (view instanceof SwiperItem) {
            addItem((SwiperItem) view);
        }
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        return this.adapter.getItemCount();
    }

    @Override
    public final void showNextPage(boolean smoothScroll) {
        // Moves one page ahead, then refreshes the page views.
        moveNext(smoothScroll);
        refreshPages();
    }

    public final void setScrollDispatch(boolean running) {
        if (this.adapter != null) {
            this.adapter.setScrollDispatch(running);
        }
    }

    public final void setAdapter(SwiperAdapter adapter) {
        this.adapter = adapter;
        // The typed reference is kept so that the forwarding methods need no cast.
        super.setAdapter(adapter);
    }

    public final SwiperAdapter getSwiperAdapter() {
        return this.adapter;
    }

    public final void addItem(SwiperItem item) {
        this.adapter.addItem(item);
    }

    public final void removeItem(SwiperItem item) {
        this.adapter.removeItem(item);
    }

    public final void setItemListener(ItemClickListener listener) {
        this.adapter.setItemListener(listener);
    }

    public final void setCurrentItemSilently(int item, boolean smoothScroll) {
        // The target is stored first, so the onPageSelected that setCurrentItem triggers sees it
        // and stays silent.
        this.adapter.setLastPosition(item);
        setCurrentItem(item, smoothScroll);
    }

    public final void setData(List data) {
        this.adapter.setData(data);
        // Pages are reset after the adapter rebuilds its items, which insertData and removeRange
        // do not do.
        resetPages();
    }

    public final void insertData(int index, List data) {
        this.adapter.insertData(index, data);
    }

    public final void removeRange(int start, int range) {
        this.adapter.removeRange(start, range);
    }

    public final void setAutoPlay(boolean run) {
        // Turning off leaves an existing timer in place but stopped, and turning off before any
        // timer exists creates none.
        setAutoPlayEnabled(run);
        if (run) {
            ensureAutoPlayTimer();
        }
        if (this.autoPlayTimer != null) {
            this.autoPlayTimer.setRunning(run);
        }
    }

    public final void setAutoPlayInterval(int interval) {
        // Kept in autoPlayInterval so a timer created later starts with this interval. A value of 0
        // or less leaves that timer at its 5000 ms default.
        this.autoPlayInterval = interval;
        if (this.autoPlayTimer != null) {
            this.autoPlayTimer.setInterval(interval);
        }
    }

    @Override
    public final void setOverScrollLimit(int position) {
        super.setOverScrollLimit(position);
    }

    public final void setTouchEnabled(boolean enabled) {
        setScrollEnabled(enabled);
    }

    public final void setPageMode(ModuleContext host, String mode) {
        setMode(PageMode.parse(mode));
    }

    public void stopAutoPlay() {
        if (this.autoPlayTimer != null) {
            // Removes the pending tick but leaves the timer marked running, so a later touch
            // release starts it again.
            this.autoPlayTimer.stopTimer();
        }
    }

    private void pauseAutoPlay() {
        if (this.autoPlayTimer != null) {
            this.autoPlayTimer.stopTimer();
        }
    }

    private void resumeAutoPlay() {
        if (this.autoPlayTimer != null) {
            // restartTimer posts only if the timer is still marked running, so a touch never
            // starts autoplay that was off.
            this.autoPlayTimer.restartTimer();
        }
    }

    private void ensureAutoPlayTimer() {
        if (this.autoPlayTimer == null) {
            this.autoPlayTimer = new AutoPlayTimer(this);
            if (this.autoPlayInterval > 0) {
                this.autoPlayTimer.setInterval(this.autoPlayInterval);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction keeps pointer index bits, so secondary-pointer actions match neither case.
        // Every event is still passed on to the pager.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resumeAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
