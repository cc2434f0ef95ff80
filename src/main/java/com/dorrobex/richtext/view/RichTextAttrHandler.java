/*
 * Maps the attributes of a rich-text element onto a RichTextView. applyAttributes walks every key
 * in the attribute set and sends link-text-color, user-select and nodes to a helper that reads the
 * value and calls the matching setter on the view. Any other key falls through the switch and has
 * no effect.
 */
package com.dorrobex.richtext.view;

import android.text.util.Linkify;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.dorrobex.core.util.ColorParseException;
import com.dorrobex.core.util.ColorUtil;
import com.evdavex.core.util.TypeUtil;
import com.evdavex.common.util.StringUtil;

public class RichTextAttrHandler extends AttributeUpdater<RichTextView> {
    public RichTextAttrHandler(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(RichTextView view, Attrs attrs) {
        for (String name : attrs.keys()) {
            switch (name) {
                case "link-text-color":
                    applyLinkTextColor(view, attrs);
                    break;
                case "user-select":
                    applyUserSelect(view, attrs);
                    break;
                case "nodes":
                    applyNodes(view, attrs);
                    break;
            }
        }
    }


    private void applyNodes(RichTextView view, Attrs param) {
        String value = param.getString("nodes");
        // An empty or missing value returns early, so the view keeps its current text rather than
        // being cleared.
        if (StringUtil.isEmpty(value)) {
            return;
        }
        view.setRichText(value);
    }

    private void applyLinkTextColor(RichTextView view, Attrs param) {
        String value = param.getString("link-text-color");
        try {
            view.setLinkTextColor(ColorUtil.parse(value));
        } catch (ColorParseException e) {
            e.printStackTrace();
        }
    }

    private void applyUserSelect(RichTextView view, Attrs param) {
        boolean selectable = TypeUtil.toBoolean(param.get("user-select"));
        view.setTextIsSelectable(selectable);
        // Auto-linking is set to every Linkify type in both branches. Only whether links react to
        // clicks follows the selectable flag.
        if (!selectable) {
            view.setLinksClickable(false);
            view.setAutoLinkMask(Linkify.ALL);
            return;
        }
        view.setLinksClickable(true);
        view.setAutoLinkMask(Linkify.ALL);
    }
}
