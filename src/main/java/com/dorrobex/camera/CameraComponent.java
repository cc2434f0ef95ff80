/*
 * Registers the "camera" tag and ties its views into the module: createView registers each
 * CameraView with the module context, and releaseView unregisters it and stops the camera before
 * the superclass releases it. Script commands arrive through callMethod, and event switches arrive
 * through dispatchEvent. Events are recorded on a CameraEvents object that is created on first use
 * and stored on the view, and the view's preview callback uses it to fire them. All attributes go
 * through one shared CameraBinder.
 */
package com.dorrobex.camera;

import android.support.annotation.CallSuper;
import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;

public class CameraComponent extends ComponentBase {
	
	private final CameraBinder binder;
	
	public CameraComponent(ModuleContext context) {
		super(context);
		binder = new CameraBinder(context);
	}
	
	@Override
	public String getTagName() { return "camera"; }
	
	/** 拍照与录像命令 */
	private static String[] COMMANDS = new String[] {
		"takePhoto",
		"startRecord",
		"stopRecord"
	};
	
	@Override
	public final Object getMethods() {
		// Exposes the command names to script; invokeCommand acts on exactly these three and
		// returns null for each.
		return UrlUtils.toJsArray(COMMANDS);
	}
	
	@Override
	public JsValue getUpdater(Object view) {
		return getBinder((CameraView) view);
	}
	
	public CameraBinder getBinder(CameraView cameraView) {
		return binder;
	}
	
	public View buildView(Attrs options) {
		return createView(options);
	}
	
	public CameraView createView(Attrs options) {
		CameraView view = new CameraView(getModuleContext());
		getModuleContext().register(view);
		return view;
	}
	
	@Override
	public void dispatchEvent(String id,
			View view, String eventName, boolean enabled) {
		setEventEnabled(id, (CameraView) view, eventName, enabled);
	}
	
	@Override
	public Object callMethod(View view, String cmd,
			Attrs options, JsParams params) {
		return invokeCommand((CameraView) view, cmd, options, params);
	}
	
	public Object invokeCommand(CameraView view, String cmd,
			Attrs options, JsParams params) {
		switch (cmd) {
		case "takePhoto": {
			// A missing or unknown "quality" option becomes NORMAL; params later receives the
			// saved image path.
			view.takePicture(Quality.fromValue(options.getString("quality")),
					params);
			break;
		}
		case "startRecord": {
			// Recording writes to a fresh video file, and the result is reported only to the
			// params passed to stopRecord.
			view.startRecord();
			break;
		}
		case "stopRecord": {
			view.stopRecord(params);
			break;
		}
		}
		return null;
	}
	
	/** scancode & error & initdone & stop */
	@CallSuper
	public void setEventEnabled(String id,
			CameraView view, String eventName, boolean enabled) {
		// eventName chooses the case; id is only passed on to the superclass for unhandled
		// events.
		switch (eventName) {
		case "stop":
			setStopEnabled(view, enabled);
			break;
		case "error":
			setErrorEnabled(view, enabled);
			break;
		case "initdone":
			setInitEnabled(view, enabled);
			break;
		case "scancode":
			setScanCodeEnabled(view, enabled);
			break;
		default:
			super.dispatchEvent(id, view, eventName, enabled);
			break;
		}
	}
	
	private void setStopEnabled(CameraView view, boolean enabled) {
		getEvents(view).setStopEnabled(enabled);
	}
	
	private void setErrorEnabled(CameraView view, boolean enabled) {
		getEvents(view).setErrorEnabled(enabled);
	}
	
	private void setInitEnabled(CameraView view, boolean enabled) {
		getEvents(view).setInitEnabled(enabled);
	}
	
	private void setScanCodeEnabled(CameraView view, boolean enabled) {
		getEvents(view).setScanCodeEnabled(enabled);
	}
	
	private CameraEvents getEvents(CameraView view) {
		// The first event switch for a view creates the listener and later calls reuse it, so all
		// the flags live on one object per view.
		CameraEvents listener = view.getStateListener();
		if (listener == null) {
			listener = new CameraEvents(getModuleContext(), view);
			view.setStateListener(listener);
		}
		return listener;
	}
	
	public void destroyView(CameraView view) {
		getModuleContext().unregister(view);
		// The view is unregistered first; stopCamera then also shuts down
		// CameraThread.getInstance() before the base release runs.
		view.stopCamera();
		super.releaseView(view);
	}
	
	@Override
	public void releaseView(View view) {
		destroyView((CameraView) view);
	}
	
}
