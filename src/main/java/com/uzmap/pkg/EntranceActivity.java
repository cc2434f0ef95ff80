/*
 * Hosts the widget's pages in one Activity. onCreate builds the root layout, ties the shared page
 * container and a listener to it, loads the default page with the launch arguments, and then
 * starts a smart update whose result comes back through the inner callback. Every later lifecycle
 * step, new intent, activity result and mapped key is forwarded to that container, and the debug
 * float button follows resume and pause. The listener that onCreate registers with AppConfig is
 * removed again in onDestroy.
 */
package com.uzmap.pkg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evdavex.update.UpdateConfig;
import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.intent.IntentParams;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.KeyEvents;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.wifidebug.DebugFloatButton;

/**
 * The launcher: shows the widget's start page and hands the Activity's lifecycle, keys and
 * results to the page container.
 */
public class EntranceActivity extends UZAppActivity {

    private WebContainer container;
    private HostListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootLayout root = new RootLayout(this);
        setContentView(root);
        container = WebContainer.getInstance(this);
        listener = new HostListener(this, root);
        container.setListener(listener);
        AppConfig.getInstance().register(listener);
        // The listener, the root layout and the launch arguments are all in place before
        // initDelegate loads the start page.
        container.setRootLayout(root);
        container.setExtraData(launchArguments(getIntent()));
        container.initDelegate(AppConfig.getInstance().getDefaultPage());
        container.applyStatusBar();
        // The update callback is installed before checkUpdate, since a smart update's result is
        // delivered through it.
        AppConfig.getInstance().setUpdateConfig(new UpdateConfig(new AppUpdate()));
        AppConfig.getInstance().checkUpdate();
    }

    /**
     * The app's own update hooks: a smart update's result goes to the pages of this Activity,
     * which show it from the next start on.
     */
    private class AppUpdate implements UpdateConfig.UpdateCallback {

        @Override
        public boolean requestRebootApp() {
            return false;
        }

        @Override
        public boolean requestFinishApp(boolean isAfterUpdate) {
            return false;
        }

        @Override
        public Activity getActivity() {
            return EntranceActivity.this;
        }

        @Override
        public boolean isFromNativeSDK() {
            return false;
        }

        @Override
        public void onSmartUpdateFinish(boolean status, PatchInfo patchInfo) {
            container.showResult(status, patchInfo);
        }
    }

    /**
     * What the page gets as the app's launch parameters: WeChat's "wx_arguments" as sent, else
     * the intent's own parameters.
     */
    private String launchArguments(Intent intent) {
        String wx = intent.getStringExtra("wx_arguments");
        // A wx_arguments extra that is present wins even when it is empty; only a missing one
        // falls back to the intent's parsed parameters.
        return wx != null ? wx : IntentParams.extractParams(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the Activity.
        setIntent(intent);
        String args = launchArguments(intent);
        // The arguments are stored before the container and the pages hear of the intent, so
        // appintent handlers that read them see this intent's values.
        container.setExtraData(args);
        container.onNewIntent(intent);
        container.dispatchIntent("appintent", intent, args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        container.onResume();
        DebugFloatButton.getInstance(this).resumeDebug();
    }

    @Override
    protected void onPause() {
        container.onPause();
        DebugFloatButton.getInstance(this).pauseDebug();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!container.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyEvents.KeyAction action = KeyEvents.fromKeyCode(keyCode);
        if (action != null) {
            // startTracking is what lets the system report a long press of this key to
            // onKeyLongPress; it runs for every mapped key, even one that the container then
            // declines.
            event.startTracking();
            if (container.handleKeyEvent(action)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        KeyEvents.KeyAction action = KeyEvents.fromKeyCode(keyCode);
        if (action != null) {
            // A long press of any mapped key is handed to the container and is always consumed.
            container.handleKeyAction(action, true);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        AppConfig.getInstance().unregister(listener);
        container.destroy();
        super.onDestroy();
    }
}
