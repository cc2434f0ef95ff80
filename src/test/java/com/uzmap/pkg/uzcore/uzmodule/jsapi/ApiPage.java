/*
 * Gives tests a loaded page without a browser. ApiPage wraps a Robolectric-shadowed
 * NativeComponent and copies the two JavaScript interfaces the app registered on it into a Rhino
 * scope. It adds a tiny DOM and fakes the load by calling the web view client's onPageFinished.
 * Scripts the app sends back with evaluateJavascript are fetched with deliver and run in the same
 * scope, so native answers reach page callbacks. Each instance enters a Rhino Context on the
 * constructing thread, and close must release it there.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.script.ApiScriptGenerator;
import com.uzmap.pkg.uzcore.script.RuntimeScripts;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;

/**
 * A page web view of the started app whose scripts run on Rhino, with the JavaScript interfaces
 * that the app registered on the web view and a small DOM: document events, CustomEvent and one
 * element with a tapmode attribute (tapped).
 */
public class ApiPage {

    /**
     * document keeps one listener per event type in l, so a later addEventListener for a type
     * replaces the earlier one. querySelectorAll returns tapped whatever the selector. tapped's
     * classList records each added class as a key with value 1 and deletes it on remove.
     */
    private static final String DOM = "var window=this,global=this,ready=0;window.apiready=function(){ready++;};"
            + "var document={l:{},addEventListener:function(t,f){this.l[t]=f;},"
            + "dispatchEvent:function(e){if(this.l[e.type]){this.l[e.type](e);}},querySelectorAll:function(){return [tapped];}};"
            + "function CustomEvent(type){this.type=type;}"
            + "var tapped={l:{},classes:{},getAttribute:function(){return 'on';},addEventListener:function(t,f){this.l[t]=f;}};"
            + "tapped.classList={add:function(c){tapped.classes[c]=1;},remove:function(c){delete tapped.classes[c];}};";

    public final EntranceActivity activity;
    public final NativeComponent web;
    /**
     * Rhino contexts are bound to the thread that entered them, so eval, deliver and close must
     * run on the constructing thread.
     */
    private final Context cx;
    private final Scriptable scope;
    /**
     * Holds the script most recently run by deliver. It is compared by reference, so a new String
     * with the same text still counts as a new script.
     */
    private String last;

    /**
     * The start page of the launched app, loaded.
     */
    public static ApiPage open() {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        idle();
        // The content view's first child is the RootLayout, whose first child is the WindowStack.
        // The stack's current controller is the start window.
        RootLayout root = (RootLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WindowView window = (WindowView) ((WindowStack) root.getChildAt(0)).getPageController();
        return new ApiPage(activity, (NativeComponent) window.getPageFrame().getWebView());
    }

    /**
     * web, loaded: window.apiready counts its calls in ready.
     */
    public ApiPage(EntranceActivity activity, NativeComponent web) {
        this.activity = activity;
        this.web = web;
        cx = Context.enter();
        // Strings, numbers and booleans returned from Java become JavaScript primitives rather
        // than wrapped objects, so strict comparisons such as api.platform==='android' hold.
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        scope = cx.initStandardObjects();
        String name = ApiScriptGenerator.getGlobalVarName();
        // The api interface and the storage interface the app added to the web view become globals
        // of the same names in the scope.
        ScriptableObject.putProperty(scope, name, Context.javaToJS(shadowOf(web).getJavascriptInterface(name), scope));
        ScriptableObject.putProperty(scope, RuntimeScripts.STORAGE_NAME,
                Context.javaToJS(shadowOf(web).getJavascriptInterface(RuntimeScripts.STORAGE_NAME), scope));
        // The DOM must exist before onPageFinished, because the script the app sends for the
        // finished load is run in this scope by deliver and calls apiready.
        eval(DOM);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // Construction fails through deliver if the app sends no script for the load.
        deliver();
    }

    public Object eval(String script) {
        return cx.evaluateString(scope, script, "page", 1, null);
    }

    /**
     * Runs in the page the next script that the app sends it, waiting for it up to 5 s.
     */
    public void deliver() {
        // 500 polls with a 10 ms sleep between them give the 5 s limit. Each poll first drains the
        // main looper, so posted work gets the chance to call evaluateJavascript.
        for (int i = 0; i < 500; i++) {
            idle();
            String script = shadowOf(web).getLastEvaluatedJavascript();
            // Only the latest evaluated script is visible. If two arrive between polls, just the
            // last one runs, and each call runs at most one script.
            if (script != null && script != last) {
                last = script;
                eval(script);
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("the app sent the page no script");
    }

    /**
     * The calls that reach the route of api method id, from now on, by their arguments.
     */
    public List<String> route(int id) throws Exception {
        // Reaches the private delegate of the ApiModule registered under the global name, then its
        // routes SparseArray, and puts a handler at id. Any route already at that id is replaced
        // for the rest of the page's life.
        java.lang.reflect.Field field = ApiModule.class.getDeclaredField("delegate");
        field.setAccessible(true);
        ModuleDelegate delegate = (ModuleDelegate) field.get(shadowOf(web).getJavascriptInterface(ApiScriptGenerator.getGlobalVarName()));
        field = ModuleDelegate.class.getDeclaredField("routes");
        field.setAccessible(true);
        final List<String> calls = new ArrayList<String>();
        ((android.util.SparseArray<ModuleDelegate.Route>) field.get(delegate)).put(id, (UZModuleContext call) -> {
            calls.add(call.getJson());
            return (ModuleResult) null;
        });
        return calls;
    }

    public void close() {
        // Exits one level of the context entered by the constructor.
        Context.exit();
    }

    public static void idle() {
        // Runs every task already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view of the dialog that shows text.
     */
    public static void tap(Dialog dialog, String text) {
        idle();
        assertTrue(find(dialog.getWindow().getDecorView(), TextView.class, text).performClick());
    }

    /**
     * The first view of the type below view, with the text when one is given.
     */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // The search is depth-first, checking a view before its children. The text is compared
        // only when given, and then type must be TextView or a subclass.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // The instanceof check sits in the loop condition, so a leaf view skips the loop and
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
