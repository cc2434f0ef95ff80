/*
 * Describes one page to open and, through a static list, the widgets the app knows. setWidget
 * marks a page as a widget's start page and registers it, and findByUrl later matches any file URL
 * against the registered widget folders to build a new page that shares the widget's identity. The
 * mode predicates and getModeName read the mode name given at creation, and getLocalRoot asks
 * PathManager whether an updated copy of the widget exists on disk.
 */
package com.uzmap.pkg.uzcore.page;

import com.uzmap.pkg.uzcore.path.PathManager;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;
import com.uzmap.pkg.uzcore.widget.TabLayoutInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A page to open: its URL, the widget it belongs to and the engine mode that shows it.
 */
public class PageEntity {

    /**
     * Widgets the app knows (AppConfig registers its home widget), looked up by findByUrl.
     */
    private static final List<PageEntity> widgets = new ArrayList<PageEntity>();

    public boolean debug;
    public String appId;
    public String widgetId;
    /**
     * True for a widget start page and for every page that findByUrl derives from one.
     */
    public boolean widgetMode;
    public boolean forceSuperView;
    public ModuleUtils moduleParams;
    public Object pageParam;

    private String url;
    private String modeName;
    private String widgetName;
    private String widgetPath;
    private TabLayoutInfo tabLayoutInfo;

    /**
     * modeName may be null; getModeName then reports "web", and both mode predicates return false.
     */
    public PageEntity(String url, String modeName) {
        this.url = url;
        this.modeName = modeName;
    }

    public static PageEntity create(String url, String modeName) {
        return new PageEntity(url, modeName);
    }

    /**
     * Marks this page as the start page of a widget whose files are below widgetPath, and
     * registers the widget.
     */
    public void setWidget(String id, String name, String path) {
        // The list keeps each registered page for the life of the process; nothing in this class
        // removes entries.
        widgetId = id;
        widgetName = name;
        widgetPath = path;
        widgetMode = true;
        // The list is locked here and in findByUrl, so registering and looking up may happen on
        // different threads.
        synchronized (widgets) {
            widgets.add(this);
        }
    }

    /**
     * A page of the known widget whose folder holds the given file URL or path, or null.
     */
    public static PageEntity findByUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = stripScheme(url);
        synchronized (widgets) {
            for (PageEntity e : widgets) {
                if (path.startsWith(stripScheme(e.widgetPath))) {
                    // Only the widget's identity is copied; moduleParams, pageParam,
                    // forceSuperView and the tab layout of the new page stay at their defaults.
                    PageEntity page = new PageEntity(url, e.modeName);
                    page.debug = e.debug;
                    page.appId = e.appId;
                    page.widgetId = e.widgetId;
                    page.widgetName = e.widgetName;
                    page.widgetPath = e.widgetPath;
                    page.widgetMode = true;
                    return page;
                }
            }
        }
        return null;
    }

    private static String stripScheme(String url) {
        return url.startsWith("file://") ? url.substring(7) : url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Compared case-sensitively, so "Engine" is neither the engine nor the shared mode.
     */
    public boolean isNewEngine() {
        return "engine".equals(modeName);
    }

    public boolean isSharedEngine() {
        return "shared".equals(modeName);
    }

    public String getModeName() {
        return modeName != null ? modeName : "web";
    }

    /**
     * The folder URL of a local copy of the widget, which replaces the packaged one. No local copy
     * exists unless a smart update wrote one (UpdateManager).
     */
    public String getLocalRoot() {
        // Without an app id there is no app folder to look in.
        if (appId == null) {
            return null;
        }
        // getRootPath creates the app folder if it is missing, but the "widget" folder below it is
        // only checked here, never created.
        File local = new File(PathManager.get().getRootPath(appId), "widget");
        return local.isDirectory() ? "file://" + local.getAbsolutePath() + "/" : null;
    }

    public void setTabLayoutInfo(TabLayoutInfo info) {
        this.tabLayoutInfo = info;
    }

    /**
     * The tab layout the page opens in, null for a plain window.
     */
    public TabLayoutInfo getTabLayoutInfo() {
        return tabLayoutInfo;
    }

    /**
     * The parameters the widget was opened with (its pages' wgtParam), null for none.
     */
    public Object getPageParam() {
        return pageParam;
    }

    /**
     * Pages may reach the files of their own widget.
     */
    public boolean allowAccess(String resPath) {
        return widgetPath != null && stripScheme(resPath).startsWith(stripScheme(widgetPath));
    }

    /**
     * The URL of the folder that holds the page, ending with '/'.
     */
    public String getBaseUrl() {
        int end = url != null ? url.lastIndexOf('/') : -1;
        return end >= 0 ? url.substring(0, end + 1) : "";
    }

    public String getWidgetName() {
        return widgetName;
    }

    public String getWidgetPath() {
        return widgetPath;
    }

    @Override
    public String toString() {
        return "page[" + url + ", " + getModeName() + "]";
    }
}
