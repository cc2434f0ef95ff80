/*
 * Drives button elements through an engine page: clicks go straight to the button views, and
 * results are read from what the page's event handlers log. Form tests check that submit gathers
 * named field values from deeper inside the form, and that reset restores them. The text test
 * reads the text as transformed for display.
 */
package com.dorrobex.button;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.dorrobex.EnginePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonComponentTest {

    @Test
    public void submitAndResetButtonsSubmitAndResetTheirForm() throws Exception {
        EnginePage page = new EnginePage();
        // The form's children end up as index 0 the view holding the slider, 1 the submit button
        // and 2 the reset button. The slider sits one level down, inside the view.
        page.run("var form = engine.createElement('form', {});"
                + "engine.appendChild(engine.root, form);"
                + "var box = engine.createElement('view', {});"
                + "engine.appendChild(form, box);"
                + "engine.appendChild(box, engine.createElement('slider', {name: 'volume', step: 1, value: 30}));"
                + "engine.appendChild(form, engine.createElement('button', {type: 'submit'}));"
                + "engine.appendChild(form, engine.createElement('button', {type: 'reset'}));"
                + "engine.on(form, 'submit', function (e) { console.log('submit ' + JSON.stringify(e.detail.value)); });"
                + "engine.on(form, 'reset', function (e) { console.log('reset ' + e.type); });");
        // The form is the last element appended to the root.
        ViewGroup form = page.lastElement();

        form.getChildAt(1).performClick();
        // await returns what follows "submit ": the JSON of the submitted values.
        assertEquals("{\"volume\":30}", page.await("submit "));

        form.getChildAt(2).performClick();
        assertEquals("reset", page.await("reset "));
        form.getChildAt(1).performClick();
        // After reset, the slider reads 0. This exact line must appear once, and the earlier line
        // with 30 does not match it.
        assertEquals(1, page.console("submit {\"volume\":0}").size());
    }

    @Test
    public void aSubmitButtonOutsideAFormDoesNothing() throws Exception {
        EnginePage page = new EnginePage();
        page.run("engine.appendChild(engine.root, engine.createElement('button', {type: 'submit'}));");
        page.<ButtonView>lastElement().performClick();
        // Any console line containing "submit" would count, so none may have been logged.
        assertEquals(0, page.console("submit").size());
    }

    @Test
    public void aButtonsTextShowsOnOneLineOrInCapitals() throws Exception {
        EnginePage page = new EnginePage();
        // The Java text "\\n" reaches the script as \n, which the script turns into a newline
        // inside the button text.
        page.run("var send = engine.createElement('button', {text: 'Send\\nnow'});"
                + "engine.appendChild(engine.root, send);");
        ButtonView button = page.lastElement();
        // Shown on one line, the newline becomes U+FEFF. With uppercase, the letters are
        // capitalised and the newline stays.
        assertEquals("Send\uFEFFnow", shown(button));

        page.run("engine.setAttributes(send, {textTransform: 'uppercase'});");
        assertEquals("SEND\nNOW", shown(button));
    }

    private static String shown(ButtonView button) {
        // The check reads the text after the view's transformation method, not the raw getText
        // value.
        return button.getTransformationMethod().getTransformation(button.getText(), button).toString();
    }
}
