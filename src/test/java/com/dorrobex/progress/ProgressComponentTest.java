/*
 * Sets a progress bar's min directly on its view and checks how value and max map onto the drawn
 * level. It checks both the native min and the shift used below API 26.
 */
package com.dorrobex.progress;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import com.dorrobex.EnginePage;
import com.dorrobex.a.i.a.progress.ProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProgressComponentTest {

    @Test
    public void aMinShowsTheValuesShareOfItsRange() {
        EnginePage page = new EnginePage();
        page.run("var bar = engine.createElement('progress', {});"
                + "engine.appendChild(engine.root, bar);");
        ProgressView bar = page.lastElement();
        bar.setMin(10);
        page.run("engine.setAttributes(bar, {max: 110, value: 35});");
        // 25 of the 100 from 10 to 110
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        // The progress layer's level runs from 0 to 10000, so (35 - 10) / (110 - 10) = 0.25 gives
        // 2500.
        assertEquals(2500, layers.findDrawableByLayerId(android.R.id.progress).getLevel());

        // below API 26 the min shifts value and max; a new min moves them from the old one's shift
        bar.setMin(0);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // From a min of 0, setMin(10) turns 35 and 110 into 25 and 100; setMin(20) then shifts
            // them by 10 more, to 15 and 90.
            bar.setMin(10);
            bar.setMin(20);
            assertEquals(15, bar.getProgress());
            assertEquals(90, bar.getMax());
        } finally {
            // This runs even when an assertion fails, so the lowered SDK_INT does not stay set.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
