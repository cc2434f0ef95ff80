/*
 * Registers the "slider" tag. createView builds a SliderView wired to a SliderListener, attribute
 * updates go through one shared SliderAttrParser, and script calls stepUp, stepDown and getValue
 * are routed to the view. The View-typed overrides cast to SliderView and delegate to same-named
 * overloads, so they accept only views this component created. The event names "change" and
 * "changing" toggle flags on the view's listener, which fires nothing until those flags are set.
 */
package com.dorrobex.slider;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;

public class SliderComponent extends ComponentBase {

    private final SliderAttrParser attrParser;
    /**
     * Exposed to scripts through getMethods. Each name needs a matching case in invokeMethod.
     */
    private static String[] methodNames = new String[]{"stepUp", "stepDown", "getValue"};

    public SliderComponent(ModuleContext context) {
        super(context);
        this.attrParser = new SliderAttrParser(context);
    }

    @Override
    public String getTagName() {
        return "slider";
    }

    public void applyAttributes(SliderView view, Attrs attrs) {
        // the track colour is applied first so the remaining attributes see it set
        if(attrs.has("backgroundColor")) {
            // The parser's applyAttributes walks every key, so this pass applies all the slider
            // attributes, not only backgroundColor. Removing backgroundColor afterwards keeps it
            // from the base class, while the other keys still go on to super.applyAttributes.
            this.getParser(view).applyAttributes(view, attrs);
            attrs.remove("backgroundColor");
        }

        super.applyAttributes(view, attrs);
    }

    /**
     * The same parser instance serves every view.
     */
    public SliderAttrParser getParser(SliderView view) {
        return this.attrParser;
    }

    @Override
    public Attrs getDefaultAttrs() {
        Attrs attrs = new Attrs();
        // The default size is 160 wide and 31 high.
        attrs.put("height", Integer.valueOf(31));
        attrs.put("width", Integer.valueOf(160));
        return attrs;
    }

    @Override
    public final Object getMethods() {
        return UrlUtils.toJsArray(methodNames);
    }

    public Object invokeMethod(SliderView view, String name, Attrs attrs, JsParams params) {
        switch(name) {
            case "stepUp":
                // The first script argument is read as a float, defaulting to 1, and floored: 2.7
                // moves two progress units and -0.5 becomes -1. Units are progress steps, not
                // value units, so with the default 0 to 100 range and no step, one unit is 100 /
                // 128 = 0.78125.
                int upSteps = (int) Math.floor(attrs.getFloat("js_parameters", 1f).floatValue());
                view.increment(upSteps);
                return null;
            case "stepDown":
                // Uses the same flooring as stepUp. SeekBar clamps the resulting progress at 0.
                int downSteps = (int) Math.floor(attrs.getFloat("js_parameters", 1f).floatValue());
                view.decrement(downSteps);
                return null;
            case "getValue":
                // This is the value of the current step from SliderView.getValue.
                return view.getValue();
            // Unknown method names return null, the same result as the two step methods.
            default:
                return null;
        }
    }

    public SliderView newSlider(Attrs attrs) {
        // The listener attached here is the only one setEventEnabled can reach, through
        // view.getListener().
        SliderView slider = new SliderView(getContext());
        slider.setListener(new SliderListener(getModuleContext()));
        return slider;
    }

    public void setEventEnabled(SliderView view, String name, boolean enabled) {
        // Assumes the view came from newSlider, which is what sets its listener. Event names other
        // than the two cases are ignored.
        SliderListener listener = view.getListener();
        switch(name) {
            case "change":
                listener.setChangeEnabled(enabled);
                break;
            case "changing":
                listener.setChangingEnabled(enabled);
        }

    }

    public void dispatchEvent(String uiId, SliderView view, String eventName, boolean isSet) {
        // uiId is not read. Subscribing or unsubscribing only flips the listener flag.
        this.setEventEnabled(view, eventName, isSet);
    }

    @Override
    public View createView(Attrs attrs) {
        return newSlider(attrs);
    }

    @Override
    public Object callMethod(View view, String name, Attrs attrs, JsParams params) {
        // The cast throws ClassCastException for any view that is not a SliderView.
        return invokeMethod((SliderView) view, name, attrs, params);
    }

    @Override
    public void dispatchEvent(String uiId, View view, String eventName, boolean isSet) {
        dispatchEvent(uiId, (SliderView) view, eventName, isSet);
    }

    @Override
    public JsValue getUpdater(Object view) {
        return getParser((SliderView) view);
    }

    @Override
    public void applyAttributes(View view, Attrs attrs) {
        applyAttributes((SliderView) view, attrs);
    }
}
