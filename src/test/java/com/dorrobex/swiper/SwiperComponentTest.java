/*
 * Builds swiper elements through page scripts and checks the Android views behind them: the
 * indicator dots and the pager's adapter. The swiper's view holds the pager as child 0 and the
 * dots as child 1.
 */
package com.dorrobex.swiper;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.EnginePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwiperComponentTest {

    @Test
    public void indicatorDotsShowAndHide() {
        EnginePage page = new EnginePage();
        page.run("var swiper = engine.createElement('swiper', {height: '100px', 'indicator-dots': true});"
                + "engine.appendChild(engine.root, swiper);");
        View dots = ((ViewGroup) page.lastElement()).getChildAt(1);
        assertEquals(View.VISIBLE, dots.getVisibility());

        // Turning the attribute off hides the dots with GONE, so they take no space.
        page.run("engine.setAttributes(swiper, {'indicator-dots': false});");
        assertEquals(View.GONE, dots.getVisibility());
    }

    @Test
    public void removeRangeRemovesOnlyTheEntriesInTheRange() {
        EnginePage page = new EnginePage();
        page.run("var swiper = engine.createElement('swiper', {height: '100px'});"
                + "engine.appendChild(engine.root, swiper);"
                + "engine.appendChild(swiper, engine.createElement('swiper-item', {reusable: true}));"
                + "engine.callMethod(swiper, 'setData', {data: ['a', 'b', 'a']});"
                + "engine.callMethod(swiper, 'removeRange', {start: 2, range: 1});");
        // setData gives three entries, two of them equal. Removing the range from index 2 of
        // length 1 takes only the last 'a' and keeps the first, so the count is 2, not 1.
        ViewPager pager = (ViewPager) ((ViewGroup) page.lastElement()).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
