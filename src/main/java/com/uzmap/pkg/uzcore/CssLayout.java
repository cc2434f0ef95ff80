/*
 * Holds a box's position, size and margins in pixels and turns them into RelativeLayout or
 * FrameLayout parameters. Values come from a ModuleArgs source: keys x, y, w, h and four margins,
 * each parsed by UZCoreUtil.parseCssPixel. With no source, the box fills its parent. A prebuilt
 * RelativeLayout.LayoutParams skips parsing altogether. merge overlays only the keys another
 * layout's source names. Both converters decide alignment from this layout's own source keys, not
 * from merged values.
 */
package com.uzmap.pkg.uzcore;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evdavex.core.layout.LayoutUtils;
import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;
import com.uzmap.pkg.uzcore.view.LayoutParamsCompat.RelativeParams;

import org.json.JSONObject;

/**
 * Css 布局样式
 */
public class CssLayout {

    /**
     * The eight box fields hold parseCssPixel of the source text, or of its default text when a
     * key is absent. Without a source, only width and height are set, to MATCH_PARENT.
     */
    public int left;

    public int top;

    public int width;

    public int height;

    public int marginLeft;

    public int marginTop;

    public int marginBottom;

    public int marginRight;

    /**
     * Source of the values. It is null for the no-argument and LayoutParams constructors, which
     * makes hasSource and every hasAttribute call return false.
     */
    private ModuleArgs cx;

    /**
     * Set only by the LayoutParams constructor. That constructor does not parse, so every box
     * field stays 0, and toLayoutParams hands this object back unchanged.
     */
    private RelativeLayout.LayoutParams lp;

    /**
     * Copied onto the RelativeParams that toLayoutParams builds; toFrameLayoutParams ignores it.
     */
    public boolean fixed = false;

    public CssLayout() {
        super();
        parseAttributes();
    }

    public CssLayout(ModuleArgs cx) {
        super();
        this.cx = cx;
        parseAttributes();
    }

    public CssLayout(RelativeLayout.LayoutParams lp) {
        super();
        this.lp = lp;
    }

    /**
     * The layout of a rect argument ({x, y, w, h, margins}), null when there is none.
     */
    public static CssLayout from(Object rect) {
        return rect instanceof JSONObject ? new CssLayout(new ModuleArgs((JSONObject) rect)) : null;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    private CssLayout parseAttributes() {
        // No source means fill the parent; left, top and all margins keep their default 0.
        if (!hasSource()) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }
        this.left = parsePixel(cx.optString("x", "0"));
        this.top = parsePixel(cx.optString("y", "0"));
        this.width = parsePixel(cx.optString("w", "auto"));
        this.height = parsePixel(cx.optString("h", "auto"));
        this.marginTop = parsePixel(cx.optString("marginTop", "0"));
        this.marginLeft = parsePixel(cx.optString("marginLeft", "0"));
        this.marginRight = parsePixel(cx.optString("marginRight", "0"));
        this.marginBottom = parsePixel(cx.optString("marginBottom", "0"));
        return this;
    }

    /**
     * True only when a source exists, the key is non-empty and cx.isNull does not report the key,
     * so alignment checks follow what the caller actually passed.
     */
    public boolean hasAttribute(String attribute) {
        if (cx == null || StringUtil.isEmpty(attribute)) {
            return false;
        }
        return !cx.isNull(attribute);
    }

    public boolean hasSource() {
        if (this.cx != null) {
            return true;
        }
        return false;
    }

