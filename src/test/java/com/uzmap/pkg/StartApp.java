/*
 * Launches EntranceActivity under Robolectric, drains the main looper, and prints the content view
 * tree, two spaces deeper per level; it asserts nothing.
 */
package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what its screen holds (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Every line starts with the view's class name; web views add the last URL they loaded,
        // and views that are not groups add their toString.
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof WebView) {
            line += " loaded " + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (!(view instanceof ViewGroup)) {
            line += " " + view;
        }
        System.out.println(line);
        // WebView is a ViewGroup, but its children are not printed, so each page appears as a
        // single line with its URL.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
