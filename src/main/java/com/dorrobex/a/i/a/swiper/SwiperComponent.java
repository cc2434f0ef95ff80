/*
 * Ties the swiper tag to a SwiperView. One SwiperAttributes instance serves every view of this
 * component. dispatchEvent turns transition and item-tap subscriptions into switches on the view,
 * and sends other events to the base. callMethod routes setData, insertData and removeRange,
 * filling in defaults for missing indices.
 */
package com.dorrobex.a.i.a.swiper;

import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;

/**
 * Component for the swiper tag: a SwiperView whose swiper-item children are its pages. The
 * change and animationfinish events are always sent to a listener the page set; transition and
 * the item taps are sent only once the page listens to them. Its methods give it pages from data:
 * setData {data}, insertData {index, data} and removeRange {start, range}; each page is then a
 * copy of the template swiper-item bound to its data item.
 */
public class SwiperComponent extends ComponentBase<SwiperView> {

    /**
     * Built once and returned for every view, so it must keep no state of its own for a view.
     */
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
                // Turning "transition" on or off only switches scroll dispatch on the view.
                view.setScrollDispatch(on);
                break;
            case "itemclick":
            case "itemlongclick":
                // itemclick and itemlongclick share one switch. Subscribing to either installs a
                // new listener; unsubscribing either clears it, even if the other is still wanted.
                view.setItemListener(on ? new ItemEventListener(getModuleContext(), view) : null);
                break;
            default:
                // change, animationfinish and all other events go to the base dispatch.
                super.dispatchEvent(id, view, event, on);
        }
    }

    @Override
    public Object getMethods() {
        // The same three names are handled in callMethod.
        return UrlUtils.toJsArray(new String[]{"setData", "insertData", "removeRange"});
    }

    @Override
    public Object callMethod(SwiperView view, String method, Attrs attrs, JsParams params) {
        // All three integers are read whatever the method is; each case uses only the ones it
        // needs.
        Integer index = attrs.getInteger("index");
        Integer start = attrs.getInteger("start");
        Integer range = attrs.getInteger("range");
        switch (method) {
            case "setData":
                view.setData(attrs.getList("data"));
                break;
            case "insertData":
                // A missing index appends. With 3 items and no index, the data goes in at 3.
                view.insertData(index != null ? index : view.getItemCount(), attrs.getList("data"));
                break;
            case "removeRange":
                // Missing values default to start 0 and range 1, so a bare removeRange removes the
                // first item.
                view.removeRange(start != null ? start : 0, range != null ? range : 1);
                break;
        }
        // An unknown method does nothing and also returns null.
        return null;
    }
}
