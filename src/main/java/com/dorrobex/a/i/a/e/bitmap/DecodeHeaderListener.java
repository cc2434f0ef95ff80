/*
 * Configures an ImageDecoder once the image header is known. It sets a software allocator, the
 * crop, and, below HIGH quality, a target size that gives the loader's fixed dimensions. For HIGH,
 * no target size is set, and decodeWithImageDecoder scales the full-size result afterwards.
 */
package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.util.Size;

final class DecodeHeaderListener implements ImageDecoder.OnHeaderDecodedListener {

    final ImageLoader loader;

    DecodeHeaderListener(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // A software allocation keeps the pixels readable by the CPU, which hardware bitmaps do
        // not allow.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);

        int width = info.getSize().getWidth(), height = info.getSize().getHeight();
        // A missing side follows the crop rect's aspect ratio, as the output is the crop.
        Rect crop = this.loader.getCropRect();
        Size size = crop != null ? this.loader.computeSize(crop.width(), crop.height())
                : this.loader.computeSize(width, height);

        // With a crop below HIGH, the whole image is decoded scaled down and the crop is moved
        // into scaled coordinates. Example: an image of 1000x800, a crop of (200,100)-(300,150)
        // and fixedWidth 50 give a size of 50x25 and a scale of 0.5 on each axis. That gives a
        // target of 500x400 and a crop of (100,50)-(150,75).
        if(this.loader.getCropRect() != null && size != null && this.loader.getQuality() != ImageLoader.Quality.HIGH) {
            Rect cropRect = this.loader.getCropRect();
            float scaleX = size.getWidth() / (float) cropRect.width();
            float scaleY = size.getHeight() / (float) cropRect.height();
            decoder.setTargetSize(Math.round(width * scaleX), Math.round(height * scaleY));
            int left = Math.round(cropRect.left * scaleX), top = Math.round(cropRect.top * scaleY);
            decoder.setCrop(new Rect(left, top, left + size.getWidth(), top + size.getHeight()));
        } else {
            // A null crop rect here means the full image is decoded, and a HIGH result is never
            // resized by the decoder.
            decoder.setCrop(this.loader.getCropRect());
            if(size != null && this.loader.getQuality() != ImageLoader.Quality.HIGH) {
                decoder.setTargetSize(size.getWidth(), size.getHeight());
            }
        }

    }
}
