package com.dorrobex.a.i.a.e.canvas;

import android.graphics.Typeface;
import android.os.Build;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.canvas.data.Font;
import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.util.StringUtil;
import com.dorrobex.engine.util.TypefaceCache;
import com.evdavex.core.text.CharUtil;

/**
 * Applies a canvas font shorthand string such as "italic bold 12px serif" to the context's paint.
 */
final class FontOperation extends BaseOperation {
    public FontOperation(ModuleContext context) {
        super(context, "font");
    }

    @Override
    public void apply(CanvasContext context, String fontStr) {
        Font font = parseFontStyle(fontStr);
        // A font string that does not parse leaves the paint as it is.
        if (font == null) {
            return;
        }
        Typeface typeface = createTypeface(font);
        if(typeface != null) {
            context.getPaint().setTypeface(typeface);
        }
        Float size = font.getSize();
        if(size != null) {
            context.getPaint().setTextSize(size);
        }
        // Paint.setFontFeatureSettings exists only from API 21, so small-caps is dropped on older
        // devices. A font without small-caps clears it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getPaint().setFontFeatureSettings(font.isSmallCaps() ? "smcp" : null);
        }
    }

    private static Typeface createTypeface(Font font) {
        return createTypeface(
                font.getFamily(),
                font.isItalic(),
                font.isBold(),
                font.getWeight()
        );
    }

    /**
     * A cached typeface for the family takes priority. Otherwise the family name is lowercased and
     * looked up as a system family.
     */
    private static Typeface createTypeface(String family, boolean italic, boolean bold, int weight) {
        int style = buildTypefaceStyle(bold, italic);
        Typeface typeface = TypefaceCache.get(family);
        if(typeface != null) {
            typeface = Typeface.create(typeface, style);
        } else {
            typeface = Typeface.create(family != null ? family.toLowerCase() : family, style);
        }
        // The weight overload of Typeface.create exists only from API 28. Older devices get only
        // the bold/italic style from the flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            typeface = Typeface.create(typeface, weight, italic);
        }
        return typeface;
    }

    private static int buildTypefaceStyle(boolean bold, boolean italic) {
        int style = Typeface.NORMAL;
        if(bold) {
            style |= Typeface.BOLD;
        }
        if(italic) {
            style |= Typeface.ITALIC;
        }
        return style;
    }

    /**
     * Keyword tokens set style, variant or weight. A token that starts like a number and ends like
     * a unit becomes the size, and any other token becomes the family, with later tokens winning.
     * Example: "italic bold 12px serif" gives italic, weight 700, size "12px" and family "serif".
     * Fewer than two tokens, no size followed by a family, or a size that does not parse gives null.
     */
    private Font parseFontStyle(String fontStr) {
        Font font = new Font();

        String[] value = StringUtil.split(fontStr);
        if(value.length < 2) return null;

        String style = null, variant = null;
        int weight = 400;
        String size = null, family = null;
        int sizeIndex = -1;

        for(int i = 0; i < value.length; i++) {
            String name = value[i];
            switch(name) {
                case "normal":
                    continue;
                case "italic":
                case "oblique":
                    style = name;
                    continue;
                case "small-caps":
                    variant = name;
                    continue;
                case "bold":
                    // "bold" and "bolder" both map to 700, and "lighter" maps to 100. Nothing is
                    // relative to an inherited weight.
                    weight = 700;
                    continue;
                case "bolder":
                    weight = 700;
                    continue;
                case "lighter":
                    weight = 100;
                    continue;
                case "100":
                    weight = 100;
                    continue;
                case "200":
                    weight = 200;
                    continue;
                case "300":
                    weight = 300;
                    continue;
                case "500":
                    weight = 500;
                    continue;
                case "600":
                    weight = 600;
                    continue;
                case "700":
                    weight = 700;
                    continue;
                case "800":
                    weight = 800;
                    continue;
                case "900":
                    weight = 900;
                    continue;
            }

            char first = name.charAt(0), last = name.charAt(name.length() - 1);
            if(CharUtil.isNumberStart(first) && CharUtil.isUnitEnd(last)) {
                size = name;
                sizeIndex = i;
            } else {
                family = name;
            }
        }

        // The font is only filled in when a size is given and something follows it
        if(sizeIndex == -1 || sizeIndex == value.length - 1) return null;
        if(style == null) style = "normal";
        if(variant == null) variant = "normal";
        if(size == null) size = "10.5px";
        // The family falls back to sans-serif when no token was taken as a family.
        if(family == null) family = "sans-serif";

        font.setStyle(style);
        font.setVariant(variant);
        font.setWeight(weight);
        font.setFamily(family);

        Length length = StringUtil.parseLength(size);
        // A size in another unit than px, such as "12pt", does not parse either.
        if(length == null) return null;
        // The size string is converted to pixels through the module's unit converter.
        font.setSize(getContext().getUnitConverter().toPixels(length).floatValue());

        return font;
    }

}
