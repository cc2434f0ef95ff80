/*
 * Copies attributes from the audio tag onto an AudioElement and reads playback state back.
 * applyAttributes walks every key of the attribute set and routes each known name to a setter;
 * names it does not know are skipped. Each setter reads a typed value and does nothing when that
 * value is null, so an absent or unreadable value leaves the element unchanged. getValue answers
 * currentTime, duration and speed from the element and passes other names to the base class.
 */
package com.dorrobex.engine.ui.component.audio;

import android.net.Uri;
import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.dorrobex.engine.ui.UrlUtils;
import com.evdavex.common.util.StringUtil;

public class AudioAttributes extends AttributeUpdater<AudioElement> {

	public AudioAttributes(ModuleContext context) {
		super(context);
	}

	@Override
	public void applyAttributes(AudioElement view, Attrs attrs) {
		for (String name : attrs.keys()) {
			applyAttribute(name, attrs, view);
		}
	}

	protected void applyAttribute(String name, Attrs attrs, AudioElement view) {
		switch (name) {
			case "src":
				setSrc(view, attrs);
				break;
			case "autoplay":
				setAutoplay(view, attrs);
				break;
			case "controls":
				setControls(view, attrs);
				break;
			case "loop":
				setLoop(view, attrs);
				break;
			case "currentTime":
				setCurrentTime(view, attrs);
				break;
			case "playbackRate":
				setPlaybackRate(view, attrs);
				break;
			case "muted":
				setMuted(view, attrs);
				break;
		}
	}

	@Override
	public Object getValue(AudioElement component, String name) {
		switch (name) {
			case "currentTime":
				return getCurrentTime(component);
			case "duration":
				return getDuration(component);
			case "speed":
				return getSpeed(component);
		}
		return super.getValue(component, name);
	}

	private void setSrc(AudioElement component, Attrs attrs) {
		if (attrs.has("src")) {
			String src = attrs.getString("src");
			Uri uri;
			// An empty or invalid src clears the source by passing null, rather than leaving the
			// previous source in place.
			if (StringUtil.isEmpty(src) || UrlUtils.isInvalid(src)) {
				uri = null;
			} else {
				uri = resolveUri(src);
			}
			component.setSource(uri);
		}
	}

	private void setAutoplay(AudioElement view, Attrs attrs) {
		Boolean autoplay = attrs.getBoolean("autoplay");
		if (autoplay != null) {
			view.setAutoplay(autoplay);
		}
	}

	private void setControls(AudioElement view, Attrs attrs) {
		Boolean controls = attrs.getBoolean("controls");
		if (controls != null) {
			view.setControlsVisible(controls);
			// Controls switch both the layout node's display value and Android visibility (0 with
			// VISIBLE, 1 with GONE), then request a layout so the size change takes effect.
			if (controls) {
				getNode(view).setDisplay(0);
				view.setVisibility(View.VISIBLE);
			} else {
				getNode(view).setDisplay(1);
				view.setVisibility(View.GONE);
			}
			view.requestLayout();
		}
	}

	private void setLoop(AudioElement view, Attrs attrs) {
		Boolean loop = attrs.getBoolean("loop");
		if (loop != null) {
			view.setLoop(loop);
		}
	}

	private void setMuted(AudioElement view, Attrs attrs) {
		Boolean muted = attrs.getBoolean("muted");
		if (muted != null) {
			view.setMuted(muted);
		}
	}

	private void setCurrentTime(AudioElement view, Attrs attrs) {
		Integer second = attrs.getInteger("currentTime");
		if (second != null) {
			// currentTime arrives in whole seconds and the element takes milliseconds, so a value
			// of 5 becomes 5000.
			view.setCurrentTime(second * 1000);
		}
	}

	private void setPlaybackRate(AudioElement view, Attrs attrs) {
		Float speed = attrs.getFloat("playbackRate");
		if (speed != null) {
			view.setSpeed(speed);
		}
	}

	private Object getSpeed(AudioElement view) {
		return view.getSpeed();
	}

	private Object getCurrentTime(AudioElement view) {
		return view.getCurrentPosition();
	}

	private Object getDuration(AudioElement view) {
		return view.getDuration();
	}

	private Uri resolveUri(String path) {
		Uri uri = Uri.parse(path);
		// A relative path such as a bare file name is resolved against the host and parsed again;
		// an absolute URI is used as first parsed.
		if (uri.isRelative()) {
			path = getHost().resolve(path);
			uri = Uri.parse(path);
		}
		return uri;
	}

}
