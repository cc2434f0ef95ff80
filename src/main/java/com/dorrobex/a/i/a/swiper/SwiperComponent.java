package com.dorrobex.a.i.a.swiper;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.ComponentBase;

/**
 * Component for the swiper tag: a SwiperView whose swiper-item children are its pages. The
 * change and animationfinish events are always sent to a listener the page set; transition and
 * the item taps are sent only once the page listens to them.
 */
public class SwiperComponent extends ComponentBase<SwiperView> {

    private final SwiperAttributes attributes;

    public SwiperComponent(ModuleContext context) {
        super(context);
        attributes = new SwiperAttributes(context);
    }

    @Override
    public String getTagName() {
        return "swiper";
    }

    @Override
    public SwiperView createView(Attrs attrs) {
        return new SwiperView(getModuleContext());
    }

    @Override
    public SwiperAttributes getUpdater(Object view) {
        return attributes;
    }

    @Override
    public void dispatchEvent(String id, SwiperView view, String event, boolean on) {
        switch (event) {
            case "transition":
                view.setAutoPlayRunning(on);
                break;
            case "itemclick":
            case "itemlongclick":
                view.setItemListener(on ? new ItemEventListener(getModuleContext(), view) : null);
                break;
            default:
                super.dispatchEvent(id, view, event, on);
        }
    }
}
