/*
 * String list adapter for the select spinner. It uses the platform simple spinner layouts for the
 * closed view and for the drop-down rows. An optional text colour and size are applied to each
 * closed-view item in getView. Setting either value calls notifyDataSetChanged so that items
 * already shown are redrawn.
 */
package com.dorrobex.widget.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrobex.core.view.ViewHelper;
import com.dorrobex.engine.util.Length;

public class SelectAdapter extends ArrayAdapter<String> {

    private Integer textColor;
    private Length textSize;

    public SelectAdapter(Context context) {
        this(context, android.R.layout.simple_spinner_item);
    }

    public SelectAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Styling happens only here and not in getDropDownView, so drop-down rows keep the
        // platform style. The cast relies on the item layout's root being a TextView, as it is for
        // simple_spinner_item.
        TextView item = (TextView)super.getView(position, convertView, parent);
        if (item != null) {
            if (textColor != null) {
                ViewHelper.setTextColor(item, textColor, textColor);
            }
            if (textSize != null) {
                ViewHelper.setTextSize(item, textSize);
            }
        }
        return item;
    }

    public void setItemTextColor(Integer color) {
        this.textColor = color;
        notifyDataSetChanged();
    }

    public void setItemTextSize(Length size) {
        this.textSize = size;
        notifyDataSetChanged();
    }
}
