package com.dorrobex.richtext.control;

import com.uzmap.pkg.uzcore.DisplayInfo;
import com.dorrobex.engine.util.DensityUtils;

/**
 * Controls the selection of a rich text view.
 */
public interface TextController extends TextCallback {
    int PADDING_START = DensityUtils.dpToPx(65);
    int PADDING_END = DensityUtils.dpToPx(44);
    /**
     * Integer division runs before the multiply, so a 1000 px wide screen gives 333 * 2 = 666.
     */
    int ITEM_SPACING = DisplayInfo.get().width / 3 * 2;

    /** Returns the start of the selection. */
    int getSelectionStart();

    /** Returns the end of the selection. */
    int getSelectionEnd();

    void setSelectionListener(SelectionListener listener);
}
