/*
 * Implements the form tag as a container view that reads or resets the form fields below it. The
 * view is a FormListener, so onSubmit and onReset arrive on it directly. Each walks the view's
 * whole subtree with collect and then fires its event through the event hub callback for the form
 * view itself.
 */
package com.dorrobex.engine.ui.widget.form;

import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.core.bridge.JsObject;
import com.dorrobex.core.component.widget.api.FormListener;
import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.data.ComponentValue;
import com.dorrobex.engine.ui.event.EventData;
import com.dorrobex.widget.container.ImageLayoutParent;

/**
 * The "form" element: a container whose submit and reset buttons reach it. Submitting sends the
 * event "submit" with {value: {name: value}} of the named fields inside it; resetting resets them
 * and sends "reset".
 */
public class FormComponent extends ComponentBase<FormComponent.FormView> {

    public FormComponent(ModuleContext context) {
        super(context);
    }

    @Override
    public String getTagName() {
        return "form";
    }

    @Override
    public FormView createView(Attrs attrs) {
        // The attributes are not read here; the view needs only the module context.
        return new FormView(getModuleContext());
    }

    public static class FormView extends ImageLayoutParent implements FormListener {

        public FormView(ModuleContext context) {
            super(context);
        }

        @Override
        public void onSubmit() {
            JsObject values = new JsObject();
            // values is filled only when reading. Resetting passes null, and collect never touches
            // it then because every field takes the reset branch.
            collect(this, values, false);
            EventData data = new EventData();
            data.put("value", values);
            getModuleContext().getEventHub().callbackFor(this).fire("submit", data);
        }

        @Override
        public void onReset() {
            collect(this, null, true);
            getModuleContext().getEventHub().callbackFor(this).fire("reset", new EventData());
        }

        /**
         * Puts the value of each field inside group into values, or resets the fields.
         */
        private static void collect(ViewGroup group, JsObject values, boolean reset) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Fields are visited depth first. A field that is also a ViewGroup is searched as
                // well, so fields nested inside other fields count too.
                if (child instanceof ViewInterface && reset) {
                    ((ViewInterface) child).reset();
                } else if (child instanceof ViewInterface) {
                    ComponentValue value = ((ViewInterface) child).getComponentValue();
                    // A field that returns null adds nothing to the value object.
                    if (value != null) {
                        values.put(value.getName(), value.getValue());
                    }
                }
                if (child instanceof ViewGroup) {
                    collect((ViewGroup) child, values, reset);
                }
            }
        }

        @Override
        public String toString() {
            return "[form]";
        }
    }
}
