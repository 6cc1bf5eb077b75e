// Stand-in for zxing-lite 1.x (com.king.zxing.camera.CameraManager): opens an android.hardware.Camera (the back one,
// or the id given by setManualCameraId), shows its preview on a SurfaceHolder and hands preview frames (NV21) to a
// callback. Where the device (or the test's Robolectric shadow) has no camera, openDriver fails with an IOException.
package com.king.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.king.zxing.camera.open.OpenCamera;

import java.io.IOException;

public final class CameraManager {
    private final Context context;
    private OpenCamera openCamera;
    private int requestedCameraId = -1;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** The camera to open next, e.g. Camera.CameraInfo.CAMERA_FACING_FRONT for the front one. */
    public synchronized void setManualCameraId(int cameraId) {
        requestedCameraId = cameraId;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        OpenCamera theCamera = openCamera;
        if (theCamera == null) {
            theCamera = open(requestedCameraId);
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            openCamera = theCamera;
        }
        theCamera.getCamera().setPreviewDisplay(holder);
    }

    /** Opens the camera with this id, or (id -1) the first back-facing one, or else the first one. */
    private static OpenCamera open(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            return null;
        }
        int index = cameraId;
        if (index < 0) {
            index = 0;
            for (int i = 0; i < numCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= numCameras) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        Camera camera;
        try {
            camera = Camera.open(index);
        } catch (RuntimeException e) {
            return null;
        }
        return camera == null ? null : new OpenCamera(index, camera, info.facing, info.orientation);
    }

    public synchronized boolean isOpen() {
        return openCamera != null;
    }

    public OpenCamera getOpenCamera() {
        return openCamera;
    }

    public synchronized void closeDriver() {
        if (openCamera != null) {
            openCamera.getCamera().release();
            openCamera = null;
        }
    }

    public synchronized void startPreview() {
        if (openCamera != null && !previewing) {
            openCamera.getCamera().startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (openCamera != null && previewing) {
            openCamera.getCamera().setOneShotPreviewCallback(null);
            openCamera.getCamera().stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to this callback once (NV21 bytes of the camera's preview size). */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (openCamera != null && previewing) {
            openCamera.getCamera().setOneShotPreviewCallback(callback);
        }
    }
}
