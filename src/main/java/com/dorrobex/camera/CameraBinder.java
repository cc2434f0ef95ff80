/*
 * Applies camera attributes by visiting every key in the attribute set and routing known names to
 * a setter for that attribute on the CameraView. Each setter reads its string, returns early when
 * it is empty, and maps recognised words to the integer codes the view takes. Names or values it
 * does not recognise change nothing.
 */
package com.dorrobex.camera;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.evdavex.common.util.StringUtil;

public class CameraBinder extends AttributeUpdater<CameraView> {
	
	public CameraBinder(ModuleContext module) {
		super(module);
	}
	
	@Override
	public void applyAttributes(CameraView view, Attrs value) {
		for (String attrName : value.keys()) {
			applyAttribute(attrName, value, view);
		}
	}
	
	/**
	 * "resolution" and "frame-size" are accepted here but have no effect.
	 */
	protected void applyAttribute(String attrName,
			Attrs value, CameraView view) {
		switch (attrName) {
		case "mode":
			applyMode(view, value);
			break;
		case "device-position":
			applyDevicePosition(view, value);
			break;
		case "resolution":
			applyResolution(view, value);
			break;
		case "frame-size":
			applyFrameSize(view, value);
			break;
		case "flash":
			applyFlash(view, value);
			break;
		}
	}
	
	private void applyMode(CameraView view, Attrs value) {
		String mode = value.getString("mode");
		if (StringUtil.isEmpty(mode)) return;
		switch (mode) {
		case "normal":
			view.setMode(0);
			break;
		case "scanCode":
			view.setMode(1);
			break;
		}
	}
	
	private void applyDevicePosition(CameraView view, Attrs value) {
		String pos = value.getString("device-position");
		if (StringUtil.isEmpty(pos)) return;
		switch (pos) {
		case "back":
			view.setDevicePosition(0);
			break;
		case "front":
			view.setDevicePosition(1);
			break;
		}
	}
	
	private void applyFlash(CameraView view, Attrs value) {
		// "auto" maps to 3, "on" to 1 and "off" to 0; the view's setter itself returns early while
		// it has no preview widget.
		String mode = value.getString("flash");
		if (StringUtil.isEmpty(mode)) return;
		switch (mode) {
		case "auto":
			view.setFlashMode(3);
			break;
		case "on":
			view.setFlashMode(1);
			break;
		case "off":
			view.setFlashMode(0);
			break;
		}
	}
	
	private void applyResolution(CameraView view, Attrs value) {
		// ignore
	}
	
	private void applyFrameSize(CameraView view, Attrs value) {
		// ignore
	}
	
}
