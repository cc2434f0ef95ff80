/*
 * Gives a dragged child what it needs from its container: the container's size and a call that
 * moves the child.
 */
package com.dorrobex.engine.ui.widget.drag;

import android.view.View;

/**
 * A container whose children can be dragged: it slides a child to a position.
 */
public interface DragHost {

    void slideTo(View view, int left, int top);

    int getWidth();

    int getHeight();
}
