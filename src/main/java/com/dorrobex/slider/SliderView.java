/*
 * A SeekBar that maps a double range onto integer progress. Progress runs from 0 to getSteps().
 * The step size is the explicit step or, while step is 0, (max - min) / 128. The value, minimum,
 * maximum and step setters each recompute progress from the stored value, and getValue maps
 * progress back to a value. init sets the 0 to 100 range, a round GradientDrawable thumb and the
 * default colours, either through ProgressBarHelper layer tints or, on legacy APIs, a built layer
 * drawable.
 */
package com.dorrobex.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.SeekBar;

import com.dorrobex.engine.ui.UrlUtils;
import com.dorrobex.engine.ui.data.ComponentValue;
import com.dorrobex.engine.ui.widget.form.ViewInterface;
import com.dorrobex.a.i.a.progress.ProgressBarHelper;
import com.dorrobex.engine.util.DensityUtils;

public class SliderView extends SeekBar implements ViewInterface {

    private static final int trackMargin = Math.round(DensityUtils.dpToPx(3.5F));
    private static final int thumbSize = DensityUtils.dpToPx(28);

    private double minimum = 0.0;
    private double maximum = 0.0;
    private double value = 0.0;
    private double step = 0.0;
    /**
     * Rewritten only by updateRange, and only while step is 0.
     */
    private double defaultStep = 0.0;
    private GradientDrawable thumbDrawable;
    private SliderListener listener;

    public SliderView(Context context) {
        super(context, null, android.R.attr.seekBarStyle);
        this.init(context);
    }

    public final void setValue(double value) {
        this.value = value;
        this.updateProgress();
    }

    public final void setMaximum(double maximum) {
        this.maximum = maximum;
        this.updateRange();
    }

    public final void setMinimum(double newMinimum) {
        this.minimum = newMinimum;
        this.updateRange();
    }

    public final void setStep(double step) {
        this.step = step;
        this.updateRange();
    }

    public final void setActiveColor(int color) {
        ProgressBarHelper.setLayerTint(this, color, android.R.id.progress);
    }

    public final void setTrackColor(int color) {
        ProgressBarHelper.setLayerTint(this, color, android.R.id.background);
    }

    public void setBlockColor(int color) {
        this.thumbDrawable.setColor(color);
    }

    /**
     * The size is in pixels and applies to both width and height.
     */
    public void setBlockSize(int size) {
        this.thumbDrawable.setSize(size,size);
    }

    public final void increment(int steps) {
        // Moves by progress units, not value units. SeekBar clamps the result to the range 0 to
        // max.
        super.setProgress(super.getProgress() + steps);
    }

    public final void decrement(int steps) {
        super.setProgress(super.getProgress() - steps);
    }

    public final void setSecondaryColor(int color) {
        ProgressBarHelper.setLayerTint(this, color, android.R.id.secondaryProgress);
    }

    public final double getValue() {
        // The value of the current step, fraction included, so 2.9 is reported as 2.9.
        return this.progressToValue(super.getProgress());
    }

    @Override
    public ComponentValue getComponentValue() {
        // Without a form name the slider contributes nothing to form data.
        String name = UrlUtils.getFormName(this);
        if(name == null){
            return null;
        }
        return new ComponentValue(name, getValue());
    }

    @Override
    public void reset() {
        // Resets to 0, not to minimum. With min 10 and max 20 the computed progress is negative,
        // SeekBar clamps it to 0, and getValue then reports 10.
        this.setValue(0d);
    }

    @Override
    public int getViewType() {
        return 7;
    }

    public final SliderListener getListener() {
        return this.listener;
    }

    public final void setListener(SliderListener listener) {
        // Registering with SeekBar and storing the same object keeps getListener in step with the
        // listener that receives the callbacks.
        super.setOnSeekBarChangeListener(listener);
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On legacy APIs with an exact height, the layer insets are recomputed from that height
        // before measuring.
        if (ProgressBarHelper.isLegacyApi() && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            ProgressBarHelper.setLayerInset(this, MeasureSpec.getSize(heightMeasureSpec), SliderView.trackMargin);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        // While minimum and maximum are both 0 the divisions yield NaN, which Java casts and
        // rounds to 0. So max and progress stay 0 until setMaximum gives the range 100.
        this.setMinimum(0.0);
        this.setMaximum(100.0);
        this.setValue(0.0);
        this.setPadding(0, 0, 0, 0);
        super.setBackground(null);
        if (ProgressBarHelper.isLollipop()) {
            super.setSplitTrack(false);
        }

        // A corner radius of at least half the size draws the square thumb as a circle.
        this.thumbDrawable = new GradientDrawable();
        this.thumbDrawable.setSize(thumbSize, thumbSize);
        this.thumbDrawable.setCornerRadius(thumbSize);
        super.setThumb(this.thumbDrawable);
        super.setThumbOffset(0);
        if (ProgressBarHelper.isLegacyApi()) {
            super.setProgressDrawable(ProgressBarHelper.createLayerDrawable(-1315861, -16749569, 0));
        } else {
            this.setActiveColor(-16749569);
            this.setTrackColor(-1315861);
        }

        this.setBlockColor(Color.WHITE);
        ProgressBarHelper.setLayerHeight(this, trackMargin);
        this.disableAnimator();
    }

    private double progressToValue(int progress) {
        // The top progress maps exactly to maximum, because the last step may overshoot. For
        // example, min 0, max 10 and step 3 give 4 steps, and progress 4 reports 10 rather than
        // 12.
        return progress == super.getMax() ? this.maximum : progress * this.getStepSize() + this.minimum;
    }

    private void updateRange() {
        // without an explicit step the range is split into 128 steps
        if (this.step == 0.0D) {
            this.defaultStep = (this.maximum - this.minimum) / 128.0D;
        }

        // With a 0 to 100 range and no step, defaultStep is 0.78125, so the SeekBar max becomes
        // ceil(128.0) = 128.
        super.setMax(this.getSteps());
        this.updateProgress();
    }

    private void updateProgress() {
        int steps = this.getSteps();
        // Progress is the value's fraction of the range times the step count. Value 50 in 0 to 100
        // with 128 steps gives round(64.0) = 64. A value outside the range is clamped by SeekBar.
        super.setProgress((int) Math.round((this.value - this.minimum) / (this.maximum - this.minimum) * steps));
    }

    private int getSteps() {
        // Rounded up so the end of the range can always be reached: 10 / 3 = 3.33 becomes 4.
        return (int) Math.ceil((this.maximum - this.minimum) / this.getStepSize());
    }

    private double getStepSize() {
        return this.step > 0.0D ? this.step : this.defaultStep;
    }

    void disableAnimator() {
        // The state list animator is cleared only on API 23 to 25 inclusive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.setStateListAnimator(null);
        }

    }

    @Override
    public String toString() {
        return "[slider]";
    }
}
