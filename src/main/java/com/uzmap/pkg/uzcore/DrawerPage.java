/*
 * A drawer's main page or pane is a WindowView built on the shared WindowStack; setModuleContext
 * hands the drawer's module arguments straight to the window's load.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzcore.ui.PageFrame;
import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;

/**
 * A page of a drawer layout: its main page or one of its panes, a window of its own frames.
 */
class DrawerPage extends WindowView implements PageFrame {

    DrawerPage(Context context, WindowStack windowStack) {
        super(context, windowStack);
    }

    /**
     * Opens the page the drawer's arguments name.
     */
    void setModuleContext(ModuleArgs args) {
        load(args);
    }
}
