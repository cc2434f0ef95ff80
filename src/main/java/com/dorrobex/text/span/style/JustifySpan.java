/*
 * Replacement span whose size is always the fixed width it was built with. It draws its own text,
 * either as one run or with the leftover width spread evenly around every character. Character
 * styles inside the replaced range are collected and applied to a private paint copy so that they
 * still show. The flags centered and spreadAll are set by the span's user before drawing.
 */
package com.dorrobex.text.span.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

public class JustifySpan extends ReplacementSpan {

    private float width;
    private boolean centered;
    private boolean spreadAll;
    /**
     * Reused on every draw to collect the character styles inside the range.
     */
    private SpanCollector<CharacterStyle> styleSpans = new SpanCollector<CharacterStyle>(CharacterStyle.class);
    /**
     * Reused per draw and copied from the incoming paint each time, so the caller's paint is never
     * changed by the styles.
     */
    private final TextPaint workPaint = new TextPaint();

    public JustifySpan() {
        this(0);
    }

    public JustifySpan(float width) {
        this.width = width;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setSpreadAll(boolean spreadAll) {
        this.spreadAll = spreadAll;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Copying the paint's metrics keeps the line height as the font gives it.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // The width is the fixed line width, not the measured text, so the span fills the line.
        return (int) width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
            int start, int end, float x,
            int top, int y, int bottom, Paint paint) {
        CharSequence buffer = text.subSequence(start, end);

        int textLength = buffer.length();
        // A trailing whitespace character is dropped so it neither counts in the measured width
        // nor gets a share of the spread.
        if (Character.isWhitespace(buffer.charAt(textLength - 1))) {
            buffer = buffer.subSequence(0, textLength - 1);
            textLength = buffer.length();
        }
        Paint drawPaint = paint;
        if (buffer instanceof Spanned) {
            styleSpans.collectSpans((Spanned) buffer, 0, textLength);

            drawPaint = workPaint;
            drawPaint.set(paint);
            for (int i = 0; i < styleSpans.count; ++i) {
                styleSpans.spans[i].updateDrawState((TextPaint) drawPaint);
            }
        }
        // Example: width 100 and measured text 80 give a spare of 20.
        float spare = width - drawPaint.measureText(buffer, 0, textLength);
        // With no room left, or when spreadAll is set, the text is drawn once at x without
        // spreading.
        if (spare <= 0 || spreadAll) {
            drawRun(canvas, text, start, end, x, y, centered, drawPaint);
            return;
        }
        drawSpread(canvas, text, start, end, x, y, drawPaint, buffer, spare);
    }

    // Spreads the spare width evenly around every character
    private void drawSpread(Canvas canvas, CharSequence text, int start, int end, float x, int y, Paint drawPaint,
            CharSequence buffer, float spare) {
        int textLength = buffer.length();
        int whiteSpaceLength = 0;
        for (int i = 0; i < textLength; ++i) {
            if (Character.isWhitespace(buffer.charAt(i))) {
                ++whiteSpaceLength;
            }
        }
        int others = textLength - whiteSpaceLength;
        // others plus whiteSpaceLength equals textLength, so every character gets spare/length.
        // With spare 20 and 4 characters, word is 5 and gap is 2.5 on each side.
        float word = spare / (others + whiteSpaceLength);
        float gap = word / 2;
        for (int i = 0; i < textLength; ++i) {
            // Each character is measured on its own so that the advance matches what drawRun
            // draws.
            float wordWidth = drawPaint.measureText(buffer, i, i + 1);
            x += gap;
            drawRun(canvas, buffer, i, i + 1, x, y, centered, drawPaint);
            x += gap + wordWidth;
        }
    }

    private static void drawRun(Canvas canvas, CharSequence text, int start, int end, float x, float y, boolean centered, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
    }
}
