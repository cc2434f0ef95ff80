/*
 * The full contract for a web view placed in a frame. It covers loading and navigation, script
 * event handlers and module calls, scroll and size queries, appearance settings, and frame and
 * module state. FrameWebView drives it through page loads, script execution, addChildView, the
 * scroll and height queries, isEditing and clearPageHistory.
 */
package com.uzmap.pkg.uzcore;

import android.graphics.Bitmap;
import android.view.View;

import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.uzmodule.bridge.PageHistory;

public interface WebViewHost extends WebViewCore {

    /**
     * For non-popup views, FrameWebView passes its showView animated flag here as stretch.
     */
    void addChildView(View contentView, boolean stretch);

    WebViewProvider getProvider();

    void loadUrl(String url, boolean isContent);

    void setBounceEnabled(boolean enabled);

    void setOverScroll(boolean enabled);

    void addScriptHandler(EventMessage message);

    void removeScriptHandler(EventMessage message);

    boolean hasScriptHandler(String eventName);

    boolean fireEvent(String eventName, Object detail);

    void setUserAgent(String userAgent);

    void onPageStarted(String url, Bitmap favicon, boolean isError);

    void setPreload(String script, boolean requesting);

    void setTextZoom(int percentage);

    void setTitle(String webTitle);

    Object callModule(String className, String funcId, UZModuleContext moduleContext);

    void setAlphaPercent(int percent);

    void resume();

    void cancelLoad();

    String resolvePath(String url);

    int getWinId();

    int getSlotIndex();

    void setHardwareAccelerated(boolean visibility);

    boolean isLoaded();

    boolean dispatchKeyAction(KeyEvents.KeyAction action);

    int getOriginTop();

    int getOriginLeft();

    boolean isReady();

    boolean isVisible();

    boolean isClosed();

    boolean isOpaqueBackground();

    String getPageTitle();

    /**
     * Redeclared from a parent interface. FrameWebView.getPageName returns this value directly,
     * and reload turns a null result into an empty string.
     */
    @Override
    String getCurrentUrl();

    /**
     * The name of the frame that shows this page, as setTagName gave it; null for a window's page.
     */
    void setTagName(String tag);

    String getFrameName();

    /**
     * Writes what the page keeps (cookies) to storage.
     */
    void flushState();

    ModuleUtils getFrameState();

    void setFrameState(ModuleUtils state);

    ModuleUtils getModuleState();

    void setPageHistory(PageHistory pageHistory, boolean dataWrapper);

    void navigateBack();

    void navigateForward();

    boolean tryNavigate(boolean refresh);

    boolean tryReload(boolean isFore);

    boolean onOverScroll(int scrollY, int clampedY);

    boolean onScrollBounds(int top, int clampTop);

    void clearPageHistory();

    /**
     * FrameWebView.isAtBottom calls this with 1 on ICE_CREAM_SANDWICH and later, and treats false
     * as being at the bottom.
     */
    boolean canScrollVertically(int direction);

    int getScrollY();

    void scrollTo(int x, int y);

    /**
     * FrameWebView.hasContent returns this value whenever a web view is set.
     */
    boolean isEditing();

    int getHeight();

    /**
     * Before ICE_CREAM_SANDWICH, FrameWebView.isAtBottom multiplies this by the density and
     * compares it with scrollY plus getHeight.
     */
    int getContentHeight();

    BaseFrameView getFrame();

    AppConfig getAppConfig();

    void applyLayout(BaseFrameView target);

}
