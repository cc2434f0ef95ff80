/*
 * Opens picker elements from page scripts, confirms their dialogs and checks the value each sends
 * in its change event. open() appends a picker that logs its change value as JSON, clicks its view
 * to show the dialog and finds the wheel group through the confirm button. confirm() clicks that
 * button and waits for the logged line. One page is shared by every picker a test opens.
 */
package com.dorrobex.widget.picker;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;

import com.dorrobex.EnginePage;
import com.dorrobex.a.i.a.u.picker.PickerGroup;
import com.dorrobex.engine.ui.widget.picker.wheel.PickerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PickerComponentTest {

    private final EnginePage page = new EnginePage();

    /** Appends a picker of attrs that logs "change <value>", opens its dialog and gives its wheels. */
    private PickerGroup open(String attrs) {
        page.run("var picker = engine.createElement('picker', " + attrs + ");"
                + "engine.appendChild(engine.root, picker);"
                + "engine.on(picker, 'change', function (e) { console.log('change ' + JSON.stringify(e.detail.value)); });");
        page.lastElement().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button's grandparent holds the wheel group as its child 1.
        return (PickerGroup) ((ViewGroup) dialog.findViewById(PickerController.CONFIRM).getParent().getParent()).getChildAt(1);
    }

    private String confirm() throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(PickerController.CONFIRM).performClick();
        return page.await("change ");
    }

    @Test
    public void newDataOfOneColumnReplacesTheShownColumns() throws Exception {
        PickerGroup group = open("{mode: 'multiSelector', range: [['a', 'b', 'c'], ['x', 'y']], value: [2, 1]}");
        page.run("engine.callMethod(picker, 'setData', {data: ['p', 'q']});");
        // the kept selection 2 is past the new items: their last is selected
        assertEquals(1, group.columnCount());
        assertEquals("[1]", confirm());
    }

    @Test
    public void fieldsChangeOnlyADatePicker() throws Exception {
        open("{mode: 'time', value: '09:30', fields: 'day'}");
        // A time picker ignores fields and sends the time as given; below, a plain selector
        // likewise sends its index 1.
        assertEquals("\"09:30\"", confirm());

        // Clears the log so the next await finds the second picker's change, not the first one's.
        ShadowLog.clear();
        open("{range: ['a', 'b', 'c'], value: 1, fields: 'month'}");
        assertEquals("1", confirm());
    }

    @Test
    public void aYearPickerSendsTheYear() throws Exception {
        open("{mode: 'date', fields: 'year', start: '2020-01-01', end: '2030-12-31', value: '2024'}");
        // With fields set to year, the date picker sends only the year, as a string.
        assertEquals("\"2024\"", confirm());
    }

    @Test
    public void noDataAfterARangeKeyLeavesThePickerEmpty() {
        page.run("var picker = engine.createElement('picker', {'range-key': 'name'});"
                + "engine.appendChild(engine.root, picker);");
        PickerView picker = page.lastElement();
        // The test passes when null data after a range-key throws nothing.
        picker.setPickerData(null);
    }
}
