/*
 * A container that takes part in sticky pinning as a StickyItem. StickyHelper reads its stickyTop
 * and reports each scroll position through onScroll. Once scroll events are enabled, onScroll
 * fires a "scroll" event with the position in dp and whether the view is pinned.
 */
package com.dorrobex.sticky;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.ui.event.EventData;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.engine.util.DensityUtils;

public class StickyView extends ImageLayoutParent implements StickyItem {

    private int stickyTop;
    private String tag;
    private boolean enabled;
    /**
     * Both are created on enable and dropped on disable. One EventData instance is reused, with
     * its keys overwritten before each fire.
     */
    private EventCallback scrollListener;
    private EventData eventData;

    public StickyView(ModuleContext context) {
        super(context);
    }

    public void setScrollEventEnabled(boolean enabled) {
        this.enabled = enabled;
        if(enabled) {
            scrollListener = this.getModuleContext().getEventHub().callbackFor(this);
            eventData = new EventData();
        }else {
            scrollListener = null;
            eventData = null;
        }
    }

    void setStickyTop(int stickyTop) {
        // A pixel offset from the top of the scroll viewport. StickyHelper compares it with the
        // view's top in pixels.
        this.stickyTop = stickyTop;
    }

    @Override
    public int getStickyTop() {
        return this.stickyTop;
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onScroll(int scrollTop, boolean isFixed) {
        // Nothing fires unless setScrollEventEnabled(true) has run.
        if(!enabled || scrollListener == null){
            return;
        }
        // StickyHelper passes the position in pixels; it is converted to dp for scripts.
        int scrollTopDp = DensityUtils.pxToDp(scrollTop);
        eventData.put("scrollTop", scrollTopDp);
        eventData.put("isFixed", isFixed);
        scrollListener.fire("scroll", eventData);
    }

    @Override
    public String toString() {
        return "[sticky]";
    }
}
