/*
 * Turns byte arrays into single-line standard Base64 text through the platform encoder, and leaves
 * null as null.
 */
package com.evdavex.util.codec;

import android.util.Base64;

/**
 * Base64 text for binary data.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    /** The bytes as one line of standard Base64, or null for null. */
    public static String encodeToString(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
