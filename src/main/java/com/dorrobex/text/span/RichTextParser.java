package com.dorrobex.text.span;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.util.StringUtil;
import com.evdavex.common.util.XmlSupport;

import org.xml.sax.XMLReader;

/**
 * Main parser entry point. Returns the parsed span instances.
 */
public class RichTextParser {
    /** Returns true if the xml support reports the parser as available. */
    public static boolean isParserReady() {
        return XmlSupport.isSupported();
    }

    /**
     * Parse a html sequence and return the {@link Spanned} instance with mapped images.
     *
     * @param source         Html sequence to parse.
     * @param flags          Various options. See {@link android.text.Html}.
     * @param imageGetter    Resolver for the images sources.
     * @param tagHandler     Handler for the custom tags.
     * @param scaleProvider  Provider for the scale. See {@link ScaleProvider#getScale()}.
     * @return               New instance with spans attached, including images.
     */
    public static Spanned parse(String source, int flags, ImageResolver imageGetter, ParseCallback tagHandler, ScaleProvider scaleProvider) {
        // A new reader is made for each call, so separate parses share no reader state.
        XMLReader xmlReader = XmlSupport.createReader();
        HtmlParser parser = new HtmlParser(source, imageGetter, tagHandler, scaleProvider, xmlReader, flags);
        return parser.convert();
    }


    /**
     * Parse a css dimension. Values of unit 1 are converted by density, values of unit 3 are
     * returned as they are, anything else is read as pixels (ex: 5px).
     *
     * @param dimension     Dimension string to parse.
     * @return              Parsed value, or -1 if it can't be parsed or is negative.
     */
    public static float parseDimension(String dimension) {
        float parseFloat;
        try {
            Length parsed = StringUtil.parseLength(dimension);
            if (parsed != null) {
                // Units 1 and 3 are returned without the negative check applied to the fallback
                // below.
                if (1 == parsed.getType()) {
                    return DensityUtils.dpToPx(parsed.floatValue());
                }
                if (3 == parsed.getType()) {
                    return parsed.floatValue();
                }
            }
            // Fallback: strip "px" and parse the rest, so "12px" becomes 12 and is then converted
            // by dpToPx. A null input or a bad number ends in the catch.
            parseFloat = Float.parseFloat(dimension.replace("px", ""));
        } catch (Exception e) {
            return -1.0f;
        }
        // Zero is accepted; "-3px" gives -1, the same value as an unparsable string.
        return parseFloat >= 0.0f ? DensityUtils.dpToPx(parseFloat) : -1.0f;
    }

    /** Provides the scale for the parser. */
    public interface ScaleProvider {
        float getScale();
    }

    /** Used for parser callbacks, like tracking parse errors. */
    public interface ParseCallback extends Html.TagHandler {
        void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);

        /** Called when an exception occurs during the html sequence parsing. */
        void onParseError(String message);
    }

    /** Callback to resolve image sources. */
    public interface ImageResolver extends Html.ImageGetter {
        /**
         * Called to resolve the image from its source.
         *
         * @param source        Image source sequence to load.
         * @param lengthWidth   Parsed width.
         * @param lengthHeight  Parsed height.
         * @return              Drawable for the image.
         */
        Drawable resolve(String source, float lengthWidth, float lengthHeight);
    }
}
