package com.evdavex.core.dialog.choice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.engine.util.DensityUtils;

/**
 * A dialog with a list of items: a tap on one closes it and calls onItemClick with its index.
 */
public class ChoiceDialog extends Dialog {

    private ButtonStyle style = new ButtonStyle();
    private ListContent content = new ListContent();

    public ChoiceDialog(Context context) {
        super(context);
    }

    public void setStyle(ButtonStyle style) {
        this.style = style;
    }

    public void setContent(ListContent content) {
        this.content = content;
    }

    public void onItemClick(DialogInterface dialog, int which) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(content.title);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(16);
        for (int i = 0; i < content.items.size(); i++) {
            final int which = i;
            TextView item = new TextView(getContext());
            item.setText(content.items.get(i));
            item.setTextColor(style.color);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                dismiss();
                onItemClick(this, which);
            });
            list.addView(item);
        }
        setContentView(list);
    }
}
