/*
 * Looks up a camera's high-quality CamcorderProfile from its string id.
 */
package com.dorrobex.media.camera;

import android.media.CamcorderProfile;

/**
 * The encoder settings a camera records with.
 */
final class CamcorderProfiles {

    private CamcorderProfiles() {
    }

    static CamcorderProfile getProfile(String cameraId) {
        // Integer.parseInt throws NumberFormatException for an id that is not a number.
        return CamcorderProfile.get(Integer.parseInt(cameraId), CamcorderProfile.QUALITY_HIGH);
    }
}
