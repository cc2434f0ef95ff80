/*
 * Records which of success, fail and complete a navigator's page has subscribed to, and fires them
 * through the event hub callback looked up for that view. NavigatorView calls dispatchResult right
 * after a native app launch and dispatchComplete after a delay.
 */
package com.dorrobex.widget.navigator;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;

/**
 * Navigator事件回调
 */
class NavigatorEvents {

    private ModuleContext context;
    private final NavigatorView navigator;
    private boolean successEnabled, failEnabled, completeEnabled;
    private EventCallback callback;

    NavigatorEvents(ModuleContext context, NavigatorView navigator) {
        this.context = context;
        this.navigator = navigator;
        // The callback is looked up once, at construction. If it is null, both dispatch methods
        // return without firing anything.
        callback = this.context.getEventHub().callbackFor(navigator);
    }

    void setSuccessEnabled(boolean successEnabled) {
        this.successEnabled = successEnabled;
    }

    void setFailEnabled(boolean failEnabled) {
        this.failEnabled = failEnabled;
    }

    void setCompleteEnabled(boolean completeEnabled) {
        this.completeEnabled = completeEnabled;
    }

    void dispatchResult(boolean result) {
        if (callback == null) {
            return;
        }
        // At most one of success or fail fires per result, and only when that flag is on. For
        // example, a false result with only success enabled fires nothing.
        if (successEnabled && result) {
            callback.fire("success", null);
        }
        if (failEnabled && !result) {
            callback.fire("fail", null);
        }
    }

    void dispatchComplete() {
        if (callback == null) {
            return;
        }
        if (completeEnabled) {
            callback.fire("complete", null);
        }
    }
}
