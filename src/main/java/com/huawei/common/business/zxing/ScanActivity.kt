/*
 * Hosts a barcode scanner screen that reads a code either from the live camera or from a picked
 * gallery image, and hands the decoded text back to the caller as the "result" extra. Camera and
 * storage permissions are checked on each start; the camera is only resumed once both are granted,
 * and denials lead to a rationale dialog or a settings dialog. Camera decoding and gallery
 * decoding both end in onResultCallback, which either shows a failure dialog or finishes with
 * RESULT_OK. The one alertDialog field is shared by every permission dialog, and the disposable
 * tracks the single running image parse.
 */
package com.huawei.common.business.zxing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.SurfaceView
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.utils.FileUtil
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.setTransparentStatusBar
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.king.zxing.CaptureHelper
import com.king.zxing.OnCaptureCallback
import com.king.zxing.ViewfinderView
import com.king.zxing.util.CodeUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import pub.devrel.easypermissions.EasyPermissions

class ScanActivity : AllBaseActivity(), OnCaptureCallback {

    /**
     * Created in onCreate and driven by this activity's lifecycle callbacks; it stays null-safe so
     * flash and touch calls do nothing before it exists.
     */
    private var captureHelper: CaptureHelper? = null
    private var disposable: Disposable? = null
    /**
     * Order matters: getPermissionText treats index 0 as the storage permission and anything else
     * as camera.
     */
    private val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)
    /**
     * At most one permission dialog is kept; every path that shows or requests permissions
     * dismisses the previous one first.
     */
    private var alertDialog: AlertDialog? = null
    private val rc = 124
    private val rcSet = 100
    private val rcAlbum = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_scan)

        findViewById<CommonTitleBar>(R.id.top_bar).apply {
            leftImageButton.setOnClickListener {
                onLeftBtnClick()
            }
            rightTextView.setOnClickListener {
                onRightBtnClick()
            }
        }

        findViewById<CheckBox>(R.id.flash_btn).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                openFlash() //开闪光灯
            } else {
                closeFlash() //关闪光灯
            }
        }

        // The helper is set up with this activity as its capture callback, so camera decodes
        // arrive in onResultCallback.
        captureHelper =
            CaptureHelper(this, findViewById<SurfaceView>(R.id.surface_view), findViewById<ViewfinderView>(R.id.viewfinderView))
                .apply {
                    supportLuminanceInvert(true)
                    setOnCaptureCallback(this@ScanActivity)
                    onCreate()
                    vibrate(true)
                }

    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including the return from the app settings screen, so permissions
        // granted there are picked up here.
        checkPermissions()
    }

    override fun onResume() {
        super.onResume()
        captureHelper?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pausing is skipped without both permissions, matching startScan, which only resumes the
        // helper after they are granted.
        if (hasStorageAndCameraPermissions()) {
            captureHelper?.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        captureHelper?.onDestroy()
        disposable?.dispose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == rc) {
            if (hasStorageAndCameraPermissions()) { //已授权
                alertDialog?.dismiss()
                startScan()
            } else {
                // An empty array is delivered when the request is interrupted; nothing is decided
                // then and the next onStart asks again.
                if (permissions.isEmpty()) {
                    return
                }
                // Only permissions that Android will still explain are collected, e.g. after a
                // first denial of camera this holds CAMERA and the rationale dialog re-requests
                // just that one.
                val rationalePermissions = ArrayList<String>()
                perms.forEach {
                    if (shouldShowRequestPermissionRationale(it)) {
                        rationalePermissions.add(it)
                    }
                }
                if (rationalePermissions.size > 0) { //拒绝权限，拒绝后再提醒
                    showRationaleDialog(rationalePermissions.toTypedArray())
                } else { //不再提醒
                    permissions.forEach {
                        if (!EasyPermissions.hasPermissions(this, it)) {
                            showSettingDialog(getPermissionText(it))
                            return
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (rcAlbum == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    // A null Intent or a null Uri is ignored without feedback.
                    data.data?.apply {
                        parseImage(this)
                    }
                }
            }
        }
    }

    override fun onResultCallback(result: String?): Boolean {
        // Both camera and image decoding report failure as null or empty, so one failure dialog
        // covers both.
        if (result == null || result.isEmpty()) {
            CenterDialogFragment.newInstance(
                getString(R.string.scanner_failed),
                null,
                null,
                null,
                false,
                true,
                false,
                false
            ).show(supportFragmentManager, "none")
        } else {
            Intent().apply {
                putExtra("result", result)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
        // Returning true reports the result as handled by this activity.
        return true
    }

    /**
     * 右键点击
     */
    private fun onRightBtnClick() {
        // The chosen image returns through onActivityResult under rcAlbum.
        Intent().apply {
            action = Intent.ACTION_PICK
            type = "image/*"
            startActivityForResult(this, rcAlbum)
        }
    }

    /**
     * 左键点击
     */
    private fun onLeftBtnClick() {
        finish()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        captureHelper?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    private fun checkPermissions() {
        // When both permissions are already held nothing is requested here; scanning then relies
        // on onResume resuming the helper.
        if (!hasStorageAndCameraPermissions()) {
            alertDialog?.dismiss()
            requestPermissions(perms, rc)
        }
    }

    private fun hasStorageAndCameraPermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, *perms)
    }

    private fun startScan() {
        captureHelper?.onResume()
    }

    private fun showRationaleDialog(permissions: Array<String>) {
        alertDialog?.dismiss()
        // Not cancelable, so the user must either re-request the still-explainable permissions or
        // leave the screen.
        alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.prompt)
            .setMessage(R.string.permission_refuse)
            .setNegativeButton(R.string.cancel_and_exit) { _, _ ->
                finish()
            }
            .setPositiveButton(R.string.permission_allow) { _, _ ->
                requestPermissions(permissions, rc)
            }
            .setCancelable(false)
            .show()
    }

    private fun showSettingDialog(perm: String) {
        alertDialog?.dismiss()
        alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.prompt)
            .setMessage(getString(R.string.permission_go_setting, perm))
            .setNegativeButton(R.string.cancel_and_exit) { _, _ ->
                finish()
            }
            .setPositiveButton(R.string.permission_go_setting2) { _, _ ->
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // Opens this app's own details page; no result is read back, and the recheck
                    // happens in onStart when the activity returns.
                    data = Uri.fromParts("package", packageName, null)
                    startActivityForResult(this, rcSet)
                }
            }
            .setCancelable(false)
            .show()
    }

    private fun getPermissionText(perm: String): String {
        // Matching is case-insensitive against the storage entry; any other permission string,
        // known or not, gets the camera text.
        return if (perms[0].equals(perm, true)) {
            getString(R.string.permission_storage)
        } else {
            getString(R.string.permission_camera)
        }
    }

    /**
     * 关闪光灯
     */
    private fun closeFlash() {
        // If the helper, its camera manager or the open camera is missing, the whole chain yields
        // null and the flash change is silently skipped.
        val camera = captureHelper?.cameraManager?.openCamera?.camera
        val parameter = camera?.parameters
        // Torch mode in openFlash keeps the light on continuously; OFF here switches it back.
        parameter?.flashMode = Camera.Parameters.FLASH_MODE_OFF
        camera?.parameters = parameter
    }

    /**
     * 开闪光灯
     */
    private fun openFlash() {
        val camera = captureHelper?.cameraManager?.openCamera?.camera
        val parameter = camera?.parameters
        parameter?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        camera?.parameters = parameter
    }

    /**
     * 解析图片中的二维码
     */
    private fun parseImage(uri: Uri) {
        // A new pick cancels any parse still running, so only the latest image can deliver a
        // result.
        disposable?.dispose()
        // The Uri is resolved to a file path and decoded off the main thread, and the callback
        // runs on the main thread; any error is passed on as null, giving the failure dialog.
        disposable = Observable.create(
            ObservableOnSubscribe<String> { emitter ->
                emitter.onNext(
                    CodeUtils.parseCode(
                        FileUtil.getFilePathByUri(baseContext, uri)
                    )
                )
            }).compose(RxTools.ioToMain()).subscribe({
            onResultCallback(it)
        }, {
            onResultCallback(null)
        })
    }
}
