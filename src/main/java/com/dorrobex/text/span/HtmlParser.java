/*
 * Converts an html or xml string into a SpannableStringBuilder by acting as the SAX ContentHandler
 * of a parse. startElement opens an Element for each known tag and gathers its spans from the tag
 * and its style attribute; endElement closes it and sets those spans over the text written since
 * it opened. characters appends text with white space collapsed, and breakLine adds only the line
 * breaks still missing between blocks. Open elements and lists live on two stacks that end keeps
 * in step, and convert closes whatever is still open after the parse, even a failed one.
 */
package com.dorrobex.text.span;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.dorrobex.core.util.ColorUtil;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.util.StringUtil;
import com.dorrobex.text.span.style.BlockSpaceSpan;
import com.dorrobex.text.span.style.BulletNumberSpan;
import com.dorrobex.text.span.style.LineHeightClampSpan;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * Converts html to styled text, in the manner of {@link Html}: block elements start new lines,
 * inline elements and the style attribute ("color", "background-color", "font-size",
 * "font-weight", "font-style", "text-decoration", "text-align", "line-height", "margin") become
 * spans, links become {@link URLSpan}s and images {@link ImageSpan}s over what the resolver gives.
 * Other tags go to the parse callback, and so does an error, which ends the parse with the text
 * read so far.
 */
class HtmlParser implements ContentHandler {

    /**
     * The names sit between commas so that contains(","+tag+",") matches whole tags only: "b"
     * finds ",b," and not the b inside ",blockquote,".
     */
    private static final String BLOCKS = ",p,div,li,ul,ol,blockquote,h1,h2,h3,h4,h5,h6,";
    private static final String INLINES = ",span,b,strong,i,em,cite,dfn,u,ins,s,strike,del,big,small,sub,sup,tt,code,font,a,";
    /**
     * Relative sizes of h1 to h6, indexed by the heading digit minus one: h1 is 1.5 times the text
     * size and h6 stays unchanged.
     */
    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private final String source;
    private final RichTextParser.ImageResolver images;
    private final RichTextParser.ParseCallback callback;
    private final RichTextParser.ScaleProvider scale;
    /**
     * May be null. convert then parses the source as xml, and handleTag receives the null.
     */
    private final XMLReader reader;
    /** Line breaks between blocks: one in the compact mode, else a blank line. */
    private final int blockBreaks;
    private final SpannableStringBuilder out = new SpannableStringBuilder();
    /**
     * The innermost open element is on top. ArrayDeque iterates from the top, and endElement
     * relies on that order.
     */
    private final ArrayDeque<Element> open = new ArrayDeque<>();
    /** The last number of each open list; -1 for a list without numbers. */
    private final ArrayDeque<int[]> lists = new ArrayDeque<>();

    HtmlParser(String source, RichTextParser.ImageResolver images, RichTextParser.ParseCallback callback,
               RichTextParser.ScaleProvider scale, XMLReader reader, int flags) {
        this.source = source;
        this.images = images;
        this.callback = callback;
        this.scale = scale;
        this.reader = reader;
        // With Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH set the value is 1, otherwise 2.
        this.blockBreaks = (flags & Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH) != 0 ? 1 : 2;
    }

    Spanned convert() {
        try {
            // without the html reader the source is read as xml
            XMLReader xml = reader != null ? reader : SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xml.setContentHandler(this);
            xml.parse(new InputSource(new StringReader(source)));
        } catch (Exception e) {
            // String.valueOf turns a missing message into "null", so the callback never gets null.
            // The text and spans built before the error are kept.
            callback.onParseError(String.valueOf(e.getMessage()));
        }
        // Elements still open at the end of the input, or after an error, get their spans and
        // closing breaks here.
        while (!open.isEmpty()) {
            end(open.pop());
        }
        int length = out.length();
        // A final block leaves its closing breaks at the end of the text, and they are trimmed, so
        // "<p>a</p>" yields just "a".
        while (length > 0 && out.charAt(length - 1) == '\n') {
            length--;
        }
        out.delete(length, out.length());
        return out;
    }

    private static String tagOf(String localName, String qName) {
        // localName is empty when the reader does not process namespaces, so qName is used then.
        // Lowercasing makes "<P>" and "<p>" the same tag.
        return (localName != null && !localName.isEmpty() ? localName : qName).toLowerCase(Locale.ROOT);
    }

