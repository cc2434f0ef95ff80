package com.dorrobex.text.span;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.dorrobex.engine.ModuleContext;
import com.uzmap.pkg.uzcore.DisplayInfo;
import com.dorrobex.core.image.ImageLoader;
import com.dorrobex.engine.ui.UrlUtils;
import com.evdavex.core.image.ImageRequest;
import com.evdavex.common.util.StringUtil;

/**
 * Binds an ImageFetcher for the text to the view, supplies image loading and the usable width, and
 * forwards text-loaded events to the optional callback.
 */
public class ImageTextLoader {

    private final ModuleContext imageLoader;
    private String text;
    private TextCallback callback;
    private TextView view;
    private ImageFetcher loader;

    public ImageTextLoader(ModuleContext context, TextView view) {
        this.imageLoader = context;
        this.view = view;
    }

    /**
     * Each call builds and attaches a new ImageFetcher for the given text.
     */
    public final void load(String txt) {
        this.text = txt;
        loader = new ImageFetcher(text);
        loader.setLoadListener(new ImageCallback());
        loader.setTextCallback(new CallbackForwarder());
        loader.attach(view, imageLoader);
    }

    public final void setCallback(TextCallback callback) {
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

    private class ImageCallback implements LoadListener {

        @Override
        public void load(String val, final Target target) {
            // Empty or invalid URLs go straight to the fallback, with no request made.
            if (StringUtil.isEmpty(val) || UrlUtils.isInvalid(val)) {
                target.onFallback();
                return;
            }
            ImageRequest request = ImageRequest.create(val);
            request.cacheable = false;
            imageLoader.getImageLoader().load(request, new ImageLoader.Callback() {
                @Override
                public void onLoaded(Drawable arg0) {
                    target.onImage(arg0);
                }

                @Override
                public void onFailed(Drawable arg0) {
                    target.onFallback();
                }
            });
        }

        @Override
        public int width() {
            return availableWidth();
        }
    }

    private class CallbackForwarder implements TextCallback {

        @Override
        public void onTextLoaded(String txt) {
            // The callback is read when the text arrives, so it may be set after load.
            if (callback != null) {
                callback.onTextLoaded(txt);
            }
        }
    }
}
