package com.evdavex.core.dialog.choice;

/**
 * The look of a choice dialog's items.
 */
public class ButtonStyle {

    /** The item text colour. */
    public int color = 0xFF000000;
}
