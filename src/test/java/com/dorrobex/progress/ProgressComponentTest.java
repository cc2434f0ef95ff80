package com.dorrobex.progress;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.LayerDrawable;

import com.dorrobex.EnginePage;
import com.dorrobex.a.i.a.progress.ProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(2500, layers.findDrawableByLayerId(android.R.id.progress).getLevel());
    }
}
