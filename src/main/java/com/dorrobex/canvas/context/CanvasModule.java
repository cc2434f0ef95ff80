/*
 * Registers the "canvas" tag. It creates CanvasView instances, hands out one shared
 * CanvasPropertyHandler and exposes toBlob and toDataURL to script. Both exports encode the view's
 * bitmap through encodeBitmap using the "mimeType" and "quality" attributes. toBlob hands the
 * bytes as an ArrayBuffer to the "onSuccess" callback, while toDataURL returns a data URL string.
 * Releasing a view recycles its bitmap before the base class releases it.
 */
package com.dorrobex.canvas.context;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.common.Callback;
import com.dorrobex.core.bridge.Errors;
import com.dorrobex.core.event.ConsoleEvent;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.core.bridge.V8Arrays;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;
import com.dorrobex.canvas.data.ImageFormat;
import com.dorrobex.a.i.a.e.bitmap.ImageData;
import com.evdavex.util.codec.Base64Codec;
import com.eclipsesource.v8.V8ArrayBuffer;

import java.io.ByteArrayOutputStream;

public class CanvasModule extends ComponentBase {

    private final CanvasPropertyHandler propertyHandler;
    /**
     * Names returned by getMethods; each must match a case in invoke.
     */
    static String[] methodNames = new String[]{"toBlob", "toDataURL"};

    public CanvasModule(ModuleContext moduleContext) {
        super(moduleContext);
        propertyHandler = new CanvasPropertyHandler(moduleContext);
    }

    @Override
    public String getTagName() {
        return "canvas";
    }

    @Override
    public Object getMethods() {
        return UrlUtils.toJsArray(methodNames);
    }

    /**
     * The view argument is ignored; all views of this module share one handler.
     */
    public CanvasPropertyHandler getPropertyHandler(CanvasView view) {
        return propertyHandler;
    }

    public CanvasView newCanvasView(Attrs attrs) {
        return new CanvasView(getModuleContext());
    }

    /**
     * Unknown method names fall through and return null, as toBlob does.
     */
    public Object invoke(CanvasView view, String method, Attrs attrs, JsParams params) {
        switch (method) {
            case "toBlob":
                exportBlob(view, attrs);
                return null;
            case "toDataURL":
                return exportDataUrl(view, attrs);
            default:
        }
        return null;
    }
    /**
     * The bitmap is released, which also stops auto flush, before the base class releases the
     * view.
     */
    public void releaseCanvas(CanvasView canvasView) {
        canvasView.releaseBitmap();
        super.releaseView(canvasView);
    }

    private void exportBlob(CanvasView canvasView, Attrs attrs) {
        ImageData data = encodeBitmap(canvasView, attrs);
        Callback callback = (Callback) attrs.getValue("onSuccess");
        // An empty result, as after an encoding error, still calls the callback, with null.
        if (data.isEmpty()) {
            if (callback != null) {
                callback.call(null);
            }
        } else {
            V8ArrayBuffer arrayBuffer = V8Arrays.toArrayBuffer(data.bytes, getModuleContext());
            if (callback != null) {
                callback.call(arrayBuffer, data.mimeType);
            }
            // The buffer is closed right after the callback, so the callback must not keep it past
            // its return.
            if (arrayBuffer != null) {
                arrayBuffer.close();
            }
        }
    }

    private String exportDataUrl(CanvasView canvasView, Attrs attrs) {
        // Returned unchanged when encoding fails or Base64 yields null.
        String dataUrl = "data:,";
        ImageData data = encodeBitmap(canvasView, attrs);
        if (!data.isEmpty()) {
            String base64Image = Base64Codec.encodeToString(data.bytes);
            if (base64Image != null) {
                // For example, mime type "image/png" gives "data:image/png;base64," followed by
                // the encoded bytes.
                dataUrl = new StringBuilder("data:").append(data.mimeType).append(";base64,").append(base64Image).toString();
            }
        }
        return dataUrl;
    }

    /**
     * Quality is a fraction scaled to 0–100 and truncated: 0.8 gives 80, 0.925 gives 92; without
     * it the format's default applies. Any exception, including a null bitmap, is logged to the
     * module console, and the ImageData is returned with only the fields set before the failure.
     */
    private ImageData encodeBitmap(CanvasView canvasView, Attrs attrs) {
        ImageData imageData = new ImageData();
        try {
            ImageFormat format = ImageFormat.fromMimeType(attrs.getString("mimeType"));
            int quality = format.getQuality();
            Float value = attrs.getFloat("quality");
            if (value != null) {
                quality = (int) (value * 100f);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            canvasView.getBitmap().compress(format.getCompressFormat(), quality, baos);
            imageData.bytes = baos.toByteArray();
            imageData.mimeType = format.getMimeType();
        } catch (Exception e) {
            getModuleContext().getConsole().log(ConsoleEvent.error(Errors.format("canvas to byte array error. ", e)));
            e.printStackTrace();
        }
        return imageData;
    }

    /**
     * These overrides cast the generic view and ref to CanvasView and delegate to the typed
     * methods above.
     */
    @Override
    public void releaseView(View view) {
        releaseCanvas((CanvasView) view);
    }

    @Override
    public View createView(Attrs attrs) {
        return newCanvasView(attrs);
    }

    @Override
    public Object callMethod(View view, String method, Attrs attrs, JsParams params) {
        return invoke((CanvasView) view, method, attrs, params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public JsValue getUpdater(Object ref) {
        return getPropertyHandler((CanvasView) ref);
    }
}
