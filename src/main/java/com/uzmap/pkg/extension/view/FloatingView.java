/*
 * An image view showing the app icon, whose opacity follows its enabled state.
 */
package com.uzmap.pkg.extension.view;

import android.app.Activity;
import android.widget.ImageView;

import com.uzmap.pkg.drawable.DefaultDrawables;

/**
 * A view that floats over an Activity in a window of its own. It shows the app's icon, dimmed
 * while the view is disabled.
 */
public class FloatingView extends ImageView {

    public FloatingView(Activity activity) {
        super(activity);
        setImageResource(DefaultDrawables.getIconId());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha 255 is opaque; 100 of 255 leaves a disabled view at about 39 percent.
        setImageAlpha(enabled ? 255 : 100);
    }
}
