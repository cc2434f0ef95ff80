package com.dorrobex.richtext.view;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.dorrobex.core.util.ColorParseException;
import com.dorrobex.core.util.ColorUtil;
import com.evdavex.core.util.TypeUtil;
import com.evdavex.common.util.StringUtil;

import java.util.Iterator;

public class RichTextAttrHandler extends AttributeUpdater<RichTextView> {
    public RichTextAttrHandler(ModuleContext context) {
        super(context);
    }

    @Override
    public void applyAttributes(RichTextView view, Attrs attrs) {
        Iterator<String> iterator = attrs.keys().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return;
            }
            String name = iterator.next();
            // Each case checks the hash and then the exact name, so a name with a matching hash
            // but other text falls to break and the loop goes on.
            switch (name.hashCode()) {
                case -1730081162:
                    if (name.equals("link-text-color")) {
                        applyLinkTextColor(view, attrs);
                        return;
                    }
                    break;
                case -1589581506:
                    if (name.equals("user-select")) {
                        applyUserSelect(view, attrs);
                        return;
                    }
                    break;
                case 104993457:
                    if (name.equals("nodes")) {
                        applyNodes(view, attrs);
                        return;
                    }
                    break;
            }
        }
    }


    private void applyNodes(RichTextView view, Attrs param) {
        String value = param.getString("nodes");
        // A null or empty value leaves the current text as it is.
        if (StringUtil.isEmpty((CharSequence) value)) {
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
        // Both branches set the same auto-link mask; only whether links are clickable differs.
        if (!selectable) {
            view.setLinksClickable(false);
            view.setAutoLinkMask(15);
            return;
        }
        view.setLinksClickable(true);
        view.setAutoLinkMask(15);
    }
}
