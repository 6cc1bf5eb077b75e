/*
 * Runs a camera preview on a SurfaceView in step with a lifecycle owner, through the zxing
 * CameraManager. onCreate builds the manager and may pick the front camera. onResume opens the
 * camera at once if the surface exists, or else registers for surface callbacks so surfaceCreated
 * opens it. onPause stops the preview and closes the driver. hasSurface is shared by the lifecycle
 * and surface callbacks so the camera is opened once per surface, and takePicture needs an already
 * open camera.
 */
package com.ralmeren.mexam.cheating.picker

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.king.zxing.camera.CameraManager
import java.io.IOException
import pub.devrel.easypermissions.EasyPermissions

class PhotoCaptureHelper(
        private val activity: Activity,
        private val vf: ViewfinderView,
        sf: SurfaceView,
        private val openFontCamera: Boolean = false) : DefaultLifecycleObserver, SurfaceHolder.Callback {

    /**
     * Null until onCreate runs; every use is a safe call, so earlier calls do nothing.
     */
    var cameraManager: CameraManager? = null
    /**
     * Set only after startPreview succeeds, so stopPreview stops only a preview this helper
     * started.
     */
    private var inPreviewing: Boolean = false
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
     * camera directly or waits for the callback.
     */
    private var hasSurface: Boolean = false

    init {
        surfaceHolder = sf.holder
    }

    override fun onCreate(owner: LifecycleOwner) {
        initCameraManager()
    }

    override fun onResume(owner: LifecycleOwner) {
        if (hasSurface) {
            initCamera(surfaceHolder)
        } else {
            // The surface is not ready yet, so surfaceCreated opens the camera once it is.
            surfaceHolder?.addCallback(this)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // The camera is released only when the camera permission is held, so without it nothing is
        // stopped here.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            cameraManager?.stopPreview()
            cameraManager?.closeDriver()
            // With no surface, the callback added in onResume is dropped; with a surface it stays
            // registered.
            if (!hasSurface) {
                surfaceHolder?.removeCallback(this)
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // A null holder is only logged here; initCamera then throws IllegalStateException.
        if (holder == null) {
            Log.w("CaptureHelper", "*** WARNING *** surfaceCreated() gave us a null surface!")
        }
        // Prevents a second open when onResume and this callback both arrive for the same surface.
        if (!hasSurface) {
            hasSurface = true
            initCamera(holder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        hasSurface = false
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        //do nothing
    }

    private fun initCameraManager() {
        cameraManager = CameraManager(activity)
        // The front camera is chosen only when requested and one is found; otherwise CameraManager
        // keeps its default.
        if (openFontCamera && hasFrontFacingCamera()) {
            cameraManager?.setManualCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
        }
    }

    private fun initCamera(surfaceHolder: SurfaceHolder?) {
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }
        // Returning early leaves an already running preview untouched.
        if (cameraManager?.isOpen == true) {
            Log.w("CaptureHelper", "initCamera() while already open -- late SurfaceView callback?")
            return
        }
        try {
            cameraManager?.openDriver(surfaceHolder)
            if (openFontCamera && hasFrontFacingCamera()) {
                // Reset the zoom of the front camera
                cameraManager?.openCamera?.camera?.apply {
                    val info = Camera.CameraInfo()
                    Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
                    val parameters = getParameters()
                    // Zoom is reset only when supported, but the parameters are written back
                    // either way.
                    if (parameters.isZoomSupported) {
                        parameters.zoom = 0
                    }
                    setParameters(parameters)
                }
            }
            cameraManager?.startPreview()
            inPreviewing = true
            vf.drawViewfinder()
        } catch (ioe: IOException) {
            // Open and preview failures are logged, not rethrown, so inPreviewing stays false and
            // the viewfinder is not drawn.
            Log.w("CaptureHelper", ioe)
        } catch (e: RuntimeException) {
            Log.w("CaptureHelper", "Unexpected error initializing camera", e)
        }
    }

    fun takePicture(callback: Camera.PictureCallback) {
        // Null shutter and raw callbacks mean only the JPEG data reaches callback; nothing happens
        // if the camera is not open.
        cameraManager?.openCamera?.camera?.takePicture(null, null, callback)
    }

    fun stopPreview() {
        if (inPreviewing) {
            cameraManager?.stopPreview()
            inPreviewing = false
        }
    }

    companion object {

        private fun checkCameraFacing(facing: Int): Boolean {
            // Scans ids from 0 and returns true at the first match; with zero cameras the result
            // is false.
            val numberOfCameras = Camera.getNumberOfCameras()
            val cameraInfo = Camera.CameraInfo()
            for (id in 0 until numberOfCameras) {
                Camera.getCameraInfo(id, cameraInfo)
                if (facing == cameraInfo.facing) {
                    return true
                }
            }
            return false
        }

        fun hasCamera(): Boolean {
            return hasBackFacingCamera() || hasFrontFacingCamera()
        }

        fun hasBackFacingCamera(): Boolean {
            return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
        }

        fun hasFrontFacingCamera(): Boolean {
            return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
        }
    }
}
