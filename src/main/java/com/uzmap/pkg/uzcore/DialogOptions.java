/*
 * Holds dialog settings: an alert (type 0) with title, text and modal flag, or a progress dialog
 * (type 1) with color and height. fromOptions builds one from module arguments, and the two
 * factory methods create blank ones.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.NumberUtils;

public class DialogOptions {

    public boolean modal;

    public String title;
    public String text;

    public int type;

    public int height;
    public int color;

    public DialogOptions(int type) {
        // Every type starts with height 3; fromOptions changes it only for a progress dialog whose
        // arguments hold a non-null height.
        height = 3;
        this.type = type;
    }

    public boolean isAlertType() {
        return this.type == 0;
    }

    public static DialogOptions createAlert() {
        return new DialogOptions(0);
    }

    public static DialogOptions createProgress() {
        return new DialogOptions(1);
    }

    public static DialogOptions fromOptions(boolean dialog, ModuleArgs options) {
        DialogOptions opts = null;
        if (options != null) {
            // Any type other than 0 or 1 creates nothing, so the method returns null.
            int type = NumberUtils.toInt(options.optString("type"), 0);
            if (type == 0) {
                opts = new DialogOptions(type);
                opts.title = options.optString("title", null);
                opts.text = options.optString("text", null);
                opts.modal = options.optBoolean("modal", true);
            } else if (type == 1) {
                opts = new DialogOptions(type);
                opts.color = UZCoreUtil.parseCssColor(options.optString("color", "#33B5E5"));
                if (!options.isNull("height")) {
                    opts.height = options.optInt("height");
                }
            }
        } else if (dialog) {
            // With no arguments, an alert is returned only when dialog is true; otherwise the
            // result is null.
            opts = DialogOptions.createAlert();
        }
        return opts;
    }
}
