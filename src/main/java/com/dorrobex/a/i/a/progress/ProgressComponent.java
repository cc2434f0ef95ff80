/*
 * Binds the "progress" tag to ProgressView: it creates the view, supplies a default size of 160 by
 * 6, routes attribute updates through its one ProgressAttributeParser and turns the view's
 * active-end callback into an "activeend" event.
 */
package com.dorrobex.a.i.a.progress;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.ComponentBase;

public class ProgressComponent extends ComponentBase<ProgressView> {
	private final ProgressAttributeParser parser;// 解析器

	public ProgressComponent(ModuleContext moduleContext) {
		super(moduleContext);
		parser = new ProgressAttributeParser(moduleContext);
	}

	@Override
	public String getTagName() {
		return "progress";
	}
	
	@Override
	public void applyAttributes(ProgressView view, Attrs values) {
		// When backgroundColor is present, every attribute goes through the parser first; the base
		// class's applyAttributes runs afterwards in every case.
		if (values.has("backgroundColor")) {
			getUpdater(view).applyAttributes(view, values);
		}
		super.applyAttributes(view,values);
	}

	@Override
	public ProgressAttributeParser getUpdater(Object view) {
		return parser;
	}

	@Override
	public Attrs getDefaultAttrs() {
		Attrs values = new Attrs();
		values.put("width", 160);
		values.put("height", 6);
		return values;
	}
	 
	@Override
	public ProgressView createView(Attrs values) {
		return new ProgressView(getContext());
	}
	
	@Override
	public void dispatchEvent(String method, final ProgressView view, String jsKey, boolean exists) {
		if (!"activeend".equals(jsKey)) {
			super.dispatchEvent(method, view, jsKey, exists);
			return;
		}
		// Registering installs a Runnable that fires activeend; unregistering passes null, so the
		// view stops posting a callback.
		view.setActiveEndListener(exists ? new Runnable() {
			@Override
			public void run() {
				getEventCallback(view).fire("activeend", null);
			}
		} : null);
	}
}
