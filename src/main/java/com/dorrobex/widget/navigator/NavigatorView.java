/*
 * Clickable view behind the navigator element. Attribute setters fill its fields, and a click
 * reads them to choose an action. When target is not "self" the view launches another app or
 * exits; otherwise openType selects one of five page operations. Each operation wraps its
 * parameters in an "arg" Attrs inside an outer Attrs and passes that with an integer code to the
 * runtime API handler. Only the native launch reports back, through NavigatorEvents when one has
 * been set.
 */
package com.dorrobex.widget.navigator;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.a.i.a.view.ViewElement;
import com.evdavex.common.util.StringUtil;

/**
 * Navigator组件实现
 */
public class NavigatorView extends ViewElement {

    /**
     * These defaults hold until NavigatorAttributes overwrites them: the self target, the navigate
     * open type, going back one page and the release version.
     */
    private String target = "self";
    private String url;
    private String openType = "navigate";
    private int delta = 1;
    private String appId;
    private String path;
    private Object extraData;
    private String version = "release";
    private String shortLink;
    String hoverClass;
    boolean hoverStopPropagation;
    long hoverStartTime = 50;
    long hoverStayTime = 600;
    private NavigatorEvents events;

    void setTarget(String target) {
        this.target = target;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setOpenType(String openType) {
        this.openType = openType;
    }

    void setDelta(int delta) {
        this.delta = delta;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setPath(String path) {
        this.path = path;
    }

    void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    void setVersion(String version) {
        this.version = version;
    }

    void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    void setHoverClass(String hoverClass) {
        this.hoverClass = hoverClass;
    }

    void setHoverStopPropagation(boolean hoverStopPropagation) {
        this.hoverStopPropagation = hoverStopPropagation;
    }

    void setHoverStartTime(long hoverStartTime) {
        this.hoverStartTime = hoverStartTime;
    }

    void setHoverStayTime(long hoverStayTime) {
        this.hoverStayTime = hoverStayTime;
    }

    void setEvents(NavigatorEvents events) {
        this.events = events;
    }

    NavigatorEvents getEvents() {
        return events;
    }

    public NavigatorView(ModuleContext context) {
        super(context);
        bindClick();
    }

    private void bindClick() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                performNavigation();
            }
        });
    }

    private void performNavigation() {
        // Any target other than "self", null included, takes this branch. Here openType "exit"
        // quits and every other value goes to navigateNative.
        if (!"self".equals(target)) {
            if ("exit".equals(openType)) {
                exit();
            } else {
                navigateNative();
            }
            return;
        }
        switch (openType) {
            case "navigate":
                navigate();
                break;
            case "navigateBack":
                navigateBack();
                break;
            case "switchTab":
                switchTab();
                break;
            case "reLaunch":
                reLaunch();
                break;
            case "redirect":
                redirect();
                break;
            // An open type not listed here makes the click do nothing.
            default:
                break;
        }
    }

    private void navigate() {
        final int OPEN_WIN = 112;
        Attrs allArgs = new Attrs();
        Attrs arg = new Attrs();
        // The opened window always gets a navigationBar entry, an empty Attrs, alongside the url
        // and the navigateToOpen flag.
        if (!arg.has("navigationBar")) {
            arg.put("navigationBar", new Attrs());
        }
        arg.put("url", url);
        arg.put("navigateToOpen", true);
        allArgs.put("arg", arg);
        getRuntime().getApiHandler().call(OPEN_WIN, allArgs);
    }

    private void navigateBack() {
        final int CLOSE_WIN = 12;
        Attrs arg = new Attrs();
        Attrs animation = new Attrs();
        Attrs allArgs = new Attrs();
        animation.put("type", "none");
        arg.put("animation", animation);
        // delta is sent only when it is above 1. The default of 1 and any zero or negative value
        // send no delta and leave the page count to the handler.
        if (delta > 1) {
            arg.put("delta", delta);
        }
        allArgs.put("arg", arg);
        getRuntime().getApiHandler().call(CLOSE_WIN, allArgs);
    }

    private void switchTab() {
        final int TO_MAIN_WIN = 114;
        Attrs allArgs = new Attrs();
        Attrs arg = new Attrs();
        arg.put("url", url);
        allArgs.put("arg", arg);
        getRuntime().getApiHandler().call(TO_MAIN_WIN, allArgs);
    }

    private void reLaunch() {
        final int REBOOT = 126;
        Attrs arg = new Attrs();
        Attrs animation = new Attrs();
        Attrs allArgs = new Attrs();
        animation.put("type", "none");
        arg.put("animation", animation);
        // reLaunch sends the name "root" and no url, so the url attribute does not choose the page
        // here.
        arg.put("name", "root");
        allArgs.put("arg", arg);
        getRuntime().getApiHandler().call(REBOOT, allArgs);
    }

    private void redirect() {
        navigate();
        // open the target first, then close after a delay
        getRuntime().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateBack();
            }
        }, 500);
    }

    private void navigateNative() {
        final int OPEN_APP = 3;
        Attrs arg = new Attrs();
        Attrs allArgs = new Attrs();
        // App parameters are added only for openType "navigate"; any other type reaches the
        // handler with an empty arg.
        if ("navigate".equals(openType)) {
            if (extraData != null) {
                arg.put("appParam", extraData);
            }
            if (!StringUtil.isEmpty(version)) {
                arg.put("version", version);
            }
            // shortLink takes precedence: when it is set, appId and path are not sent. For
            // example, shortLink "s" with appId "a" sends only uri "s".
            if (!StringUtil.isEmpty(shortLink)) {
                arg.put("uri", normalizeUri(shortLink));
            } else {
                if (!StringUtil.isEmpty(appId)) {
                    arg.put("androidPkg", normalizeUri(appId));
                }
                // path to uri
                if (!StringUtil.isEmpty(path)) {
                    arg.put("uri", normalizeUri(path));
                }
            }
        }
        allArgs.put("arg", arg);
        Object result = getRuntime().getApiHandler().call(OPEN_APP, allArgs);
        // Without an events object, meaning no navigator event was ever subscribed, the launch
        // still happens but no result is reported.
        if (events == null) {
            return;
        }
        // Only a result whose string form is exactly "t" counts as success. A null result or any
        // other value fires fail.
        if (result != null && "t".equals(result.toString())) {
            events.dispatchResult(true);
        } else {
            events.dispatchResult(false);
        }
        // complete fires 500 ms after success or fail, through the same events object.
        getRuntime().postDelayed(new Runnable() {
            @Override
            public void run() {
                events.dispatchComplete();
            }
        }, 500);
    }

    private void exit() {
        final int EXIT = 5;
        Attrs arg = new Attrs();
        Attrs allArgs = new Attrs();
        arg.put("silent", true);
        allArgs.put("arg", arg);
        getRuntime().getApiHandler().call(EXIT, allArgs);
    }

    private String normalizeUri(String uri) {
        return uri;
    }

    @Override
    public String toString() {
        return "[navigator]";
    }

}