    private static boolean isKnown(String tag) {
        return BLOCKS.contains("," + tag + ",") || INLINES.contains("," + tag + ",");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = tagOf(localName, qName);
        // br appends its line break at once and opens nothing; endElement ignores its end tag.
        if (tag.equals("br")) {
            out.append('\n');
            return;
        }
        if (tag.equals("img") || tag.equals("image")) {
            image(attributes);
            return;
        }
        if (!isKnown(tag)) {
            // Unknown tags are not pushed. The callback gets the builder and the reader, so it can
            // write into the output itself, and it also gets the end tag.
            callback.handleTag(true, tag, out, reader);
            return;
        }
        Element element = new Element(tag, BLOCKS.contains("," + tag + ","));
        if (element.block) {
            // The start is taken after the leading break, so a block's spans never cover the blank
            // line before it.
            breakLine(blockBreaks);
        }
        element.start = out.length();
        // Tag spans go into the list before style spans. A ul or ol pushes its list entry here,
        // and end pops it.
        addTagSpans(element, attributes);
        addStyleSpans(element, attributes.getValue("style"));
        open.push(element);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = tagOf(localName, qName);
        if (tag.equals("br") || tag.equals("img") || tag.equals("image")) {
            return;
        }
        if (!isKnown(tag)) {
            callback.handleTag(false, tag, out, reader);
            return;
        }
        // The nearest open element with this tag is closed together with every element above it:
        // in "<b><i>x</b>", both i and b end after "x". An end tag with no open match is ignored.
        for (Element element : open) {
            if (element.tag.equals(tag)) {
                Element closed;
                do {
                    closed = open.pop();
                    end(closed);
                } while (closed != element);
                return;
            }
        }
    }

