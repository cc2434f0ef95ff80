/*
 * Carries a message naming the failed camera step together with its underlying exception.
 */
package com.dorrobex.camera;

/**
 * Why the camera could not be opened or used.
 */
public class CameraError extends Exception {

    public CameraError(String message, Throwable cause) {
        super(message, cause);
    }
}
