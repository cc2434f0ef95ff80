package com.dorrobex.engine.ui.component.audio;

import android.net.Uri;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.engine.ui.component.media.widget.MediaControlView;

public class AudioElement extends ImageLayoutParent {
	private MediaControlView videoView;
	private PlayerController controller;
	protected ModuleContext context;
	private PlaybackEventDispatcher eventState;

	public AudioElement(ModuleContext context) {
		super(context.getContext());
		this.context = context;
		// The controller exists from construction on, so every delegate below can call it without
		// a null check.
		controller = new PlayerController(context.getContext());
	}

	public final void setSource(Uri uri) {
		controller.setSource(uri);
	}

	public final void setControlsEnabled(boolean enable) {
		controller.setControlsEnabled(enable);
	}

	public final void setVisible(boolean show) {
		// Visibility here means whether the control view is bound, not the element's own View
		// visibility.
		updateVideoView(show);
	}

	public final void setFullscreen(boolean on) {
		controller.setFullscreen(on);
	}

	public final void setControllerVisible(boolean show) {
		controller.setVisible(show);
	}

	public final void setVolumeLevel(float volume) {
		controller.setVolumeLevel(volume);
	}

	public final void setVolume(float volume) {
		controller.setVolume(volume);
	}

	public final void start() {
		controller.start();
		// Refresh so the controls show the new playing state at once.
		if (videoView != null) videoView.refresh();
	}

	public final void pause() {
		controller.pause();
		if (videoView != null) videoView.refresh();
	}

	public final void reset() {
		controller.reset();
	}

	public final float getVolumeLevel() {
		return controller.getVolumeLevel();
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

	public final void setErrorEnabled(boolean enable) {
		ensureEventState();
		eventState.setErrorEnabled(enable);
	}

	public final void setProgressEnabled(boolean enable) {
		ensureEventState();
		eventState.setProgressEnabled(enable);
	}

	public final void setBufferEnabled(boolean enable) {
		ensureEventState();
		eventState.setBufferEnabled(enable);
	}

	private void ensureEventState() {
		if (eventState == null) {
			// Created on the first event subscription and then reused. Until then the controller
			// has no listener and no events reach script.
			eventState = new PlaybackEventDispatcher(context.getEventHub().callbackFor(this));

			controller.setListener(eventState);
		}
	}

	private void updateVideoView(boolean show) {
		// The control view is built and added only once. Later calls only bind or unbind it; it
		// stays in the layout.
		if (videoView == null) {
			videoView = new MediaControlView(getContext());
			videoView.setBackgroundColor(0xFF484848);
			videoView.initLayout();
			videoView.initControls();

			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			videoView.setLayoutParams(p);
			addView(videoView);
		}

		if (controller != null) {
			if (!show) {
				controller.setView(null);
			} else {
				controller.setView(videoView);
			}
		}
	}

	@Override
	public String toString() {
		return "[audio]";
	}

}
