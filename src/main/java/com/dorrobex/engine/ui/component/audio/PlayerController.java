/*
 * Wraps an AudioPlayer for one audio element and serves as the control view's PlayerControl.
 * Settings such as source, mute, speed and seek position are kept in fields and applied to the
 * player when it exists; the player itself is built by the first start, which replays the stored
 * settings. While playing, a Handler task reports the time each second to the
 * PlaybackEventDispatcher, and the player listener turns start, pause, buffering, completion and
 * errors into dispatcher calls.
 */
package com.dorrobex.engine.ui.component.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.dorrobex.engine.ui.component.media.widget.MediaControlView;
import com.evdavex.media.AudioPlayer;
import com.evdavex.media.PlayerListener;

class PlayerController implements MediaControlView.PlayerControl {
	private MediaControlView controlView;
	private PlaybackEventDispatcher listener;
	private final Context context;
	private AudioPlayer player;
	private Uri sourceUri;

	/**
	 * Set once the player is built, so later starts reuse the same player.
	 */
	private boolean prepared;
	/**
	 * Seek target in milliseconds, held until the player exists; 0 means none is pending.
	 */
	private int pendingPosition;

	boolean muted;
	boolean loop;
	boolean autoplay;
	Float speed;

	PlayerController(Context context) {
		this.context = context;
	}

	public final void setSource(Uri uri) {
		sourceUri = uri;
		if (player != null) {
			player.setUri(sourceUri);
		}
		// Autoplay starts as soon as both a source and the flag are set, whichever arrives second.
		if (autoplay && uri != null) start();
	}

	public final void setListener(PlaybackEventDispatcher listener) {
		this.listener = listener;
	}

	public final void setView(MediaControlView view) {
		if (view != null) {
			bindView(view);
		} else {
			bindView(null);
		}
	}

	public final void setLoop(boolean on) {
		loop = on;
	}

	public final void setMuted(boolean muted) {
		this.muted = muted;
		// Mute is done through volume: 0 when muted, 1 otherwise.
		if (player != null) player.setVolume(muted ? 0 : 1);
	}

	public final void setCurrentTime(float millis) {
		seek((int) millis);
	}

	public final void setSpeed(Float speed) {
		this.speed = speed;
		if (player != null) player.setSpeed(speed);
	}

	public final void setAutoplay(boolean enable) {
		this.autoplay = enable;
		if (enable && sourceUri != null) start();
	}

	@Override
	public void start() {
		initPlayer();
		player.playUri();
		// A delay of 0 posts the first time report right away; the task then reschedules itself.
		postProgress(0);
	}

	@Override
	public void pause() {
		if (player != null) player.pause();
	}

	public final void stop() {
		if (player != null) player.release();
		cancelProgress();
	}

	public final void reset() {
		stop();
	}

	public final float getSpeed() {
		return speed != null ? speed : 1;
	}

	@Override
	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	@Override
	public void seek(int position) {
		if (player != null) {
			player.seekTo(position);
		} else {
			pendingPosition = position;
		}
	}

	@Override
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public int getBufferedPercent() {
		return player != null ? player.getBufferPercent() : 0;
	}

	@Override
	public boolean canSeek() {
		return true;
	}

	public void bindView(MediaControlView view) {
		if (controlView != null) controlView.detach();
		controlView = view;
		attachView();
	}

	private void attachView() {
		if (controlView != null) {
			controlView.setPlayerControl(this);
			controlView.setEnabled(true);
			controlView.refresh();
		}
	}

	private void initPlayer() {
		if (prepared) return;

		prepared = true;
		player = new AudioPlayer(context);
		player.setListener(playerListener);
		player.setVolume(muted ? 0 : 1);
		if (speed != null) player.setSpeed(speed);
		if (sourceUri != null) {
			player.setUri(sourceUri);
		}
		if (pendingPosition != 0) {
			player.seekTo(pendingPosition);
			pendingPosition = 0;
		}
	}

	// Reports the playback time and, while playing, runs again at the next whole second
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			int pos = updateProgress();
			if (isPlaying()) {
				// Waits until the next whole second: at 2300 ms, 1000 - 300 gives a 700 ms delay,
				// so the next report lands at 3000 ms.
				postProgress(1000 - pos % 1000);
			}
		}
	};

	private int updateProgress() {
		if (player == null) return 0;

		int position = getCurrentPosition();
		int duration = getDuration();
		// No report is sent until the duration is known; both values are cut to whole seconds, so
		// 2300 and 125400 ms become 2 and 125.
		if (duration > 0) {
			int durationSeconds = duration / 1000;
			int positionSeconds = position / 1000;

			notifyTime(positionSeconds, durationSeconds);
		}
		return position;
	}

	private void notifyTime(int time, int duration) {
		if (listener != null) {
			listener.fireTimeUpdate(time, duration);
		}
	}

	private Handler handler;

	private void cancelProgress() {
		if (handler != null) handler.removeCallbacks(progressTask);
	}

	private void postProgress(long time) {
		if (handler == null) {
			// new Handler() binds to the calling thread's Looper, so the first start must run on a
			// thread that has one, such as the main thread.
			handler = new Handler();
		}

		// One report runs at a time: a start while one is due replaces it.
		handler.removeCallbacks(progressTask);
		handler.postDelayed(progressTask, time);
	}

	private PlayerListener playerListener = new PlayerListener() {
		@Override
		public void onPause() {
			// Rebinding on pause refreshes the control view so it shows the paused state.
			attachView();

			if (listener != null) listener.firePause();
		}

		@Override
		public void onStart() {
			if (listener != null) listener.firePlay();
		}

		@Override
		public void onError(String message) {
			if (listener != null) listener.fireError(message);
		}

		@Override
		public boolean onInfo(int what, int extra) {
			// Only the buffering-start code maps to waiting, and the method returns false in every
			// case.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && listener != null) listener.fireWaiting();
			return false;
		}

		@Override
		public void onComplete() {
			// With loop set, completion restarts playback on the same player and ended is not
			// fired.
			if (loop) {
				start();
				return;
			}
			if (listener != null) listener.fireEnded();
		}

		@Override
		public void onBuffering(int percent) {
			if (listener != null) listener.fireProgress(percent);
		}
	};

}
