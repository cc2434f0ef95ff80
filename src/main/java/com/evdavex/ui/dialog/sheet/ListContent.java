/*
 * Carries an action sheet's texts and its list of button labels.
 */
package com.evdavex.ui.dialog.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * What an action sheet shows, top down: its title, a destructive button, the buttons and a cancel
 * button; an empty or null text shows no such part.
 */
public class ListContent {

    public String title;
    public String cancelTitle;
    public String destructiveTitle;
    public List<String> buttons = new ArrayList<String>();

    public void setItems(List<String> items) {
        // The given list is kept as is, not copied, so later changes to it show up here; null
        // gives a fresh empty list.
        this.buttons = items != null ? items : new ArrayList<String>();
    }
}
