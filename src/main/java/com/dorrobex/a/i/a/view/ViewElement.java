/*
 * Plain container element for the view tag; its toString adds the hash code to tell instances
 * apart.
 */
package com.dorrobex.a.i.a.view;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.widget.container.ImageLayoutParent;

public class ViewElement extends ImageLayoutParent {

	public ViewElement(ModuleContext mdContext) {
		super(mdContext);
	}

	@Override
	public String toString() {
		return "[view]@" + hashCode();
	}

}
