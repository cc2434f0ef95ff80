/*
 * Engine component for the audio tag. The base class calls createView, callMethod, dispatchEvent,
 * getUpdater and releaseView with plain View or Object arguments; each casts to AudioElement and
 * forwards to a typed method, so only elements made by createElement should reach them. Script
 * methods play and pause map to start and pause, event names map to flags on the element, and
 * attribute updates go through one shared AudioAttributes.
 */
package com.dorrobex.engine.ui.component.audio;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;
import android.support.annotation.CallSuper;

public class AudioModule extends ComponentBase {
	/**
	 * Names exposed to scripts through getMethods; invokeMethod handles each name listed here.
	 */
	private static String[] METHOD_NAMES = new String[] {
		"play",
		"pause",
	};
	private final AudioAttributes attributes;

	public AudioModule(ModuleContext mdContext) {
		super(mdContext);
		attributes = new AudioAttributes(mdContext);
	}

	@Override
	public String getTagName() {
		return "audio";
	}

	public JsValue<AudioElement> getAttributeUpdater(AudioElement nativeElement) {
		return attributes;
	}

	@Override
	public Attrs getDefaultAttrs() {
		// The defaults give a 300 by 44 pixel box hidden with display none until the controls
		// attribute turns it on.
		Attrs defaults = new Attrs();
		defaults.put("width", "300px");
		defaults.put("height", "44px");
		defaults.put("display", "none");
		return defaults;
	}

	public AudioElement createElement(Attrs attrs) {
		return new AudioElement(getModuleContext());
	}

	@Override
	public final Object getMethods() {
		return UrlUtils.toJsArray(METHOD_NAMES);
	}

	public Object invokeMethod(AudioElement nativeElement, String methodName, Attrs attrs, JsParams jsParams) {
		// An unknown method name does nothing and, like the known ones, returns null.
		switch (methodName) {
			case "play":
				nativeElement.start();
				break;
			case "pause":
				nativeElement.pause();
				break;
		}
		return null;
	}

	@CallSuper
	public void setEventEnabled(String name, AudioElement nativeElement, String event, boolean enable) {
		switch (event) {
			case "play":
				nativeElement.setPlayEnabled(enable);
				break;
			case "pause":
				nativeElement.setPauseEnabled(enable);
				break;
			case "ended":
				nativeElement.setEndedEnabled(enable);
				break;
			case "timeupdate":
				nativeElement.setTimeEnabled(enable);
				break;
			case "waiting":
				nativeElement.setWaitingEnabled(enable);
				break;
			case "error":
				nativeElement.setErrorEnabled(enable);
				break;
			case "progress":
				nativeElement.setProgressEnabled(enable);
				break;
			// Events other than the seven media ones go to the base class handling.
			default:
				super.dispatchEvent(name, nativeElement, event, enable);
		}
	}

	/**
	 * Resetting the element stops playback and cancels the pending time reports.
	 */
	public void resetElement(AudioElement element) {
		element.reset();
	}

	@Override
	public void releaseView(View view) {
		// Views reaching this module come from createView, so the cast holds.
		resetElement((AudioElement) view);
	}

	@Override
	public View createView(Attrs attrs) {
		return createElement(attrs);
	}

	@Override
	public Object callMethod(View view, String methodName, Attrs attrs, JsParams jsParams) {
		return invokeMethod((AudioElement) view, methodName, attrs, jsParams);
	}

	@Override
	public void dispatchEvent(String name, View view, String event, boolean enable) {
		setEventEnabled(name, (AudioElement) view, event, enable);
	}

	@Override
	public JsValue getUpdater(Object nativeElement) {
		return getAttributeUpdater((AudioElement) nativeElement);
	}

}
