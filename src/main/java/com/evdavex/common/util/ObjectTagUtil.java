/*
 * Turns an object's identity hash into a short hex tag used to tell instances apart in text.
 */
package com.evdavex.common.util;

/**
 * Short tags that tell object instances apart.
 */
public final class ObjectTagUtil {

    private ObjectTagUtil() {
    }

    /** The object's identity hash in hex; the same object always gets the same tag. */
    public static String getTag(Object object) {
        // Different objects can share a tag, because identity hashes are not unique; null gives
        // "0".
        return Integer.toHexString(System.identityHashCode(object));
    }
}
