package com.dorrobex.text.span;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.ui.widget.richtext.span.LinkListener;
import com.dorrobex.core.ui.widget.richtext.span.style.LinkSpan;
import com.evdavex.common.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main rich text builder. Parses a html sequence and sets it as the text of a view.
 */
class RichTextBuilder {
    private static final String[] IMAGE_TAGS;

    static {
        IMAGE_TAGS = new String[]{"img", "image", "input"};
    }

    private String html;
    /** Loader used to load the images url resources. */
    private ImageLoader imageLoader;
    /** Listener used to handle the "a" tags. */
    private LinkListener linkListener;

    /**
     * Create a new instance.
     *
     * @param source    Html sequence to parse.
     */
    RichTextBuilder(String source) {
        this.html   = source;
    }

    final RichTextBuilder setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    final RichTextBuilder setLinkListener(LinkListener linkListener) {
        this.linkListener = linkListener;
        return this;
    }

    /** Parse the html sequence and apply the spannable to the provided target view. */
    public void applyTo(TextView view, ModuleContext host) {
        // Null or empty html clears the view and skips parsing and image loading.
        if (TextUtils.isEmpty(html)) {
            view.setText("");
            return;
        }

        //parse the input html string
        RichImageGetter imageGetter = new RichImageGetter(view);
        imageGetter.setLoader(imageLoader);
        TagErrorHandler tagHandler = new TagErrorHandler(host);
        ViewScaleProvider scaleProvider = new ViewScaleProvider(view);
        Spanned dataSpanned = parseHtml(html, imageGetter, tagHandler, scaleProvider);
        // Copied when needed so the URL spans can be swapped in place before the text is set.
        SpannableStringBuilder builder = (dataSpanned instanceof SpannableStringBuilder)
                ? (SpannableStringBuilder)dataSpanned
                : new SpannableStringBuilder(dataSpanned);
        replaceUrlSpans(builder);
        // links take clicks only through a movement method
        if (builder.getSpans(0, builder.length(), LinkSpan.class).length > 0 && view.getMovementMethod() == null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Images still load afterwards; RichImageGetter sets the text on this view again as each
        // one arrives.
        view.setText(builder);
    }


    /**
     * Parses the html with {@link RichTextParser}. When the parser is not ready, the image tags
     * are closed first.
     */
    private static Spanned parseHtml(String source, RichTextParser.ImageResolver imageGetter, RichTextParser.ParseCallback tagHandler, RichTextParser.ScaleProvider scaleProvider) {
        // Tags are closed only when the parser is not ready; otherwise the html is parsed as
        // given.
        if (!RichTextParser.isParserReady()) {
            source = wrapImageTags(source);
        }
        // Compact mode separates block elements with a single newline instead of a blank line.
        return RichTextParser.parse(source, Html.FROM_HTML_MODE_COMPACT, imageGetter, tagHandler, scaleProvider);
    }

    /**
     * Closes unclosed image tags, so that they can be read as xml. It returns a new html
     * sequence.
     *
     * @param source      Source sequence to convert.
     * @return     New html sequence.
     */
    private static String wrapImageTags(String source) {
        if (StringUtil.isEmpty(source)) {
            return "";
        }

        //apply a regex for each image tags
        for (String tag : IMAGE_TAGS) {
            // Both groups are lazy, so a match stops at the first '>' after the tag name: <img
            // src="a.png"> matches as a whole.
            Pattern imgPattern = Pattern.compile("<" + tag + "([\\s\\S]*?).*?>", Pattern.MULTILINE);
            Matcher matcher = imgPattern.matcher(source);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                //check if it contains the closing and opening tags
                String group = matcher.group();
                boolean isClosedTag = isClosedTag(tag, group);
                // Closed matches are not replaced; their text is copied through unchanged by the
                // next replacement or by appendTail.
                if (!isClosedTag) {
                    //include closing tag
                    StringBuilder sb2 = new StringBuilder();
                    // Drops the final '>' and closes the tag: <img src="a.png"> becomes <img
                    // src="a.png"/>.
                    sb2.append(group.substring(0, group.length() - 1));
                    sb2.append("/>");
                    String replace = sb2.toString();
                    if (replace == null) {
                        replace = "";
                    }
                    // Quoted so a '$' or '\' inside attributes is copied literally and not read as
                    // a group reference.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(replace));
                }
            }
            matcher.appendTail(sb);
            // Each later tag pass works on the output of the previous one.
            source = sb.toString();
        }
        return source;
    }

    /**
     * Returns true if the image tag is already closed, either self-closing or with a closing tag.
     *
     * @param tag         Image tag name (ex: img).
     * @param imageTag    Raw representation of the image tag.
     * @return            True if the tag is closed, false otherwise.
     */
    private static boolean isClosedTag(String tag, String imageTag) {
        String tagHtmlClose = "</" + tag + ">";
        // <img/> counts as closed; <img> does not.
        return imageTag.endsWith(">") && (imageTag.endsWith("/>") || imageTag.endsWith(tagHtmlClose));
    }

    /** Replace all {@link URLSpan} instances with new {@link LinkSpan} instances. */
    private void replaceUrlSpans(SpannableStringBuilder dataSpanned) {
        URLSpan[] urlSpans = dataSpanned.getSpans(0, dataSpanned.length(), URLSpan.class);
        if (urlSpans == null) {
            return;
        }

        //replace all spans with new listeners
        for (URLSpan urlSpan : urlSpans) {
            final int start = dataSpanned.getSpanStart(urlSpan);
            final int end   = dataSpanned.getSpanEnd(urlSpan);
            final int flags = dataSpanned.getSpanFlags(urlSpan);
            // Removed first, then a LinkSpan is added over the same range with the same flags, so
            // span behavior on edits is unchanged.
            dataSpanned.removeSpan(urlSpan);

            //add new link span associated to its respective resource
            String urlSpanURL = urlSpan.getURL();
            LinkSpan linkSpan = new LinkSpan(urlSpanURL);
            // Each new span gets the listener as set, which is null when setLinkListener was never
            // called.
            linkSpan.setListener(linkListener);
            dataSpanned.setSpan(linkSpan, start, end, flags);
        }
    }
}
