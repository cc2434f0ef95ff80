/*
 * Opens the picker that a page's file input describes and waits for its answer as an
 * ActivityResult. The page's callback is stored before the activity starts so onActivityResult can
 * answer it. When no app can pick files, the result is handled as a cancel with no data, so the
 * page still gets an answer and the chrome client's file chooser is cleared on either path.
 */
package com.uzmap.pkg.uzcore.web.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;
import com.uzmap.pkg.uzcore.web.ChromeClient;

/**
 * Opens the system file picker for a page's file input and hands the picked files to the page.
 */
public class FileChooserHandler implements ActivityResult {

    private static final int REQUEST_FILE = 0x5b;

    private final Context context;
    private final ChromeClient client;
    private ValueCallback<Uri[]> callback;

    public FileChooserHandler(Context context, ChromeClient client) {
        this.context = context;
        this.client = client;
    }

    public void handle(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        callback = filePathCallback;
        Intent intent = params.createIntent();
        try {
            WebContainer.getInstance(context).startActivityForResult(this, intent, REQUEST_FILE, true);
        } catch (ActivityNotFoundException e) {
            // Result code 0 is Activity.RESULT_CANCELED, so parseResult returns null and the page
            // receives no files.
            onActivityResult(REQUEST_FILE, 0, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Runs after the page is answered, on the cancel path as well as after a real pick.
        client.clearFileChooser();
    }
}
