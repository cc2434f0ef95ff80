/*
 * Builds a row of player controls and keeps it in step with a PlayerControl. initLayout must run
 * before initControls or refresh, because both use the child views it creates. refresh reads the
 * player's state into the button, seek bar and time text, and while the player plays it posts
 * itself again a second later. Clicks and drags go straight to the player and show up through a
 * refresh. detach drops the player and shows the idle state.
 */
package com.dorrobex.engine.ui.component.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls of a player in one row: a play/pause button, a seek bar that also shows how much
 * is buffered, and the time as "position / duration". While the player plays they refresh every
 * second.
 */
public class MediaControlView extends LinearLayout {

    private PlayerControl control;
    private Button playButton;
    private SeekBar seekBar;
    private TextView timeView;

    /**
     * One shared Runnable, so removeCallbacks in refresh can cancel the tick that is pending.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public MediaControlView(Context context) {
        super(context);
    }

    public void setPlayerControl(PlayerControl control) {
        this.control = control;
    }

    public void initLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new Button(getContext());
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(getContext());
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(getContext());
        timeView.setTextColor(Color.WHITE);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void initControls() {
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control != null) {
                    if (control.isPlaying()) {
                        control.pause();
                    } else {
                        control.start();
                    }
                    refresh();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek, so the setProgress calls in refresh, which report
                // fromUser false, never seek the player back. Progress is in milliseconds because
                // the bar's max is the duration.
                if (fromUser && control != null && control.canSeek()) {
                    control.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        refresh();
    }

    /**
     * Shows the player's state now.
     */
    public void refresh() {
        // Removing the pending tick first keeps at most one in the queue, however often clicks and
        // ticks call refresh.
        removeCallbacks(ticker);
        boolean playing = control != null && control.isPlaying();
        // A negative duration from the player is shown as 0.
        int duration = control != null ? Math.max(control.getDuration(), 0) : 0;
        int position = control != null ? control.getCurrentPosition() : 0;
        playButton.setText(playing ? "Pause" : "Play");
        playButton.setEnabled(control != null);
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The buffered share of the duration: 120000 ms at 25 percent gives 30000.
        seekBar.setSecondaryProgress(control != null ? duration * control.getBufferedPercent() / 100 : 0);
        timeView.setText(format(position) + " / " + format(duration));
        // Ticks are posted only while playing, so after a pause or detach the next refresh stops
        // them.
        if (playing) {
            postDelayed(ticker, 1000);
        }
    }

    /**
     * Lets go of the player.
     */
    public void detach() {
        // With no control, refresh disables the button, zeroes the bar, shows "0:00 / 0:00" and
        // posts no tick.
        control = null;
        refresh();
    }

    private static String format(int millis) {
        // Shows whole seconds as minutes and two-digit seconds: 75400 ms is 75 s, shown as "1:15".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The player the controls drive. Times are in milliseconds.
     */
    public interface PlayerControl {

        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seek(int position);

        boolean isPlaying();

        int getBufferedPercent();

        boolean canSeek();
    }
}
