/*
 * Each test opens a fresh engine page, has script append a 100 x 60 view with the style under test
 * to the root, lays it out and draws the view into a bitmap with native graphics, so real pixel
 * values can be checked. Later changes go through setAttributes on the same script variable box
 * and are redrawn with draw() on the same page. A pixel of 0 is fully transparent, meaning nothing
 * was painted there.
 */
package com.dorrobex.border2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrobex.EnginePage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Borders and backgrounds that the style binding gives views of 100 x 60, drawn for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderDrawableTest {

    /**
     * Opaque ARGB ints in the form that Bitmap.getPixel returns.
     */
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the page made by the last draw(style), which the no-argument draw() and later page.run
     * calls work on.
     */
    private EnginePage page;

    private Bitmap draw(String style) throws Exception {
        page = new EnginePage();
        // style is pasted into a script object literal, so it must be comma-separated key: value
        // pairs. box stays a script global, so later setAttributes calls can reach it.
        page.run("var box = engine.createElement('view', {width: '100px', height: '60px', " + style + "});"
                + "engine.appendChild(engine.root, box);");
        page.layout();
        return draw();
    }

    private Bitmap draw() {
        View view = page.lastElement();
        // A width of 100 shows the layout took effect, so the test fails here rather than drawing
        // a view with no size.
        assertEquals(100, view.getWidth());
        // The bitmap matches the view's size and starts transparent, so pixels the view leaves
        // unpainted read 0.
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aDashedRoundedBorderDraws() throws Exception {
        Bitmap bitmap = draw("border: '4px dashed #ff0000', borderRadius: '20px', backgroundColor: '#00ff00'");
        int dashes = 0;
        int gaps = 0;
        // The test samples row y = 1, inside the 4 px top border, for x 25 to 74, away from the 20
        // px corners. That gives 50 pixels, and a dashed edge must give more than 10 of each kind.
        for (int x = 25; x < 75; x++) {
            if (bitmap.getPixel(x, 1) == RED) {
                dashes++;
            } else {
                gaps++;
            }
        }
        assertTrue(dashes > 10 && gaps > 10);
        assertEquals(GREEN, bitmap.getPixel(50, 30));
        // outside the rounded corner
        assertEquals(0, bitmap.getPixel(1, 1));
    }

    @Test
    public void edgesTakeTheirOwnWidthsAndColoursAndCornersTheirOwnRadii() throws Exception {
        // In CSS shorthand, '2px 8px' gives top and bottom 2 px and left and right 8 px. The
        // colours follow the same pairing. The radius list runs top-left, top-right, bottom-right,
        // bottom-left, so only bottom-right is 20 px.
        Bitmap bitmap = draw("borderWidth: '2px 8px', borderColor: '#ff0000 #0000ff', "
                + "borderRadius: '0 0 20px 0', backgroundColor: '#00ff00'");
        // y = 1 falls inside the 2 px top edge, and y = 4 is past it on the background.
        assertEquals(RED, bitmap.getPixel(50, 1));
        assertEquals(GREEN, bitmap.getPixel(50, 4));
        // x = 6 lies inside the left 8 px (0 to 7), and x = 93 lies inside the right one (92 to
        // 99).
        assertEquals(BLUE, bitmap.getPixel(6, 30));
        assertEquals(BLUE, bitmap.getPixel(93, 30));
        assertEquals(GREEN, bitmap.getPixel(50, 30));
        // only the bottom right corner is round
        assertEquals(0, bitmap.getPixel(99, 59));
        // Only the alpha byte is checked: the square bottom-left corner must be fully painted.
        assertEquals(0xFF, bitmap.getPixel(0, 59) >>> 24);
    }

    @Test
    public void laterChangesToABorderAreDrawn() throws Exception {
        // With a 20 px radius, (1, 1) is transparent. Once the radius is 0, the same pixel falls
        // on the red corner of the border.
        assertEquals(0, draw("border: '4px solid #ff0000', borderRadius: '20px', backgroundColor: '#00ff00'").getPixel(1, 1));
        page.run("engine.setAttributes(box, {borderRadius: '0'});");
        assertEquals(RED, draw().getPixel(1, 1));
        page.run("engine.setAttributes(box, {borderStyle: 'dashed'});");
        Bitmap bitmap = draw();
        int gaps = 0;
        for (int x = 25; x < 75; x++) {
            gaps += bitmap.getPixel(x, 1) == RED ? 0 : 1;
        }
        assertTrue(gaps > 10);
        page.run("engine.setAttributes(box, {border: 'none'});");
        // With the border removed, row y = 1 shows the green background.
        assertEquals(GREEN, draw().getPixel(50, 1));
    }

    @Test
    public void aCachedBorderKeepsItsPictureWhenTheBoxThatDrewItChanges() throws Exception {
        String style = "borderWidth: '3px 6px', backgroundColor: '#00ff00', borderColor: ";
        // The first box has a red top and blue sides.
        assertEquals(RED, draw(style + "'#ff0000 #0000ff'").getPixel(50, 1));
        // A reference to the first page is kept because each draw(style) replaces page.
        EnginePage first = page;
        first.run("engine.setAttributes(box, {borderColor: '#0000ff #ff0000'});");
        // The colours are swapped on the first box, so its top turns blue.
        assertEquals(BLUE, draw().getPixel(50, 1));
        // another box of the first style shows its colours
        assertEquals(RED, draw(style + "'#ff0000 #0000ff'").getPixel(50, 1));
        // This switches back so that draw() and run reach the first page's box.
        page = first;
        page.run("engine.setAttributes(box, {border: 'none'});");
        assertEquals(GREEN, draw().getPixel(50, 1));
        // After the first box has dropped its border, a box whose style matches its swapped
        // colours must draw its own blue top.
        assertEquals(BLUE, draw(style + "'#0000ff #ff0000'").getPixel(50, 1));
    }

    @Test
    public void aBackgroundImageCoversTheBoxInsideItsRoundedCorners() throws Exception {
        // A 10 x 10 opaque blue PNG is written to the temporary folder and loaded by a file URL.
        // 'cover' must stretch it over the whole 100 x 60 box.
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                image.setRGB(x, y, BLUE);
            }
        }
        File file = folder.newFile("blue.png");
        ImageIO.write(image, "png", file);
        Bitmap bitmap = draw("backgroundImage: 'url(file://" + file.getAbsolutePath() + ")', backgroundSize: 'cover', "
                + "borderRadius: '20px'");
        // The image arrives after a delay, so the test redraws up to 500 times, 10 ms apart.
        // idle(0) runs posted main-thread work without moving the clock.
        for (int i = 0; i < 500 && bitmap.getPixel(50, 30) != BLUE; i++) {
            Thread.sleep(10);
            page.idle(0);
            bitmap = draw();
        }
        assertEquals(BLUE, bitmap.getPixel(50, 30));
        // x = 95 at mid-height is clear of the 20 px corners, so blue there shows the image
        // reaches the right edge. (1, 1) lies outside the rounded corner and stays transparent.
        assertEquals(BLUE, bitmap.getPixel(95, 30));
        assertEquals(0, bitmap.getPixel(1, 1));
    }
}
