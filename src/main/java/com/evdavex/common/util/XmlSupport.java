/*
 * Loads the TagSoup parser class by name through reflection, so this code builds without a
 * compile-time reference to it. Callers can use isSupported to check for the class before they ask
 * createReader for a reader.
 */
package com.evdavex.common.util;

import org.xml.sax.XMLReader;

/**
 * The lenient HTML reader (TagSoup, part of the Android platform) that rich text is parsed with.
 */
public final class XmlSupport {

    private static final String PARSER = "org.ccil.cowan.tagsoup.Parser";

    private XmlSupport() {
    }

    /** True when the platform provides the reader. */
    public static boolean isSupported() {
        try {
            // The first successful lookup also runs the class's static initialisation.
            Class.forName(PARSER);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** A new reader, or null when the platform has none. */
    public static XMLReader createReader() {
        try {
            // Each call gives a new parser. Any failure, whether a missing class, a failing
            // constructor or a failed cast, gives null.
            return (XMLReader) Class.forName(PARSER).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
