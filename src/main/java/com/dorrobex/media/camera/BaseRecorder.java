/*
 * Holds the state that camera recorders share: the device object and its camera id, the preview
 * surface, the output file, and a recording flag that subclasses set through setRecording.
 */
package com.dorrobex.media.camera;

import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

/**
 * A video recorder on one camera device: the device, the preview surface it also feeds, and the
 * recording state and output file.
 */
public abstract class BaseRecorder {

    protected final Object device;

    protected final String cameraId;

    protected Surface previewSurface;

    protected File outputFile;

    private boolean recording;

    protected BaseRecorder(Object device) {
        this.device = device;
        // The device is typed as Object. Only a camera2 CameraDevice supplies its own id; any
        // other object is treated as camera "0".
        this.cameraId = device instanceof CameraDevice ? ((CameraDevice) device).getId() : "0";
    }

    public abstract void start(RecordConfig config);

    public abstract void stop();

    public boolean isRecording() {
        return recording;
    }

    protected void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * A new mp4 file for the recording, or null when none can be created.
     */
    protected File createOutputFile() {
        try {
            // File.createTempFile puts the file in the JVM's default temporary directory, with a
            // name that starts with "VID_" and ends with ".mp4".
            outputFile = File.createTempFile("VID_", ".mp4");
        } catch (IOException e) {
            outputFile = null;
        }
        return outputFile;
    }

    protected void resetState() {
        outputFile = null;
    }

    protected void notifyStopped() {
        // Clears only the output file; the recording flag is left to setRecording.
        resetState();
    }
}
