/*
 * Turns image input into one Bitmap held for rendering, applying an optional crop rect and a fixed
 * width, height or both. The input can be an encoded buffer, raw RGBA pixels, another loader or a
 * canvas view. Non-pixel inputs are wrapped as a BitmapSource and run synchronously by decode
 * through BitmapTask, which stores the bitmap and reports its size. Quality chooses between
 * sampled decoding (below HIGH) and full decoding followed by scaling (HIGH), and whether scaling
 * filters (all but PIXELATED).
 */
package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.common.Callback;
import com.dorrobex.core.bridge.V8Arrays;
import com.dorrobex.canvas.context.CanvasView;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8TypedArray;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public final class ImageLoader implements com.dorrobex.engine.ui.render.BitmapSource{
    final ModuleContext context;
    /**
     * Null until a decode succeeds and after reset; a failed decode leaves the previous bitmap in
     * place.
     */
    private Bitmap bitmap;
    private final Rect cropRect;
    /**
     * Either side may be null; computeSize fills a missing side from the source aspect ratio, and
     * with both null nothing is resized.
     */
    private final Integer fixedWidth;
    private final Integer fixedHeight;
    private final Quality quality;

    public ImageLoader(ModuleContext context, Rect cropRect, Integer fixedWidth, Integer fixedHeight, Quality quality) {
        this.context = context;
        this.cropRect = cropRect;
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
        this.quality = quality;
    }

    public final Rect getCropRect() {
        return cropRect;
    }

    public final Quality getQuality() {
        return quality;
    }

    @Override
    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * ImageDecoder needs API 28, so older devices decode a byte array through BitmapFactory
     * instead.
     */
    public final void decodeBuffer(V8ArrayBuffer buffer, Callback successCallback, Callback errorCallback) {
        BitmapSource<Bitmap> source;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source imageSource = ImageDecoder.createSource(V8Arrays.toByteBuffer(buffer));
            source = new DecoderSource(this, imageSource);
        } else {
            source = new ByteArraySource(this, V8Arrays.toByteArray(buffer));
        }
        decode(source, successCallback, errorCallback);
    }

    /**
     * Reads 4 array values per pixel, row by row, in R, G, B, A order, so the array needs
     * width*height*4 entries. For example, pixel (1,0) of a 2-wide image reads offsets 4 to 7,
     * with offset 7 as alpha. Unlike decode, this method stores the bitmap and reports its size
     * itself. Any exception, including a crop rect outside the bitmap, goes to errorCallback as
     * its message.
     */
    public final void decodePixels(V8TypedArray array, int width, int height, Callback successCallback, Callback errorCallback) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            int offset = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Color.argb takes alpha first, so offset+3 comes before the red, green and
                    // blue values.
                    int color = Color.argb(
                            array.getInteger(offset + 3), array.getInteger(offset), array.getInteger(offset + 1), array.getInteger(offset + 2));
                    bitmap.setPixel(x, y, color);
                    offset += 4;
                }
            }
            bitmap = cropBitmap(bitmap);
            this.bitmap = bitmap;
            Object[] args = new Object[1];
            Map<String, Object> info = new Hashtable<>();
            info.put("width", bitmap.getWidth());
            info.put("height", bitmap.getHeight());
            args[0] = info;
            successCallback.call(args);
        } catch (Exception e) {
            errorCallback.call(e.getMessage());
        }
    }

    /**
     * Decode from another ImageLoader.
     */
    public final void decodeFromLoader(ImageLoader otherLoader, Callback successCallback, Callback errorCallback) {
        decode(new LoaderSource(this, otherLoader), successCallback, errorCallback);
    }

    public final void decodeFromSource(CanvasView element, Callback successCallback, Callback errorCallback) {
        decode(new ViewSource(this, element), successCallback, errorCallback);
    }

    @RequiresApi(Build.VERSION_CODES.P)
    final Bitmap decodeWithImageDecoder(ImageDecoder.Source source) {
        Bitmap bitmap;
        try {
            bitmap = ImageDecoder.decodeBitmap(source, new DecodeHeaderListener(this));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (quality == Quality.HIGH) {
            return scaleBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * With a crop rect, BitmapRegionDecoder decodes only that region, using the same sampled
     * options. A decoded result then goes through scaleBitmap, so a power-of-2 sample ends at the
     * exact computed size.
     */
    final Bitmap decodeBytes(byte[] bytes) {
        Bitmap bitmap;
        BitmapFactory.Options options = createOptions(bytes);
        if(cropRect != null)
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, true);
                bitmap = decoder.decodeRegion(cropRect, options);
            } catch(IOException e) {
                e.printStackTrace();
                return null;
            }
        else {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        return scaleBitmap(bitmap);
    }


    /** Create BitmapFactory.Options; below HIGH quality, set a sampleSize for the target size. */
    private BitmapFactory.Options createOptions(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Enum order puts PIXELATED, LOW and MEDIUM before HIGH, so each of them gets sampling.
        if (quality.compareTo(Quality.HIGH) < 0) {
            // A bounds-only pass fills outWidth and outHeight without allocating pixels. The flag
            // is cleared afterwards so that the real decode returns a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inJustDecodeBounds = false;
            // A region decode samples only the crop rect, so the size and sampling follow its sides.
            if (cropRect != null) {
                options.outWidth = cropRect.width();
                options.outHeight = cropRect.height();
            }
            // A null size, meaning no fixed side, leaves inSampleSize at its default.
            Size size = computeSize(options.outWidth, options.outHeight);
            if (size != null) {
                computeSampleSize(options, size.getWidth(), size.getHeight());
            }
        }
        return options;
    }

    /**
     * Calculate inSampleSize that is a power of 2.
     */
    private void computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000x3000 source with a requested 500x375 has halves of 2000x1500. The sample
        // doubles to 2, 4, then 8, and stops when 2000/8 = 250 drops below 500. A sample of 8
        // decodes at 500x375, not below the request, and scaleBitmap then makes it exact.
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
    }

    /**
     * Copy a bitmap if present.
     */
    final Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap != null ? bitmap.copy(bitmap.getConfig(), bitmap.isMutable()) : null;
    }

    /**
     * Crop a bitmap, if a crop rect was provided, then scale it.
     */
    final Bitmap cropBitmap(Bitmap bitmap) {
        // The crop rect must lie inside the bitmap, or createBitmap throws
        // IllegalArgumentException. The callers catch that and pass it to errorCallback.
        if (cropRect != null) {
            Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
            if (cropped != null) {
                bitmap = cropped;
            }
        }
        return scaleBitmap(bitmap);
    }

    /**
     * Without a fixed side the bitmap is returned unchanged; otherwise it is resized to
     * computeSize's dimensions, with filtering off only for PIXELATED.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Size size = computeSize(bitmap.getWidth(), bitmap.getHeight());
        if(size == null) return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), quality != Quality.PIXELATED);
        return scaled != null ? scaled : bitmap;
    }

    /**
     * Example: a 800x600 source with fixedWidth 400 and no fixedHeight gives a width of 400 and a
     * height of round(400*600/800) = 300. With both sides fixed, they are used as given and the
     * aspect ratio is ignored. With neither fixed, the result is null.
     */
    final Size computeSize(int srcWidth, int srcHeight) {
        Integer width = fixedWidth != null ? fixedWidth :
                fixedHeight == null ? null :
                        Math.round(fixedHeight * (srcWidth / (float) srcHeight));
        Integer height = fixedHeight != null ? fixedHeight :
                fixedWidth == null ? null :
                        Math.round(fixedWidth * (srcHeight / (float) srcWidth));

        if(width == null || height == null) return null;

        return new Size(width, height);
    }

    /**
     * Clears the held bitmap, so getBitmap returns null until the next successful decode.
     */
    public final void reset() {
        bitmap = null;
    }

    /**
     * The task runs on the calling thread. A failed load, including a crop rect outside the image,
     * goes to errorCallback.
     */
    private void decode(final BitmapSource<Bitmap> source, Callback successCallback, Callback errorCallback) {
        // Runs synchronously on the caller's thread. Any exception, including a null bitmap, goes
        // to errorCallback as its message, which may be null.
        BitmapTask task = new BitmapTask(this, source, successCallback);
        try {
            task.execute();
        } catch (Exception e) {
            errorCallback.call(e.getMessage());
        }
    }

    public enum Quality {
        /** Bitmap scaling does not filter pixels */
        PIXELATED("pixelated"),
        /** Bitmap decoder sampleSize is a power of 2 */
        LOW("low"),
        /**
         * MEDIUM behaves like LOW throughout this package, with sampled decoding and filtered
         * scaling.
         */
        MEDIUM("medium"),
        /** Decodes without sampleSize and scales to the specified dimensions */
        HIGH("high");

        private final String label;

        Quality(String label) {
            this.label = label;
        }

        /**
         * Labels match exactly and case-sensitively; an unknown or null label falls back to LOW.
         */
        public static final Quality fromLabel(String label) {
            for (Quality quality : values()) {
                if (quality.label.equals(label)) return quality;
            }
            return LOW;
        }
    }
}
