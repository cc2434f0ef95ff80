/*
 * Gives page script a localStorage-style key/value store and a click sound by passing calls on to
 * the shared StorageManager and SoundPlayer. One process-wide instance comes from getInstance.
 * Both helpers are fetched lazily on first use, so creating the bridge does no storage or audio
 * work. Every storage call passes null as the first StorageManager argument.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evdavex.common.util.StringUtil;
import com.evdavex.ui.media.SoundPlayer;
import com.uzmap.pkg.uzcore.ScriptBridge;
import com.uzmap.pkg.uzcore.storage.StorageManager;

/**
 * 提供 js 直接使用 android 本地存储功能
 *
 */
public class LocalStorageBridge implements ScriptBridge {

    private Context context;

    private static LocalStorageBridge instance;
    private StorageManager storageManager;
    private SoundPlayer soundPlayer;

    private LocalStorageBridge(Context context) {
        // Only the application context is kept, so the static instance holds no reference to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static LocalStorageBridge getInstance(Context context) {
        // The first caller's context builds the instance, and contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new LocalStorageBridge(context);
        }
        return instance;
    }
    
    @JavascriptInterface
    public void clickEffect(String json) {
        ensureSoundPlayer();
        soundPlayer.playClick();
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        // A null or empty key is dropped without notice, while getItem and removeItem pass any key
        // through.
        if (StringUtil.isEmpty(key)) {
            return;
        }
        ensureStorageManager();
        storageManager.setItem(null, key, value);
    }

    @JavascriptInterface
    public String getItem(String key) {
        ensureStorageManager();
        return storageManager.getItem(null, key);
    }
    
    @JavascriptInterface
    public void removeItem(String key) {
        ensureStorageManager();
        storageManager.removeItem(null, key);
    }

    @JavascriptInterface
    public void clear() {
        ensureStorageManager();
        storageManager.clear(null);
    }

    @JavascriptInterface
    public Object localStorage() {
        // Returns the bridge itself, so script that calls localStorage() gets back the same
        // methods.
        return this;
    }

    @Override
    public String toString() {
        return "undefine";
    }

    private void ensureStorageManager() {
        if (storageManager == null) {
            storageManager = StorageManager.getInstance();
        }
    }
    
    private void ensureSoundPlayer() {
        if (soundPlayer == null) {
            soundPlayer = SoundPlayer.getInstance(context);
        }
    }
}
