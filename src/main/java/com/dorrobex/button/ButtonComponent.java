package com.dorrobex.button;

import android.view.View;
import android.widget.Button;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;

@SuppressWarnings("unchecked")
public class ButtonComponent<T extends Button> extends ComponentBase {

	/**
	 * One binder is shared by every button this component creates; getBinder ignores its argument.
	 */
	private final ButtonBinder buttonView;

	public ButtonComponent(ModuleContext context) {
		super(context);
		buttonView = new ButtonBinder<>(context);
	}

	@Override
	public String getTagName() { return "button"; }

	public ButtonBinder getBinder(T button) { return buttonView; }

	@Override
	public Attrs getDefaultAttrs() {
		Attrs button = new Attrs();
		button.put("padding", (Object) "6px 20px");
		button.put("border", (Object) "1px solid #dfdfdf");
		button.put("borderRadius", (Object) "4px");
		button.put("backgroundColor", (Object) "#f8f8f8");
		return button;
	}

	public View buildView(Attrs options) { return createView(options); }

	public T createView(Attrs options) {
		// The cast is unchecked under erasure; the object is always a ButtonView, whatever T is.
		return (T) new ButtonView(getContext());
	}

	@Override
	public JsValue getUpdater(Object view) {
		return getBinder((T) (Button) view);
	}
}
