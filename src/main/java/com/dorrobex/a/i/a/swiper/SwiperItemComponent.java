/*
 * Component for the swiper-item tag. It creates a bare SwiperItem for each view and supplies one
 * shared attribute updater for every item. On release, it detaches the item from its SwiperView
 * before handing it to the base release.
 */
package com.dorrobex.a.i.a.swiper;

import android.support.annotation.CallSuper;
import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;

public class SwiperItemComponent extends ComponentBase {
    private final SwiperItemAttributes attributes;

    public SwiperItemComponent(ModuleContext host) {
        super(host);
        this.attributes = new SwiperItemAttributes(host);
    }

    @Override
    public String getTagName() {
        return "swiper-item";
    }

    public JsValue<SwiperItem> getAttributeHandler(SwiperItem view) {
        // The same updater instance serves every item, and the view argument is not used.
        return this.attributes;
    }

    public SwiperItem newItem(Attrs options) {
        return new SwiperItem(getModuleContext());
    }

    @CallSuper
    public void recycleItem(SwiperItem item) {
        // Detaching first takes the item out of its swiper's pages before the base class releases
        // it. Overrides must call super.
        item.detach();
        super.releaseView(item);
    }

    @Override
    public void releaseView(View view) {
        // Routes base-class releases through recycleItem. The cast expects the view to be a
        // SwiperItem.
        recycleItem((SwiperItem) view);
    }

    @Override
    public View createView(Attrs options) {
        return newItem(options);
    }

    @Override
    public JsValue getUpdater(Object view) {
        return getAttributeHandler((SwiperItem) view);
    }
}
