/*
 * Drives a picker dialog. prepare builds the panel and the dialog, setData loads the columns and
 * restores the selection, and show opens the dialog. Wheel changes arrive through onPick and
 * button presses through onClick, and both are passed on to the listener. prepare must come before
 * setData, show or any click, since all of them use the group and dialog it creates.
 */
package com.dorrobex.engine.ui.widget.picker.wheel;

import android.content.Context;
import android.view.View;

import com.dorrobex.a.i.a.u.picker.OnPickListener;
import com.dorrobex.a.i.a.u.picker.PickerData;
import com.dorrobex.a.i.a.u.picker.PickerDialog;
import com.dorrobex.a.i.a.u.picker.PickerGroup;
import com.dorrobex.a.i.a.u.picker.PickerItem;
import com.dorrobex.a.i.a.u.picker.PickerPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picker's wheels in a dialog and tells its listener what happens there: CANCEL, CONFIRM
 * with the item of every column, or COLUMN_CHANGE with the item of the column that changed. The
 * selection (an index per column) is kept between dialogs; a confirm sets it.
 */
public class PickerController implements OnPickListener, View.OnClickListener {

    /**
     * Given to the panel as its button ids and matched against the clicked view's id in onClick.
     * COLUMN_CHANGE is the id sent for wheel moves.
     */
    public static final int CANCEL = 0x9F040007;
    public static final int CONFIRM = 0x9F040008;
    public static final int COLUMN_CHANGE = 0;

    public interface OnEventListener {
        void onEvent(int eventId, List<PickerItem> items);
    }

    private OnEventListener listener;
    /**
     * One index per column. It starts empty and changes only through setSelected or a confirm.
     */
    private List<Integer> selected = new ArrayList<>();
    private PickerDialog dialog;
    private PickerGroup group;

    public void setListener(OnEventListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setSelected(List<Integer> selected) {
        // The list is kept as given, not copied, so later changes the caller makes to it show up
        // here.
        this.selected = selected;
        // Applied only once the group exists and has items; otherwise prepare or setData applies
        // it later.
        if (group != null && group.getItems() != null) {
            group.setSelection(selected);
        }
    }

    public List<Integer> getSelected() {
        return selected;
    }

    /**
     * Builds the dialog's wheels from data, at the kept selection.
     */
    public void prepare(Context context, PickerData data) {
        PickerPanel panel = new PickerPanel(context, CANCEL, CONFIRM, this);
        group = panel.getGroup();
        group.setListener(this);
        setData(data);
        dialog = new PickerDialog(context);
        dialog.setContentView(panel);
    }

    public void setData(PickerData data) {
        group.setData(data);
        if (group.getItems() != null) {
            group.setSelection(selected);
        }
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onPick(List<PickerItem> items) {
        if (listener != null) {
            listener.onEvent(COLUMN_CHANGE, items);
        }
    }

    @Override
    public void onClick(View button) {
        List<PickerItem> items = group.getItems();
        // Only a confirm with items rebuilds the selection, from each item's value; a cancel keeps
        // the last confirmed selection.
        if (button.getId() == CONFIRM && items != null) {
            selected = new ArrayList<>();
            for (PickerItem item : items) {
                selected.add(item.getValue());
            }
        }
        dialog.dismiss();
        if (listener != null) {
            // The listener gets the items only for a confirm, and null for any other button.
            listener.onEvent(button.getId(), button.getId() == CONFIRM ? items : null);
        }
    }
}
