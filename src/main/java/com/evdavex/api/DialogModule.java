/*
 * Bridges script calls for toasts, loading indicators, modal confirm dialogs and action sheets to
 * native Android dialogs. supports looks a name up in a static table, and invoke dispatches on
 * that name. Toast and loading calls go to the wrapped module or DialogUtils. showModal and
 * showActionSheet fill an options object from the call's parameters and show a dialog whose click
 * listener later answers through call.success, so invoke itself always returns null.
 */
package com.evdavex.api;

import android.content.DialogInterface;

import com.dorrobex.core.util.ColorUtil;
import com.evdavex.dialog.ConfirmDialog;
import com.evdavex.dialog.DialogUtils;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogModule extends ModuleBase {

    /**
     * Each method name is stored as both key and value. This matters because supports uses
     * Hashtable.contains, which checks values rather than keys.
     */
    static final Hashtable<String, String> supportedMethods = new Hashtable<String, String>();

    static {
        supportedMethods.put("showToast", "showToast");
        supportedMethods.put("hideToast", "hideToast");
        supportedMethods.put("showLoading", "showLoading");
        supportedMethods.put("hideLoading", "hideLoading");
        supportedMethods.put("showModal", "showModal");
        supportedMethods.put("showActionSheet", "showActionSheet");
        supportedMethods.put("setNavigationBarTitle", "setNavigationBarTitle");
        supportedMethods.put("setNavigationBarColor", "setNavigationBarColor");
        supportedMethods.put("showNavigationBarLoading", "showNavigationBarLoading");
        supportedMethods.put("hideNavigationBarLoading", "hideNavigationBarLoading");
        supportedMethods.put("setTabBarItem", "setTabBarItem");
        supportedMethods.put("setTabBarStyle", "setTabBarStyle");
        supportedMethods.put("hideTabBar", "hideTabBar");
        supportedMethods.put("showTabBar", "showTabBar");
        supportedMethods.put("setTabBarBadge", "setTabBarBadge");
        supportedMethods.put("removeTabBarBadge", "removeTabBarBadge");
        supportedMethods.put("showTabBarRedDot", "showTabBarRedDot");
        supportedMethods.put("hideTabBarRedDot", "hideTabBarRedDot");
        supportedMethods.put("setBackgroundColor", "setBackgroundColor");
        supportedMethods.put("setBackgroundTextStyle", "setBackgroundTextStyle");
        supportedMethods.put("onWindowResize", "onWindowResize");
        supportedMethods.put("offWindowResize", "offWindowResize");
    }

    public DialogModule(ApiModule module) {
        super(module);
    }

    @Override
    public boolean supports(String method) {
        return supportedMethods.contains(method);
    }

    @Override
    public ModuleResult invoke(String method, ModuleCall call, boolean sync) {
        switch (method) {
            case "showToast":
                module.execute(67, call.getModuleContext());
                break;
            case "hideToast":
                DialogUtils.initialize(getContext());
                break;
            case "showLoading":
                module.execute(34, call.getModuleContext());
                break;
            case "hideLoading":
                module.execute(35, call.getModuleContext());
                break;
            case "showModal":
                showModalDialog(call, sync);
                break;
            case "showActionSheet":
                showActionSheet(call, sync);
                break;
        }

        return null;
    }

    private void showModalDialog(final ModuleCall call, boolean sync) {
        // The anonymous options subclass captures call, so the button click that happens after
        // this method returns can still answer the script. The dialog handed to onClick is cast to
        // ConfirmDialog to read the typed text.
        DialogUtils.DialogOptions options = new DialogUtils.DialogOptions() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = ((ConfirmDialog) dialog).getInput();
                call.success(buildModalResult(input, which));
            }
        };

        // The title stays null when the script gives none, content defaults to an empty message,
        // and the cancel button is shown unless showCancel is false.
        options.title = call.optString("title", null);
        options.message = call.optString("content", "");
        options.showNegative = call.optBoolean("showCancel", true);

        // The default button labels are the Chinese words for cancel and confirm.
        options.negativeText = call.optString("cancelText", "取消");
        options.positiveText = call.optString("confirmText", "确定");

        options.inputMode = call.optBoolean("editable", false);
        options.inputHint = call.optString("placeholderText", "");

        String cancelColor = call.optString("cancelColor", null);
        String confirmColor = call.optString("confirmColor", null);
        // A missing colour skips parsing and uses the fallback directly. A given colour is parsed
        // with the same value passed as fallback: opaque black for cancel and 0xFF576B95 for
        // confirm.
        options.negativeColor = cancelColor == null ? 0xFF000000 : ColorUtil.parseColor(cancelColor, 0xFF000000);
        options.positiveColor = confirmColor == null ? 0xFF576B95 : ColorUtil.parseColor(confirmColor, 0xFF576B95);

        DialogUtils.showConfirm(getContext(), options);
    }

    private void showActionSheet(final ModuleCall call, boolean sync) {
        // Uses the same callback pattern as the modal: the listener replies with the tapped index
        // once the user picks a row.
        DialogUtils.ListOptions options = new DialogUtils.ListOptions() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                call.success(buildActionSheetResult(which));
            }
        };

        options.title = call.optString("alertText", null);


        String itemColor = call.optString("itemColor", null);
        options.color = itemColor == null ? 0xFF000000 : ColorUtil.parseColor(itemColor, 0xFF000000);

        // Only a non-null itemList replaces the items already held by the ListOptions instance.
        List items = call.optArray("itemList");
        if (items != null) {
            options.items = items;
        }

        DialogUtils.showList(getContext(), options);
    }

    /**
     * which is the button constant from the dialog. BUTTON_POSITIVE gives confirm true and cancel
     * false, BUTTON_NEGATIVE gives the reverse, and any other value leaves both false. With
     * org.json, putting a null input removes the content key instead of storing null.
     */
    private JSONObject buildModalResult(String input, int which) {
        JSONObject result = new JSONObject();

        try {
            result.put("content", input);
            result.put("confirm", which == DialogInterface.BUTTON_POSITIVE);
            result.put("cancel", which == DialogInterface.BUTTON_NEGATIVE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * tapIndex is whatever which value the list dialog passes to its listener.
     */
    private JSONObject buildActionSheetResult(int which) {
        JSONObject result = new JSONObject();

        try {
            result.put("tapIndex", which);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
