/*
 * Plays one audio source at a time through an Android MediaPlayer and reports progress to a
 * PlayerListener. play either resumes a paused player for the same or an empty path, or releases
 * the old player and builds a new one. Http paths are streamed and prepared asynchronously; other
 * paths are resolved to a file descriptor through MediaSourceResolver and prepared synchronously.
 * Both routes end in startPlayback. The integer state decides which MediaPlayer calls are allowed,
 * and volume, speed and a pending seek are stored so they can be applied once playback actually
 * starts.
 */
package com.evdavex.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import com.evdavex.common.util.AssetPathUtils;
import com.evdavex.common.util.FileUtil;
import com.uzmap.pkg.uzcore.PathUtils;
import com.evdavex.common.util.StringUtil;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 音频播放器
 *
 */
public class AudioPlayer {

    private MediaPlayer player;
    /**
     * Values set in this class: 0 after construction or release, 1 once callbacks are attached, 2
     * after prepare, 3 after start, 4 after pause, 5 on completion and -1 on error; isReady
     * accepts 2 through 5.
     */
    private int state = 0;
    private boolean paused;
    private PlayerListener listener;
    /**
     * When false, http paths are opened as files instead of being streamed.
     */
    static boolean streamHttp = true;
    private String dataSource;
    /**
     * Position in ms requested by seekTo before the player was ready; startPlayback applies it and
     * setUri clears it.
     */
    private int pendingSeek;
    private Context context;
    private Uri uri;
    /**
     * The stream or asset descriptor behind a file source, closed in release after the player
     * itself is released.
     */
    private Closeable fileResource;
	private int bufferPercent;
    private float volume = 1;
    private float speed = 1;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
        pendingSeek = 0;
    }

    public final void playUri() {
        if (this.uri != null) {
            play(this.uri.toString());
        }
    }

    public final boolean play(String path) {
        // Resuming needs a paused player and either no path or the path last played; any other
        // path starts over with a new player.
        if (player != null && paused && (StringUtil.isEmpty(path)
                || isSameSource(path))) {
            startPlayback(player);
            paused = false;
            return true;
        }

        release();

        bufferPercent = 0;
        state = 0;

        player = new MediaPlayer();

        try {
            // The prefix check also matches https URLs; a null path throws here and is reported
            // through the catch below.
            boolean http = streamHttp && path.startsWith("http");

			if (http) {
				player.setDataSource(path);
			} else {
				if (!AssetPathUtils.isResolved(path)) {
					path = PathUtils.resolve(path);
				}
				MediaSourceResolver.FileSource sourceFile = MediaSourceResolver.openSource(context, path);
				FileDescriptor fd = null;
				long startOffset = 0;
				long length = 0;
				if (sourceFile != null){
					fd = sourceFile.fileDescriptor;
					startOffset = sourceFile.offset;
					length = sourceFile.length;
					fileResource = sourceFile.closeable;
				}
				if (fd == null) {
					// what = -1 matches neither named error, so the listener gets "UNKNOWN >
					// MEDIA_ERROR_IO. File[...]Not Found. ".
					notifyError(-1, MediaPlayer.MEDIA_ERROR_IO, "File[" + path + "]Not Found. ");
					return false;
				}
				player.setDataSource(fd, startOffset, length);
			}

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    state = -1;
                    release();
                    notifyError(what, extra, null);

                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = 5;
                    release();
                    notifyCompleted();
                }
            });

            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    AudioPlayer.this.bufferPercent = percent;
                    notifyBuffering(percent);
                }
            });

            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return notifyInfo(what, extra);
                }
            });

			// Set before preparing, so isSameSource matches this path and isReady stays false
			// until prepare finishes.
			state = 1;
            dataSource = path;
			paused = false;

            if (!http) {
                prepareSync(player);
            } else {
                prepareAsyncPlayback(player);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            state = -1;
            release();
            notifyError(-1, 0, "Catch Exception: " + e.getMessage());
            return false;
        }
    }

    private void startPlayback(final MediaPlayer player) {
        // Applies a seek requested before the player was ready; here state is 2 or 4, so seekTo
        // reaches the player and clears the stored value.
        int position = pendingSeek;
		if (position != 0) {
			seekTo(position);
		}
		player.start();
		state = 3;
		// Volume and speed are applied after start because applySettings does nothing unless the
		// player is playing.
		applySettings();
		notifyStarted();
    }

    /**
     * The volume (0 to 1) of this play and the next ones.
     */
    public final void setVolume(float volume) {
        this.volume = volume;
        applySettings();
    }

    /**
     * The playback speed (1 is normal) of this play and the next ones; from Android 6.0.
     */
    public final void setSpeed(float speed) {
        this.speed = speed;
        applySettings();
    }

    private void applySettings() {
        // Values set while nothing is playing are only stored; startPlayback applies them next
        // time.
        if (isPlaying()) {
            player.setVolume(volume, volume);
            // Below API 23 the stored speed is never applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            }
        }
    }

    public void pause() {
    	if (isReady()) {
			if (player.isPlaying()) {
				player.pause();
				state = 4;
				// paused lets the next play call with the same or an empty path resume instead of
				// reopening the source.
				paused = true;
				notifyPaused();
			}
    	}
    }

    public void release() {
        if (player != null) {
			try {
				player.release();
				player = null;
				paused = false;
				state = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even if player.release threw, so the descriptor opened for a file source is
			// closed in either case.
			FileUtil.closeQuietly(fileResource);
        }
    }

    private void prepareSync(final MediaPlayer player)
            throws IllegalStateException, IOException {
        // Blocking prepare, used only for non-streamed sources.
        player.prepare();
        state = 2;
        startPlayback(player);

    }

    private void prepareAsyncPlayback(final MediaPlayer player) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = 2;
                startPlayback(player);
            }
        });
		player.prepareAsync();
    }

    public final int getDuration() {
    	if (isReady()) {
			return player.getDuration();
		}
        return -1;
    }

    public final int getCurrentPosition() {
		if (isReady()) {
			return player.getCurrentPosition();
		}
        return 0;
    }

    /**
     * Before the player is ready the position is only stored; e.g. seekTo(5000) during http
     * preparation is applied by startPlayback once prepared.
     */
    public final void seekTo(int msec) {
    	if (isReady()) {
			player.seekTo(msec);
			this.pendingSeek = 0;
		} else {
			this.pendingSeek = msec;
		}
    }

    public final boolean isPlaying() {
        if (isReady() && player.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * 返回播放缓冲百分比   
     * @return  0~100
     */
    public final int getBufferPercent(){
    	return this.bufferPercent;
    }

    private boolean isReady() {
    	if (player != null && state != -1
			&& state != 0
			&& state != 1) {
			return true;
		}

    	return false;
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyPaused() {
        if (listener != null) {
            listener.onPause();
        }
    }

    private void notifyError(int what, int extra, String msg) {
        if (listener != null) {
            String errMsg = "UNKNOWN";
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                errMsg = "MEDIA_ERROR_UNKNOWN";
            }else if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED){
                errMsg = "MEDIA_ERROR_SERVER_DIED";
            }

            // Any extra not listed, including the 0 from the exception path, is labelled
            // MEDIA_ERROR_IO. E.g. what SERVER_DIED with extra TIMED_OUT gives
            // "MEDIA_ERROR_SERVER_DIED > MEDIA_ERROR_TIMED_OUT".
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errMsg = errMsg + " > MEDIA_ERROR_TIMED_OUT";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    errMsg = errMsg + " > MEDIA_ERROR_UNSUPPORTED";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    errMsg = errMsg + " > MEDIA_ERROR_MALFORMED";
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                default:
                    errMsg = errMsg + " > MEDIA_ERROR_IO";
                    break;
            }

            if (msg != null) {
                errMsg = errMsg + ". " + msg;
            }

            listener.onError(errMsg);
        }
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * The listener's answer is returned to MediaPlayer's info callback; with no listener set it is
     * false.
     */
    private boolean notifyInfo(int what, int extra) {
        if (listener != null) {
            return listener.onInfo(what, extra);
        }
        return false;
    }

    private void notifyBuffering(int percent) {
        if (listener != null) {
            listener.onBuffering(percent);
        }
    }

    private boolean isSameSource(String path) {
        if (dataSource != null && dataSource.equals(path)) {
            return true;
        }

        return false;
    }

}
