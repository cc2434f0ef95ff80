/*
 * A small dialog with one address field and a connect button. refresh fills the field from
 * DebugAddressStore, and the button closes the dialog and hands the trimmed text to the listener.
 * One instance is kept at a time and reused only for the same Context.
 */
package com.uzmap.pkg.wifidebug;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Where the user chooses the debugging computer: its address ("ws://ip:port"), the last one used
 * filled in, to edit or confirm.
 */
public class DeviceChooser extends Dialog {

    public interface DeviceSelectListener {
        void onDeviceSelected(String address);
    }

    /**
     * The last chooser made, replaced whenever a different Context asks for one.
     */
    private static DeviceChooser instance;

    private final Context owner;
    private final EditText input;
    private DeviceSelectListener listener;

    private DeviceChooser(Context context) {
        super(context);
        owner = context;
        setTitle("WiFi\u8c03\u8bd5");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        input.setSingleLine();
        input.setHint("ws://ip:port");
        layout.addView(input);
        Button connect = new Button(context);
        connect.setText("\u8fde\u63a5");
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    // Trimmed, so spaces around the typed address do not reach the listener.
                    listener.onDeviceSelected(input.getText().toString().trim());
                }
            }
        });
        layout.addView(connect);
        setContentView(layout);
    }

    /**
     * The chooser of that Activity.
     */
    public static DeviceChooser getInstance(Context context) {
        // A dialog is bound to the Context it was built with, so a different Context gets a new
        // chooser that replaces the old one.
        if (instance == null || instance.owner != context) {
            instance = new DeviceChooser(context);
        }
        return instance;
    }

    public void refresh() {
        // Call before showing so the last address is filled in; any unsaved edit in the field is
        // replaced.
        input.setText(DebugAddressStore.getInstance(owner).getTcpAddress());
    }

    public void setSelectListener(DeviceSelectListener listener) {
        this.listener = listener;
    }
}
