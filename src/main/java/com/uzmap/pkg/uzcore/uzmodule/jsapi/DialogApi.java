/*
 * Shows the page's dialogs on the main thread and answers the call's callback with the button
 * pressed. alert, confirm and prompt all go through show(). show() takes the button texts from the
 * page or from the library's defaults and maps them onto the positive, negative and neutral slots
 * of one confirm dialog. actionSheet builds its style and rows with ActionSheetBuilder and reports
 * the row chosen. Each callback is dropped after its one answer.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;

import android.content.DialogInterface;

import com.evdavex.core.dialog.choice.ChoiceDialog;
import com.evdavex.dialog.ConfirmDialog;
import com.evdavex.dialog.DialogUtils;
import com.evdavex.ui.dialog.sheet.ButtonStyle;
import com.evdavex.ui.dialog.sheet.ListContent;
import com.uzmap.pkg.uzcore.data.JsBundle;
import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's dialogs: alert, confirm and prompt on DialogUtils' ConfirmDialog, the action sheet on
 * ChoiceDialog. Each answers the page's callback with the button pressed, counted from 1 in the
 * order the page gave the buttons.
 */
class DialogApi {

    /**
     * One default options object whose button texts supply the labels when the page gives none.
     */
    private static final DialogUtils.DialogOptions DEFAULTS = new DialogUtils.DialogOptions();

    private final ApiModule module;

    DialogApi(ApiModule module) {
        this.module = module;
    }

    ModuleResult alert(UZModuleContext call) {
        return show(call, false, DEFAULTS.positiveText);
    }

    ModuleResult confirm(UZModuleContext call) {
        return show(call, false, DEFAULTS.negativeText, DEFAULTS.positiveText);
    }

    /**
     * The answer also holds the text typed.
     */
    ModuleResult prompt(UZModuleContext call) {
        return show(call, true, DEFAULTS.negativeText, DEFAULTS.positiveText);
    }

    /**
     * One button is the confirm button; with two the first is the cancel button; a third goes
     * between them.
     */
    private ModuleResult show(final UZModuleContext call, final boolean input, String... defaults) {
        // Built once and captured by the click handler, which works out the index from its size.
        final List<String> buttons = texts(call.optJSONBundle("buttons"), defaults);
        final DialogUtils.DialogOptions options = new DialogUtils.DialogOptions() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject ret = new JSONObject();
                try {
                    // Negative is the first button (1), neutral the second (2), and anything else
                    // the last; with [Cancel, Later, OK], OK reports 3, and a lone OK reports 1.
                    int index = which == BUTTON_NEGATIVE ? 1 : which == BUTTON_NEUTRAL ? 2 : buttons.size();
                    ret.put("buttonIndex", index);
                    if (input) {
                        // Only prompt asks for input, and the cast expects the dialog from
                        // DialogUtils to be a ConfirmDialog.
                        ret.put("text", ((ConfirmDialog) dialog).getInput());
                    }
                } catch (JSONException e) {
                }
                call.success(ret, true);
            }
        };
        options.title = call.optString("title", null);
        options.message = call.optString("msg", null);
        options.inputMode = input;
        // The message doubles as the input's hint.
        options.inputHint = options.message;
        // The last text is always the confirm button; with a single text, that text also fills
        // negativeText, but showNegative keeps it hidden.
        options.positiveText = buttons.get(buttons.size() - 1);
        options.showNegative = buttons.size() > 1;
        options.negativeText = buttons.get(0);
        // With four or more texts, only the first, second and last appear.
        options.neutralText = buttons.size() > 2 ? buttons.get(1) : null;
        module.runOnUiThread(() -> DialogUtils.showConfirm(module.context(), options));
        return null;
    }

    private static List<String> texts(JsBundle given, String... defaults) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; given != null && i < given.size(); i++) {
            texts.add(given.get(i));
        }
        // An empty or missing list takes the defaults; confirm without buttons gets [negative,
        // positive].
        return texts.isEmpty() ? Arrays.asList(defaults) : texts;
    }

    /**
     * The destructive button counts first, the cancel button last.
     */
    ModuleResult actionSheet(final UZModuleContext call) {
        Object style = call.opt("style");
        final ButtonStyle buttonStyle = ActionSheetBuilder.buildStyle(
                style instanceof JSONObject ? new ModuleArgs((JSONObject) style) : null);
        final ListContent content = ActionSheetBuilder.buildOptions(call);
        module.runOnUiThread(() -> {
            ChoiceDialog dialog = new ChoiceDialog(module.context()) {
                @Override
                public void onItemClick(DialogInterface dialog, int which) {
                    JSONObject ret = new JSONObject();
                    try {
                        // which counts from 0, so the first row reports 1.
                        ret.put("buttonIndex", which + 1);
                    } catch (JSONException e) {
                    }
                    call.success(ret, true);
                }
            };
            dialog.setStyle(buttonStyle);
            dialog.setContent(content);
            dialog.show();
        });
        return null;
    }
}
