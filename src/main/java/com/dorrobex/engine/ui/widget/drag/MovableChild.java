/*
 * Lists what a DragHost asks of a draggable child: its scaled size and last position, and which
 * axes it may move on. It also says whether the child may leave the bounds or keeps inertia, and
 * takes callbacks for moves, touches and axis locks.
 */
package com.dorrobex.engine.ui.widget.drag;

import android.view.MotionEvent;

/**
 * A child that a {@link DragHost} drags. Axis 1 is vertical, 2 horizontal; source indexes the
 * change sources ("touch", "touch-out-of-bounds", "out-of-bounds", "friction", "").
 */
public interface MovableChild {

    int getScaledWidth();

    int getScaledHeight();

    int getLastLeft();

    int getLastTop();

    boolean canDrag();

    boolean canMove(int axis);

    void attachHost(DragHost host);

    boolean allowsOutOfBounds();

    boolean hasInertia();

    void onPositionChanged(int source, int left, int top, int dx, int dy);

    void onDragTouch(MotionEvent event);

    void onAxisLocked(int axis);
}
