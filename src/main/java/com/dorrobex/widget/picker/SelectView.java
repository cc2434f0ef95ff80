/*
 * Container for the select element that wraps a SelectSpinner. It fills its parent's width, takes
 * its content's height, adds the spinner with zero-size layout params and forwards clicks on
 * itself to the spinner, so a tap anywhere on the view opens the drop-down. Adapter, listener and
 * selection calls pass straight through to the spinner. The range and rangeKey fields are written
 * and read only by SelectAttributes.
 */
package com.dorrobex.widget.picker;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import com.dorrobex.engine.ui.data.ComponentValue;
import com.dorrobex.engine.ui.widget.form.ViewInterface;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.core.ui.widget.layout.params.ViewLayoutParams;

import java.util.List;

public class SelectView extends ImageLayoutParent implements ViewInterface {

    private SelectSpinner spinner;
    // the last range and range-key the page set (see SelectAttributes)
    List<Object> range;
    String rangeKey;

    public SelectView(Context context) {
        super(context);
        initSpinner(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        // The drop-down width follows the container on each layout change with a positive width.
        // For example, left 10 and right 310 give a drop-down 300 pixels wide.
        if (changed && width > 0) {
            spinner.setDropDownWidth(width);
        }
    }

    public void selectIndex(int index, boolean animate) {
        spinner.setSelection(index, animate);
    }

    public void setSpinnerAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public SpinnerAdapter getSpinnerAdapter() {
        return spinner.getAdapter();
    }

    public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public AdapterView.OnItemSelectedListener getItemSelectedListener() {
        return spinner.getOnItemSelectedListener();
    }


    private void performSpinnerClick() {
        spinner.performClick();
    }

    private void initSpinner(Context context) {
        setWidthMode(MODE_FILL);
        setHeightMode(MODE_CONTENT);
        spinner = new SelectSpinner(context);
        ViewLayoutParams params = new ViewLayoutParams(0, 0);
        spinner.setLayoutParams(params);
        addView(spinner);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performSpinnerClick();
            }
        });
    }
// Implement ViewInterface
    @Override
    public ComponentValue getComponentValue() {
        return null;
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public void reset() {

    }
// Implement ViewInterface end
    @Override
    public String toString() {
        return "[select]";
    }
}
