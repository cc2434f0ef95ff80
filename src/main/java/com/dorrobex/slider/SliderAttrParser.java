/*
 * Maps slider attribute keys onto SliderView setters. applyAttributes walks every key in the
 * Attrs, and applyAttribute switches on that key. Each branch reads its value back from the same
 * Attrs and calls the view only when the value is usable, so a null number or an empty colour
 * string leaves the view unchanged. The hyphenated and camel-case spellings of the block
 * attributes share one branch.
 */
package com.dorrobex.slider;

import android.graphics.Color;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.dorrobex.core.util.ColorUtil;
import com.evdavex.common.util.StringUtil;

public class SliderAttrParser extends AttributeUpdater<SliderView> {

    public SliderAttrParser(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(SliderView view, Attrs attrs) {
        // Keys are applied in whatever order attrs.keys() yields them. min, max, step and value
        // each recompute the progress from all four stored fields, so the final position depends
        // on the final values and not on the order of the keys.
        for(String attr: attrs.keys()){
            applyAttribute(attr, attrs, view);
        }
    }

    protected void applyAttribute(String attr, Attrs attrs, SliderView view) {
        // A key with no case falls out of the switch and is ignored.
        switch(attr) {
            case "activeColor":
                this.setActiveColor(view, attrs);
                break;
            case "backgroundColor":
                this.setBackgroundColor(view, attrs);
                break;
            case "block-color":
            case "blockColor":
                this.setBlockColor(view, attrs);
                break;
            case "value":
                this.setValue(view, attrs);
                break;
            case "max":
                this.setMaximum(view, attrs);
                break;
            case "min":
                this.setMinimum(view, attrs);
                break;
            case "step":
                this.setStep(view, attrs);
                break;
            case "block-size":
            case "blockSize":
                this.setBlockSize(view, attrs);
        }

    }

    private void setMinimum(SliderView view, Attrs attrs) {
        Double value = attrs.getDouble("min");
        if(value != null) {
            view.setMinimum(value);
        }

    }

    private void setMaximum(SliderView view, Attrs attrs) {
        Double value = attrs.getDouble("max");
        if(value != null) {
            view.setMaximum(value);
        }

    }

    private void setValue(SliderView view, Attrs attrs) {
        Double value = attrs.getDouble("value");
        if(value != null) {
            view.setValue(value);
        }

    }

    private void setStep(SliderView view, Attrs attrs) {
        Double value = attrs.getDouble("step");
        if(value != null) {
            view.setStep(value);
        }

    }

    private void setBlockSize(SliderView view, Attrs attrs) {
        // When both spellings are present the hyphenated key wins, as in setBlockColor. A size of
        // zero or below is ignored.
        int size = this.getDimension(attrs, attrs.has("block-size") ? "block-size" : "blockSize");
        if(size > 0) {
            view.setBlockSize(size);
        }
    }

    private void setBlockColor(SliderView view, Attrs attrs) {
        String color = attrs.getString(attrs.has("block-color") ? "block-color" : "blockColor");
        if(StringUtil.isEmpty(color)) {
            return;
        }
        // Color.WHITE is passed to ColorUtil as the default, which is the same colour
        // SliderView.init gives the thumb.
        int colorValue = this.parseColor(color, Color.WHITE);
        view.setBlockColor(colorValue);
    }

    private void setBackgroundColor(SliderView view, Attrs attrs) {
        String color = attrs.getString("backgroundColor");
        if(StringUtil.isEmpty(color)) {
            return;
        }
        // The default passed here is the same track colour constant that SliderView.init applies.
        int colorValue = this.parseColor(color, -1315861);
        view.setTrackColor(colorValue);
    }

    private void setActiveColor(SliderView view, Attrs attrs) {
        String color = attrs.getString("activeColor");
        if(StringUtil.isEmpty(color)) {
            return;
        }
        // The default passed here is the same active colour constant that SliderView.init applies.
        int colorValue = this.parseColor(color, -16749569);
        view.setActiveColor(colorValue);
    }

    /**
     * A static pass-through, so the three colour setters share one default-handling call.
     */
    private static int parseColor(String color, int defaultColor) {
        return ColorUtil.parseColor(color, defaultColor);
    }
}
