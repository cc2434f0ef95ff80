/*
 * Receives callbacks from the WeChat SDK, passes them into the app and then closes itself. Each
 * intent, whether from creation or from onNewIntent, goes to the IWXAPI built in onCreate. That
 * object calls onReq for requests coming from WeChat and onResp for results of calls the app made
 * earlier. A request either reopens EntranceActivity with the original extras or, for a mini
 * program launch, hands its extInfo to UzWx.miniToApp and to EntranceActivity as JSON. A response
 * becomes a broadcast limited to this package.
 */
package com.rennetec.jzb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Set only in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI api;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.e("Sam", "=========onCreate============");
		// The final false turns off the SDK's signature check. The app id is whatever
		// Util.getAppId returns for the application context.
		api = WXAPIFactory.createWXAPI(this, Util.getAppId(this.getApplicationContext()), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);	
        Log.e("Sam", "=========onNewIntent============");
        // Replacing the stored intent matters because goToGetMsg copies its extras from
        // getIntent(). Without this step, a later request would forward the extras of the first
        // launch.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    	Log.e("Sam", "=========onReq============");
    	try {
    		if(baseReq != null) {
    			if(baseReq.getType()==ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX){
    				//如果是请求消息,调转界面
    				goToGetMsg();
    			} else {
    				//如果是拉起小程序
    				Log.e("Sam", "=========req is not null ============");
    				// Every request type other than get-message is cast here, so any other request
    				// class throws ClassCastException, which the catch turns into finish().
    				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req)baseReq;
    				if(showReq != null){
    					Log.e("Sam", "=========showReq is not null ============");
    					// A null message, or a mediaObject that is not a WXAppExtendObject, also
    					// throws into the catch.
    					WXAppExtendObject extObject = (WXAppExtendObject) showReq.message.mediaObject;
                        String appParams = extObject.extInfo;
                        JSONObject params = new JSONObject();
            			// If extInfo is null, org.json's put removes the key instead of storing
            			// it, so params may end up as {}.
            			params.put("app_params", appParams);    					
                        if (null != UzWx.miniToApp) {                                     
                        	// When miniToApp is null, the parameters reach the app only through
                        	// the EntranceActivity launch below.
                        	UzWx.miniToApp.success(params, false);
                        }            					
                    	startEntranceActivity(params);
                    	finish();
    				}
    			}
    		}
    	} catch (Exception e){
    		// A request that is not a mini program launch: nothing to forward, so the screen closes.
    		finish();
    	}
     }

     @Override
     public void onResp(BaseResp resp) {
    	 Log.e("Sam", "=========onResp============");
         Intent intent = new Intent();
         intent.putExtra("errCode", resp.errCode); // 错误码
         intent.putExtra("type", resp.getType()); // 类型
         intent.putExtra("msg", resp.errStr);

         //授权登录
         if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
             // Each cast follows the type check above, so it matches the response class the SDK
             // reports for that command.
             intent.putExtra("code", ((SendAuth.Resp)resp).code); // 授权返回码
         } else if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
             intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp)resp).extMsg);
         }else if(resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
             SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;

             intent.putExtra("templateId", subscribeMsgResp.templateID);
             intent.putExtra("action", subscribeMsgResp.action);
             intent.putExtra("openId", subscribeMsgResp.openId);
             intent.putExtra("reserved", subscribeMsgResp.reserved);
             intent.putExtra("scene", subscribeMsgResp.scene);
         }   
         // Receivers must listen for the package name followed by .weixinshare, and setPackage
         // keeps the broadcast inside this app.
         intent.setAction(this.getPackageName() + ".weixinshare");
         intent.setPackage(this.getPackageName());
         sendBroadcast(intent);
     	
        // The codes are only logged, since the broadcast already carries errCode.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            Log.v(TAG, "发送成功");
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            Log.v(TAG, "发送取消");
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            Log.v(TAG, "发送被拒绝");
            break;
        default:
            Log.v(TAG, "发送返回");
        }        
        finish();
     }
     private void goToGetMsg() {
     	Intent intent = new Intent(this, com.uzmap.pkg.EntranceActivity.class);
     	// With SINGLE_TOP, an EntranceActivity already on top gets onNewIntent instead of a second
     	// copy being created.
     	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
     	intent.putExtras(getIntent());
     	startActivity(intent);
     	finish();            
     }     
     private void startEntranceActivity(JSONObject arguments) {
     	Intent intent = new Intent(this, com.uzmap.pkg.EntranceActivity.class);
     	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
     	// Sent as a string such as {"app_params":"x"}, so the receiver must parse it back into
     	// JSON.
     	intent.putExtra("wx_arguments", arguments.toString());
     	startActivity(intent);
     }     
}
