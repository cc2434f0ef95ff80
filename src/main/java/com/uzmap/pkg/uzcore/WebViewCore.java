/*
 * Extends the web view contract with pausing, page URL access, the content view, tag-based view
 * lookup, focus control and a replaceable state listener.
 */
package com.uzmap.pkg.uzcore;

import android.view.View;
import android.view.ViewParent;

import com.uzmap.pkg.uzcore.state.WebViewStateListener;

public interface WebViewCore extends UZWebView {

	public void pause();

    public int getLayoutMode(int defaultValue);
    
    public String getPageUrl();

    public void setUrl(String url);

    public View getContentView();

    public View findViewByTag(String tag);

 	public ViewParent getParent();

	public boolean requestFocus();

 	public void clearFocus();

	public boolean isFocused();

	public WebViewStateListener getListener();

 	public void setListener(WebViewStateListener listener);
}
