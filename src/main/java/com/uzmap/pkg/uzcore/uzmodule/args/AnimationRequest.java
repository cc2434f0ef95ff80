/*
 * Turns a page's animation call into one Android AnimationSet, built once in the constructor, and
 * keeps the translation in pixels in the public left and top fields. Translation is always part of
 * the set, at zero when absent. Alpha, scale and rotation join the set only when the call gives
 * them. Callers take the set from getAnimation(), and use hasLeft/hasTop to tell a given x or y
 * from one that defaulted to 0.
 */
package com.uzmap.pkg.uzcore.uzmodule.args;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * A page's request to animate a frame (name): translation {x, y} in dip, which the frame keeps,
 * alpha, scale {x, y} and rotation {degree}, over duration ms after delay ms, along curve
 * (linear, ease_in, ease_out, ease_in_out).
 */
public class AnimationRequest extends UZModuleContext {

    public int left;
    public int top;
    private final JSONObject translation;
    private final Animation animation;

    public AnimationRequest(String json, UZWebView webView) {
        super(json, webView);
        // Anything other than an object under "translation" becomes an empty object, so the reads
        // below give 0 and has() gives false.
        translation = opt("translation") instanceof JSONObject ? (JSONObject) opt("translation") : new JSONObject();
        // Converted from dip to pixels by UZCoreUtil; an absent x or y gives 0.
        left = UZCoreUtil.dipToPix(translation.optInt("x"));
        top = UZCoreUtil.dipToPix(translation.optInt("y"));
        AnimationSet set = new AnimationSet(true);
        // The set shares one interpolator among its children (true), and the translation moves the
        // view by left and top pixels from where it is.
        set.addAnimation(new TranslateAnimation(0, left, 0, top));
        if (has("alpha")) {
            // Fades from fully opaque to the given value; a non-numeric alpha falls back to 1,
            // which means no fade.
            set.addAnimation(new AlphaAnimation(1f, (float) optDouble("alpha", 1)));
        }
        if (opt("scale") instanceof JSONObject) {
            JSONObject scale = (JSONObject) opt("scale");
            // Scale and rotation pivot on the view's centre (0.5 of its own size); a missing x or
            // y keeps that axis at 1, and a missing degree gives 0.
            set.addAnimation(new ScaleAnimation(1f, (float) scale.optDouble("x", 1), 1f, (float) scale.optDouble("y", 1),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        if (opt("rotation") instanceof JSONObject) {
            set.addAnimation(new RotateAnimation(0, (float) ((JSONObject) opt("rotation")).optDouble("degree", 0),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        // Defaults are 300 ms and no delay; the delay is applied as the set's start offset.
        set.setDuration(optLong("duration", 300));
        set.setStartOffset(optLong("delay", 0));
        String curve = optString("curve", "ease_in_out");
        // Any curve name other than the three listed, including a misspelt one, gets ease-in-out.
        set.setInterpolator("linear".equals(curve) ? new LinearInterpolator()
                : "ease_in".equals(curve) ? new AccelerateInterpolator()
                : "ease_out".equals(curve) ? new DecelerateInterpolator() : new AccelerateDecelerateInterpolator());
        animation = set;
    }

    public Animation getAnimation() {
        return animation;
    }

    public boolean hasLeft() {
        return translation.has("x");
    }

    public boolean hasTop() {
        return translation.has("y");
    }
}
