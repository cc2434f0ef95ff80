/*
 * Handles a web view's permission and file chooser requests. A page's audio or video capture
 * request is mapped to RECORD_AUDIO or CAMERA and asked for through the inherited
 * requestPermission. The single result then grants or denies the request as a whole. A request
 * with a null resource list goes to the base class, and a cancelled request calls
 * cancelPermissionRequest. File chooser requests go first to the container, then to a
 * FileChooserHandler held in the inherited fileChooser field, which is created on first use.
 */
package com.uzmap.pkg.uzcore.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.common.util.PermissionList;
import com.uzmap.pkg.uzcore.web.support.FileChooserHandler;

/**
 * 自定义的ChromeClient，处理网页的音视频采集权限请求；
 * 支持input type=file输入框；
 */
public class ChromeClient extends BaseChromeClient {

    ChromeClient(Context context) {
        super(context);
    }

    public static ChromeClient create(Context context) {
        return new ChromeClient(context);
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // Only audio and video capture map to Android permissions; any other requested resource
        // adds nothing to the list and is not granted.
        final String[] resources = request.getResources();
        final Uri originUri = request.getOrigin();
        if (resources != null) {
            // Both lists are sized to the resource count and filled in step: for [audio, video],
            // permissionList gets RECORD_AUDIO then CAMERA, and grantable gets the two capture
            // resource names.
            PermissionList permissionList = new PermissionList(resources.length);
            final PermissionList grantable = new PermissionList(resources.length);
            for (int i = 0; i < resources.length; i++) {
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resources[i])) {
                    permissionList.add(android.Manifest.permission.RECORD_AUDIO);
                    grantable.add(resources[i]);
                } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resources[i])) {
                    permissionList.add(android.Manifest.permission.CAMERA);
                    grantable.add(resources[i]);
                }
            }
            // Only the granted flag decides the answer; with no capture resources requested, both
            // arrays are empty, so a grant passes an empty array.
            requestPermission(originUri, permissionList.toArray(), new PermissionCallback() {
                @Override
                public void onPermissionResult(Uri origin, boolean granted, boolean forever) {
                    if (granted) {
                        // Grants only the resources whose Android permission was checked.
                        request.grant(grantable.toArray());
                    } else {
                        request.deny();
                    }
                }
            });
        } else {
            // A null resource list gives nothing to map, so the base class's handling decides.
            super.onPermissionRequest(request);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        // The cancelled request object is not passed on; cancelPermissionRequest is called with no
        // arguments.
        cancelPermissionRequest();
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The container gets the first chance; true means it has taken over the callback.
        if (container.onShowFileChooser(filePathCallback, fileChooserParams)) {
            return true;
        }
        // When a handler already exists, the new request is answered with null (no file chosen) at
        // once and false is returned; this class never clears the field itself.
        if (fileChooser != null) {
            filePathCallback.onReceiveValue(null);
            return false;
        } else {
            fileChooser = new FileChooserHandler(context, this);
        }
        ((FileChooserHandler) fileChooser).handle(filePathCallback, fileChooserParams);
        // Returning true tells the web view that filePathCallback will be answered later, here by
        // the handler.
        return true;
    }

}
