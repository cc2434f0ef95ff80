package com.dorrobex.text.span;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.dorrobex.engine.ModuleContext;
import com.uzmap.pkg.uzcore.DisplayInfo;
import com.dorrobex.engine.ui.UrlUtils;
import com.dorrobex.core.ui.widget.richtext.span.LinkListener;
import com.evdavex.core.image.ImageRequest;
import com.evdavex.common.util.StringUtil;

/**
 * Binds a RichTextBuilder for the text to the view, supplies image loading and the usable width, and
 * forwards link clicks to the optional callback.
 */
public class ImageTextLoader {

    private final ModuleContext moduleContext;
    private String text;
    private LinkListener callback;
    private TextView view;
    private RichTextBuilder builder;

    public ImageTextLoader(ModuleContext context, TextView view) {
        this.moduleContext = context;
        this.view = view;
    }

    /**
     * Each call builds and attaches a new RichTextBuilder for the given text.
     */
    public final void load(String txt) {
        this.text = txt;
        builder = new RichTextBuilder(text);
        builder.setImageLoader(new ModuleImageLoader());
        builder.setLinkListener(new CallbackForwarder());
        builder.applyTo(view, moduleContext);
    }

    public final void setCallback(LinkListener callback) {
        this.callback = callback;
    }

    /**
     * Before layout the view width is 0, so the screen width is used instead; padding is
     * subtracted either way, e.g. 1080 minus 16 per side gives 1048.
     */
    private int availableWidth() {
        int max = view.getWidth();
        if (max == 0) {
            max = DisplayInfo.get().width;
        }
        max -= view.getPaddingLeft();
        max -= view.getPaddingRight();
        return max;
    }

    private class ModuleImageLoader implements ImageLoader {

        @Override
        public void load(String url, final ImageLoader.ImageCallback target) {
            // Empty or invalid URLs go straight to the fallback, with no request made.
            if (StringUtil.isEmpty(url) || UrlUtils.isInvalid(url)) {
                target.onFailed();
                return;
            }
            ImageRequest request = ImageRequest.create(url);
            request.cacheable = false;
            moduleContext.getImageLoader().load(request, new com.dorrobex.core.image.ImageLoader.Callback() {
                @Override
                public void onLoaded(Drawable drawable) {
                    target.onLoaded(drawable);
                }

                @Override
                public void onFailed(Drawable drawable) {
                    target.onFailed();
                }
            });
        }

        @Override
        public int getMaxWidth() {
            return availableWidth();
        }
    }

    private class CallbackForwarder implements LinkListener {

        @Override
        public void onLinkClick(String txt) {
            // The callback is read when the link is clicked, so it may be set after load.
            if (callback != null) {
                callback.onLinkClick(txt);
            }
        }
    }
}
