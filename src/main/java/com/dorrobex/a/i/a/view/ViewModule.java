/*
 * Registers the "view" tag with the engine and builds its elements. buildElement delegates to
 * createView, which makes a new ViewElement from the module context and casts it to T; the
 * attributes are not read.
 */
package com.dorrobex.a.i.a.view;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.widget.container.ImageLayoutParent;

public class ViewModule<T extends ViewElement> extends ComponentBase {

	public ViewModule(ModuleContext context) {
		super(context);
	}

	@Override
	public String getTagName() {
		return "view";
	}

	public T createView(Attrs attrs) {
		return (T) new ViewElement(getModuleContext());
	}

	public ImageLayoutParent buildElement(Attrs attrs) {
		return createView(attrs);
	}
}
