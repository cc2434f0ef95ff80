/*
 * Decides once, when the class loads, whether the default locale's language is Chinese, and picks
 * fixed texts from that; getLanguage instead reads the locale on each call.
 */
package com.evdavex;

import java.util.Locale;

/**
 * The device language and the few texts the app shows in it (Chinese or English).
 */
public final class LanguageUtil {

    /**
     * A locale change after the class has loaded is not reflected in cancelText or
     * requireFailedText.
     */
    private static final boolean chinese = "zh".equals(Locale.getDefault().getLanguage());

    /** The label of a cancel button. */
    public static final String cancelText = chinese ? "\u53d6\u6d88" : "Cancel";

    private LanguageUtil() {
    }

    /** The device language, such as "zh_CN" or "en_US". */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Example: language "en" with an empty country gives "en"; with country "US" it gives
        // "en_US".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    /** Appended to a module name whose require failed. */
    public static String requireFailedText() {
        return chinese ? " \u6a21\u5757\u672a\u627e\u5230" : " module not found";
    }
}
