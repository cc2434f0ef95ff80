/*
 * Registers the "$imageBitmap" module. There is one ImageLoader for each context id, and all of
 * them are kept in one map so that a decode can read another context's bitmap. createContext
 * builds the loader from the crop and resize attributes. invoke reads the callbacks and then sends
 * "close" or "decode" to that loader. For "decode", the attributes are checked in a fixed order:
 * buffer first, then data, then image, and otherwise canvas.
 */
package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.Rect;

import com.dorrobex.canvas.context.CanvasView;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.core.module.ModuleBase;
import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.common.Callback;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.utils.TypedArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The "$imageBitmap" module: each context is an ImageLoader, made with the crop rect (sx, sy, sw,
 * sh), resizeWidth, resizeHeight and resizeQuality that the page gives. Its "decode" method loads
 * the bitmap from "buffer" (an encoded image), "data" (RGBA pixels of "width" x "height"), "image"
 * (the id of another bitmap) or "canvas" (the id of a canvas element), then calls "onSuccess" with
 * {width, height}; "close" drops the bitmap.
 */
public class ImageBitmapModule extends ModuleBase {

    /**
     * Maps each context id to its loader. The "image" source of decode looks up the other bitmap
     * here. Ids are added only by createContext.
     */
    private final Map<String, ImageLoader> loaders = new HashMap<>();

    public ImageBitmapModule(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public String getName() {
        return "$imageBitmap";
    }

    @Override
    public Object createContext(String id, Attrs attrs) {
        // The crop stays null unless both sw and sh are given. Then sx and sy are read as the
        // origin, so sx 10, sy 20, sw 100, sh 50 gives Rect(10, 20, 110, 70).
        Rect crop = null;
        if (attrs.has("sw") && attrs.has("sh")) {
            int x = attrs.getInteger("sx"), y = attrs.getInteger("sy");
            crop = new Rect(x, y, x + attrs.getInteger("sw"), y + attrs.getInteger("sh"));
        }
        ImageLoader loader = new ImageLoader(getModuleContext(), crop, attrs.getInteger("resizeWidth"),
                attrs.getInteger("resizeHeight"), ImageLoader.Quality.fromLabel(attrs.getString("resizeQuality")));
        loaders.put(id, loader);
        return loader;
    }

    @Override
    public Object invoke(Object context, String method, Attrs attrs, JsParams params) {
        // The context is always the ImageLoader that createContext returned for the same id.
        ImageLoader loader = (ImageLoader) context;
        // Both callbacks are read for every method. "close" never uses them.
        Callback success = (Callback) attrs.getValue("onSuccess");
        Callback error = (Callback) attrs.getValue("onError");
        if ("close".equals(method)) {
            loader.reset();
        } else if ("decode".equals(method)) {
            // A buffer is checked before pixel data, so a call that carries both decodes the
            // buffer.
            if (attrs.getValue("buffer") instanceof V8ArrayBuffer) {
                loader.decodeBuffer((V8ArrayBuffer) attrs.getValue("buffer"), success, error);
            } else if (attrs.getValue("data") instanceof TypedArray) {
                V8TypedArray pixels = ((TypedArray) attrs.getValue("data")).getV8TypedArray();
                try {
                    loader.decodePixels(pixels, attrs.getInteger("width"), attrs.getInteger("height"), success, error);
                } finally {
                    // Releases the V8 handle that getV8TypedArray gave, whether decodePixels
                    // returns or throws.
                    pixels.close();
                }
            } else if (attrs.has("image")) {
                loader.decodeFromLoader(loaders.get(attrs.getString("image")), success, error);
            } else {
                // Any decode without buffer, data or image is treated as a canvas source and looks
                // up the "canvas" id as a CanvasView.
                loader.decodeFromSource(findView(attrs.getString("canvas"), CanvasView.class), success, error);
            }
        }
        // Neither method returns a value; results reach the page only through the callbacks.
        return null;
    }
}
