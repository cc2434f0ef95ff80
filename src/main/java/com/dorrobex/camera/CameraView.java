/*
 * Hosts a full-size CameraPreview inside an ImageLayoutParent and turns script requests into
 * preview calls. The preview is created in the constructor, started shortly after attach, stopped
 * on detach and dropped by stopCamera; after that, every method that needs it returns at once. One
 * inner callback receives the preview's results. Open, close and error are forwarded to the
 * CameraEvents listener if one is set. Photos and videos are saved on CameraThread and reported to
 * the JsParams stored by the last takePicture or stopRecord call.
 */
package com.dorrobex.camera;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.bridge.JsObject;
import com.dorrobex.core.bridge.JsParams;
import com.dorrobex.core.component.widget.camera.preview.CameraPreview;
import com.dorrobex.core.component.widget.camera.preview.CameraThread;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.core.ui.widget.layout.params.ViewLayoutParams;
import com.dorrobex.core.lifecycle.ActivityResultListener;
import com.evdavex.log.LogConfig;

import java.io.File;

public class CameraView extends ImageLayoutParent
		implements ActivityResultListener {

	private CameraPreview cameraWidget;
	
	private CameraCallback callback;
	
	private CameraEvents stateListener;

	public CameraView(ModuleContext module) {
		super(module);
		setupCamera();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The start is posted with a 16 ms delay instead of running inline; the null check covers
		// stopCamera having run in the meantime.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (cameraWidget != null)
					cameraWidget.start();
			}
		}, 16);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (cameraWidget != null)
			cameraWidget.stop();
		super.onDetachedFromWindow();
	}
	
	public void stopCamera() {
		if (cameraWidget != null)
			cameraWidget.stop();
		// Besides stopping the preview, the camera thread instance is shut down, and clearing
		// cameraWidget turns every later call on this view into a no-op.
		CameraThread.getInstance().shutdown();
		cameraWidget = null;
	}

	@Override
	public void onResult(int requestCode, Intent data) {
		// 1: 开始预览, 2: 停止预览
		switch (requestCode) {
		case 1:
			if (cameraWidget != null)
				cameraWidget.start();
			break;
		case 2:
			if (cameraWidget != null)
				cameraWidget.stop();
			break;
		}
	}
	
	public void setMode(int mode) {
		
	}
	
	public void setDevicePosition(int value) {
		if (cameraWidget == null)
			return;
		cameraWidget.setFacing(value);
	}
	
	public void setFlashMode(int mode) {
		if (cameraWidget == null)
			return;
		cameraWidget.setFlashMode(mode);
	}
	
	public void setStateListener(CameraEvents listener) {
		stateListener = listener;
	}
	
	public CameraEvents getStateListener() {
		return stateListener;
	}
	
	/**
	 * 拍照，拍摄完成后通过回调给出图片路径
	 * @param params
	 * 		接收拍摄结果
	 */
	public void takePicture(Quality quality, JsParams params) {
		if (cameraWidget == null)
			return;
		// The params must be stored before capture starts, because onPictureTaken reads them from
		// the callback; a second request before the first finishes replaces them.
		callback.setParams(params);
		cameraWidget.takePicture(quality);
	}
	
	public void startRecord() {
		if (cameraWidget == null)
			return;
		final File tempFile = MediaFiles.newVideoFile(getContext());
		// No params are taken here; the recorded video is reported to the params given to
		// stopRecord.
		cameraWidget.startRecording(tempFile, null);
	}
	
	public void stopRecord(JsParams params) {
		if (cameraWidget == null)
			return;
		callback.setParams(params);
		cameraWidget.stopRecording();
	}

	private void setupCamera() {
		cameraWidget = new CameraPreview(getContext());
		cameraWidget.setBackgroundColor(Color.BLACK);
		callback = new CameraCallback();
		cameraWidget.addCallback(callback);
		cameraWidget.setAutoFocus(true);
		final ViewLayoutParams lp = new ViewLayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		cameraWidget.setLayoutParams(lp);
		addView(cameraWidget);
	}

	@Override
	public String toString() { return "[camera]"; }
	
	class CameraCallback extends CameraPreview.Callback {
		
		/**
		 * Holds one pending result at a time, shared by photo and video requests, and is cleared
		 * after a single success so a later callback cannot answer it twice.
		 */
		private JsParams params;
		
		void setParams(JsParams params) {
			this.params = params;
		}
		
		@Override
		public void onCameraOpened(CameraPreview preview) {
			LogConfig.debug("onCameraOpened");
			if (stateListener != null)
				stateListener.sendInitDone();
		}
		
		@Override
		public void onCameraClosed(CameraPreview preview) {
			LogConfig.debug("onCameraClosed");
			if (stateListener != null)
				stateListener.sendStop();
		}
		
		@Override
		public void onCameraError(CameraPreview preview, CameraError error) {
			LogConfig.debug("onCameraError");
			if (stateListener != null)
				stateListener.sendError(error);
		}
		
		@Override
		public void onPictureTaken(CameraPreview preview, final byte[] data) {
			LogConfig.debug("onPictureTaken " + data.length);
			// The file is written on CameraThread; if no params are pending, the image is still
			// saved but nothing is reported.
			CameraThread.post(new Runnable() {
				@Override
				public void run() {
					final String imagePath = 
							MediaFiles.saveImage(data, getContext());
					if (params != null) {
						params.put("tempImagePath", "file://" + imagePath);
						params.success();
						params = null;
					}
				}
			});
		}
		
		@Override
		public void onVideoRecorded(CameraPreview preview, final File video) {
			CameraThread.post(new Runnable() {
				@Override
				public void run() {
					final String thumb=MediaFiles.createVideoThumb(video);
					if (params != null) {
						JsObject ret = new JsObject();
						ret.put("tempVideoPath",
								"file://" + video.getAbsolutePath());
						ret.put("tempThumbPath", "file://" + thumb);
						params.success(ret);
						params = null;
					}
				}
			});
		}
		
	}

}
