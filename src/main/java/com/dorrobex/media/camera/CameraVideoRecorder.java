/*
 * Records camera2 video to a file with MediaRecorder. start() first stops any current recording
 * and configures the recorder from the RecordConfig and a CamcorderProfile for cameraId. It then
 * opens a capture session whose outputs are the preview surface and the recorder's input surface.
 * Once the session is configured on the camera thread, it starts the repeating request, starts the
 * recorder and marks recording. stop() resets the recorder for reuse, whereas an error reported by
 * MediaRecorder releases and nulls it. device, previewSurface, cameraId and the recording flag
 * come from BaseRecorder.
 */
package com.dorrobex.media.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import com.dorrobex.core.component.widget.camera.preview.CameraThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraVideoRecorder extends BaseRecorder {

    /**
     * Built in start() and reused by startRepeatingRequest once the session exists.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    private MediaRecorder mediaRecorder;
    /**
     * Set in onConfigured, and cleared by closeSession or when that same session reports closed.
     */
    private CameraCaptureSession captureSession;

    /**
     * The device must be a CameraDevice, since start() casts it.
     */
    public CameraVideoRecorder(Object device){
        super(device);
    }

    @Override
    public final void start(RecordConfig config) {
        // Stopping first ensures only one recording runs at a time.
        stop();
        configureRecorder(config);
        // Null here means configureRecorder failed and released the recorder.
        if (mediaRecorder == null) {
            return;
        }
        try {
            CameraDevice cameraDevice = (CameraDevice) device;
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();
            // Each surface must be both a session output and a request target for frames to reach
            // it.
            surfaces.add(previewSurface);
            captureRequestBuilder.addTarget(previewSurface);
            Surface surface = mediaRecorder.getSurface();
            surfaces.add(surface);
            captureRequestBuilder.addTarget(surface);
            // Callbacks run on the camera thread's handler. The repeating request starts before
            // mediaRecorder.start(), so frames already flow to the recorder surface.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    startRepeatingRequest();
                    mediaRecorder.start();
                    setRecording(true);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }

                @Override
                public void onClosed(CameraCaptureSession session) {
                    // The session is compared so that a late close of an older session cannot
                    // clear a newer one.
                    if (captureSession != null) {
                        if (captureSession.equals(session)) {
                            captureSession = null;
                        }
                    }
                }


            }, CameraThread.getInstance().getHandler());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void stop() {
        // Does nothing unless a recording is in progress with a live recorder.
        if (!isRecording() || mediaRecorder == null) {
            return;
        }
        setRecording(false);
        try {
            mediaRecorder.stop();
            // reset() keeps the MediaRecorder object, and configureRecorder reuses it through its
            // null check.
            mediaRecorder.reset();
            closeSession();
            resetState();
        } catch (Exception e){
            // stop() throws when no frames were written yet; the recorder and session end all the
            // same.
            e.printStackTrace();
            mediaRecorder.reset();
            closeSession();
            notifyStopped();
        }
    }

    /**
     * MediaRecorder reports errors here; the recorder is released rather than reset.
     */
    private MediaRecorder.OnErrorListener mOnErrorListener = new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            releaseRecorder(what, extra);
        }
    };

    /**
     * Unlike stop(), this releases and nulls the recorder, so the next start() constructs a new
     * one.
     */
    private final void releaseRecorder(int what, int extra) {
        if (!isRecording() || mediaRecorder == null) {
            return;
        }
        setRecording(false);
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            // In the error state stop() throws; the recorder is released all the same.
            e.printStackTrace();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        closeSession();
        notifyStopped();
    }

    /**
     * Repeated calls do nothing after the first, since the field is nulled.
     */
    public void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * MediaRecorder needs this order: sources, then output format, then encoders, sizes and rates,
     * then prepare(). Any exception is printed and not rethrown; the recorder is then released and
     * nulled, so start() goes no further and the next start() builds a new MediaRecorder.
     */
    private void configureRecorder(RecordConfig config) {
        try {
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }
            mediaRecorder.setOrientationHint(config.orientation);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            // With a SURFACE source, frames arrive through mediaRecorder.getSurface(), which
            // start() adds to the session.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // 配置视频属性
            CamcorderProfile camcorderProfile = CamcorderProfiles.getProfile(cameraId);
            mediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
            mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
            
            File file = createOutputFile();
            if (file != null) {
                mediaRecorder.setOutputFile(file);
            }

            // Only the size and orientation come from the config; codecs, rates and channels all
            // come from the profile.
            mediaRecorder.setVideoSize(config.width, config.height);
            mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
            // 配置音频属性
            mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
            mediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
            mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
            mediaRecorder.setAudioEncoder(camcorderProfile.audioCodec);
            
            if (previewSurface != null) {
                mediaRecorder.setPreviewDisplay(previewSurface);
            }
            
            mediaRecorder.setOnErrorListener(mOnErrorListener);
            // prepare() must run before getSurface() is used in start().
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }
    
    
    /**
     * Called from onConfigured after captureSession is set; CONTROL_MODE_AUTO leaves 3A control to
     * the device, and no capture listener is passed.
     */
    private void startRepeatingRequest() {
        try {
            captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, CameraThread.getInstance().getHandler());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

}
