/*
 * Drives an android.hardware.Camera inside a SurfaceView. start finds a camera by facing, opens
 * it, applies the flash and focus settings and starts the preview; stop ends any recording,
 * releases the camera and notifies. The preview needs both an open camera and a ready surface, so
 * start and surfaceCreated each try to start it, and whichever comes last succeeds. Recording
 * unlocks the camera for a MediaRecorder and locks it back on release. Every outcome, including
 * errors wrapped as CameraError, goes to each registered callback in the order the callbacks were
 * added.
 */
package com.dorrobex.core.component.widget.camera.preview;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorrobex.camera.CameraError;
import com.dorrobex.camera.Quality;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the preview of a device camera, takes photos and records videos with it. start opens the
 * camera facing the chosen way (0 back, 1 front); the preview runs while the surface exists.
 * Results and state changes go to the callbacks.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final List<Callback> callbacks = new ArrayList<>();
    private Camera camera;
    /**
     * The index of the open camera. It is used for the recording profile lookup and in error text.
     */
    private int cameraId;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /** 0 off, 1 on, 3 auto. */
    private int flashMode;
    private boolean autoFocus;
    /**
     * True between surfaceCreated and surfaceDestroyed. The preview starts only while it is true.
     */
    private boolean surfaceReady;
    /**
     * Non-null exactly while a recording runs, which keeps a second recording from starting.
     */
    private MediaRecorder recorder;
    /**
     * The file of the running recording, handed to the callbacks when it stops.
     */
    private File videoFile;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        // A second start does nothing. To switch cameras, stop first, as setFacing does.
        if (camera != null) {
            return;
        }
        try {
            cameraId = findCamera(facing);
            // Camera.open throws a RuntimeException when the camera is in use or unavailable. The
            // catch resets the field so that a later start can try again.
            camera = Camera.open(cameraId);
            applyParameters();
            startPreview();
        } catch (RuntimeException e) {
            camera = null;
            notifyError("Cannot open camera " + cameraId, e);
            return;
        }
        // onCameraOpened fires only after a successful open, even while the preview is still
        // waiting for the surface.
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        // The recorder holds the camera unlocked, so the recording must be stopped and the camera
        // relocked before release.
        stopRecording();
        camera.stopPreview();
        camera.release();
        camera = null;
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    public void setFacing(int facing) {
        if (this.facing != facing) {
            // The new facing is stored even while closed and is used by the next start. An open
            // camera is reopened to switch.
            this.facing = facing;
            if (camera != null) {
                stop();
                start();
            }
        }
    }

    public void setFlashMode(int mode) {
        // Stored for the next open, and applied at once only to an open camera.
        flashMode = mode;
        if (camera != null) {
            applyParameters();
        }
    }

    public void setAutoFocus(boolean autoFocus) {
        // Like the flash mode, this persists across a reopen because start calls applyParameters.
        this.autoFocus = autoFocus;
        if (camera != null) {
            applyParameters();
        }
    }

    /**
     * Takes a photo as a JPEG of the quality's score; the callbacks get its bytes.
     */
    public void takePicture(Quality quality) {
        // Without an open camera the request is dropped and no callback runs.
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The JPEG quality is set on the camera's parameters, so it also stays in effect for
            // later photos.
            parameters.setJpegQuality(quality.getScore());
            camera.setParameters(parameters);
            // Only the JPEG callback is given, since the shutter and raw callbacks are null. The
            // photo arrives asynchronously.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    // taking a photo stops the preview
                    startPreview();
                    for (Callback callback : callbacks) {
                        callback.onPictureTaken(CameraPreview.this, data);
                    }
                }
            });
        } catch (RuntimeException e) {
            notifyError("Cannot take a photo", e);
        }
    }

    /**
     * Records a video into output with profile, or the camera's high quality profile when it is
     * null, until stopRecording.
     */
    public void startRecording(File output, CamcorderProfile profile) {
        // Ignored when there is no camera or a recording is already running.
        if (camera == null || recorder != null) {
            return;
        }
        recorder = new MediaRecorder();
        try {
            // MediaRecorder.setCamera needs the camera unlocked. releaseRecorder locks it again on
            // every exit path.
            camera.unlock();
            recorder.setCamera(camera);
            // The sources must be set before setProfile, which configures the format and encoders
            // from them, and setProfile must come before setOutputFile and prepare. MediaRecorder
            // throws IllegalStateException when this order is broken.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // With no profile given, QUALITY_HIGH picks the highest quality the camera at cameraId
            // supports.
            recorder.setProfile(profile != null ? profile : CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(output.getAbsolutePath());
            // Keeps the preview on this view's surface while recording.
            recorder.setPreviewDisplay(getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            // Set only once start succeeds, so a failed start leaves no video to report.
            videoFile = output;
        } catch (Exception e) {
            // Frees the half-configured recorder and locks the camera again.
            releaseRecorder();
            notifyError("Cannot record a video", e);
        }
    }

    /**
     * Ends the recording; the callbacks get the video file.
     */
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        // Read before releaseRecorder clears the field.
        File video = videoFile;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was recorded: there is no video
            video = null;
            notifyError("No video recorded", e);
        }
        // Runs whether or not stop succeeded, so the recorder is always freed.
        releaseRecorder();
        // A failed stop reports an error instead of a video, so the callbacks never get both for
        // one recording.
        if (video != null) {
            for (Callback callback : callbacks) {
                callback.onVideoRecorded(this, video);
            }
        }
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        videoFile = null;
        if (camera != null) {
            camera.lock();
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera with the wanted facing. When none matches, camera 0 is used, so
        // on a device with only a back camera a front request opens the back one.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private void applyParameters() {
        Camera.Parameters parameters = camera.getParameters();
        // flashMode 1 maps to on and 3 to auto. Every other value, including 0 and 2, maps to off.
        String flash = flashMode == 1 ? Camera.Parameters.FLASH_MODE_ON
                : flashMode == 3 ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF;
        // A mode the device does not list is skipped rather than sent, because setParameters
        // rejects unsupported values.
        if (supports(parameters.getSupportedFlashModes(), flash)) {
            parameters.setFlashMode(flash);
        }
        // When autoFocus is false, the focus mode is left as it is.
        if (autoFocus && supports(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
    }

    private static boolean supports(List<String> modes, String mode) {
        // The supported-mode lists may be null when the feature is absent, and null counts as
        // unsupported.
        return modes != null && modes.contains(mode);
    }

    private void startPreview() {
        // Called from both start and surfaceCreated. It acts only once both the camera and the
        // surface exist.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            // An IOException from setPreviewDisplay becomes a callback error instead of
            // propagating.
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            notifyError("Cannot show the preview", e);
        }
    }

    private void notifyError(String message, Exception cause) {
        for (Callback callback : callbacks) {
            // Each callback gets its own CameraError around the same cause.
            callback.onCameraError(this, new CameraError(message, cause));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    /**
     * Size and format changes are ignored, and the preview keeps running as started.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open when the surface goes away; only the preview stops, and
        // surfaceCreated restarts it.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * What a preview tells about itself; each method does nothing unless overridden.
     */
    public static class Callback {

        public void onCameraOpened(CameraPreview preview) {
        }

        public void onCameraClosed(CameraPreview preview) {
        }

        public void onCameraError(CameraPreview preview, CameraError error) {
        }

        public void onPictureTaken(CameraPreview preview, byte[] data) {
        }

        public void onVideoRecorded(CameraPreview preview, File video) {
        }
    }
}
