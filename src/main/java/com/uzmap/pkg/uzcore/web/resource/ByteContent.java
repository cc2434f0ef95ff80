/*
 * Pairs a file's bytes with its path; ContentResponse wraps the bytes in a stream to serve them to
 * a web view.
 */
package com.uzmap.pkg.uzcore.web.resource;

/**
 * The bytes of a served file and the path they came from.
 */
public class ByteContent {

    public final byte[] bytes;
    public final String filePath;

    public ByteContent(byte[] bytes, String filePath) {
        this.bytes = bytes;
        this.filePath = filePath;
    }
}
