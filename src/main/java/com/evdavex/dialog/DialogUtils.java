/*
 * Static shortcuts that show a single replaceable toast, a confirm dialog set up from a
 * DialogOptions object, or a list dialog set up from a ListOptions object. The options classes
 * also serve as click listeners, so callers subclass them and override onClick to learn which
 * button or item was chosen.
 */
package com.evdavex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.evdavex.core.dialog.choice.ChoiceDialog;
import com.evdavex.ui.dialog.sheet.ButtonStyle;
import com.evdavex.ui.dialog.sheet.ListContent;

import java.util.List;

public class DialogUtils {
    /**
     * At most one toast is kept. Each showToast cancels the previous one before showing its own,
     * so messages replace each other rather than queue.
     */
    private static Toast toast;

    /**
     * Clears what the helpers show for the page: the toast on screen goes.
     */
    public static void initialize(Context context) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void showToast(Context context, String text, int duration) {
        initialize(context);
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public static ConfirmDialog showConfirm(Context context, final DialogOptions options) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
        builder.setTitle(options.title);
        // The back key cannot close these dialogs, so a button click is the only way out.
        builder.setCancelable(false);
        builder.setMessage(options.message);
        // options is the listener for every button. One onClick override tells them apart by
        // which: BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
        builder.setPositiveButton(options.positiveText, options);
        builder.setConfirmColor(options.positiveColor);
        // With showNegative false the negative text stays null, which removes the cancel button
        // and, through build's three-text rule, the neutral button as well.
        if (options.showNegative) {
            builder.setNegativeButton(options.negativeText, options);
            builder.setCancelColor(options.negativeColor);
        }
        builder.setNeutralButton(options.neutralText, options);
        builder.setInput(options.inputMode, options.inputHint);

        ConfirmDialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    public static ChoiceDialog showList(Context context, final ListOptions options) {
        ListContent content = new ListContent();
        content.title = options.title;
        content.setItems(options.items);

        ChoiceDialog dialog = new ChoiceDialog(context) {
            @Override
            public void onItemClick(DialogInterface dialog, int which) {
                // Forwards the tapped item's position to the caller's options.onClick.
                options.onClick(dialog, which);
            }
        };

        ButtonStyle style = new ButtonStyle();
        style.fontNormalColor = options.color;
        dialog.setStyle(style);
        dialog.setContent(content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
        }

        dialog.show();
        return dialog;
    }

    public static class ListOptions implements DialogInterface.OnClickListener {
        public String title;
        public List<String> items;

        /**
         * Passed to the list dialog as the normal font colour of its button style.
         */
        public int color = 0xFF000000;

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    public static class DialogOptions implements DialogInterface.OnClickListener {
        public String title;
        public String message;

        public boolean showNegative = true;
        public String negativeText = "取消";
        public int negativeColor = 0xFF000000;

        public String positiveText = "确定";
        public int positiveColor = 0xFF576B95;

        /** A third button between the two, shown only with both of them. */
        public String neutralText;

        public boolean inputMode;
        public String inputHint;

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }
}
