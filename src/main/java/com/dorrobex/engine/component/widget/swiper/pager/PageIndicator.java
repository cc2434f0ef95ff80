/*
 * Draws a centred row of dots for a ViewPager's pages. setViewPager records the pager, takes its
 * current page and listens for page selection. onDraw reads the page count from the pager's
 * adapter on every draw and colours the dot at the stored position as selected. The radius fixes
 * both the measured height and the spacing.
 */
package com.dorrobex.engine.component.widget.swiper.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A row of dots, one per page of a pager, the current page's dot in the selected colour.
 */
public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private int selectedColor;
    private float radius;
    private int position;
    private ViewPager pager;

    public PageIndicator(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    /**
     * Shows the pages of pager, following its current page.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Syncs with the current page straight away, because the listener only fires on later
        // changes.
        setPosition(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setPosition(position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec and height is one diameter rounded up, e.g. radius
        // 4.5 gives 9.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) Math.ceil(radius * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or adapter the count is 0 and nothing is drawn.
        int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // dots one diameter apart, centred
        float x = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
        for (int i = 0; i < count; i++, x += radius * 4) {
            paint.setColor(i == position ? selectedColor : color);
            canvas.drawCircle(x, radius, radius, paint);
        }
    }
}
