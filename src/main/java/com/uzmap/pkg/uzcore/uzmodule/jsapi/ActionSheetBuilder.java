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
        ButtonStyle buttonStyle = new ButtonStyle();
        if (args != null) {
            String fillStr = args.optString("layerColor", null);
            if (fillStr != null) {
                buttonStyle.layerColor = UZCoreUtil.parseCssColor(fillStr);
            }
            fillStr = args.optString("itemNormalColor", null);
            if (fillStr != null) {
                buttonStyle.itemNormalColor = UZCoreUtil.parseCssColor(fillStr);
            }
            fillStr = args.optString("itemPressColor", null);
            if (fillStr != null) {
                buttonStyle.itemPressColor = UZCoreUtil.parseCssColor(fillStr);
            }
            fillStr = args.optString("fontNormalColor", null);
            if (fillStr != null) {
                buttonStyle.fontNormalColor = UZCoreUtil.parseCssColor(fillStr);
            }
            fillStr = args.optString("fontPressColor", null);
            if (fillStr != null) {
                buttonStyle.fontPressColor = UZCoreUtil.parseCssColor(fillStr);
            }
            fillStr = args.optString("titleFontColor", null);
            if (fillStr != null) {
                buttonStyle.titleFontColor = UZCoreUtil.parseCssColor(fillStr);
            }
        }
        return buttonStyle;
    }

    /**
     * 拟定 actionSheet 的参数设置
     */
    public static ListContent buildOptions(ModuleArgs args) {
        ListContent options = new ListContent();
        if (args != null) {
            options.title = args.optString("title");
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
