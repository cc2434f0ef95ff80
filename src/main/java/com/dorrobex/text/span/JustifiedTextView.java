/*
 * Re-justifies the view's text whenever the text, the view size or the text size changes. Each
 * pass copies the laid-out text, removes the JustifySpans of the previous pass and breaks the copy
 * into lines at the current inner width. It then wraps each eligible line that holds a
 * JustifyMarkSpan in a JustifySpan of that width, and sets the result back as the text. The flag
 * skipNextUpdate keeps that setText from starting another pass.
 */
package com.dorrobex.text.span;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dorrobex.core.view.ViewHelper;
import com.dorrobex.text.span.style.JustifySpan;

public class JustifiedTextView extends TextView {

    /**
     * Set only just before justifyLines calls setText, and cleared by the one onTextChanged that
     * call fires, so a pass never triggers itself.
     */
    private boolean skipNextUpdate;

    public JustifiedTextView(Context context) {
        super(context);
        ViewHelper.init(this);
        enableNestedScrolling(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        }
        justifyLines();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new size changes the inner width and so the line breaks.
        super.onSizeChanged(w, h, oldw, oldh);
        justifyLines();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // A new text size changes glyph widths and so the line breaks.
        super.setTextSize(unit, size);
        justifyLines();
    }

    private final void enableNestedScrolling(boolean nested) {
        // View.setNestedScrollingEnabled exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            super.setNestedScrollingEnabled(nested);
    }

    private void justifyLines() {
        // Before the first layout getLayout() is null and the pass is dropped; the later size
        // change runs it again.
        Layout l = getLayout();
        if (l == null) {
            return;
        }
        CharSequence text = l.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        // Old JustifySpans report a fixed width from getSize, which would distort the new line
        // breaking.
        clearJustifySpans(str);
        JustifyMarkSpan[] spans = str.getSpans(0, str.length(), JustifyMarkSpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        int max = getWidth() - getPaddingLeft() - getPaddingRight();
        // the lines of the text without its earlier justification, broken at the current width
        l = new StaticLayout(str, getPaint(), Math.max(max, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        int lineCount = l.getLineCount();
        for (int i = 0; i < lineCount; ++i) {
            int start = l.getLineStart(i);
            int end = l.getLineEnd(i);
            if (lineCount <= 1 || i < lineCount - 1) {
                // Lines containing an image are left as laid out.
                ImageSpan[] img = str.getSpans(start, end, ImageSpan.class);
                if (img != null && img.length > 0) {
                    continue;
                }
                spans = str.getSpans(start, end, JustifyMarkSpan.class);
                if (spans == null || spans.length == 0) {
                    continue;
                }
                for (JustifyMarkSpan span : spans) {
                    // Each mark span found on the line adds its own JustifySpan covering the whole
                    // line.
                    JustifySpan justify = new JustifySpan(max);
                    justify.setCentered(l.isRtlCharAt(start));
                    str.setSpan(justify, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int markStart = str.getSpanStart(span);
                    int markEnd = str.getSpanEnd(span);
                    if (start < markStart || end < markEnd) {
                        continue;
                    }
                    justify.setSpreadAll(true);
                }
            }
        }
        // setText triggers onTextChanged again; skip that pass
        skipNextUpdate = true;
        super.setText(str);
    }

    static final void clearJustifySpans(SpannableStringBuilder str) {
        JustifySpan[] spans = str.getSpans(0, str.length(), JustifySpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        for (JustifySpan span : spans) {
            str.removeSpan(span);
        }
    }
}
