/*
 * Opens alert, confirm, prompt and action sheet dialogs from the page and checks the answer its
 * callback gets for the button pressed. press drives each case in order: eval with a callback
 * storing ret, idle so the dialog shows, optionally type into the dialog's first EditText, tap the
 * button by its label, then deliver the app's answer. A last test shows hideToast cancelling the
 * toast that toast showed.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The page opens dialogs as api.name(arg, callback) and hears the button pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogApiTest {

    private ApiPage page;

    @Before
    public void open() {
        page = ApiPage.open();
    }

    @After
    public void close() {
        page.close();
    }

    /** Opens the dialog, taps the button with text, and gives what the callback got. */
    private JSONObject press(String call, String button, String typed) throws Exception {
        // call ends with a comma, and the appended callback closes its argument list.
        page.eval("var ret=null;" + call + "function(r){ret=r;});");
        ApiPage.idle();
        if (typed != null) {
            // The first EditText in the latest dialog is the prompt's input; its text returns in
            // the answer's text field.
            ApiPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).setText(typed);
        }
        ApiPage.tap(ShadowDialog.getLatestDialog(), button);
        page.deliver();
        return new JSONObject((String) page.eval("JSON.stringify(ret)"));
    }

    @Test
    public void dialogsAnswerTheButtonPressedAndTheTextTyped() throws Exception {
        // buttonIndex counts from 1 in the order the buttons are given. The alert's single default
        // button is 1, 'later', second of three, is 2, and 'yes' is 3.
        assertEquals(1, press("api.alert({title:'t',msg:'saved'},", "确定", null).getInt("buttonIndex"));
        assertEquals(2, press("api.confirm({msg:'keep?',buttons:['no','later','yes']},", "later", null).getInt("buttonIndex"));
        assertEquals(3, press("api.confirm({msg:'keep?',buttons:['no','later','yes']},", "yes", null).getInt("buttonIndex"));
        // No buttons given: the default pair.
        assertEquals(1, press("api.confirm({msg:'keep?',buttons:[]},", "取消", null).getInt("buttonIndex"));

        // The typed text comes back beside the index of the button pressed: 'ok' is the second
        // button, so 2.
        JSONObject prompt = press("api.prompt({title:'name',buttons:['cancel','ok']},", "ok", "Ann");
        assertEquals(2, prompt.getInt("buttonIndex"));
        assertEquals("Ann", prompt.getString("text"));
    }

    @Test
    public void actionSheetCountsTheDestructiveButtonFirstAndCancelLast() throws Exception {
        String sheet = "api.actionSheet({title:'pick',cancelTitle:'none',destructiveTitle:'drop',buttons:['a','b'],"
                + "style:{fontNormalColor:'#f00'}},";
        // The destructive button counts first as 1, then the listed buttons from 2 ('b' is 3), and
        // cancel after them as 4.
        assertEquals(1, press(sheet, "drop", null).getInt("buttonIndex"));
        assertEquals(3, press(sheet, "b", null).getInt("buttonIndex"));
        assertEquals(4, press(sheet, "none", null).getInt("buttonIndex"));
    }

    @Test
    public void hideToastTakesTheToastAway() {
        page.eval("api.toast({msg:'hello'});");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        page.eval("api.hideToast();");
        // The cancelled flag is set on the same Toast that toast showed.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }
}