    /**
     * HTML white space: each run becomes one space, and none starts a line.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            // Each run of white space becomes one space, and a space is dropped at the start of
            // the text, after a space or after a line break, even across element boundaries: "a
            // \n  b" becomes "a b".
            if (Character.isWhitespace(c)) {
                int last = out.length() - 1;
                if (last < 0 || out.charAt(last) == ' ' || out.charAt(last) == '\n') {
                    continue;
                }
                c = ' ';
            }
            out.append(c);
        }
    }

    private void breakLine(int count) {
        int length = out.length();
        // Nothing is added at the very start, so leading blocks do not begin with blank lines.
        if (length == 0) {
            return;
        }
        int present = 0;
        // Breaks already at the end count toward the total, so back-to-back blocks do not pile up
        // breaks: with count 2 after "a\n", only one more is added.
        while (present < length && out.charAt(length - 1 - present) == '\n') {
            present++;
        }
        for (int i = present; i < count; i++) {
            out.append('\n');
        }
    }

    private void end(Element element) {
        if (element.block) {
            // The first break is added before the spans are set, so a block's spans cover its text
            // and its line break, a whole paragraph.
            breakLine(1);
        }
        // An element with no text gets no spans.
        if (out.length() > element.start) {
            for (Object span : element.spans) {
                out.setSpan(span, element.start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (element.block) {
            // The rest of the separation is added after the spans are set, so it falls outside the
            // block.
            breakLine(blockBreaks);
        }
        if (element.tag.equals("ul") || element.tag.equals("ol")) {
            lists.pop();
        }
    }

    private void image(Attributes attributes) {
        String src = attributes.getValue("src");
        float width = RichTextParser.parseDimension(attributes.getValue("width"));
        float height = RichTextParser.parseDimension(attributes.getValue("height"));
        int start = out.length();
        // U+FFFC, the object replacement character, holds the image's place in the text and the
        // ImageSpan draws over it; src is also kept as the span's source.
        out.append('\uFFFC');
        out.setSpan(new ImageSpan(images.resolve(src, width, height), src), start, out.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void addTagSpans(Element element, Attributes attributes) {
        List<Object> spans = element.spans;
        switch (element.tag) {
            case "b":
            case "strong":
                spans.add(new StyleSpan(Typeface.BOLD));
                break;
            case "i":
            case "em":
            case "cite":
            case "dfn":
                spans.add(new StyleSpan(Typeface.ITALIC));
                break;
            case "u":
            case "ins":
                spans.add(new UnderlineSpan());
                break;
            case "s":
            case "strike":
            case "del":
                spans.add(new StrikethroughSpan());
                break;
            case "big":
                spans.add(new RelativeSizeSpan(1.25f));
                break;
            case "small":
                spans.add(new RelativeSizeSpan(0.8f));
                break;
            case "sub":
                spans.add(new SubscriptSpan());
                break;
            case "sup":
                spans.add(new SuperscriptSpan());
                break;
            case "tt":
            case "code":
                spans.add(new TypefaceSpan("monospace"));
                break;
            case "blockquote":
                spans.add(new QuoteSpan());
                break;
            case "font":
                // A color that ColorUtil cannot parse adds no span.
                Integer color = ColorUtil.parseColor(attributes.getValue("color"), null);
                if (color != null) {
                    spans.add(new ForegroundColorSpan(color));
                }
                if (attributes.getValue("face") != null) {
                    spans.add(new TypefaceSpan(attributes.getValue("face")));
                }
                break;
            case "a":
                if (attributes.getValue("href") != null) {
                    spans.add(new URLSpan(attributes.getValue("href")));
                }
                break;
            case "ul":
                // -1 marks an unnumbered list; an ol starts at 0 and goes up by one for each item.
                lists.push(new int[]{-1});
                break;
            case "ol":
                lists.push(new int[]{0});
                break;
            case "li":
                int[] list = lists.peek();
                // Inside an ol the first li gets 1 and the next 2; in a ul or outside any list an
                // li gets 0. Nested lists count against the innermost one. The marker is indented
                // 16 dp.
                int number = list == null || list[0] < 0 ? 0 : ++list[0];
                spans.add(new BulletNumberSpan(DensityUtils.dpToPx(16), number));
                break;
            default:
                // Of the known tags, only h1 to h6 are two letters long and start with h, so the
                // digit picks the size: h3 gives 1.3.
                if (element.tag.length() == 2 && element.tag.charAt(0) == 'h') {
                    spans.add(new RelativeSizeSpan(HEADING_SIZES[element.tag.charAt(1) - '1']));
                    spans.add(new StyleSpan(Typeface.BOLD));
                }
                break;
        }
    }

    private void addStyleSpans(Element element, String style) {
        if (style == null) {
            return;
        }
        List<Object> spans = element.spans;
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            // A declaration without a colon, such as the empty one after a trailing semicolon, is
            // skipped.
            if (colon < 0) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            // Names and values are lowercased, so "COLOR: Red" reads as "red".
            String value = declaration.substring(colon + 1).trim().toLowerCase(Locale.ROOT);
            switch (name) {
                case "color":
                    Integer color = ColorUtil.parseColor(value, null);
                    if (color != null) {
                        spans.add(new ForegroundColorSpan(color));
                    }
                    break;
                case "background-color":
                    Integer background = ColorUtil.parseColor(value, null);
                    if (background != null) {
                        spans.add(new BackgroundColorSpan(background));
                    }
                    break;
                case "font-size":
                    float size = toPixels(value, false);
                    if (size > 0) {
                        // AbsoluteSizeSpan with a single argument takes pixels, which is the unit
                        // toPixels returns.
                        spans.add(new AbsoluteSizeSpan(Math.round(size)));
                    }
                    break;
                case "font-weight":
                    // Numeric weights from 600 to 900 count as bold; lighter weights add nothing.
                    if (value.equals("bold") || value.equals("bolder") || value.matches("[6-9]00")) {
                        spans.add(new StyleSpan(Typeface.BOLD));
                    }
                    break;
                case "font-style":
                    if (value.equals("italic") || value.equals("oblique")) {
                        spans.add(new StyleSpan(Typeface.ITALIC));
                    }
                    break;
                case "text-decoration":
                    if (value.contains("underline")) {
                        spans.add(new UnderlineSpan());
                    }
                    if (value.contains("line-through")) {
                        spans.add(new StrikethroughSpan());
                    }
                    break;
                case "text-align":
                    if (value.equals("justify")) {
                        spans.add(new JustifyMarkSpan());
                    } else if (value.equals("center")) {
                        spans.add(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
                    } else if (value.equals("right") || value.equals("end")) {
                        // end is treated like right. left and start add no span and keep the
                        // default alignment.
                        spans.add(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE));
                    }
                    break;
                case "line-height":
                    float height = toPixels(value, true);
                    if (height > 0) {
                        spans.add(new LineHeightClampSpan(element.tag, height));
                    }
                    break;
                case "margin":
                    String[] margins = StringUtil.split(value);
                    // Only the first of several margin values is used, so "8px 4px" gives 8px. A
                    // zero or unparsable margin adds nothing.
                    float margin = margins.length > 0 ? toPixels(margins[0], false) : -1;
                    if (margin > 0) {
                        spans.add(new BlockSpaceSpan(element.tag, margin));
                    }
                    break;
            }
        }
    }

    /**
     * A size in pixels: px, or relative to the text size in em, in percent or, when plain
     * numbers are factors (as for line-height), as a plain number; -1 when it is none of these.
     */
    private float toPixels(String value, boolean plainIsFactor) {
        try {
            // Em values scale by the provider: "1.5em" at scale 16 gives 24. "1rem" also ends in
            // em, but "1r" fails to parse and gives -1.
            if (value.endsWith("em")) {
                return Float.parseFloat(value.substring(0, value.length() - 2).trim()) * scale.getScale();
            }
            // For line-height a bare number is a factor: "1.5" at scale 16 gives 24. "1.2.3"
            // passes the pattern but fails to parse and gives -1.
            if (plainIsFactor && value.matches("[0-9.]+")) {
                return Float.parseFloat(value) * scale.getScale();
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        Length length = StringUtil.parseLength(value);
        if (length == null) {
            return -1;
        }
        // A plain or px length is treated as dp and multiplied by the density: "12px" at density 2
        // gives 24.
        if (length.getType() == 1) {
            return DensityUtils.dpToPx(length.floatValue());
        }
        // A percentage is a factor of the scale, so "150%" at 16 gives 24. Keywords such as auto
        // give -1.
        return length.getType() == 3 ? length.floatValue() * scale.getScale() : -1;
    }

    /**
     * The remaining ContentHandler callbacks carry nothing the output needs and do nothing.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }

    /** An open element: its tag, where its text starts and the spans it puts over its text. */
    private static class Element {

        final String tag;
        final boolean block;
        final List<Object> spans = new ArrayList<>();
        /**
         * Set after any leading block break; end uses it as the start of the element's spans.
         */
        int start;

        Element(String tag, boolean block) {
            this.tag = tag;
            this.block = block;
        }
    }
}
