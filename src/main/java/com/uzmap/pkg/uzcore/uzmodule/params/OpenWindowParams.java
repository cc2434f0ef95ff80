/*
 * Describes a window to open. Callers set its fields, then call build to join a relative url to
 * baseUrl, or call buildRemote to mark the url for loading from the network as given.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

/**
 * A window to open: its name, the page it loads and how it is shown.
 */
public class OpenWindowParams {

    public String name;
    public String url;
    public boolean animate = true;
    public boolean standalone;
    public boolean overlay;
    /**
     * reload and animate start as true; every other flag starts false and every string null.
     */
    public boolean reload = true;
    public boolean remote;
    public String baseUrl;
    public String widgetId;
    public String widgetName;
    public String widgetPath;

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setWidget(String id, String name, String path) {
        this.widgetId = id;
        this.widgetName = name;
        this.widgetPath = path;
    }

    /**
     * A relative URL is taken against the base URL.
     */
    public void build() {
        // A url without a colon counts as relative and is joined by plain concatenation: base
        // "widget/html/" and url "main.html" give "widget/html/main.html". A url with a scheme, or
        // with no base set, is left as it is.
        if (url != null && baseUrl != null && url.indexOf(':') < 0) {
            url = baseUrl + url;
        }
    }

    /**
     * The URL is loaded as given, from the network.
     */
    public void buildRemote() {
        remote = true;
    }
}
