package com.evdavex.core.dialog.choice;

import java.util.ArrayList;
import java.util.List;

/**
 * What a choice dialog shows: its title and items.
 */
public class ListContent {

    public String title;
    List<String> items = new ArrayList<String>();

    public void setItems(List<String> items) {
        this.items = items != null ? items : new ArrayList<String>();
    }
}
