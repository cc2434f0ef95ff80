/*
 * A frame container that holds one WebViewHost filling the frame and forwards page loads, scripts,
 * scroll-edge checks and layer-type changes to it. Call loadContent first: it stores and attaches
 * the web view and records the content URL. Several methods return null or do nothing while no web
 * view is set, but clearHistory, isAtTop, isAtBottom and a non-popup showView use it directly. At
 * most one loading dialog stays open at a time.
 */
package com.uzmap.pkg.uzcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.engine.util.DensityUtils;
import com.evdavex.core.layout.LayoutUtils;
import com.uzmap.pkg.extension.util.SdkVersion;
import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.uzcore.ui.FrameContainer;

public class FrameWebView extends FrameContainer {

    private WebViewHost webView;
    private ProgressDialog loading;

    /**
     * A static density factor applied to getContentHeight in the older-platform branch of
     * isAtBottom.
     */
    private static float contentScale = DensityUtils.density;

    public FrameWebView(Context context) {
        super(context);
    }

    @Override
    public void loadContent(WebViewHost webViewHost, String contentUrl) {
        this.webView = webViewHost;
        FrameLayout.LayoutParams lp = LayoutUtils.createParams();

        ((View) this.webView).setLayoutParams(lp);

        addView((View) webView);
        setContentUrl(contentUrl);
    }

    @Override
    public String getUrl() {
        return null != webView ? webView.getPageUrl() : null;
    }

    @Override
    public void showView(View view, boolean isPopUp, boolean animated) {
        if (isPopUp) {
            // Pop-up views are added on top of the frame itself. Other views go inside the web
            // view, with animated passed as its stretch argument.
            addView(view);
        } else {
            webView.addChildView(view, animated);
        }
    }

    @Override
    public void loadPage(String url, HeaderMap headers) {
        if (null != webView) {
            webView.loadPage(url, headers);
            setOverlayEnabled(true);
        }
    }

    @Override
    public String getPageName() {
        return null != webView ? webView.getCurrentUrl() : null;
    }

    @Override
    public void evaluateScript(String frameName, String jsScript) {
        if (null != webView) {
            webView.execScript(frameName, jsScript);
        }
    }

    @Override
    public void reload() {
        if (null != webView) {
            String url = webView.getCurrentUrl();
            if (url == null) {
                // A null current URL becomes an empty string, so loadPage always gets a non-null
                // URL; no headers are passed.
                url = "";
            }
            webView.loadPage(url, null);
        }
    }

    @Override
    public WebViewHost getWebView() {
        return this.webView;
    }

    @Override
    public boolean hasContent() {
        return null != webView && this.webView.isEditing();
    }

    @Override
    protected void clearHistory() {
        this.webView.clearPageHistory();
    }

    @Override
    protected boolean isAtTop() {
        if (webView.getScrollY() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean isAtBottom() {
        // Before ICE_CREAM_SANDWICH, the bottom means the scaled content height equals scrollY
        // plus the view height. For example, content 1000 at density 2 gives 2000, which is
        // reached with scrollY 1200 and height 800. Later levels ask canScrollVertically with a
        // positive direction.
        if (SdkVersion.level < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if ((int) (webView.getContentHeight() * contentScale) == webView.getScrollY() + webView.getHeight()) {
                return true;
            } else {
                return false;
            }
        } else {
            return !webView.canScrollVertically(1);
        }
    }

    /**
     * Shows the alert-type loading of the frame's header config (title, text, modal) while its
     * page loads, and hides it.
     */
    @Override
    public void setLoading(boolean isLoading) {
        // Any open dialog is dismissed first, so repeated setLoading(true) calls never stack
        // dialogs and setLoading(false) only closes.
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
        DialogOptions options = getHeaderConfig();
        if (isLoading && options != null) {
            // The dialog is indeterminate and can be cancelled only when the config is not modal.
            loading = ProgressDialog.show(getContext(), options.title, options.text, true, !options.modal);
        }
    }

    @Override
    public int getLayerType() {
        // Above JELLY_BEAN_MR1, the layer type is read from and set on the web view child instead
        // of on the frame itself.
        if (SdkVersion.level > Build.VERSION_CODES.JELLY_BEAN_MR1 && null != this.webView) {
            return ((View) this.webView).getLayerType();
        }
        return super.getLayerType();
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        if (SdkVersion.level > Build.VERSION_CODES.JELLY_BEAN_MR1 && null != this.webView) {
            ((View) this.webView).setLayerType(layerType, paint);
        } else {
            super.setLayerType(layerType, paint);
        }
    }

    @Override
    public String toString() {
        return "frameh[" + (null != webView ? webView.getPageUrl() : "null") + "]"
                + "@" + Integer.toHexString(hashCode());
    }
}
