/*
 * Declares the operations a page controller offers: lifecycle (start, resume, pause, stop,
 * release), key and intent handling, URL, scheme, request and event interception, script
 * evaluation, a page index, animation and refresh handling, and links to parent and child
 * controllers. The interface gives only signatures, so what each call does is up to its
 * implementations.
 */
package com.uzmap.pkg.uzcore.ui;

import android.content.Intent;
import android.view.animation.Animation;

import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.uzcore.Action;
import com.uzmap.pkg.uzcore.KeyEvents;
import com.uzmap.pkg.uzcore.RefreshHandler;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.uzmodule.param.JsEvalParams;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleBridge;
import com.uzmap.pkg.uzcore.uzmodule.model.SideParams;
import com.uzmap.pkg.uzcore.view.ContentHolder;

import java.util.List;

public interface PageController {

	boolean hasPage(int index);

	boolean isPageVisible(int index);

	void reloadPage();

	String getPageUrl();

	String getPageTitle();

	void onResume();

	void onPause();

	void handleKey(KeyEvents.KeyAction key, boolean longPress);

	void setData(Object data);

	void release();

	void clearHistory();

	void stopScroll();

	void onStart();

	void onStop();

	void handleIntent(String action, Intent intent, String sourceId);

	void onPageResult(boolean fromPage, String data);

	void showResult(boolean status, PatchInfo patchInfo);

	void onNewIntent(Intent intent);

	void addElement(EventMessage event);

	void setListener(JsEvalParams param);

	void setConfig(PageConfig config);

	void setOptions(SideParams... options);

	/**
	 * Each intercept method receives the WebViewHost that the name, request, URL or scheme came
	 * from, and returns a boolean.
	 */
	boolean interceptEvent(String name, WebViewHost host);

	boolean interceptRequest(String url, WebViewHost host);

	boolean interceptUrl(String url, WebViewHost host);

	boolean interceptScheme(String scheme, WebViewHost host);

	boolean isFullscreen();

	boolean isInteractive();

	boolean isTransparent();

	boolean isLocked();

	/**
	 * These two match the signatures of the refresh handler accessors on BaseFrameView.
	 */
	void setRefreshHandler(RefreshHandler handler);

	RefreshHandler getRefreshHandler();

	void setAnimation(Animation animation);

	void startAnimation(Animation animation);

	void finishPageLoad();

	int getPageIndex();

	void setCurrentPage(int index);

	/**
	 * getParentPage and findChild return other PageController instances, while getChildren returns
	 * PageRef entries rather than controllers.
	 */
	PageController getParentPage();

	PageController findChild(String name);

	List<PageRef> getChildren();

	boolean dispatchKey(KeyEvents.KeyAction key);

	void runAction(Action action);

	String getFrameName();

	void onPageReady();

	void setFrameName(String name);

	void setOrientation(int orientation);

	void setScrollable(boolean scrollable);

	void setOpaque(boolean opaque);

	void bringToFront();

	void attachModule(ModuleUtils module);

	void setBridgeTable(ModuleBridge table);

	/**
	 * Two view accessors: getFrameView returns a ContentHolder, and getPageFrame returns the
	 * BaseFrameView type with the progress, animation and refresh state described above.
	 */
	ContentHolder getFrameView();

	BaseFrameView getPageFrame();

	boolean handleAction(EventMessage event);

	boolean handleEvent(EventMessage event);

	/**
	 * Takes the script text, an untyped callback object and a force flag.
	 */
	void evaluateScript(String script, Object callback, boolean force);
}
