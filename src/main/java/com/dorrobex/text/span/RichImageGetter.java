package com.dorrobex.text.span;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dorrobex.engine.ui.UrlUtils;
import com.evdavex.core.graphics.Size;
import com.evdavex.common.image.DrawableUtils;
import com.evdavex.common.util.StringUtil;

class RichImageGetter implements RichTextParser.ImageResolver {
    /** New line character. */
    static final String NEWLINE = String.valueOf('\n');

    /** Loader for the drawables. */
    private ImageLoader loader;
    /** Target view. */
    private TextView view;


    public RichImageGetter(TextView view) {
        this.view = view;
    }

    public void setLoader(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public Drawable getDrawable(String source) {
        // -1 means no configured size: no default size is set, and the loaded image keeps its
        // intrinsic size, capped at the max width.
        return resolve(source, -1, -1);
    }

    @Override
    public Drawable resolve(final String source, final float width, final float height) {
        // The placeholder is returned at once so the parser can place its span; the real drawable
        // is set into it later.
        final PlaceholderDrawable placeholder = new PlaceholderDrawable(source);
        final Size defaultSize = createSize(width, height);
        if (defaultSize != null) {
            placeholder.setDefaultSize(defaultSize);
        }

        // apply image
        if (StringUtil.isEmpty(source) || UrlUtils.isInvalid(source)) {
            // An empty or unloadable source is never loaded and stays an empty placeholder.
            return placeholder;
        }
        // The max width is read once, before loading, and both callbacks use that value.
        final int maxWidth = loader.getMaxWidth();
        loader.load(source, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(Drawable resource) {
                Size size = computeSize(resource, width, height, maxWidth);
                applyImage(placeholder, resource, size);
            }

            @Override
            public void onFailed() {
                Drawable drawable = DrawableUtils.getErrorDrawable();
                Size size = computeSize(drawable, width, height, maxWidth);
                applyImage(placeholder, drawable, size);
            }
        });
        return placeholder;
    }

    /** Add the drawable to the placeholder and update the associated image span. */
    private void applyImage(final PlaceholderDrawable placeholder, final Drawable drawable, final Size size) {
        // Posted to the view so the drawable swap and the text reset run on the UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                placeholder.setDrawable(drawable, size);
                RichImageGetter.refreshImageSpan(view, placeholder, size);
            }
        });
    }

    /**
     * Finds the image span of the placeholder and, if the image is as wide as the layout and does
     * not fit on its line, puts a line break before it. Then sets the text again.
     */
    private static void refreshImageSpan(TextView view, PlaceholderDrawable placeholder, Size size) {
        Layout layout = view.getLayout();
        // With no layout yet, the placeholder still holds the drawable, but the text is not set
        // again.
        if (layout == null) {
            return;
        }
        CharSequence text = layout.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        SpannableStringBuilder builder = (text instanceof SpannableStringBuilder)
                ? (SpannableStringBuilder)text
                : new SpannableStringBuilder(text);
        int layoutWidth = layout.getWidth();
        ImageSpan[] imageSpans = builder.getSpans(0, builder.length(), ImageSpan.class);
        if (imageSpans == null || imageSpans.length == 0) {
            return;
        }
        for (ImageSpan imageSpan : imageSpans) {
            // Identity check: only the span whose drawable is this exact placeholder is handled.
            if (imageSpan.getDrawable() != placeholder) {
                continue;
            }
            int start = builder.getSpanStart(imageSpan);
            // At index 0 the previous char is the image's own replacement char, so afterImage is
            // true and no break is added.
            int previous = start > 0 ? start - 1 : 0;
            float left = layout.getPrimaryHorizontal(start);
            char previousChar = builder.charAt(previous);
            // object replacement character: the previous character is another image
            boolean afterImage = previousChar == '\ufffc';
            boolean overflows = left + size.width >= layoutWidth;
            boolean fullWidth = size.width >= layoutWidth;
            // Layout 1000 wide, image 1000 wide at left 40: both checks hold, so a newline goes in
            // first. A 600 wide image at left 500 overflows but is not full width, so no break.
            if (overflows && fullWidth && !afterImage && previousChar != '\n') {
                builder.insert(start, NEWLINE);
            }
            break;
        }
        JustifiedTextView.clearJustifySpans(builder);
        view.invalidate();
        // Setting the text again makes the layout pick up the new drawable size.
        view.setText(builder);
    }

    /**
     * Returns the display size for the given dimensions, or null if either of them is not above
     * one.
     *
     * @param width      Image display width.
     * @param height     Image display height.
     * @return     Display size of the image or null if the dimensions are invalid.
     */
    private static Size createSize(float width, float height) {
        // Fractions such as 0.5 and the -1 "unset" value give null, so the placeholder keeps its
        // own default.
        if (width > 1 && height > 1) {
            return new Size(width, height);
        }
        return null;
    }

    /**
     * Calculates the image size. It takes in mind the image max size and the provided dimensions
     * when setting the image width and height.
     *
     * @param drawable     Drawable used to calculate the image size.
     * @param width        Configured width. Values between zero and one are a fraction of the max width.
     * @param height       Configured height.
     * @param maxWidth     Available max width for the image.
     * @return      Size of the image to display.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private static Size computeSize(Drawable drawable, float width, float height, int maxWidth) {
        // values between zero and one are treated as a fraction of the max width
        if (width > 0 && width <= 1) {
            // Example: width 0.5 with max width 800 becomes 400.
            width *= maxWidth;
        }

        float newWidth  = width;
        float newHeight = height;

        int realWidth   = drawable.getIntrinsicWidth();
        int realHeight  = drawable.getIntrinsicHeight();

        // set dimension (keep the aspect ratio)
        if (width < 0) {
            // No width given: a 1600x900 image with max width 800 becomes 800x450; a 400x300 image
            // stays 400x300.
            if (realWidth > maxWidth) {
                newWidth    = maxWidth;
                newHeight   = (int)((float)realHeight / realWidth * maxWidth);
            } else {
                newWidth    = realWidth;
                newHeight   = realHeight;
            }
        }

        // update height (keep the aspect ratio)
        if (newHeight < 0) {
            // Width given, height not: 1600x900 at width 400 gets height 225. When both are given
            // they are used as they are, without keeping the ratio.
            newHeight = (int)((float)realHeight / realWidth * ((width > 0) ? width : maxWidth));
        }

        return new Size(newWidth, newHeight);
    }
}
