/*
 * A bindable page view that remembers the SwiperView holding it, so that detach removes it from
 * that parent and clears the link. The reusable flag makes SwiperView keep the item as a template
 * instead of a page.
 */
package com.dorrobex.a.i.a.swiper;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.component.widget.base.BindableView;
import com.dorrobex.engine.component.widget.base.Detachable;

public class SwiperItem extends BindableView implements Detachable {
    private SwiperView parent;
    private boolean reusable;

    public SwiperItem(ModuleContext host) {
        super(host);
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public boolean isReusable() {
        return this.reusable;
    }

    public void setParent(SwiperView parent) {
        this.parent = parent;
    }

    @Override
    public void detach() {
        if (this.parent != null) {
            // parent is cleared after removal, so a second detach does nothing.
            this.parent.removeView(this);
            this.parent = null;
        }
    }

    @Override
    public String toString() {
        return "[swiper-item]";
    }
}
