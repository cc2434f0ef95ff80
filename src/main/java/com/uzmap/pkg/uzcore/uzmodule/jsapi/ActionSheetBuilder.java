/*
 * Turns the ModuleArgs of an actionSheet call into the two objects the sheet dialog needs: a
 * ButtonStyle holding parsed colours, and a ListContent holding the title texts and the button
 * labels. Both methods are static and keep no state. Each call returns a fresh object, so style
 * and content can be built in either order. A null args gives back an object that holds only its
 * own defaults.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import com.evdavex.LanguageUtil;
import com.evdavex.ui.dialog.sheet.ButtonStyle;
import com.evdavex.ui.dialog.sheet.ListContent;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.data.JsBundle;
import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于解析 actionSheet 的参数
 *
 */
class ActionSheetBuilder {

    /**
     * actionSheet 按钮的样式
     */
    public static ButtonStyle buildStyle(ModuleArgs args) {
        // Each colour key is optional: a missing key leaves that ButtonStyle field at its default,
        // and a present one is parsed from CSS colour text by UZCoreUtil.parseCssColor.
        ButtonStyle buttonStyle = new ButtonStyle();
        if (args != null) {
            String color = args.optString("layerColor", null);
            if (color != null) {
                buttonStyle.layerColor = UZCoreUtil.parseCssColor(color);
            }
            color = args.optString("itemNormalColor", null);
            if (color != null) {
                buttonStyle.itemNormalColor = UZCoreUtil.parseCssColor(color);
            }
            color = args.optString("itemPressColor", null);
            if (color != null) {
                buttonStyle.itemPressColor = UZCoreUtil.parseCssColor(color);
            }
            color = args.optString("fontNormalColor", null);
            if (color != null) {
                buttonStyle.fontNormalColor = UZCoreUtil.parseCssColor(color);
            }
            color = args.optString("fontPressColor", null);
            if (color != null) {
                buttonStyle.fontPressColor = UZCoreUtil.parseCssColor(color);
            }
            color = args.optString("titleFontColor", null);
            if (color != null) {
                buttonStyle.titleFontColor = UZCoreUtil.parseCssColor(color);
            }
        }
        return buttonStyle;
    }

    /**
     * 拟定 actionSheet 的参数设置
     */
    public static ListContent buildOptions(ModuleArgs args) {
        // The buttons entry is copied by index into a new list, so entry 0 becomes the first
        // button; if buttons is absent, options.buttons keeps the ListContent default.
        ListContent options = new ListContent();
        if (args != null) {
            options.title = args.optString("title");
            // Without a cancelTitle the sheet falls back to the localized LanguageUtil.cancelText,
            // while title and destructiveTitle have no default given here.
            options.cancelTitle = args.optString("cancelTitle", LanguageUtil.cancelText);
            options.destructiveTitle = args.optString("destructiveTitle");
            JsBundle buttons = args.optJSONBundle("buttons");
            if (buttons != null) {
                int length = buttons.size();
                List<String> btns = new ArrayList<String>();
                for (int i = 0; i < length; i++) {
                    btns.add(buttons.get(i));
                }
                options.buttons = btns;
            }
        }
        return options;
    }
}
