package com.uzmap.pkg.uzcore.util;

import android.webkit.ConsoleMessage;

/**
 * A page console line with where it came from.
 */
public final class ConsoleFormatter {

    private ConsoleFormatter() {
    }

    public static String format(ConsoleMessage cm) {
        return cm.message() + " (" + cm.sourceId() + ":" + cm.lineNumber() + ")";
    }
}
