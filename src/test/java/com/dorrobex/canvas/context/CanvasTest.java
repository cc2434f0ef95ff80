/*
 * Before each test, a 100 x 50 canvas is placed on a fresh page and given a '$graphics' context
 * named 'g' initialised to the same size. Two script helpers come with it: width() measures
 * "Hello", and pixel(x, y) returns one pixel's RGBA bytes joined by commas. Tests send batches
 * through 'flush' or call context and canvas methods, log the outcomes and read them back through
 * console or await. The image bitmap tests check decoded sizes through success and error
 * callbacks. The last test uses the value readers directly and does not touch the page.
 */
package com.dorrobex.canvas.context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dorrobex.EnginePage;
import com.dorrobex.canvas.data.BackedValueReader;
import com.dorrobex.canvas.data.ValueReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The canvas element with its "$graphics" context and image bitmaps, driven by an engine page.
 * A batch's action list is [codes, numbers, booleans, strings, ints], the codes as in OperationNames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

    /**
     * Replaced before every test by openCanvas.
     */
    private EnginePage page;

    @Before
    public void openCanvas() {
        page = new EnginePage();
        page.run("var canvas = engine.createElement('canvas', {width: '100px', height: '50px'});"
                + "engine.appendChild(engine.root, canvas);"
                + "var ctx = engine.createContext('$graphics', 'g', {parent: canvas});"
                + "engine.invoke(ctx, 'init', {width: 100, height: 50});"
                + "function width() { return engine.invoke(ctx, 'measureText', {text: 'Hello'}).width; }"
                + "function pixel(x, y) { return Array.prototype.join.call(new Uint8Array("
                + "engine.invoke(ctx, 'getImageData', {x: x, y: y, width: 1, height: 1})), ','); }");
    }

    /**
     * Measures "Hello" before and after one flushed batch in a single script run and returns both
     * widths as [before, after]. await takes the first "widths " line, so this is called at most
     * once per test.
     */
    private float[] widthsAround(String batch) throws InterruptedException {
        page.run("var before = width(); engine.invoke(ctx, 'flush', {actionlist: " + batch + "});"
                + "console.log('widths ' + before + ' ' + width());");
        String[] widths = page.await("widths ").split(" ");
        return new float[]{Float.parseFloat(widths[0]), Float.parseFloat(widths[1])};
    }

    @Test
    public void aFontSetThroughFlushChangesMeasureTextAndOneThatDoesNotParseLeavesIt() throws InterruptedException {
        float[] widths = widthsAround("[[0], [], [], ['bold 40px serif'], []]");
        // After the batch's 'bold 40px serif' string, "Hello" must measure over three times its
        // first width.
        assertTrue(widths[1] > 3 * widths[0]);

        // Neither string in this batch may change the measured width, so it must equal the width
        // after the 40px font exactly (delta 0).
        page.run("engine.invoke(ctx, 'flush', {actionlist: [[0, 0], [], [], ['serif', '12pt serif'], []]});"
                + "console.log('then ' + width());");
        assertEquals(widths[1], Float.parseFloat(page.await("then ")), 0);
    }

    @Test
    public void anUnknownOperationCodeIsReportedAndTheRestOfTheBatchRuns() throws InterruptedException {
        float[] widths = widthsAround("[[99, 0], [], [], ['40px serif'], []]");
        // The unknown code is reported exactly once, and the batch's 40px font still takes effect
        // after it.
        assertEquals(1, page.console("Unsupported operation code: 99").size());
        assertTrue(widths[1] > 3 * widths[0]);
    }

    @Test
    public void aFilledRectAStrokedPathAndAClearedRectChangeThePixels() throws InterruptedException {
        // All three batches and the reads run in one script call, so every pixel reflects the
        // batches flushed before it.
        page.run("engine.invoke(ctx, 'flush', {actionlist: [[5, 17], [10, 10, 30, 30], [], ['#ff0000'], []]});"
                + "engine.invoke(ctx, 'flush', {actionlist: [[6, 7, 3, 21, 22, 10], [4, 0, 40, 100, 40], [], ['#0000ff'], []]});"
                + "console.log('pixels ' + pixel(20, 20) + ' ' + pixel(50, 40) + ' ' + pixel(50, 20));"
                // a rect cleared by its edges, and a fill after it outside it
                + "engine.invoke(ctx, 'flush', {actionlist: [[18, 17], [12, 12, 14, 14, 60, 0, 70, 10], [], [], []]});"
                + "console.log('then ' + pixel(13, 13) + ' ' + pixel(15, 15) + ' ' + pixel(65, 5));");
        // (20, 20) lies in the 10, 10, 30, 30 area painted red. (50, 40) is on the blue y = 40
        // path. (50, 20) was never painted and reads 0,0,0,0.
        assertEquals("255,0,0,255 0,0,255,255 0,0,0,0", page.await("pixels "));
        // (13, 13) was cleared and (15, 15) keeps its red. (65, 5) lies in the 60, 0, 70, 10 area
        // and is red: that batch has no colour string, so the earlier red is still in use.
        assertEquals("0,0,0,0 255,0,0,255 255,0,0,255", page.await("then "));
    }

    @Test
    public void setTransformAndTransformMoveThePointsOfLaterPaths() throws InterruptedException {
        // The first batch's matrix 1, 0, 0, 1, 50, 20 moves the later 0,0 to 10,0 path by (50,
        // 20).
        page.run("engine.invoke(ctx, 'flush', {actionlist: [[6, 7, 16, 3, 21, 22, 10],"
                + " [4, 1, 0, 0, 1, 50, 20, 0, 0, 10, 0], [], ['#0000ff'], []]});"
                + "console.log('line ' + pixel(55, 20) + ' ' + pixel(5, 0));"
                // two translations compose
                + "engine.invoke(ctx, 'flush', {actionlist: [[5, 16, 15, 15, 3, 26, 9], [1, 0, 0, 1, 0, 0,"
                + " 1, 0, 0, 1, 10, 0, 1, 0, 0, 1, 10, 0, 0, 30, 10, 40], [false], ['#ff0000'], []]});"
                + "console.log('rect ' + pixel(25, 35) + ' ' + pixel(5, 35));");
        // The blue line therefore shows at (55, 20) and no longer at (5, 0).
        assertEquals("0,0,255,255 0,0,0,0", page.await("line "));
        // Two 10, 0 shifts add up to 20, so an area starting at x 0, y 30 with size 10 by 40 now
        // covers x 25 but not x 5.
        assertEquals("255,0,0,255 0,0,0,0", page.await("rect "));
    }

    @Test
    public void putImageDataThenGetImageDataReturnsThePixels() throws InterruptedException {
        // The 2 x 2 image is 16 RGBA bytes in row order, written at dirty offset (10, 20) and read
        // back from the same area, so the bytes must come back unchanged.
        page.run("var pixels = [255, 0, 0, 255, 0, 255, 0, 255, 0, 0, 255, 255, 255, 255, 255, 255];"
                + "engine.invoke(ctx, 'putImageData', {width: 2, height: 2, x: 0, y: 0, dirtyX: 10, dirtyY: 20,"
                + " dirtyWidth: 2, dirtyHeight: 2, data: new Uint8Array(pixels)});"
                + "var read = new Uint8Array(engine.invoke(ctx, 'getImageData', {x: 10, y: 20, width: 2, height: 2}));"
                + "console.log('pixels ' + Array.prototype.join.call(read, ','));");
        assertEquals("255,0,0,255,0,255,0,255,0,0,255,255,255,255,255,255", page.await("pixels "));
    }

    @Test
    public void toDataUrlGivesAPngDataUrl() throws InterruptedException {
        page.run("console.log('methods ' + engine.getMethods(canvas).join(','));"
                + "console.log('url ' + engine.callMethod(canvas, 'toDataURL', {mimeType: 'image/png'}));");
        // The method names must match in exactly this order.
        assertEquals("toBlob,toDataURL", page.await("methods "));
        String url = page.await("url ");
        assertTrue(url.startsWith("data:image/png;base64,"));
        // The base64 payload is decoded, and its first four bytes must be the PNG signature.
        byte[] png = Base64.decode(url.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void autoFlushFiresFlushEvery16ms() {
        page.run("var flushes = 0;"
                + "engine.on(canvas, 'flush', function () { flushes++; });"
                + "engine.setAttributes(canvas, {'auto-flush': true});");
        // With a 16 ms period, 50 ms give ticks at 16, 32 and 48, so three flushes. Turned off,
        // the next 50 ms add none.
        page.idle(50);
        page.run("console.log('flushes ' + flushes); engine.setAttributes(canvas, {'auto-flush': false});");
        page.idle(50);
        page.run("console.log('flushes ' + flushes);");
        // a canvas given another size flushes on
        page.run("engine.setAttributes(canvas, {'auto-flush': true}); engine.invoke(ctx, 'init', {width: 200, height: 100});");
        // Turned back on and resized to 200 x 100, the canvas adds three more, for six in all.
        page.idle(50);
        page.run("console.log('flushes ' + flushes);");
        assertEquals(Arrays.asList("flushes 3", "flushes 3", "flushes 6"), page.console("flushes "));
    }

    @Test
    public void aContextForAMissingCanvasReportsItsError() {
        // '999' names no canvas, so creating the context logs its error once.
        page.run("engine.createContext('$graphics', 'h', {parent: '999'});");
        assertEquals(1, page.console("GraphicalContext parent is not a Canvas").size());
    }

    @Test
    public void imageBitmapsAnswerTheirSizeAfterCropAndResize() throws InterruptedException {
        page.run("function done(size) { console.log('bitmap ' + size.width + 'x' + size.height); }"
                + "var pixels = engine.createContext('$imageBitmap', 'a', {sx: 1, sy: 0, sw: 1, sh: 2, resizeWidth: 4});"
                + "engine.invoke(pixels, 'decode', {data: new Uint8Array(16), width: 2, height: 2, onSuccess: done});"
                + "var copy = engine.createContext('$imageBitmap', 'b', {resizeHeight: 4, resizeQuality: 'pixelated'});"
                + "engine.invoke(copy, 'decode', {image: 'a', onSuccess: done});"
                + "var shot = engine.createContext('$imageBitmap', 'c', {resizeHeight: 10});"
                + "engine.invoke(shot, 'decode', {canvas: canvas, onSuccess: done});"
                // the canvas's png cropped: the missing side follows the crop
                + "var png = engine.createContext('$imageBitmap', 'd', {sx: 0, sy: 0, sw: 10, sh: 40, resizeWidth: 20});"
                + "engine.callMethod(canvas, 'toBlob', {mimeType: 'image/png', onSuccess: function (buffer) {"
                + " engine.invoke(png, 'decode', {buffer: buffer, onSuccess: done}); }});");
        // Bitmap a crops 1 x 2 from 2 x 2, and a width of 4 keeps the ratio, giving 4 x 8. Bitmap
        // b takes a at height 4, giving 2 x 4. The 100 x 50 canvas at height 10 gives 20 x 10. The
        // 10 x 40 crop at width 20 gives 20 x 80. The list also fixes the order the callbacks ran
        // in.
        assertEquals(Arrays.asList("bitmap 4x8", "bitmap 2x4", "bitmap 20x10", "bitmap 20x80"), page.console("bitmap "));
    }

    @Test
    public void aBufferThatDoesNotDecodeGoesToOnError() {
        page.run("var bad = engine.createContext('$imageBitmap', 'e', {});"
                + "engine.invoke(bad, 'decode', {buffer: new ArrayBuffer(8), onError: function () { console.log('decode error'); }});");
        assertEquals(1, page.console("decode error").size());
    }

    @Test
    public void batchReadersFollowEachOtherAndNestedListsKeepTheirValues() {
        // One backing store holds the doubles 1, 2 and 3 for every reader below.
        BackedValueReader.ValueArrays arrays = ValueReader.arrays.create(new double[]{1, 2, 3}, null, null, null);
        BackedValueReader.TypeLayout one = ValueReader.layouts.parse("D");
        ValueReader first = ValueReader.factory.create(arrays).accumulateOffsets(one, null);
        ValueReader second = ValueReader.factory.create(arrays).accumulateOffsets(one, first);
        // Each reader passed the one before it starts after that reader, so the third reader's
        // getDouble(0) reads the third value, 3.
        assertEquals(3, ValueReader.factory.create(arrays).accumulateOffsets(one, second).getDouble(0), 0);

        // Passing null as the previous reader starts again at the first value.
        ValueReader nested = ValueReader.factory.create(arrays).accumulateOffsets(ValueReader.layouts.parse("[[D]][D]"), null);
        assertEquals("[[[1.0]], [2.0]]", nested.toList().toString());
    }
}
