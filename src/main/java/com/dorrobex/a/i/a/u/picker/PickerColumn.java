/*
 * Draws a scrolling wheel of text rows and turns touches into a selection. Drags move
 * totalScrollY, clamped unless loop is set, and a fling starts a FlingTask. On release without a
 * fling, snap starts an AnimationTask toward the nearest row, and settle turns the scroll into a
 * new initPosition with totalScrollY back at zero. The handler runs redraw, snap and settle on the
 * main looper. Only one Timer task runs at a time, because start always stops the previous one.
 */
package com.dorrobex.a.i.a.u.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One wheel of a picker: its items in rows, the selected one in the middle. A drag scrolls it, a
 * fling runs a {@link FlingTask}, and at rest an {@link AnimationTask} snaps it onto the nearest
 * row. totalScrollY is the scroll in pixels away from the row of initPosition.
 */
public class PickerColumn extends View {

    /**
     * The measured height is exactly this many rows, and onDraw centres the selected row among
     * them.
     */
    static final int VISIBLE_ROWS = 5;

    /**
     * Message 1000 redraws, 2000 snaps and 3000 settles. Each runs on the main looper whatever
     * thread posts it.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    invalidate();
                    break;
                case 2000:
                    snap();
                    break;
                case 3000:
                    settle();
                    break;
            }
        }
    };
    /**
     * A positive value moves toward later items. The current fractional position is initPosition +
     * totalScrollY / rowHeight().
     */
    int totalScrollY;
    boolean loop;
    /**
     * A row is lineSpacing times the text size; see rowHeight.
     */
    float lineSpacing = 2.2f;
    /**
     * Equals the paint's text size in pixels; setTextSize keeps the two in step.
     */
    float textHeight;
    /**
     * The item index at zero scroll. settle moves it to the resting row and zeroes the scroll.
     */
    int initPosition;
    List<String> items = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private int textColor = 0xff999999;
    private int selectedColor = 0xff333333;
    private boolean selectable = true;
    /**
     * Set by onFling so that the following up event does not snap over the fling. The next down
     * event clears it.
     */
    private boolean flinging;
    private int currentIndex;
    private OnValueChangeListener listener;
    /**
     * At most one scheduled task; stopScroll cancels it and clears the reference.
     */
    private Timer timer;

    public PickerColumn(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                start(new FlingTask(PickerColumn.this, velocityY));
                return true;
            }
        });
    }

    /**
     * Re-clamps the old index to the new list. Going from 10 items to 3 with index 7 selects index
     * 2.
     */
    public void setItems(List<String> items) {
        stopScroll();
        this.items = items;
        setCurrentIndex(currentIndex);
    }

    public String getItem(int index) {
        return items.get(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Clamps to the list: index 7 with 5 items gives 4. Any running scroll is stopped and the
     * scroll offset cleared, so the row is shown at once. With an empty list the clamp gives 0.
     */
    public void setCurrentIndex(int index) {
        stopScroll();
        currentIndex = Math.max(0, Math.min(index, items.size() - 1));
        initPosition = currentIndex;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Guards the empty case, where currentIndex is 0 but no item exists.
     */
    public String getCurrentText() {
        return items.isEmpty() ? "" : items.get(currentIndex);
    }

    /**
     * Selects the item with this text; an unknown text leaves the selection.
     */
    public void setCurrentText(String text) {
        int index = items.indexOf(text);
        if (index >= 0) {
            setCurrentIndex(index);
        }
    }

    /**
     * Same value as getCurrentIndex.
     */
    public int getSelection() {
        return getCurrentIndex();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        textHeight = size;
        // Row height depends on the text size, and the measured height depends on row height, so
        // layout must run again.
        requestLayout();
    }

    /**
     * The wheel no longer follows touches.
     */
    public void disableSelection() {
        // There is no way back: afterwards onTouchEvent returns false for every event.
        selectable = false;
    }

    /**
     * Stops a running fling or snap.
     */
    void stopScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The task runs at once and then every 10 ms until stopScroll cancels the timer.
     */
    private void start(TimerTask task) {
        stopScroll();
        timer = new Timer();
        timer.schedule(task, 0, 10);
    }

    /**
     * With the default spacing of 2.2 and a text size of 40 px, a row is 88 px.
     */
    private float rowHeight() {
        return lineSpacing * textHeight;
    }

    private void scrollBy(float dy) {
        // The cast drops fractions, so many small moves below one pixel add nothing.
        totalScrollY += (int) dy;
        if (!loop) {
            // Without loop, the scroll is clamped to the first and last rows. With 5 items,
            // initPosition 1 and rows of 88 px, the range is -88 to 264.
            int top = (int) (-initPosition * rowHeight());
            int bottom = (int) ((items.size() - 1 - initPosition) * rowHeight());
            totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
        }
        invalidate();
    }

    /**
     * Slides onto the nearest row.
     */
    private void snap() {
        // Gives the distance to the nearest row boundary. With scroll 130 and rows of 88 px, 130 /
        // 88 rounds to 1, so the offset is 88 - 130 = -42.
        int offset = (int) (Math.round(totalScrollY / rowHeight()) * rowHeight()) - totalScrollY;
        start(new AnimationTask(this, offset));
    }

    /**
     * At rest: the row in the middle is the selection, and the listener hears of a new one.
     */
    private void settle() {
        // An empty list has no row to select, so the state is left as it is.
        if (items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row and then wraps or clamps. With loop and 5 items, -1 becomes 4;
        // without loop, it becomes 0.
        int index = initPosition + Math.round(totalScrollY / rowHeight());
        index = loop ? Math.floorMod(index, items.size()) : Math.max(0, Math.min(index, items.size() - 1));
        // Rebases on the chosen row, so the drawing does not jump while the scroll returns to
        // zero.
        initPosition = index;
        totalScrollY = 0;
        invalidate();
        if (index != currentIndex) {
            currentIndex = index;
            if (listener != null) {
                listener.onValueChange(this, items.get(index), index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so a disabled or empty wheel does not take
        // the gesture.
        if (!selectable || items.isEmpty()) {
            return false;
        }
        // A new touch stops any fling or snap in progress, so the finger takes over from where the
        // wheel is.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopScroll();
            flinging = false;
        }
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        // The action is read again after the detector has run, because onFling sets flinging
        // during that call. A fling's own task then handles the motion instead of a snap.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            snap();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores heightMeasureSpec: 5 rows of 88 px always measure 440 px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (VISIBLE_ROWS * rowHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float row = rowHeight();
        // For example, initPosition 2, scroll 44 and rows of 88 give position 2.5, and Math.round
        // makes row 3 the selected colour.
        float position = initPosition + totalScrollY / row;
        int selected = Math.round(position);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Starts one row above the half-visible rows and draws 8 rows in all, so partly shown rows
        // at both edges are drawn. Position 2.5 draws indices -1 to 6.
        int first = (int) Math.floor(position) - VISIBLE_ROWS / 2 - 1;
        for (int index = first; index <= first + VISIBLE_ROWS + 2; index++) {
            // With loop, an out-of-range index wraps, so -1 shows the last item. Without loop, it
            // is skipped.
            int item = loop ? Math.floorMod(index, items.size()) : index;
            if (item < 0 || item >= items.size()) {
                continue;
            }
            float center = getHeight() / 2f + (index - position) * row;
            paint.setColor(index == selected ? selectedColor : textColor);
            // Subtracting half of ascent plus descent moves the baseline so the text is centred on
            // the row's centre line, because ascent is negative.
            canvas.drawText(items.get(item), getWidth() / 2f, center - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }
}
