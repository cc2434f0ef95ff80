/*
 * Turns SeekBar callbacks into "changing" and "change" script events that carry the slider's
 * current value. Both flags start false and are set through SliderComponent.setEventEnabled, so no
 * event fires until a script subscribes.
 */
package com.dorrobex.slider;

import android.widget.SeekBar;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.event.EventData;

class SliderListener implements SeekBar.OnSeekBarChangeListener {

    private final ModuleContext context;
    private boolean changeEnabled;
    private boolean changingEnabled;

    SliderListener(ModuleContext context) {
        this.context = context;
    }

    final void setChangeEnabled(boolean enabled) {
        this.changeEnabled = enabled;
    }

    final void setChangingEnabled(boolean enabled) {
        this.changingEnabled = enabled;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user-driven moves fire "changing". Progress set from code, such as by setValue or
        // stepUp, does not.
        if(this.changingEnabled && fromUser) {
            EventData eventData = new EventData();
            eventData.put("value", ((SliderView)seekBar).getValue());
            context.getEventHub().callbackFor(seekBar).fire("changing", eventData);
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Fires once for each released touch, even when the value did not move.
        if(this.changeEnabled) {
            EventData eventData = new EventData();
            eventData.put("value", ((SliderView)seekBar).getValue());
            context.getEventHub().callbackFor(seekBar).fire("change", eventData);
        }

    }
}
