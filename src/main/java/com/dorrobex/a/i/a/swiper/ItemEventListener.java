/*
 * Turns item clicks and long clicks into itemclick and itemlongclick events, fired through the
 * event callback of the owning SwiperView. Each event carries the page position under the key
 * index.
 */
package com.dorrobex.a.i.a.swiper;

import android.view.View;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.component.widget.list.ItemClickListener;

import java.util.HashMap;
import java.util.Map;

public class ItemEventListener implements ItemClickListener {
    private ModuleContext host;
    private EventCallback emitter;
    private final SwiperView owner;
    /**
     * One map object is reused for every event and cleared before each fire, so every fire call
     * receives the same instance.
     */
    private final Map<String, Object> params = new HashMap();

    public ItemEventListener(ModuleContext host, SwiperView owner) {
        this.host = host;
        this.owner = owner;
        // The callback is looked up once, in the constructor, and is bound to the owning
        // SwiperView.
        this.emitter = this.host.getEventHub().callbackFor(this.owner);
    }

    @Override
    public void onItemClick(View adapterView, View view, int position) {
        this.params.clear();
        this.params.put("index", Integer.valueOf(position));
        this.emitter.fire("itemclick", this.params);
    }

    @Override
    public void onItemLongClick(View adapterView, int position) {
        this.params.clear();
        this.params.put("index", Integer.valueOf(position));
        this.emitter.fire("itemlongclick", this.params);
    }
}
