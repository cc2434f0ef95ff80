package com.dorrobex.button;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

import com.dorrobex.engine.ui.data.ComponentValue;
import com.dorrobex.core.component.util.ViewUtils;
import com.dorrobex.engine.ui.widget.form.ViewInterface;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.core.view.ViewHelper;

public class ButtonView extends Button
		implements ViewInterface {


	public ButtonView(Context context) {
		super(context, null, 0);
		setup(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewUtils.apply(this);
	}

	@Override
	public void requestLayout() {
		// Assumes any parent is an ImageLayoutParent; it is told about the change before the
		// normal layout request goes up the tree.
		if (getParent() != null)
			((ImageLayoutParent) getParent()).onChildRequestLayout(this);
		super.requestLayout();
	}

	private void setup(Context context) {
		ViewHelper.init(this);
		// Button text stays on one centred line and keeps its own letter case instead of the
		// platform's default upper-casing.
		setMaxLines(1);
		setGravity(Gravity.CENTER);
		setAllCaps(false);
	}

	@Override
	public void reset() { }

	@Override
	public ComponentValue getComponentValue() { return null; }

	@Override
	public int getViewType() { return 9; }

	@Override
	public String toString() { return "[button]"; }

}