    /**
     * Mutates and returns this. For example, if extra's source is {"w":100}, only width becomes
     * extra.width and every other field keeps its value. cx is untouched, so hasAttribute on this
     * still reflects the original source.
     */
    public CssLayout merge(CssLayout extra) {
        if (extra == null) {
            return this;
        }
        if (!extra.hasAttribute("x")) {

        } else {
            this.left = extra.left;
        }

        if (!extra.hasAttribute("y")) {

        } else {
            this.top = extra.top;
        }

        if (!extra.hasAttribute("w")) {

        } else {
            this.width = extra.width;
        }

        if (!extra.hasAttribute("h")) {

        } else {
            this.height = extra.height;
        }

        if (!extra.hasAttribute("marginLeft")) {

        } else {
            this.marginLeft = extra.marginLeft;
        }

        if (!extra.hasAttribute("marginTop")) {

        } else {
            this.marginTop = extra.marginTop;
        }

        if (!extra.hasAttribute("marginRight")) {

        } else {
            this.marginRight = extra.marginRight;
        }

        if (!extra.hasAttribute("marginBottom")) {

        } else {
            this.marginBottom = extra.marginBottom;
        }
        return this;
    }

    public boolean fitsIn(int maxWidth, int maxHeight) {
        // The ints multiply, so two MATCH_PARENT values (-1 × -1 = 1) pass, while a zero width or
        // height fails. Only the top and left margins are compared with the limits.
        if (width * height != 0
                && marginTop <= maxHeight && marginLeft <= maxWidth) {
            return true;
        }
        return false;
    }

    /**
     * Example: with parentWidth 1080, left 900 and width 300, offsetX is 1200, so rightMargin
     * becomes -120 and marginRight is not added. When the box fits, rightMargin is just
     * marginRight. When offsetY is 0 (top 0, height 0), bottomMargin is 0 and topMargin starts at
     * top + 1.
     */
    public RelativeLayout.LayoutParams toLayoutParams(int parentWidth, int parentHeight) {
        if (lp != null) {
            return lp;
        }
        // This local shadows the field, which was already handled above.
        RelativeParams lp = new RelativeParams(width, height);
        lp.setFixed(fixed);
        /* Width */
        int offsetX = left + width;
        if (offsetX > parentWidth) {
            lp.rightMargin = parentWidth - offsetX;
        } else {
            {
                lp.rightMargin = 0;
            }
            lp.rightMargin += marginRight;
        }
        /* Height */
        int offsetY = top + height;
        if (offsetY > parentHeight) {
            lp.bottomMargin = parentHeight - offsetY;
        } else if (offsetY == 0) {
            lp.bottomMargin = 0;
        } else {
            lp.bottomMargin = 0;
            lp.bottomMargin += marginBottom;
        }

        lp.leftMargin = left;
        lp.leftMargin += marginLeft;
        lp.topMargin = offsetY == 0 ? top + 1 : top;
        lp.topMargin += marginTop;
        // Bottom or right alignment is added only when the far-side margin was given and the
        // near-side one was not, judged by this layout's own source.
        if (!hasAttribute("marginTop")) {
            if (hasAttribute("marginBottom")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                        RelativeLayout.TRUE);
            }
        }
        if (!hasAttribute("marginLeft")) {
            if (hasAttribute("marginRight")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.TRUE);
            }
        }
        return lp;
    }

    /**
     * Ignores the lp field and parent size. Near offsets combine position and margin: left 10 with
     * marginLeft 5 gives leftMargin 15. Far margins are copied as given.
     */
    public FrameLayout.LayoutParams toFrameLayoutParams() {
        FrameLayout.LayoutParams frameLp = LayoutUtils.createParams(width,
                height);

        int offsetX = left + marginLeft;
        int offsetY = top + marginTop;

        // Right gravity is set only when marginRight was given without marginLeft, mirroring the
        // bottom rule below.
        if (hasAttribute("marginRight") && !hasAttribute("marginLeft")) {
            frameLp.gravity = Gravity.RIGHT;
        }

        if (hasAttribute("marginBottom") && !hasAttribute("marginTop")) {
            // An unspecified gravity (-1) has every bit set, so BOTTOM takes its place.
            frameLp.gravity = frameLp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                    ? Gravity.BOTTOM : frameLp.gravity | Gravity.BOTTOM;
        }

        frameLp.leftMargin = offsetX;
        frameLp.topMargin = offsetY;
        frameLp.rightMargin = marginRight;
        frameLp.bottomMargin = marginBottom;
        return frameLp;
    }

    private int parsePixel(String value) {
        return UZCoreUtil.parseCssPixel(value);
    }

}
