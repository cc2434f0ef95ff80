/*
 * Reads a whole file or stream into a byte array and closes resources while ignoring close errors.
 * The path variant opens and closes its own stream and delegates the reading to the stream
 * variant, which leaves closing to its caller.
 */
package com.evdavex.common.util;

import com.uzmap.pkg.uzcore.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File input and output helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Closes the resource, if any, ignoring errors. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /** The whole content of a file (a path or a "file://" URL), or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(PathUtils.toFilePath(path));
            return readBytes(in);
        } catch (IOException e) {
            // A missing or unreadable file gives null instead of an exception, so callers treat
            // null as "not readable".
            return null;
        } finally {
            // Runs after success and after failure; in is still null when opening failed, which
            // closeQuietly accepts.
            closeQuietly(in);
        }
    }

    /** The rest of the stream; the caller closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks into a growing buffer, so the whole content ends up held in memory
        // at once.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
