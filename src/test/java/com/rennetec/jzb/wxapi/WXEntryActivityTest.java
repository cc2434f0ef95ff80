/*
 * Checks what WXEntryActivity does with each kind of message WeChat can send: responses go out as
 * a broadcast to this app's package, and requests either start EntranceActivity or only close the
 * screen. Each test builds an SDK request or response and serializes it into a bundle with
 * toBundle. The bundle is sent through MMessageActV2 from a context that reports WeChat's package
 * name, and the activity is then built from the intent that the send started. UzWx.miniToApp is a
 * static field that one test sets, so it is cleared after every test.
 */
package com.rennetec.jzb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Robolectric's shadow of this application records every activity start and broadcast, so the
     * tests read both from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearMiniToApp() {
        // miniToApp is static, so without this reset the capturing callback from the mini-program
        // test would still be set in later tests run in the same process.
        UzWx.miniToApp = null;
    }

    /** Sends the bundle as WeChat does, then opens WXEntryActivity with what arrived. */
    private WXEntryActivity deliver(Bundle bundle) {
        // The token key is written into the bundle before sending, so it travels in the extras the
        // activity receives along with the serialized message.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://";
        args.bundle = bundle;
        // Only getPackageName is overridden, so the message appears to come from WeChat while
        // activity starts still go through app, where the shadow records them.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(weChat, args);
        // This consumes the intent the send produced, so a later getNextStartedActivity in a test
        // sees only what WXEntryActivity itself starts; setup() runs create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private WXEntryActivity deliver(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return deliver(bundle);
    }

    private WXEntryActivity deliver(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return deliver(bundle);
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // With no broadcast recorded the index is -1 and get throws, so a missing broadcast fails
        // the test.
        Intent intent = sent.get(sent.size() - 1);
        // Both the action and the explicit package must match; the broadcast is only accepted as
        // addressed to this app.
        assertEquals("com.rennetec.jzb.weixinshare", intent.getAction());
        assertEquals("com.rennetec.jzb", intent.getPackage());
        return intent;
    }

    @Test
    public void authResponseIsBroadcastWithTheCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";

        WXEntryActivity activity = deliver(resp);

        Intent shared = lastBroadcast();
        // The default of 99 means a missing errCode extra fails instead of matching ERR_OK, which
        // is expected to arrive as 0.
        assertEquals(0, shared.getIntExtra("errCode", 99));
        assertEquals(resp.getType(), shared.getIntExtra("type", 0));
        assertEquals("auth-code-1", shared.getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledShareIsBroadcastAsCancelled() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "cancelled";

        WXEntryActivity activity = deliver(resp);

        Intent shared = lastBroadcast();
        // The literal -2 pins the value that ERR_USER_CANCEL arrives as; the default of 0 makes a
        // missing extra fail.
        assertEquals(-2, shared.getIntExtra("errCode", 0));
        // The response's errStr is expected under the key "msg", not "errStr".
        assertEquals("cancelled", shared.getStringExtra("msg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniProgramLaunchStartsTheAppWithItsParameters() throws Exception {
        // A one-element array lets the anonymous callback below store its result in a variable the
        // test can read afterwards.
        final JSONObject[] handed = new JSONObject[1];
        // The callback stands in for the module context waiting for a mini-program launch; success
        // only records the JSON it is handed.
        UzWx.miniToApp = new UZModuleContext("{}", null) {
            @Override
            public void success(JSONObject ret, boolean del) {
                handed[0] = ret;
            }
        };
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "page=order&id=7";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);

        WXEntryActivity activity = deliver(req);

        // The intent from the send was already taken in deliver, so this is the one
        // WXEntryActivity started itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // wx_arguments is a JSON string; the extInfo "page=order&id=7" must reach it under
        // app_params and also reach the callback unchanged.
        JSONObject args = new JSONObject(started.getStringExtra("wx_arguments"));
        assertEquals("page=order&id=7", args.getString("app_params"));
        assertEquals("page=order&id=7", handed[0].getString("app_params"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getMessageRequestReopensTheAppWithTheSameExtras() {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req();
        req.transaction = "tx-9";

        WXEntryActivity activity = deliver(req);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // The request's transaction "tx-9" is read back under the SDK's bundle key, showing that
        // the new intent carries the extras WeChat delivered.
        assertEquals("tx-9", started.getStringExtra("_wxapi_basereq_transaction"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestThatIsNoMiniProgramLaunchClosesTheScreen() {
        WXEntryActivity activity = deliver(new LaunchFromWX.Req());

        // Null means nothing was started after the send, because deliver already consumed the
        // send's intent.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
