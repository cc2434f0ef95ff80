/*
 * Two ARGB int constants shared by the code, held in a class that is never instantiated.
 */
package com.evdavex.core.graphics;

/**
 * Shared color constants.
 */
public final class Colors {

    /** The web view background, white. */
    public static final int BACKGROUND = 0xFFFFFFFF;

    /** The value that stands for "no color", fully transparent. */
    public static final int EMPTY = 0;

    private Colors() {
    }
}
