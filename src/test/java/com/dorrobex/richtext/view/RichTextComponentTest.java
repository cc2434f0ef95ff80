/*
 * Renders rich-text elements from HTML through the page and checks the resulting Spanned text, its
 * spans and the layout on the Android view. Each test creates the element by script, takes its
 * view and lays the page out before reading the layout. Helpers tap a text offset, count lines
 * after a pre-draw pass, and read image or justify spans. Graphics run in native mode, so text
 * measurement and layout give real sizes.
 */
package com.dorrobex.richtext.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.dorrobex.EnginePage;
import com.dorrobex.core.ui.widget.richtext.span.style.LinkSpan;
import com.dorrobex.text.span.style.JustifySpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichTextComponentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aLinkInRichTextFiresInteractWithItsUrl() throws Exception {
        EnginePage page = new EnginePage();
        page.run("var text = engine.createElement('rich-text', {"
                + "  nodes: '<p>Read <a href=\"https://example.com/doc\">the doc</a> <marquee>now</marquee></p>',"
                + "  'link-text-color': '#ff0000'});"
                + "engine.appendChild(engine.root, text);"
                + "engine.on(text, 'interact', function (e) { console.log('interact ' + e.detail.url); });");
        RichTextView view = page.lastElement();
        page.layout();
        Spanned text = (Spanned) view.getText();
        // Tags become plain text: the link keeps its label, and the unsupported marquee keeps its
        // content while a warning is logged once.
        assertEquals("Read the doc now", text.toString());
        assertEquals(0xFFFF0000, view.getLinkTextColors().getDefaultColor());
        assertEquals(1, page.console("Unsupported tag with rich-text: marquee").size());

        LinkSpan link = text.getSpans(0, text.length(), LinkSpan.class)[0];
        // Tapping two characters into the link's span lands inside "the doc" rather than on its
        // edge.
        tap(view, text.getSpanStart(link) + 2);
        assertEquals(1, page.console("interact https://example.com/doc").size());
    }

    private static void tap(RichTextView view, int offset) {
        // Converts a text offset to view coordinates: x is the glyph's horizontal position and y
        // the middle of its line, both shifted by the view's total padding, since layout
        // coordinates start inside the padding.
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart make a tap on the link.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void justifiedLinesAreJustifiedOnceForEachWidth() throws Exception {
        StringBuilder words = new StringBuilder();
        // Two hundred words make the paragraph wrap onto several lines at the default width.
        for (int i = 0; i < 200; i++) {
            words.append("word").append(i).append(' ');
        }
        EnginePage page = new EnginePage();
        page.run("var text = engine.createElement('rich-text', {"
                + "  nodes: '<p style=\"text-align: justify\">" + words + "</p>'});"
                + "engine.appendChild(engine.root, text);");
        RichTextView view = page.lastElement();
        page.layout();
        int lines = lines(view);
        assertTrue(lines > 1);
        // every line but the last is justified
        assertEquals(lines - 1, justifySpans(view));

        // A narrower width rewraps the text, and the span count must follow the new line count, so
        // spans from the old layout do not stay alongside the new ones.
        page.run("engine.setAttributes(text, {width: '200px'});");
        page.layout();
        assertEquals(200, view.getWidth());
        assertTrue(lines(view) > lines);
        assertEquals(lines(view) - 1, justifySpans(view));
    }

    @Test
    public void imagesInRichTextTakeTheirSizeWhenTheyLoad() throws Exception {
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB), "png", folder.newFile("pic.png"));
        String dir = "file://" + folder.getRoot().getAbsolutePath() + "/";
        EnginePage page = new EnginePage();
        // html given once the element is on the page
        page.run("var text = engine.createElement('rich-text', {});"
                + "engine.appendChild(engine.root, text);"
                + "engine.setAttributes(text, {"
                + "  nodes: 'a <img src=\"" + dir + "pic.png\" width=\"60\"> b <img src=\"" + dir + "gone.png\">'});");
        RichTextView view = page.lastElement();
        page.layout();
        // Waits up to 5 s of real time, running the page between sleeps, until both image spans
        // have non-empty bounds. The first then gets width 60 from the html and height 60 × 20 /
        // 30 = 40 from the 30 × 20 picture.
        long end = System.nanoTime() + 5_000_000_000L;
        while ((imageSize(view, 0).equals("0x0") || imageSize(view, 1).equals("0x0")) && System.nanoTime() < end) {
            Thread.sleep(20);
            page.idle(0);
        }
        // the width the html gives, and the height that keeps the picture's shape
        assertEquals("60x40", imageSize(view, 0));
        // a missing image shows the error picture
        assertEquals("48x48", imageSize(view, 1));
    }

    /**
     * Gives the bounds of the index-th ImageSpan as "WxH", where "0x0" means the image has not
     * been sized yet.
     */
    private static String imageSize(RichTextView view, int index) {
        Spanned text = (Spanned) view.getText();
        Rect bounds = text.getSpans(0, text.length(), ImageSpan.class)[index].getDrawable().getBounds();
        return bounds.width() + "x" + bounds.height();
    }

    @Test
    public void listItemsAreIndentedAndLineHeightsKept() throws Exception {
        EnginePage page = new EnginePage();
        page.run("var text = engine.createElement('rich-text', {"
                + "  nodes: '<ol><li>one</li><li>two</li></ol><p style=\"line-height: 40px\">three</p>'});"
                + "engine.appendChild(engine.root, text);");
        RichTextView view = page.lastElement();
        page.layout();
        // No frame is drawn in the test, so the pre-draw pass is run by hand to make the layout
        // read next the one the next frame would use.
        view.onPreDraw();
        Layout layout = view.getLayout();
        assertEquals("one\ntwo\nthree", view.getText().toString());
        // the numbers stand in the margin of the items
        assertTrue(layout.getParagraphLeft(1) > 0);
        // Layout line index 1 is "two" inside the list, indented past its number. Index 2 is
        // "three", outside any list, so it starts at 0 and keeps its 40 px line height.
        assertEquals(0, layout.getParagraphLeft(2));
        assertEquals(40, layout.getLineBottom(2) - layout.getLineTop(2));
    }

    /** The lines of the text as the next frame draws them. */
    private static int lines(RichTextView view) {
        view.onPreDraw();
        return view.getLayout().getLineCount();
    }

    /**
     * Counts JustifySpans over the whole text, one per justified line.
     */
    private static int justifySpans(RichTextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), JustifySpan.class).length;
    }
}
