/*
 * Checks the app's JavaScript bridge end to end under Robolectric. Each test opens the start page
 * through ApiPage, runs script in its Rhino scope and checks what reaches native routes, toasts or
 * a module host. The page field is set by every test and released in close. A test must therefore
 * assign it before anything else can fail.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiBridgeTest {

    private ApiPage page;

    /**
     * Context.exit here pairs with the Context.enter in ApiPage's constructor. The second test
     * exits its first page itself before entering a new one, so exactly one enter is left to undo.
     */
    @After
    public void close() {
        page.close();
    }

    @Test
    public void loadedPageGetsApiWhoseMethodsAndAttributesReachTheirRoutes() throws Exception {
        page = ApiPage.open();

        // ready counts apiready calls, so 1 means the app's page-finished script fired it exactly
        // once.
        assertEquals(true, page.eval("ready===1"));
        page.eval("tapped.l.touchstart();");
        assertEquals(true, page.eval("tapped.classes.on===1"));

        // route(7) replaces the native handler at id 7 before the call. openWin is then captured
        // as JSON instead of opening a window, and cbId 1 shows the page's first callback got id
        // 1.
        List<String> opened = page.route(7);
        page.eval("api.openWin({name:'second'}, function(ret, err){});");
        assertEquals("second", new JSONObject(opened.get(0)).getJSONObject("arg").getString("name"));
        assertEquals(1, new JSONObject(opened.get(0)).getInt("cbId"));

        page.eval("api.toast({msg:'hello'});");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals("android", page.eval("api.platform"));
        assertEquals(false, page.eval("api.debug"));
        // A method with no sync result and an attribute the api lacks both come back to Java as
        // null.
        assertNull(page.eval("api.closeToWin({name:'root'})"));
        assertNull(page.eval("api.jailbreak"));
    }

    @Test
    public void requiredPluginMethodsReachTheHostModuleAndAnswerThePage() {
        page = ApiPage.open();
        // callModule answers three kinds of call for the class "echo". A null funcId asks for the
        // method list as a JSON array. A non-null context is an asynchronous call, answered
        // through success. Otherwise it is a sync call whose ModuleResult is returned directly.
        // Any other class gives null, so require('none') is null.
        NativeComponent host = new NativeComponent(0, page.activity, null) {
            @Override
            public Object callModule(String className, String funcId, UZModuleContext call) {
                if (!"echo".equals(className)) {
                    return null;
                } else if (funcId == null) {
                    return "[\"say\",\"nameSync\"]";
                } else if (call != null) {
                    call.success(call.optString("text"), false, true);
                    return null;
                }
                return new ModuleResult("echo");
            }
        };
        // The first page's context is exited before a second ApiPage, on the same activity but
        // wired to host, enters its own.
        page.close();
        page = new ApiPage(page.activity, host);

        assertNull(page.eval("api.require('none')"));
        page.eval("var echo=api.require('echo');var said;echo.say({text:'hi'},function(ret){said=ret;});");
        // say answers asynchronously, so deliver must run the app's answering script before said
        // is read.
        page.deliver();
        assertEquals("hi", page.eval("said"));
        assertEquals("echo", page.eval("echo.nameSync()"));
    }
}
