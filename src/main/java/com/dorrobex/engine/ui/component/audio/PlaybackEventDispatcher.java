/*
 * Holds one on/off flag per media event and turns player notifications into script events through
 * one EventCallback. Every flag starts false, so nothing fires until the matching enable call;
 * each fire method checks its flag and a non-null callback first.
 */
package com.dorrobex.engine.ui.component.audio;

import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.ui.event.EventData;

/**
 * 监听事件分发通知
 */
class PlaybackEventDispatcher {
	/**
	 * One EventData is reused for every payload: timeupdate writes currentTime and duration, and
	 * progress writes buffered, into the same object.
	 */
	private final EventData eventParams = new EventData();
	private boolean playEnabled;
	private boolean pauseEnabled;
	private boolean endedEnabled;
	private boolean timeEnabled;
	private boolean waitingEnabled;
	private EventCallback jsListener;
	private boolean errorEnabled;
	private boolean progressEnabled;

	public PlaybackEventDispatcher(EventCallback listener) {
		this.jsListener = listener;
	}

	public void setPlayEnabled(boolean enable) {
		this.playEnabled = enable;
	}

	public void setPauseEnabled(boolean enable) {
		this.pauseEnabled = enable;
	}

	public void setEndedEnabled(boolean enable) {
		this.endedEnabled = enable;
	}

	public void setTimeEnabled(boolean enable) {
		this.timeEnabled = enable;
	}

	public void setWaitingEnabled(boolean enable) {
		this.waitingEnabled = enable;
	}

	public void setErrorEnabled(boolean enable) {
		this.errorEnabled = enable;
	}

	public void setProgressEnabled(boolean enable) {
		this.progressEnabled = enable;
	}

	public void firePlay() {
		if (playEnabled && jsListener != null) jsListener.fire("play", null);
	}

	public void firePause() {
		if (pauseEnabled && jsListener != null) jsListener.fire("pause", null);
	}

	public void fireWaiting() {
		if (waitingEnabled && jsListener != null) jsListener.fire("waiting", null);
	}

	public void fireEnded() {
		if (endedEnabled && jsListener != null) jsListener.fire("ended", null);
	}

	/**
	 * Both values are whole seconds, as computed by PlayerController.
	 */
	public void fireTimeUpdate(int time, int duration) {
		if (timeEnabled && jsListener != null) {
			eventParams.put("currentTime", time);
			eventParams.put("duration", duration);
			jsListener.fire("timeupdate", eventParams);
		}
	}

	public void fireError(String message) {
		if (errorEnabled && jsListener != null) jsListener.fire("error", null);
	}

	/**
	 * percent is the buffered share passed on unchanged from the player's buffering callback.
	 */
	public void fireProgress(int percent) {
		if (progressEnabled && jsListener != null) {
			eventParams.put("buffered", percent);
			jsListener.fire("progress", eventParams);
		}
	}
}
