/*
 * Holds encoded image bytes and their MIME type; isEmpty is true for null or zero-length bytes.
 */
package com.dorrobex.a.i.a.e.bitmap;

public class ImageData {
    public String mimeType;
    public byte[] bytes;

    public boolean isEmpty() {
        return bytes == null || bytes.length == 0;
    }
}
