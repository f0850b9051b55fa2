/*
 * The constructor looks once for the first camera that reports both a flash unit and a back-facing
 * lens, and keeps its id. setTorchOn then switches that camera's torch mode on or off.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

// Turns the LED of the back camera on and off through the camera torch mode.
public class TorchController {

    private CameraManager cameraManager;
    private String cameraId;

    public TorchController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                // Either characteristic may be null, hence Boolean.TRUE.equals below and the null
                // check on facing.
                Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (Boolean.TRUE.equals(flash) && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void setTorchOn(boolean on) {
        // If no camera qualified, or the camera list could not be read, cameraId stays null and
        // each call returns without effect.
        if (cameraId == null) return;
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            // A failure is only logged, so the caller is not told that the torch did not change.
            e.printStackTrace();
        }
    }
}
