/*
 * Turns page navigation calls into messages sent to the page host through module.sendToPage, each
 * with a numeric code and a JSON argument string. navigateTo, reLaunch and redirectTo rewrite the
 * call's args before sending, while switchTab and navigateBack pass them unchanged. Every path
 * returns null, so sync callers get no result, and no callback is sent here.
 */
package com.evdavex.api;

import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationModule extends ModuleBase {
    public NavigationModule(ApiModule module) {
        super(module);
    }

    @Override
    public boolean supports(String method) {
        return "navigateTo".equals(method)
            || "redirectTo".equals(method)
            || "navigateBack".equals(method)
            || "switchTab".equals(method)
            || "reLaunch".equals(method);
    }

    @Override
    public ModuleResult invoke(String method, ModuleCall call, boolean sync) {
        switch (method) {
            case "navigateTo":
                navigateTo(call);
                break;
            case "redirectTo":
                redirectTo(call);
                break;
            case "navigateBack":
                navigateBack(call);
                break;
            case "switchTab":
                switchTab(call);
                break;
            case "reLaunch":
                reLaunch(call);
                break;
        }
        return null;
    }

    private void switchTab(ModuleCall call) {
        // Forwards the caller's args as they are.
        module.sendToPage(114, call.getArgs());
    }

    private void reLaunch(ModuleCall call) {
        // Sets the arg's name to root and turns animation off before sending.
        String replacement = withName(call.getArgs(), "root");
        module.sendToPage(126, replacement);
    }

    private void redirectTo(final ModuleCall call) {
        // Opens the target page, then shortly after goes back without animation.
        navigateTo(call);

        // The back message goes 400 ms after the open and uses the same code as navigateBack. It
        // carries only the no-animation args built below, none of the caller's.
        module.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                module.sendToPage(12, buildNoAnimationArgs());
            }
        }, 400);
    }

    private void navigateTo(ModuleCall call) {
        String replacement = withNavigationBar(call.getArgs());
        module.sendToPage(112, replacement);
    }

    private void navigateBack(ModuleCall call) {
        module.sendToPage(12, call.getArgs());
    }

    private static String buildNoAnimationArgs() {
        // Builds {"arg":{"animation":{"type":"none"}}} and returns it as a string.
        JSONObject result = new JSONObject();
        try {
            JSONObject arg = new JSONObject();

            JSONObject animation = new JSONObject();
            animation.put("type", "none");
            arg.put("animation", animation);
            result.put("arg", arg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    private static String withName(String args, String name) {
        String result;
        try {
            // The args must parse as an object that holds an arg object. Otherwise the parse or
            // getJSONObject throws, and the original args are sent unchanged. Any animation or
            // name already present is overwritten.
            JSONObject json = new JSONObject(args);
            JSONObject arg = json.getJSONObject("arg");
            JSONObject animation = new JSONObject();
            animation.put("type", "none");
            arg.put("animation", animation);

            arg.put("name", name);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = args;
        }
        return result;
    }

    private static String withNavigationBar(String args) {
        String result;
        try {
            JSONObject json = new JSONObject(args);
            JSONObject arg = json.getJSONObject("arg");
            // An existing navigationBar is kept; only a missing one gets an empty object. For
            // example, {"arg":{"url":"a"}} becomes
            // {"arg":{"url":"a","navigationBar":{},"navigateToOpen":true}}. Invalid JSON or a
            // missing arg falls back to the original string.
            if (!arg.has("navigationBar")) {
                arg.put("navigationBar", new JSONObject());
            }
            arg.put("navigateToOpen", true);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = args;
        }
        return result;
    }
}
