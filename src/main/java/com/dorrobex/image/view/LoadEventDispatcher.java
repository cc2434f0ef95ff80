package com.dorrobex.image.view;

import android.graphics.drawable.Drawable;

import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.ui.UrlUtils;
import com.dorrobex.engine.ui.event.EventData;

/**
 * 控件加载事件的分发器
 */
class LoadEventDispatcher {

    /**
     * Emits load and error events only after the front end has said it is listening. A flag set
     * after the result has arrived replays that result.
     */
    private ImageWidget owner;
    private EventCallback listener;

    /**
     * Checked only by the replay paths. A live result from the widget still emits while its ready
     * flag is set.
     */
    private boolean dispatched;
    private boolean loadReady;
    private boolean errorReady;
    private EventSource eventSource;

    public LoadEventDispatcher(ImageWidget owner, EventCallback listener) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.eventSource = UrlUtils.getEventSource(owner);
    }

    /**
     * 表示前端已准备好监听图片加载响应的onLoad事件
     */
    public void setLoadReady(boolean ready) {
        this.loadReady = ready;
        //图片已加载成功而事件尚未分发时，立即补发
        if (!dispatched && owner.getLoadState() == 2) {
            Drawable drawable = owner.getDrawable();
            // The replay reports the drawable's intrinsic pixel size, or 0 when there is no
            // drawable.
            int width = drawable != null ? drawable.getIntrinsicWidth() : 0;
            int height = drawable != null ? drawable.getIntrinsicHeight() : 0;
            onSizeKnown(width, height);
        }
    }

    /**
     * 表示前端已准备好监听图片加载响应的onError事件
     */
    public void setErrorReady(boolean ready) {
        this.errorReady = ready;

        if (!dispatched && owner.getLoadState() == 3) {
            onFailed();
        }
    }

    /**
     * 在图片加载成功后的回调方法
     */
    public void onSizeKnown(int width, int height) {
        if (loadReady) {
            this.dispatchEvent(true, width, height);
        }
    }

    /**
     * 在图片加载失败后的回调方法
     */
    public void onFailed() {
        if (errorReady) {
            this.dispatchEvent(false, 0, 0);
        }
    }

    /**
     * 分发对应的事件
     */
    private void dispatchEvent(boolean loadSuccess, int width, int height) {
        // Set before the listener check, so even without a listener no later replay happens.
        dispatched = true;
        if (listener == null) {
            return;
        }

        EventData data = new EventData();
        data.setSource(eventSource);

        // 上报图片尺寸
        data.put("width", width);
        data.put("height", height);

        Integer index = UrlUtils.getIndex(owner);
        if (index != null) {
            data.put("index", index);
        }

        String eventName = loadSuccess ? "load" : "error";
        // 分发事件
        listener.fire(eventName, data);
    }

}
