/*
 * Drives slider elements through page scripts and by touch, checking the values their methods
 * return and the events a drag sends. The script logs each result under a prefix, and page.await
 * reads it back.
 */
package com.dorrobex.slider;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorrobex.EnginePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderComponentTest {

    @Test
    public void stepUpAndStepDownMoveTheValueByTheirSteps() throws Exception {
        EnginePage page = new EnginePage();
        // From 4, stepUp(3) moves three steps of 1 to 7, and stepDown with no count moves one step
        // to 6; the value that is no number then leaves 6.
        page.run("var slider = engine.createElement('slider', {min: 0, max: 10, step: 1, value: 4});"
                + "engine.appendChild(engine.root, slider);"
                + "engine.callMethod(slider, 'stepUp', 3);"
                + "console.log('up ' + engine.callMethod(slider, 'getValue'));"
                + "engine.callMethod(slider, 'stepDown');"
                // a value that is no number leaves the value as it is
                + "engine.setAttributes(slider, {value: 'high'});"
                + "console.log('down ' + engine.callMethod(slider, 'getValue'));"
                + "console.log('methods ' + engine.getMethods(slider));"
                + "var fine = engine.createElement('slider', {min: 0, max: 1, step: 0.1, value: 0.5});"
                + "engine.appendChild(engine.root, fine);"
                + "console.log('fine ' + engine.callMethod(fine, 'getValue'));");
        assertEquals("7", page.await("up "));
        assertEquals("6", page.await("down "));
        // getMethods gives the callable methods in this order, and JavaScript joins them with
        // commas when concatenated.
        assertEquals("stepUp,stepDown,getValue", page.await("methods "));
        // A fractional step keeps the value 0.5 as given.
        assertEquals("0.5", page.await("fine "));
    }

    @Test
    public void aDragSendsChangingThenChange() throws Exception {
        EnginePage page = new EnginePage();
        page.run("var slider = engine.createElement('slider', {min: 0, max: 100, step: 10, blockColor: '#ff0000', blockSize: '20px'});"
                + "engine.appendChild(engine.root, slider);"
                + "['changing', 'change'].forEach(function (type) {"
                + "  engine.on(slider, type, function (e) { console.log(type + ' ' + e.detail.value); });"
                + "});");
        // Layout runs first so that the view has the width and height used for the touch
        // coordinates below.
        page.layout();
        SliderView slider = page.lastElement();
        GradientDrawable thumb = (GradientDrawable) slider.getThumb();
        // The block color and size style the thumb, so #ff0000 becomes opaque red and 20px an
        // intrinsic width of 20.
        assertEquals(0xFFFF0000, thumb.getColor().getDefaultColor());
        assertEquals(20, thumb.getIntrinsicWidth());

        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The touch goes down at the left edge, moves to half the width and lifts there, which on
        // 0 to 100 is 50, also a multiple of the step 10.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
        // Both the changing and the change event carry 50.
        assertEquals("50", page.await("changing "));
        assertEquals("50", page.await("change "));
    }
}
