/*
 * Serves device calls from a page: clipboard text, vibration, battery level and hiding the soft
 * keyboard. invoke picks a case by name. When sync is true it answers with a returned
 * ModuleResult; otherwise it answers through the call's success and error callbacks. Battery reads
 * go through a listener on the shared BatteryMonitor that answers once and then removes itself.
 */
package com.evdavex.api;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evdavex.core.app.ActivityProvider;
import com.evdavex.common.system.DeviceServices;
import com.evdavex.core.MainHandler;
import com.evdavex.device.BatteryInfo;
import com.evdavex.device.BatteryListener;
import com.evdavex.device.BatteryMonitor;
import com.evdavex.device.ClipboardHelper;
import com.evdavex.device.ShakeDetector;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clipboard, vibration, battery and keyboard calls. Names claimed in supports() without a case
 * below return null and send no callback.
 */
public class DeviceModule extends ModuleBase {
    public DeviceModule(ApiModule module) {
        super(module);
    }

    @Override
    public boolean supports(String method) {
        return "checkIsOpenAccessibility".equals(method)
            || "getScreenRecordingState".equals(method)
            || "setVisualEffectOnCapture".equals(method)
            || "getBatteryInfo".equals(method)
            || "getBatteryInfoSync".equals(method)
            || "setClipboardData".equals(method)
            || "getClipboardData".equals(method)
            || "vibrateShort".equals(method)
            || "vibrateLong".equals(method)
            || "addPhoneContact".equals(method)
            || "hideKeyboard".equals(method)
            || "getScreenBrightness".equals(method)
            || "setScreenBrightness".equals(method)
            || "getSelectedTextRange".equals(method);
    }

    @Override
    public ModuleResult invoke(String method, ModuleCall call, boolean sync) {
        switch (method) {
            case "setClipboardData":
                String content = call.optString("data");
                boolean hasSet = ClipboardHelper.getInstance(getContext()).setText(content);
                if (sync) {
                    // In sync mode a successful set returns the text that was set, and a failed
                    // one returns false rather than null.
                    return hasSet ? new ModuleResult(content) : new ModuleResult(false);
                } else {
                    if (hasSet) {
                        call.success(null);
                    } else {
                        call.error(null);
                    }
                }
                break;
            case "getClipboardData":
                String text = ClipboardHelper.getInstance(getContext()).getText();
                if (sync) {
                    // In sync mode a null clipboard reads as false. The async branch wraps null
                    // with wrapData, and that object ends up with no data key, since org.json's
                    // put removes the key for a null value.
                    return text == null ? new ModuleResult(false) : new ModuleResult(text);
                } else {
                    call.success(wrapData(text));
                }
                break;
            case "vibrateShort":
                // The type value picks the vibration level. Sync calls get null here and in
                // vibrateLong; only async calls get a success callback.
                String level = call.optString("type");
                ShakeDetector.getInstance(getContext()).vibrateByLevel(level);
                if (!sync) {
                    call.success(null);
                }
                break;
            case "vibrateLong":
                ShakeDetector.getInstance(getContext()).vibrateDefault();
                if (!sync) {
                    call.success(null);
                }
                break;
            case "getBatteryInfo":
                // No result is returned even when sync is true; the answer only arrives later
                // through the call's success callback.
                readBattery(call);
                break;
            case "hideKeyboard":
                // Sends no callback in either mode.
                hideKeyboard();
                break;
        }
        return null;
    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = DeviceServices.getInputMethodManager(getContext());
        View focus = ActivityProvider.getActivity(getContext()).getCurrentFocus();
        // The keyboard is hidden only when a view has focus, the manager exists and its input is
        // active on that view. Focus is cleared whenever a view has it, even when nothing was
        // hidden.
        if (focus != null && inputMgr != null && inputMgr.isActive(focus)) {
            inputMgr.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        if (focus != null) {
            focus.clearFocus();
        }
    }

    /**
     * The monitor's next report answers the call; registering brings the sticky battery state at
     * once. The listener leaves after that report, outside the monitor's loop over its listeners.
     */
    private void readBattery(final ModuleCall call) {
        final BatteryMonitor monitor = BatteryMonitor.getInstance(getContext());
        monitor.addListener(new BatteryListener() {
            private boolean answered;

            @Override
            public void onBatteryChanged(boolean isLow, BatteryInfo info) {
                // Removal is posted rather than done at once, so further reports can reach this
                // listener before it leaves; the flag makes sure the call gets only one success.
                if (answered) {
                    return;
                }
                answered = true;
                JSONObject data = new JSONObject();
                try {
                    data.put("level", info.level);
                    data.put("isCharging", info.charging);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                call.success(data);
                MainHandler.post(() -> monitor.removeListener(this));
            }
        });
    }

    /**
     * Puts content under the data key; a JSON error is logged and the object is returned as it
     * stands.
     */
    private JSONObject wrapData(Object content) {
        JSONObject data = new JSONObject();
        try {
            data.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
