package com.dorrobex.a.i.a.progress;

import android.content.Context;
import android.os.Build;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {
	String activeMode;
	private int percent = -1;
	private int minValue;
	private boolean animate;
	private Runnable activeEnd;

	public ProgressView(Context context) {
		// The horizontal style gives a determinate bar.
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		applyDrawable();
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	/** Run when an animated change of the progress ends (ProgressBar animates for 80 ms). */
	public void setActiveEndListener(Runnable listener) {
		activeEnd = listener;
	}

	public void setActiveMode(String activeMode) {
		this.activeMode = activeMode;
	}

	@Override
	public void setProgress(int progress) {
		// Animated setProgress exists from API 24. Below API 26, which has no native min, progress
		// is shifted by minValue: with min 10, a progress of 35 becomes 25.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			super.setProgress(progress - minValue);
		} else {
			super.setProgress(progress - minValue, animate);
		}
		if (animate && activeEnd != null) {
			postDelayed(activeEnd, 80);
		}
	}

	@Override
	public synchronized void setMax(int max) {
		// Once a percent has been set, max is always forced to 100.
		if(percent >= 0){
			max = 100;
		}
		// Max is shifted by minValue too: max 110 with min 10 gives 100 (below API 26).
		super.setMax(max - minValue);
	}

	@Override
    public synchronized void setMin(int min) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	super.setMin(min);
		} else {
			// Undo the old min's shift before the new one applies.
			int oldMin = minValue;
			minValue = min;
            setProgress(getProgress() + oldMin);//Force a recalculation of scales
            setMax(getMax() + oldMin);//Force a recalculation of scales
        }
    }
	
	/** 百分比模式时，设置的值  */
	public void setPercent(int percent) {
		// Clamps to 0..100. this.percent is set before setMax, so max becomes 100.
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		this.percent = percent;
		if (100 != getMax()) {
			setMax(100);
		}
		setProgress(percent);
	}

	/** 活动进度条颜色 */
	public void setActiveColor(int color) {
		ProgressBarHelper.setLayerTint(this, color, android.R.id.progress);
	}


	/** 进度条背景颜色 */
	public void setTrackColor(int color) {
		ProgressBarHelper.setLayerTint(this, color, android.R.id.background);
	}

	/** 设置样式 */
	private void applyDrawable() {
		// These are the same defaults the parser falls back to for activeColor and
		// backgroundColor. A secondary color of 0 has alpha 0 and does not show.
		setProgressDrawable(ProgressBarHelper.createLayerDrawable(0xffebebeb, 0xff006bff, 0));
	}

	@Override
	public String toString() {
		return "[progress]";
	}
}
