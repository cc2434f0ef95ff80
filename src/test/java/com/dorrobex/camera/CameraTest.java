/*
 * Registers a back-facing camera with Robolectric's camera shadow, then has an engine page create
 * a back camera element. The test waits for its initdone event, then calls takePhoto and checks
 * that the path it answers names an existing file.
 */
package com.dorrobex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.dorrobex.EnginePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.net.URI;

/**
 * The camera element on an engine page, with Robolectric's camera standing in for the device's
 * back camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void takePhotoAnswersAFileThatExists() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as facing back, so the element asked for 'device-position'
        // back has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        EnginePage page = new EnginePage();
        page.run("var camera = engine.createElement('camera', {height: '200px', 'device-position': 'back', flash: 'auto'});"
                + "engine.on(camera, 'initdone', function () { console.log('camera ready'); });"
                + "engine.appendChild(engine.root, camera);");
        // 16 ms of main-looper time lets the set-up run, after which exactly one "camera ready"
        // line must exist.
        page.idle(16);
        assertEquals(1, page.console("camera ready").size());

        page.run("engine.callMethod(camera, 'takePhoto', {quality: 'high'},"
                + " function (result) { console.log('photo ' + result.tempImagePath); });");
        // The photo result can arrive later, so await polls for it.
        String path = page.await("photo ");
        // The path is a URI string, so it is parsed with URI.create. If the check fails, the path
        // is the assertion message.
        assertTrue(path, new File(URI.create(path)).isFile());
    }
}
