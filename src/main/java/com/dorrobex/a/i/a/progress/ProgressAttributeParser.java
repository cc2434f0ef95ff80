/*
 * Applies markup attributes to a ProgressView: applyAttributes walks every key in the Attrs, and
 * applyAttribute routes each known name to one setter while unknown names are ignored. Keys are
 * handled in the order attrs.keys() gives them, which matters because a percent applied earlier
 * makes ProgressView.setMax use 100 for any later max. A null or empty value leaves the view's
 * current setting in place.
 */
package com.dorrobex.a.i.a.progress;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.util.ColorUtil;
import com.evdavex.common.util.StringUtil;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.evdavex.core.util.TypeUtil;

public class ProgressAttributeParser extends AttributeUpdater<ProgressView> {

	public ProgressAttributeParser(ModuleContext moduleContext) {
		super(moduleContext);
	}
	
	@Override
	public void applyAttributes(ProgressView view, Attrs attrs) {
		for (String name : attrs.keys()) {
			applyAttribute(name, attrs, view);
		}
	}
	
	protected void applyAttribute(String name, Attrs values, ProgressView view) {
		switch (name) {
		case "value":
			applyValue(view, values);
			break;
		case "max":
			applyMax(view, values);
			break;
		case "active":
			applyActive(view, values);
			break;
		case "percent":
			applyPercent(view, values);
			break;
		case "active-mode":
			applyActiveMode(view, values);
			break;
		case "activeColor":
			applyActiveColor(view, values);
			break;
		case "backgroundColor":
			applyBackgroundColor(view, values);
			break;
		}
	}
	
	/**
	 * The new max passes through ProgressView.setMax, which uses 100 instead once a percent has
	 * been set and subtracts the min offset below API 26.
	 */
	private void applyMax(ProgressView view, Attrs values) {
		Integer max = values.getInteger("max");
		if (max != null) {
			view.setMax(max);
		}
	}

	/**
	 * If animation is on and an active-end listener exists, ProgressView.setProgress also posts
	 * that listener to run 80 ms later.
	 */
	protected void applyValue(ProgressView view, Attrs values) {
		Integer value = values.getInteger("value");
		if (value != null) {
			view.setProgress(value);
		}
	}
	
	/**
	 * ProgressView clamps the percent to 0..100, so 130 becomes 100, and switches max to 100
	 * before setting it as the progress.
	 */
	protected void applyPercent(ProgressView view, Attrs values) {
		Integer percent = values.getInteger("percent");
		if (percent != null) {
			view.setPercent(percent);
		}
	}

	/** 默认动画  */
	private void applyActive(ProgressView view, Attrs values) {
		Boolean active = TypeUtil.parseBoolean(values.get("active"));
		if (active != null) {
			view.setAnimate(active);
		}
	}
	
	/** 动画模式  */
	private void applyActiveMode(ProgressView view, Attrs values) {
		String mode = values.getString("active-mode");
		if (mode != null) {
			view.setActiveMode(mode);
		}
	}

	/**
	 * 设置激活颜色
	 */
	private void applyActiveColor(ProgressView view, Attrs values) {
		String color = values.getString("activeColor");
		if (StringUtil.isEmpty(color)) {
			return;
		}
		// The second argument equals the progress colour ProgressView installs in applyDrawable;
		// the tint lands on the layer with id android.R.id.progress.
		view.setActiveColor(ColorUtil.parseColor(color,0xff006bff));
	}

	private void applyBackgroundColor(ProgressView view, Attrs values) {
		String backgroundColor = values.getString("backgroundColor");
		if (StringUtil.isEmpty(backgroundColor)) {
			return;
		}
		// The backgroundColor attribute tints the track layer, android.R.id.background, not the
		// view's own background.
		view.setTrackColor(ColorUtil.parseColor(backgroundColor,0xffebebeb));
	}
}
