/*
 * The "$graphics" script module. It creates 2D contexts tied to the CanvasView named by the
 * "parent" attribute and runs their methods. "flush" passes the action list to an
 * OperationDispatcher built once at construction and then invalidates the view. "getImageData"
 * copies pixels from the view's bitmap into a new V8ArrayBuffer as RGBA bytes. "putImageData"
 * builds a bitmap from an RGBA typed array and draws it through the context. "measureText" and
 * "init" go straight to the Context2D.
 */
package com.dorrobex.canvas.context;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.core.module.ModuleBase;
import com.dorrobex.core.bridge.JsObject;
import com.dorrobex.canvas.data.ListValue;
import com.dorrobex.a.i.a.e.canvas.OperationDispatcher;
import com.dorrobex.a.i.a.e.canvas.OperationFactory;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.utils.TypedArray;

import java.util.List;

public class GraphicsModule extends ModuleBase {

    private OperationDispatcher dispatcher;

    public GraphicsModule(ModuleContext moduleContext) {
        super(moduleContext);
        bindHandler(moduleContext);
    }

    @Override
    public String getName() {
        return "$graphics";
    }

    /**
     * The id is ignored; a parent that is not a CanvasView throws instead of returning null.
     */
    public Context2D createContextState(String id, Attrs attrs) {
        CanvasView view = findView(attrs.getString("parent"), CanvasView.class);
        if (view != null) {
            return new Context2D(view);
        }
        throw new IllegalStateException("GraphicalContext parent is not a Canvas");
    }

    /**
     * Only measureText and getImageData produce a value; every other method, known or not, returns
     * null.
     */
    public Object invokeMethod(Context2D context, String method, Attrs attrs, JsParams params) {
        switch (method) {
            case "measureText":
                return measureText(context, attrs);
            case "getImageData":
                return getImageData(context, attrs);
            case "putImageData":
                putImageData(context, attrs);
                break;
            case "flush":
                flush(context, attrs);
                break;
            case "init":
                // A missing width or height becomes 0.
                context.initialize(getIntArg(attrs, "width"), getIntArg(attrs, "height"));
                break;
        }
        return null;
    }

    private Object measureText(Context2D context, Attrs attrs) {
        String text = attrs.getString("text");
        float textWidth = context.measureText(text);
        // The returned metrics object carries only "width".
        JsObject metrics = new JsObject();
        metrics.put("width", textWidth);
        return metrics;
    }

    private Object getImageData(Context2D context, Attrs attrs) {
        // getInteger returns Integer, so each of these four attributes must be present or unboxing
        // throws.
        int x = attrs.getInteger("x");
        int y = attrs.getInteger("y");
        int width = attrs.getInteger("width");
        int height = attrs.getInteger("height");
        return readPixels(context, x, y, width, height);
    }

    private void putImageData(Context2D context, Attrs attrs) {
        int width = attrs.getInteger("width");
        int height = attrs.getInteger("height");
        int x = attrs.getInteger("x");
        int y = attrs.getInteger("y");
        int dirtyX = attrs.getInteger("dirtyX");
        int dirtyY = attrs.getInteger("dirtyY");
        int dirtyWidth = attrs.getInteger("dirtyWidth");
        int dirtyHeight = attrs.getInteger("dirtyHeight");
        Rect rect = new Rect(x, y, width, height);
        // The dirty area is origin plus size: dirtyX 10 with dirtyWidth 20 spans 10 to 30.
        RectF dirtyRect = new RectF(dirtyX, dirtyY, dirtyX + dirtyWidth, dirtyY + dirtyHeight);
        TypedArray arrayBuffer = (TypedArray) attrs.getValue("data");
        V8TypedArray typedArray = arrayBuffer.getV8TypedArray();
        // The product is computed in long. The data must hold width × height × 4 entries, so 100 ×
        // 50 needs 20000. When it is rejected, the typed array is closed and nothing is drawn.
        if (width <= 0 || height <= 0 || (long) width * height * 4L > typedArray.length()) {
            typedArray.close();
            return;
        }
        // createBitmapFromArray closes the typed array itself.
        Bitmap bitmap = createBitmapFromArray(width, height, typedArray);
        context.drawImage(bitmap, rect, dirtyRect);
    }

    private void flush(Context2D context, Attrs attrs) {

        @SuppressWarnings("unchecked")
        List<Object> value = attrs.getList("actionlist", Object.class);
        // A null list neither dispatches nor invalidates, while a null dispatcher still
        // invalidates.
        if (value != null) {
            if (dispatcher != null) {
                dispatcher.execute(context, new ListValue(value));
            }
            context.invalidateView();
        }
    }

    private V8ArrayBuffer readPixels(Context2D context2D, int x, int y, int width, int height) {
        // The cap keeps width × height × 4 within the int size that createBuffer takes.
        if (width <= 0 || height <= 0 || (long) width * height * 4L > Integer.MAX_VALUE) {
            return null;
        }
        // The buffer is filled by sequential put calls, four bytes per pixel in row-major order,
        // so a 2 × 1 request yields 8 bytes.
        V8ArrayBuffer array = getRuntime().getBufferFactory().createBuffer(width * height * 4);
        Bitmap bitmap = context2D.getView().getBitmap();
        int bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
        int bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
        for (int row = 0; row < height; row++) {
            // Coordinates are widened to long so x + col cannot overflow. Pixels outside the
            // bitmap, or with no bitmap at all, stay 0 and come out as four zero bytes.
            long i = (long) y + row;
            for (int col = 0; col < width; col++) {
                long j = (long) x + col;
                int pixel = 0;
                if (i >= 0 && i < bitmapHeight && j >= 0 && j < bitmapWidth) {
                    pixel = bitmap.getPixel((int) j, (int) i);
                }
                // Channels 0–255 are narrowed to bytes: 200 is stored as -56, which reads back as
                // 200 from an unsigned byte view.
                array.put((byte) Color.red(pixel));
                array.put((byte) Color.green(pixel));
                array.put((byte) Color.blue(pixel));
                array.put((byte) Color.alpha(pixel));
            }
        }
        return array;
    }

    private int getIntArg(Attrs attrs, String key) {
        Integer value = attrs.getInteger(key);
        return value != null ? value : 0;
    }

    /**
     * Reads four integers per pixel in R, G, B, A order, row by row; Color.argb reorders them with
     * alpha first.
     */
    private Bitmap createBitmapFromArray(int width, int height, V8TypedArray array) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int r = array.getInteger(index);
                int g = array.getInteger(index + 1);
                int b = array.getInteger(index + 2);
                int alpha = array.getInteger(index + 3);
                int color = Color.argb(alpha, r, g, b);
                bitmap.setPixel(j, i, color);
                index += 4;
            }
        }
        array.close();
        return bitmap;
    }

    /**
     * One dispatcher per module, shared by every context it creates.
     */
    private void bindHandler(ModuleContext context) {
        dispatcher = OperationFactory.create(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Object context, String method, Attrs attrs, JsParams params) {
        // These overrides cast or forward the generic arguments to the typed methods above.
        return invokeMethod((Context2D) context, method, attrs, params);
    }

    @Override
    public Object createContext(String id, Attrs attrs) {
        return createContextState(id, attrs);
    }
}
