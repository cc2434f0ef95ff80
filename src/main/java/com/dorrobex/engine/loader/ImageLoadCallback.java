/*
 * Wraps ImageLoader.Callback so the result arrives together with the view or object it was loaded
 * for. Success goes to the subclass's onSuccess. Failure logs the source, when there is one, and
 * then calls onFailure, which does nothing unless overridden.
 */
package com.dorrobex.engine.loader;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dorrobex.core.image.ImageLoader;

/**
 * A load callback for one view: the view it loads for is handed back with the result.
 */
public abstract class ImageLoadCallback<T> implements ImageLoader.Callback {

    private final T target;
    private final String src;

    /**
     * src is the source this load is for, or null for a placeholder or error image.
     */
    public ImageLoadCallback(T target, String src) {
        this.target = target;
        this.src = src;
    }

    protected abstract void onSuccess(T target, Drawable drawable);

    protected void onFailure(T target, Drawable drawable) {
    }

    @Override
    public void onLoaded(Drawable drawable) {
        onSuccess(target, drawable);
    }

    @Override
    public void onFailed(Drawable drawable) {
        // Placeholder and error image loads carry no source, so their failures are not logged.
        if (src != null) {
            Log.w("ImageLoader", "could not load " + src);
        }
        onFailure(target, drawable);
    }
}
