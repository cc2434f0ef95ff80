/*
 * Exposes the native api object to page script. Every @JavascriptInterface entry first runs
 * checkPermission, then hands the call to a ModuleDelegate owned by this web view, and returns the
 * delegate's ModuleResult as a quoted string. The ApiBridge methods only forward to the short
 * entries A, G, E, ES and require, so both routes share the same checks and error handling. Access
 * rules come from the app config of the WebViewHost passed to the constructor. Activity results,
 * events, listeners and cleanup are also passed on to the same delegate.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;

import com.evdavex.LanguageUtil;
import com.evdavex.common.js.JsObjects;
import com.evdavex.log.LogConfig;
import com.uzmap.pkg.bridge.ApiBridge;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.access.AccessControl;
import com.uzmap.pkg.uzcore.util.ConsoleFormatter;
import com.uzmap.pkg.uzcore.script.ApiScriptGenerator;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ApiModule extends UZModule implements ApiBridge {

    private ModuleDelegate delegate;
    private AccessControl accessControl;
    
    /**
     * The web view must also be a WebViewHost, or the cast below throws ClassCastException; the
     * module name is set to the global variable name from ApiScriptGenerator.
     */
    public ApiModule(UZWebView webView) {
        super(webView);
        setModuleName(ApiScriptGenerator.getGlobalVarName());
        delegate = new ModuleDelegate(webView, this);
        accessControl = ((WebViewHost) webView).getAppConfig().getAccessControl();
    }

    // ==========================================================================
    // ApiBridge 接口实现，转发到 JS 接口方法
    // ==========================================================================
    
    @Override
    public String getAttribute(int id) {
        return A(id);
    }

    @Override
    public String execPluginSync(String plugin, String method) {
        return ES(plugin, method);
    }

    @Override
    public String execPlugin(String plugin, String method, String json) {
        return E(plugin, method, json);
    }

    @Override
    public String requireModule(String name) {
        return require(name);
    }

    @Override
    public String invokeMethod(int id, String json) {
        return G(id, json);
    }
    
    // ==========================================================================
    // 实际实现
    // ==========================================================================
    
    @JavascriptInterface
    public String callObject() {
        if (LogConfig.enabled) {
            LogConfig.log("api.js callObject in.");
        }
        
        return JsObjects.describe();
    }
    
    @JavascriptInterface
    public String callAttr(String json) {
        // The LogConfig.enabled guard avoids building the concatenated message when logging is
        // off.
        if (LogConfig.enabled) {
            LogConfig.log("api.js callAttr in: " + json);
        }
        
        // All attribute reads are checked under the single method name "attribute", whatever the
        // attribute, and a refusal yields an empty string, whereas refused method calls yield
        // null.
        if (!checkPermission("api", "attribute")) {
            return "";
        }
        
        try {
            return delegate.getAttr(json);
        } catch (Exception e) {
            logError(e);
            return "";
        }
    }

    @JavascriptInterface
    public String callMethod(String json, String args) {
        if (LogConfig.enabled) {
            LogConfig.log("api.js callMethod in: " + json + ", " + args);
        }
        
        // For this entry the permission key is the method name that ModuleDelegate.nameOf reads
        // out of the json.
        if (!checkPermission("api", ModuleDelegate.nameOf(json))) {
            return null;
        }
        
        ModuleResult result = null;
        try {
            // A failure is printed and leaves result null, so the page receives null rather than
            // an exception.
            result = delegate.callMethod(json, args);
        } catch (Exception e) {
            logError(e);
        }
        
        return result != null ? result.quote() : null;
    }

    @JavascriptInterface
    public String A(int id) {
        if (LogConfig.enabled) {
            // attrName returns "unknown" for ids with no mapping, so logging works for any id.
            LogConfig.log("api.js attribute get in: " + ApiNames.attrName(id));
        }
        
        if (!checkPermission("api", "attribute")) {
            return "";
        }
        
        try {
            return delegate.getAttribute(id);
        } catch (Exception e) {
            logError(e);
            return "";
        }
    }
    
    @JavascriptInterface
    public String G(int id, String json) {
        if (LogConfig.enabled) {
            LogConfig.log("api.js method call in: " + ApiNames.methodName(id) + ", " + json);
        }
        
        // The id is checked under its name from ApiNames, so an unmapped id, for example 200, is
        // checked under "unknown".
        if (!checkPermission("api", ApiNames.methodName(id))) {
            return null;
        }
        
        ModuleResult result = null;
        
        try {
            result = delegate.invokeMethod(id, json);
        } catch (Exception e) {
            logError(e);
        }
        
        return result != null ? result.quote() : null;
    }

    @JavascriptInterface
    public String require(final String name) {
        String result= delegate.require(name);
        // A null result or one beginning with "error:" counts as a failed require; the error is
        // shown on the UI thread, but the page still receives that same value.
        if (null == result || result.startsWith("error:")) {
            reportError(name, result);
        }
        return result;
    }

    @JavascriptInterface
    public String E(String plugin, String method, String json) {
        // Here the permission check comes before logging, so a refused plugin call leaves no log
        // line.
        if (!checkPermission(plugin, method)) {
            return null;
        }
        
        if (LogConfig.enabled) {
            LogConfig.log("api.js plugin exec in: " + plugin + "." + method + ", " + json);
        }
        
        // A new context wrapping json and this web view is made for each call; only a ModuleResult
        // from the plugin becomes a string, and any other return value, or an exception, gives the
        // page null.
        UZModuleContext moduleContext = new UZModuleContext(json, mWebView);
        Object result = null;
        
        try {
            result = delegate.execPlugin(plugin, method, moduleContext);
        } catch (Exception e) {
            logError(e);
        }
        
        if (result != null && result instanceof ModuleResult) {
            return ((ModuleResult) result).quote();
        }
        
        return null;
    }
    
    @JavascriptInterface
    public String ES(String plugin, String method) {
        // An invalid module answers with an empty string, while a refused permission answers with
        // null.
        if (!isValid()) {
            return "";
        }
        
        if (!checkPermission(plugin, method)) {
            return null;
        }
        
        // 同步调用不传模块上下文
        Object result = delegate.execPlugin(plugin, method, null);
        // Any value that is not a ModuleResult, null included, is wrapped in a new ModuleResult,
        // so a permitted call always returns a quoted string; an exception from execPlugin is not
        // caught here.
        return (result instanceof ModuleResult ? (ModuleResult) result : new ModuleResult(result)).quote();
    }
    
    @Override
    public void onConsoleMessage(ConsoleMessage cm) {
        // The text comes from ConsoleFormatter, and the WebView message level is mapped to a
        // LogConfig level before the engine receives it.
        String msg = ConsoleFormatter.format(cm);
        mEngine.onConsoleMessage(LogConfig.toLevel(cm.messageLevel()), msg, cm);
    }
    
    public void reportError(final String name, final String desc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later on the UI thread, and the engine may be gone by then, so
                // it is checked at run time.
                if (mEngine == null) {
                    return;
                }

                String displayMsg;
                // With a description, for example name "foo" and desc "error: not found", the
                // message is "foo error: not found"; with null it is the name followed by the
                // localized require-failed text.
                if (desc != null) {
                    displayMsg = name + " " + desc;
                } else {
                    displayMsg = name + LanguageUtil.requireFailedText();
                }
                mEngine.showJsError(displayMsg);
            };
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }
    
    boolean isValid() {
        return valid();
    }
    
    @Override
    protected void onClean() {
        delegate.clean();
    }
    
    /**
     * Runs api method id with the given call, as the page's G(id, ...) would.
     */
    public ModuleResult execute(int id, UZModuleContext call) {
        return delegate.execute(id, call);
    }

    /**
     * Hands json to the route of api method id, as the page's G(id, json) would.
     */
    public void sendToPage(int id, String json) {
        // The ModuleResult from the delegate is dropped, so the caller gets no answer.
        delegate.invokeMethod(id, json);
    }

    public void dispatchEvent(boolean inThread, String evt) {
        delegate.dispatchEvent(inThread, evt);
    }

    /**
     * The page starts or stops listening to the event name.
     */
    public void listen(String name, boolean on) {
        delegate.listen(name, on);
    }
    
    /**
     * 权限控制，这里会进行三部分控制：
     * 1. 访问控制，这里会判断页面的url是否可以访问API
     * 2. 模块名控制，有的模块是不可访问的
     * 3. 方法名控制，有的方法是不可访问的
     * 
     * @return 返回false表示没有访问权限
     */
    private boolean checkPermission(String module, String method) {
        // 首先检查页面权限
        String url = mWebView.getPageUrl();
        
        // There are three modes. Unrestricted skips the URL test. Local-only refuses any page
        // whose URL begins with "http", which covers https as well. Otherwise the URL must pass
        // isAllowed.
        if (!accessControl.isUnrestricted()) {
            if (accessControl.isLocalOnly()) {
                // 无网络权限
                if (url.startsWith("http")) { 
                    return false;
                }
            } else {
                if (!accessControl.isAllowed(url)) {
                    return false;
                }
            }
        }
        
        // 其次再检查模块、方法权限
        if (mEngine.shouldForbidAccess(url, module, method)) {
            return false;
        }
        
        return true;
    }
    
    private void logError(Exception e) {
        // The stack trace is printed and the exception is not rethrown, so callers go on with
        // their empty or null result.
        e.printStackTrace();
        if (e instanceof SecurityException) {
            
        }
    }

}
