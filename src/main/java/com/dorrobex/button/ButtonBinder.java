/*
 * Binds markup attributes to a Button. A "type" attribute makes the button a form control:
 * "submit" and "reset" install click listeners that walk up the view tree to the nearest
 * FormListener ancestor and call its onSubmit or onReset. Without "type", the superclass's usual
 * attribute handling runs. bindProperties then adds the textTransform choice for plain buttons and
 * leaves radio buttons and check boxes alone.
 */
package com.dorrobex.button;

import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.component.widget.api.FormListener;
import com.dorrobex.engine.ui.AttributeUpdater;

public class ButtonBinder<T extends Button> extends AttributeUpdater<T> {

	public ButtonBinder(ModuleContext module) {
		super(module);
	}

	@Override
	public void applyAttributes(T button, Attrs value) {
		// The two branches exclude each other: a typed button gets only its click behaviour and
		// none of the superclass attribute handling.
		if (value.has("type")) {
			applyTypeAttribute(button, value);
		} else {
			/*
			 * 有type属性时，不需要为 Button 添加常规的属性支持。
			 */
			super.applyAttributes(button, value);
		}
	}

	@Override
	protected void bindProperties(T button, Attrs value) {
		if (!(button instanceof RadioButton ||
				button instanceof CheckBox)) {
			/* radio / checkbox 跳过此处理 */
			super.bindProperties(button, value);
			// textTransform "uppercase" shows the text in capitals; any other value as it is
			if (value.has("textTransform")) {
				button.setTransformationMethod("uppercase".equals(value.getString("textTransform"))
						? new AllCapsTransformation() : new NoLineBreakTransformation());
			}
		}
	}

	private void applyTypeAttribute(Button button, Attrs value) {
		String propType = value.getString("type");
		switch (propType) {
		// "button" and any type not listed set no listener, so clicking does nothing from here.
		case "button":
			break;	// ignore
		case "submit":
			bindSubmitClick(button);
			break;
		case "reset":
			bindResetClick(button);
			break;
		}
	}

	/**
	 * 设置 button 的点击事件，当点击时触发提交表单事件。
	 */
	protected void bindSubmitClick(Button button) {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form is looked up on every click rather than at bind time, so a button moved
				// into another form reaches the new one; outside any form the click is ignored.
				FormListener parent = (FormListener) findParentForm(v);
				if (parent != null) {
					parent.onSubmit();
				}
			}
		});
	}

	/**
	 * 设置 button 的点击事件，当点击时触发表单复位事件。
	 */
	protected void bindResetClick(Button button) {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FormListener parent = (FormListener) findParentForm(v);
				if (parent != null) {
					parent.onReset();
				}
			}
		});
	}

	/**
	 * 向上查找最近的 {@link FormListener} 父对象
	 */
	private View findParentForm(View view) {
		final ViewParent viewParent = view.getParent();
		// 视图树根节点的父对象不是 View
		if (!(viewParent instanceof View)) {
			return null;
		}
		final View parent = (View) viewParent;
		if (parent instanceof FormListener) {
			return parent;
		} else {
			return findParentForm(parent);
		}
	}
}
