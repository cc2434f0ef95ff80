package com.uzmap.pkg.uzcore.ui;

import android.content.Context;

/**
 * A frame with content: it knows the URL it was opened with and whether its page is scrolled to an
 * edge.
 */
public abstract class FrameContainer extends BaseFrameView {

    private String contentUrl;

    public FrameContainer(Context context) {
        super(context);
    }

    public void setContentUrl(String url) {
        this.contentUrl = url;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    protected abstract void clearHistory();

    protected abstract boolean isAtTop();

    protected abstract boolean isAtBottom();
}
