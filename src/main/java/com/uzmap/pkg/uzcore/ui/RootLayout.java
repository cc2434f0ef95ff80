/*
 * FrameLayout with only the context constructor, so it is created in code and cannot be inflated
 * from XML.
 */
package com.uzmap.pkg.uzcore.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of the app's Activity; its size is the visible area of the pages.
 */
public class RootLayout extends FrameLayout {

    public RootLayout(Context context) {
        super(context);
    }
}
