package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * The frame of an "api-swipe" page.
 */
public class SwipeFrameView extends FrameWebView {

    public SwipeFrameView(Context context) {
        super(context);
    }
}
