/*
 * Registers the "button" tag: it builds ButtonView instances, supplies default styling (padding, a
 * light border, rounded corners and a light background) and hands every button the same
 * ButtonBinder as its updater.
 */
package com.dorrobex.button;

import android.view.View;
import android.widget.Button;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;

@SuppressWarnings("unchecked")
public class ButtonComponent<T extends Button> extends ComponentBase {

	private final ButtonBinder binder;

	public ButtonComponent(ModuleContext context) {
		super(context);
		binder = new ButtonBinder<>(context);
	}

	@Override
	public String getTagName() { return "button"; }

	/**
	 * The argument is ignored; the one binder made in the constructor serves every button of this
	 * component.
	 */
	public ButtonBinder getBinder(T button) { return binder; }

	@Override
	public Attrs getDefaultAttrs() {
		Attrs attrs = new Attrs();
		attrs.put("padding", "6px 20px");
		attrs.put("border", "1px solid #dfdfdf");
		attrs.put("borderRadius", "4px");
		attrs.put("backgroundColor", "#f8f8f8");
		return attrs;
	}

	public View buildView(Attrs options) { return createView(options); }

	public T createView(Attrs options) {
		// The unchecked cast holds only when T is a type that ButtonView belongs to, such as
		// Button itself.
		return (T) new ButtonView(getContext());
	}

	@Override
	public JsValue getUpdater(Object view) {
		return getBinder((T) view);
	}
}
