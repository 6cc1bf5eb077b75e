/*
 * Runs a camera screen that gets storage and camera permissions, takes one photo, crops it to the
 * on-screen viewfinder frame, rotates it to suit the display, saves it as a JPEG and returns its
 * path to the caller. onCreate builds a PhotoCaptureHelper over the viewfinder and surface views
 * and registers it as a lifecycle observer. onStart requests any missing permissions, and the
 * permission result either resumes the helper or shows a rationale or settings dialog. The shutter
 * click freezes the preview and passes decoding, cropping and saving to an RxJava chain composed
 * with RxTools.ioToMain(); success finishes with the path, failure restarts the preview for
 * another try.
 */
package com.ralmeren.mexam.cheating.picker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Surface
import android.view.View
import android.view.WindowManager

import com.huawei.common.base.AllBaseActivity
import com.huawei.common.utils.PermissionDialogHelper
import com.huawei.common.utils.image.BitmapUtil
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.utils.common.CommonUtil

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_picker_photo.*

import pub.devrel.easypermissions.EasyPermissions

class PickerPhotoActivity : AllBaseActivity() {
    /**
     * Holds the subscription of the latest save chain; onDestroy disposes it so its consumers no
     * longer run after the activity is destroyed.
     */
    private var disposable: Disposable? = null
    /**
     * Order matters: getPermissionText treats a match with perms[0] as storage and anything else
     * as camera.
     */
    private val perms = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    )

    /**
     * onRequestPermissionsResult acts only on this code, so every request and re-request from this
     * class uses it.
     */
    private val permissionRequestCode = 124

    /**
     * Passed to startActivityForResult for the settings screen; on return, onStart runs
     * checkPermissions again.
     */
    private val settingsRequestCode = 100

    /**
     * Lazy, so the directory is looked up only on first use, inside the save chain.
     */
    private val savePhotoPathFile by lazy { CommonUtil.getFileDir(this, "exam") }
    private var pickerPhotoCaptureHelper: PhotoCaptureHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker_photo)
        setViews()
        setListeners()
        viewfinderView.idCardAdjustScreen()

        // Must follow setContentView so the synthetic views exist; addObserver then lets the
        // helper follow the activity lifecycle.
        pickerPhotoCaptureHelper = PhotoCaptureHelper(this, viewfinderView, surface_view)
        lifecycle.addObserver(pickerPhotoCaptureHelper!!)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewfinderView.idCardAdjustScreen()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground, including back from the settings screen or a
        // dialog, so permissions are checked again each time.
        checkPermissions()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            if (hasStorageAndCameraPermissions()) {
                PermissionDialogHelper.dismissPermissionRationDialog(supportFragmentManager)
                PermissionDialogHelper.dismissPermissionSettingDialog(supportFragmentManager)
                // Resumes the helper directly once both permissions are granted.
                pickerPhotoCaptureHelper?.onResume(this)
            } else {
                // The platform delivers empty arrays when the request was interrupted; nothing is
                // shown then.
                if (permissions.isEmpty()) {
                    return
                }
                val showRationaleList = ArrayList<String>()
                // shouldShowRequestPermissionRationale is false for granted permissions and for
                // ones denied with "don't ask again", so the list holds only denied ones that may
                // still be asked.
                for (perm in perms) {
                    if (shouldShowRequestPermissionRationale(perm)) {
                        showRationaleList.add(perm)
                    }
                }

                if (showRationaleList.isNotEmpty()) {
                    showRationaleDialog(showRationaleList.toTypedArray())
                } else {
                    // Here no denied permission can be asked again, so only a settings dialog
                    // helps; it names the first missing permission from the result and stops.
                    // Example: both denied permanently gives a dialog about storage.
                    for (perm in permissions) {
                        if (!EasyPermissions.hasPermissions(this, perm)) {
                            showSettingDialog(getPermissionText(perm))
                            return
                        }
                    }
                }
            }
        }
    }

    private fun checkPermissions() {
        // Old rationale or settings dialogs are closed before asking again so none is left on
        // screen; if both permissions are already held nothing happens.
        if (!hasStorageAndCameraPermissions()) {
            PermissionDialogHelper.dismissPermissionRationDialog(supportFragmentManager)
            PermissionDialogHelper.dismissPermissionSettingDialog(supportFragmentManager)
            requestPermissions(perms, permissionRequestCode)
        }
    }

    private fun hasStorageAndCameraPermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, *perms)
    }

    private fun showRationaleDialog(permissions: Array<String>) {
        // Confirming re-asks only the listed permissions with the same code, so the answer comes
        // back through onRequestPermissionsResult; cancelling closes the screen.
        PermissionDialogHelper.showPermissionRationaleDialog(
            supportFragmentManager,
            this,
            DialogInterface.OnClickListener { _, _ ->
                requestPermissions(
                    permissions,
                    permissionRequestCode
                )
            },
            DialogInterface.OnClickListener { _, _ -> this.finish() }
        )
    }

    private fun showSettingDialog(perm: String) {
        PermissionDialogHelper.showPermissionSettingDialog(
            supportFragmentManager,
            this,
            DialogInterface.OnClickListener { dialog, which ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A "package:" URI with this app's package name opens this app's own details page
                // in system settings.
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivityForResult(intent, settingsRequestCode)
            },
            DialogInterface.OnClickListener { dialog, which -> this.finish() },
            perm
        )
    }

    private fun getPermissionText(perm: String): String {
        // Matched case-insensitively against the storage permission; any other string, camera
        // included, yields the camera text.
        return if (perms[0].equals(perm, ignoreCase = true)) {
            getString(com.huawei.common.base.R.string.permission_storage)
        } else {
            getString(com.huawei.common.base.R.string.permission_camera)
        }
    }

    private fun setViews() {
        intent?.let {
            it.getIntExtra(ExamRouter.EXTRA_PICKER_TYPE, 0)
            top_bar.centerTextView.text = this.resources
                .getString(R.string.id_take_menu_camera)
        }
    }

    private fun setListeners() {
        // Both buttons just go back without setResult, so the caller receives RESULT_CANCELED.
        top_bar.leftImageButton.setOnClickListener { onBackPressed() }
        top_bar.rightTextView.setOnClickListener { onBackPressed() }
        setPickerPhotoListener()
    }

    private fun setPickerPhotoListener() {
        tvw_take_photo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Blocks a second capture while one is in progress; only the error consumer
                // enables it again, since success finishes the activity.
                v.isEnabled = false
                pickerPhotoCaptureHelper?.takePicture(object : Camera.PictureCallback {
                    override fun onPictureTaken(data: ByteArray, camera: Camera) {
                        // 90 is used when no camera is open; otherwise the orientation comes from
                        // the back-facing camera's info.
                        var calculatedOrientation = 90
                        pickerPhotoCaptureHelper?.cameraManager?.openCamera?.camera?.let {
                            val cameraInfo = Camera.CameraInfo()
                            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo)
                            calculatedOrientation = cameraInfo.orientation
                        }

                        // Stops the preview so the captured frame stays on screen while the chain
                        // runs.
                        pickerPhotoCaptureHelper?.stopPreview()

                        disposable = Observable.create(object : ObservableOnSubscribe<String> {
                            override fun subscribe(it: ObservableEmitter<String>) {
                                try {
                                    val options = BitmapFactory.Options()
                                    // Halves each side: a 4000x3000 JPEG decodes to 2000x1500, and
                                    // RGB_565 uses two bytes per pixel.
                                    options.inSampleSize = 2
                                    options.inPreferredConfig = Bitmap.Config.RGB_565
                                    val bitmap =
                                        BitmapFactory.decodeByteArray(data, 0, data.size, options)

                                    //截出注册框矩形
                                    val dw = surface_view.width
                                    val dh = surface_view.height
                                    // With no frame all four values are 0, and createBitmap then
                                    // throws IllegalArgumentException for zero width, which the
                                    // RuntimeException catch sends to onError.
                                    val frameW = viewfinderView.frame?.width() ?: 0
                                    val frameH = viewfinderView.frame?.height() ?: 0
                                    val frameX = viewfinderView.frame?.left ?: 0
                                    val frameY = viewfinderView.frame?.top ?: 0


                                    // bw is the short side and bh the long side, so the bitmap is
                                    // measured as portrait like the preview. Example: 2000x1500
                                    // gives bw 1500, bh 2000.
                                    val bw = if (bitmap.width > bitmap.height) {
                                        bitmap.height
                                    } else {
                                        bitmap.width
                                    }
                                    val bh = if (bitmap.width > bitmap.height) {
                                        bitmap.width
                                    } else {
                                        bitmap.height
                                    }

                                    // Ratios turn preview pixels into bitmap pixels. Example:
                                    // surface 1080x1440 with bw 1500, bh 2000 gives about 1.389
                                    // for both.
                                    val wRatio = bw.toFloat() / dw
                                    val hRatio = bh.toFloat() / dh

                                    val xScale: Float
                                    val yScale: Float
                                    val wScale: Float
                                    val hScale: Float

                                    // A landscape picture has its axes swapped relative to the preview
                                    if (bitmap.width > bitmap.height) {
                                        // Example: frame left 90, top 300, 900x600 gives x 416, y
                                        // 125, width 833, height 1250, which fits in the 2000x1500
                                        // bitmap.
                                        xScale = frameY * hRatio
                                        yScale = frameX * wRatio

                                        wScale = frameH * hRatio
                                        hScale = frameW * wRatio
                                    } else {
                                        xScale = frameX * wRatio
                                        yScale = frameY * hRatio

                                        wScale = frameW * wRatio
                                        hScale = frameH * hRatio
                                    }

                                    val display =
                                        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                                    val cameraScale = display.rotation
                                    // ROTATION_0 reaches the else branch, where 0 % 90 == 0 yields
                                    // (0 + 360) % 360 = 0 degrees.
                                    val degrees = when (cameraScale) {
                                        Surface.ROTATION_90 -> {
                                            90f
                                        }
                                        Surface.ROTATION_180 -> {
                                            180f
                                        }
                                        Surface.ROTATION_270 -> {
                                            270f
                                        }
                                        else -> if (display.rotation % 90 == 0) {
                                            (display.rotation + 360) % 360f
                                        } else {
                                            0f
                                        }
                                    }

                                    // Adding 360 keeps the result non-negative. Example:
                                    // orientation 90 with ROTATION_270 gives (90 + 360 - 270) %
                                    // 360 = 180; with ROTATION_0 it gives 90.
                                    val degree = (calculatedOrientation + 360 - degrees) % 360

                                    val matrix = Matrix()
                                    matrix.setRotate(degree)
                                    // The crop rectangle is in unrotated bitmap coordinates; the
                                    // rotation is then applied to the cropped area only, and
                                    // toInt() truncates each value.
                                    val resultBitmap = Bitmap.createBitmap(
                                        bitmap, xScale.toInt(), yScale.toInt(),
                                        wScale.toInt(), hScale.toInt(), matrix, false
                                    )

                                    // Saves under the fixed name idcard.jpg in the lazily found
                                    // directory and emits the result as a string.
                                    it.onNext(
                                        BitmapUtil.saveBitmap(
                                            resultBitmap,
                                            "${savePhotoPathFile}${File.separator}idcard.jpg"
                                        ).toString()
                                    )
                                } catch (e: IOException) {
                                    it.onError(e)
                                } catch (e: RuntimeException) {
                                    it.onError(e)
                                } finally {
                                    // onComplete also runs after onError; an emitter ignores
                                    // events once terminated, so only the first terminal event
                                    // counts.
                                    it.onComplete()
                                }
                            }
                        })
                            .compose(RxTools.ioToMain())
                            .subscribe(object : Consumer<String?> {
                                override fun accept(url: String?) {
                                    val intent = Intent()
                                    // The caller reads the saved path from the "url" extra.
                                    intent.putExtra("url", url)
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                            }, object : Consumer<Throwable> {
                                override fun accept(e: Throwable) {
                                    // Restarts the preview on the open camera and enables the
                                    // shutter again so the user can retake.
                                    pickerPhotoCaptureHelper?.cameraManager?.openCamera?.camera?.startPreview()
                                    tvw_take_photo.isEnabled = true
                                }
                            })
                    }
                })
            }
        })
    }


}
