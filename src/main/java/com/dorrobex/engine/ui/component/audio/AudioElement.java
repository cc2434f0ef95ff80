/*
 * Android view for the audio tag that forwards playback commands to its PlayerController, which is
 * created with the element. Two helpers are built lazily: the MediaControlView on the first
 * setControlsVisible call, and the PlaybackEventDispatcher on the first event-enable call, which
 * is also handed to the controller as its listener. start and pause refresh the control view, if
 * one exists, so its state follows the player.
 */
package com.dorrobex.engine.ui.component.audio;

import android.net.Uri;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.engine.ui.component.media.widget.MediaControlView;

public class AudioElement extends ImageLayoutParent {
	private MediaControlView controlView;
	private PlayerController controller;
	protected ModuleContext context;
	private PlaybackEventDispatcher eventState;

	public AudioElement(ModuleContext context) {
		super(context.getContext());
		this.context = context;
		controller = new PlayerController(context.getContext());
	}

	public final void setSource(Uri uri) {
		controller.setSource(uri);
	}

	public final void setAutoplay(boolean enable) {
		controller.setAutoplay(enable);
	}

	public final void setControlsVisible(boolean show) {
		updateControlView(show);
	}

	public final void setLoop(boolean on) {
		controller.setLoop(on);
	}

	public final void setMuted(boolean muted) {
		controller.setMuted(muted);
	}

	/**
	 * Takes milliseconds; AudioAttributes converts from seconds before calling.
	 */
	public final void setCurrentTime(float millis) {
		controller.setCurrentTime(millis);
	}

	public final void setSpeed(float speed) {
		controller.setSpeed(speed);
	}

	public final void start() {
		controller.start();
		if (controlView != null) controlView.refresh();
	}

	public final void pause() {
		controller.pause();
		if (controlView != null) controlView.refresh();
	}

	public final void reset() {
		controller.reset();
	}

	public final float getSpeed() {
		return controller.getSpeed();
	}

	public final int getDuration() {
		return controller.getDuration();
	}

	public int getCurrentPosition() {
		return controller.getCurrentPosition();
	}

	public final void setPlayEnabled(boolean enable) {
		ensureEventState();
		eventState.setPlayEnabled(enable);
	}

	public final void setPauseEnabled(boolean enable) {
		ensureEventState();
		eventState.setPauseEnabled(enable);
	}

	public void setEndedEnabled(boolean enable) {
		ensureEventState();
		eventState.setEndedEnabled(enable);
	}

	public final void setTimeEnabled(boolean enable) {
		ensureEventState();
		eventState.setTimeEnabled(enable);
	}

	public final void setWaitingEnabled(boolean enable) {
		ensureEventState();
		eventState.setWaitingEnabled(enable);
	}

	public final void setErrorEnabled(boolean enable) {
		ensureEventState();
		eventState.setErrorEnabled(enable);
	}

	public final void setProgressEnabled(boolean enable) {
		ensureEventState();
		eventState.setProgressEnabled(enable);
	}

	/**
	 * The dispatcher is created once, so every event flag is stored on the same object and flags
	 * set earlier stay in effect.
	 */
	private void ensureEventState() {
		if (eventState == null) {
			eventState = new PlaybackEventDispatcher(context.getEventHub().callbackFor(this));

			controller.setListener(eventState);
		}
	}

	/**
	 * The control view is built and added as a full-size child only once; later calls only bind it
	 * to or unbind it from the controller.
	 */
	private void updateControlView(boolean show) {
		if (controlView == null) {
			controlView = new MediaControlView(getContext());
			controlView.setBackgroundColor(0xFF484848);
			controlView.initLayout();
			controlView.initControls();

			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			controlView.setLayoutParams(p);
			addView(controlView);
		}

		if (controller != null) {
			// Hiding passes null so the controller detaches the current view; the view stays a
			// child of this element for the next show.
			if (!show) {
				controller.setView(null);
			} else {
				controller.setView(controlView);
			}
		}
	}

	@Override
	public String toString() {
		return "[audio]";
	}

}
