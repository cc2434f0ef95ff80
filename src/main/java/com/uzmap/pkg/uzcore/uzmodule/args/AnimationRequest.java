package com.uzmap.pkg.uzcore.uzmodule.args;

import android.view.animation.Animation;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A page's request to animate its frame, and where the frame ends up.
 */
public class AnimationRequest extends UZModuleContext {

    public int left;
    public int top;
    private Animation animation;

    public AnimationRequest(String json, UZWebView webView) {
        super(json, webView);
    }

    public Animation getAnimation() {
        return animation;
    }

    public boolean hasLeft() {
        return has("left");
    }

    public boolean hasTop() {
        return has("top");
    }
}
