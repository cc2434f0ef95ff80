/*
 * Changes the status bar of the Activity behind a context through the decor view's system UI
 * flags, each method keeping the flags it does not own. Both methods do nothing for a context that
 * is not an Activity or on an older Android: setImmersive needs Lollipop for setStatusBarColor,
 * and setStyle needs M for the light status bar flag.
 */
package com.uzmap.pkg.uzcore.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.uzmap.pkg.uzcore.UZCoreUtil;

/**
 * Lays the pages of an Activity under a transparent status bar, or back below an opaque one.
 */
public class SystemBarHelper {

    public static void setImmersive(Context context, boolean immersive) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        View decor = window.getDecorView();
        // The current flags are read first so only the two layout bits change.
        int flags = decor.getSystemUiVisibility();
        int layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (immersive) {
            decor.setSystemUiVisibility(flags | layout);
            // Transparent so the page laid out under the status bar shows through it.
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Turning immersive off leaves the status bar colour as it was.
            decor.setSystemUiVisibility(flags & ~layout);
        }
    }

    /**
     * Dark or light text on the status bar, over the colour when one is given.
     */
    public static void setStyle(Context context, boolean darkText, String color) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // LIGHT_STATUS_BAR draws dark icons and text on the bar, so it is set for darkText and
        // cleared otherwise.
        decor.setSystemUiVisibility(darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (color != null) {
            window.setStatusBarColor(UZCoreUtil.parseCssColor(color));
        }
    }
}
