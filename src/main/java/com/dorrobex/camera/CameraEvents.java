/*
 * Holds per-view switches for camera events and fires the enabled ones through an EventCallback
 * that the module's event hub gives for that view. CameraView's preview callback calls the send
 * methods. Each send is a no-op while its flag is false, which it stays until the component
 * enables it, and also when the hub gave no callback.
 */
package com.dorrobex.camera;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;

class CameraEvents {

	private final CameraView view;

	private ModuleContext sender;

	private boolean stopEnabled;

	private boolean errorEnabled;

	private boolean initEnabled;
	
	private boolean scanCodeEnabled;

	private EventCallback eventSink;

	public CameraEvents(ModuleContext sender, CameraView view) {
		this.sender = sender;
		this.view = view;
		this.eventSink = this.sender.getEventHub().callbackFor(this.view);
	}

	public void setStopEnabled(boolean enabled) {
		this.stopEnabled = enabled;
	}

	public void setErrorEnabled(boolean enabled) {
		this.errorEnabled = enabled;
	}

	public void setInitEnabled(boolean enabled) {
		this.initEnabled = enabled;
	}
	
	public void setScanCodeEnabled(boolean enabled) {
		this.scanCodeEnabled = enabled;
	}

	public final void sendStop() {
		if (stopEnabled && eventSink != null) {
			eventSink.fire("stop", null);
		}
	}

	public final void sendError(CameraError err) {
		if (errorEnabled && eventSink != null) {
			eventSink.fire("error", null);
		}
	}

	public final void sendInitDone() {
		if (initEnabled && eventSink != null) {
			eventSink.fire("initdone", null);
		}
	}

}
