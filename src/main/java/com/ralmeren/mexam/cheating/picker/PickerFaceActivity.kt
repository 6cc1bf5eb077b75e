/*
 * Takes a face photo from the camera preview, crops it to the viewfinder frame, rotates it, saves
 * it as a JPEG and hands the file path to the presenter for checking. onStart asks for storage and
 * camera permissions. A grant resumes the capture helper, and a denial leads to a rationale or
 * settings dialog. The presenter reports back through beginChecking, onCheckFinished and
 * onCheckError, which switch between the loading view and the pass or fail dialog. The result sent
 * back is RESULT_OK only when the presenter's headValid is set; choosing to replace the ID card
 * returns RESULT_CANCELED with EXTRA_RE_PICKER_ID_CARD set.
 */
package com.ralmeren.mexam.cheating.picker

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.View
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.utils.PermissionDialogHelper
import com.huawei.common.utils.image.BitmapUtil
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.cheating.widget.FaceFailDialog
import com.ralmeren.mexam.cheating.widget.FacePassDialog
import com.ralmeren.utils.common.CommonUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.activity_picker_face.*
import pub.devrel.easypermissions.EasyPermissions

class PickerFaceActivity : AllBaseActivity(), PickerContract.IView {

    /**
     * Null until onCreate, where it is registered as a lifecycle observer; onResume and onPause
     * are also called directly here to restart or stop the preview.
     */
    var pickerPhotoCaptureHelper: PhotoCaptureHelper? = null
    /**
     * Resolved on first access, which happens when the first photo is saved.
     */
    val savePhotoPathFile: String by lazy {CommonUtil.getFileDir(this@PickerFaceActivity, "exam")}

    private val facePassDialog : FacePassDialog by lazy {
        FacePassDialog().apply {
            onExamStartListener = {
                onBackPressed()
            }
        }
    }

    private val faceFailDialog : FaceFailDialog by lazy {
        FaceFailDialog().apply {
            onReScanFaceListener = {
                resetScanView()
                pickerPhotoCaptureHelper?.onResume(this)
            }
            onReplaceIDCardListener = {
                val resultIntent = Intent()
                resultIntent.putExtra(ExamRouter.EXTRA_RE_PICKER_ID_CARD,true)
                this@PickerFaceActivity.setResult(Activity.RESULT_CANCELED,resultIntent)
                finish()
            }
        }
    }


    /**
     * Request code for runtime permission requests; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private val permissionRequestCode = 124
    private val settingsRequestCode = 100
    /**
     * Order matters: getPermissionText treats perms[0] as storage and anything else as camera.
     */
    private val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /**
     * Holds the save-and-check subscription so onDestroy can dispose it; each capture replaces it.
     */
    private var disposable: Disposable? = null

    /**
     * Created on first access in onCreate, where it is also registered as a lifecycle observer.
     */
    private val pickerPresenter: PickerPresenter by lazy {
        PickerPresenter(this@PickerFaceActivity).also {
            lifecycle.addObserver(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker_face)
        setListeners()
        pickerPhotoCaptureHelper = PhotoCaptureHelper(this, viewfinderView,surface_view,true).also { lifecycle.addObserver(it) }
        // Extras may be null and are passed on unchanged.
        pickerPresenter .initData((intent?.extras))
    }

    override fun onStart() {
        super.onStart()
        // onStart also runs when returning from the settings screen, so permissions are checked
        // again each time; when both are already granted, nothing is requested.
        checkPermissions()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != permissionRequestCode) return
        //  已获得全部所需权限
        if (hasStorageAndCameraPermissions()) {
            PermissionDialogHelper.dismissPermissionRationDialog(supportFragmentManager)
            PermissionDialogHelper.dismissPermissionSettingDialog(supportFragmentManager)
            pickerPhotoCaptureHelper?.onResume(this)
        } else {
            // An empty array means the request was interrupted, so no dialog is shown.
            if (permissions.isEmpty()) return
            //  找出被拒绝且可以再次询问的权限
            val shouldReasoningPermission = mutableListOf<String>()
            // Checks all of perms, not only the ones returned; a rationale flag means the
            // permission was denied but may still be asked for again.
            perms.forEach {
                if (shouldShowRequestPermissionRationale(it)) {
                    shouldReasoningPermission.add(it)
                }
            }
            // Permissions that can be asked again are re-requested through the rationale dialog;
            // otherwise the settings dialog is shown once, for the first returned permission still
            // missing.
            if (shouldReasoningPermission.size > 0) {
                showRationaleDialog(shouldReasoningPermission.toTypedArray())
            } else {
                permissions.forEach {
                    if (!EasyPermissions.hasPermissions(this, it)) {
                        showSettingDialog(getPermissionText(it))
                        return
                    }
                }
            }
        }
    }

    private fun checkPermissions() {
        if (!hasStorageAndCameraPermissions()) {
            PermissionDialogHelper.dismissPermissionRationDialog(supportFragmentManager)
            PermissionDialogHelper.dismissPermissionSettingDialog(supportFragmentManager)
            requestPermissions(perms, permissionRequestCode)
        }
    }

    private fun hasStorageAndCameraPermissions(): Boolean {
        return EasyPermissions.hasPermissions(this@PickerFaceActivity, *perms)
    }

    /**
     * The positive button re-requests with the same code, so the answer comes back to
     * onRequestPermissionsResult; the negative button closes the activity.
     */
    private fun showRationaleDialog(permissions: Array<String>) {
        PermissionDialogHelper.showPermissionRationaleDialog(
                supportFragmentManager,
                this@PickerFaceActivity,
                DialogInterface.OnClickListener { dialog, which -> requestPermissions(permissions, permissionRequestCode) },
                DialogInterface.OnClickListener { dialog, which -> this@PickerFaceActivity.finish() })
    }

    /**
     * The positive button opens this app's details page in system settings.
     */
    private fun showSettingDialog(perm: String) {
        PermissionDialogHelper.showPermissionSettingDialog(
                supportFragmentManager,
                this@PickerFaceActivity,
                DialogInterface.OnClickListener { dialog, which ->
                    val appSettingsIntent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                    appSettingsIntent.data = Uri.fromParts("package", this@PickerFaceActivity.packageName, null)
                    startActivityForResult(appSettingsIntent, settingsRequestCode)
                },
                DialogInterface.OnClickListener { dialog, which -> this@PickerFaceActivity.finish() },
                perm)
    }

    private fun getPermissionText(perm: String): String {
        // Case-insensitive match: READ_EXTERNAL_STORAGE gives the storage text, and CAMERA or any
        // other name gives the camera text.
        return if (perms[0].equals(perm, true)) {
            this@PickerFaceActivity.getString(com.huawei.common.base.R.string.permission_storage)
        } else {
            this@PickerFaceActivity.getString(com.huawei.common.base.R.string.permission_camera)
        }
    }

    private fun setListeners() {
        setTitleBarListener()
        setPickerPhotoListener()
    }

    private fun setTitleBarListener() {
        top_bar.apply {
            leftImageButton.setOnClickListener { onBackPressed() }
            rightTextView.setOnClickListener { onBackPressed() }
        }
    }

    private fun setPickerPhotoListener() {
        stop_preview.apply {
            setOnClickListener {
                // Disabled at once to block repeated taps; it is enabled again only by
                // setLoadingView(false), through resetScanView.
                isEnabled = false
                pickerPhotoCaptureHelper?.takePicture(Camera.PictureCallback { data, camera ->
                    pickerPhotoCaptureHelper?.onPause(this@PickerFaceActivity)

                    disposable = Observable.create(ObservableOnSubscribe<String> {
                        try {
                            val options = BitmapFactory.Options()
                            // Halves each side of the decoded image to reduce memory use.
                            options.inSampleSize = 2
                            options.inPreferredConfig = Bitmap.Config.RGB_565
                            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                            val surfaceWidth = surface_view.width
                            val surfaceHeight = surface_view.height
                            // If the frame is null, size and offsets become 0; createBitmap then
                            // throws for a zero-size crop, and the error reaches onCheckError.
                            val perfectRect = viewfinderView.frame
                            val captureViewWidth = perfectRect?.width() ?: 0
                            val captureViewHeight = perfectRect?.height() ?: 0
                            val perfectX = perfectRect?.left ?: 0
                            val perfectY = perfectRect?.top ?: 0
                            //  将取景框区域换算到照片坐标，裁剪并旋转
                            val isHorizontalScreen = bitmap.width > bitmap.height
                            // Example: bitmap 960x540, surface 1080x1920, frame at left 140, top
                            // 400, size 800x800. The ratios are 540/1080 = 0.5 and 960/1920 = 0.5,
                            // giving a crop at x 200, y 70, size 400x400.
                            val widthRatio = if (isHorizontalScreen) bitmap.height.toFloat() / surfaceWidth else bitmap.width.toFloat() / surfaceWidth
                            val heightRatio = if (isHorizontalScreen) bitmap.width.toFloat() / surfaceHeight else bitmap.height.toFloat() / surfaceHeight
                            val saveW = if (isHorizontalScreen) captureViewHeight * heightRatio else captureViewWidth * widthRatio
                            val saveH = if (isHorizontalScreen) captureViewWidth * widthRatio else captureViewHeight * heightRatio
                            val saveX = if (isHorizontalScreen) perfectY * heightRatio else perfectX * widthRatio
                            val saveY = if (isHorizontalScreen) perfectX * widthRatio else perfectY * heightRatio
                            val matrix = Matrix()
                            // The 270-degree rotation is applied as part of the crop, with
                            // filtering enabled.
                            matrix.setRotate(270F)
                            val croppedBitmap = Bitmap.createBitmap(bitmap, saveX.toInt(), saveY.toInt(), saveW.toInt(), saveH.toInt(), matrix, true)
                            // A fixed file name, so each capture overwrites the previous photo.
                            val instanceSavePhotoPath = savePhotoPathFile + File.separator + "avatar.jpg"
                            it.onNext(BitmapUtil.saveBitmap(croppedBitmap,instanceSavePhotoPath).toString())
                        }  catch (e: IOException) {
                            it.onError(e)

                        } catch (e: RuntimeException){
                            it.onError(e)
                        } finally {
                            // Also runs after onError; the emitter ignores events that follow a
                            // terminal one.
                            it.onComplete()
                        }
                    }).compose(RxTools.ioToMain()).subscribe({
                        pickerPresenter.checkHeadValid(it,"avatar")
                    }, {
                        onCheckError(it)
                    })
                })
            }
        }
    }

    override fun onCheckFinished( success: Boolean) {
       setScanResultView(success)
    }
    override fun beginChecking() {
        // Hides the capture button and shows the upload text while the presenter checks the photo.
        setLoadingView(true)
    }

    override fun onCheckError(error: Throwable) {
        // The error is not inspected; every failure shows the fail dialog.
        setScanResultView(false)
    }

    /**
     * 扫描时，设置页面展示
     */
    private fun setLoadingView(upLoading: Boolean){
        stop_preview.apply {
            isEnabled = !upLoading
            visibility = if (upLoading) View.GONE else View.VISIBLE
        }
        upload_loading_text.visibility = if (upLoading) View.VISIBLE else View.GONE
    }

    /**
     * 扫描结果展示
     */
    private fun setScanResultView(uploadSuccess: Boolean) {
        if (uploadSuccess){
            // A new dialog is built on every result, each shown under its own tag.
            FacePassDialog().apply {
                // Starting the exam goes through onBackPressed, so the result reflects headValid.
                onExamStartListener = {
                    onBackPressed()
                }
            }.show(this@PickerFaceActivity.supportFragmentManager,"face_pass_dialog")
        }else{
             FaceFailDialog().apply {
                // A retry re-enables the capture button, clears the presenter's validity state and
                // restarts the preview.
                onReScanFaceListener = {
                    resetScanView()
                    pickerPhotoCaptureHelper?.onResume(this)
                }
                // Asks the caller to pick the ID card again by cancelling with the extra set to
                // true.
                onReplaceIDCardListener = {
                    val resultIntent = Intent()
                    resultIntent.putExtra(ExamRouter.EXTRA_RE_PICKER_ID_CARD,true)
                    this@PickerFaceActivity.setResult(Activity.RESULT_CANCELED,resultIntent)
                    finish()
                }
            }.show(this@PickerFaceActivity.supportFragmentManager,"face_fail_dialog")
        }
    }
    /**
     * 重置上传页面
     */
    fun resetScanView(){
        setLoadingView(false)
        // Clears the presenter's validity, so backing out now returns RESULT_CANCELED until a new
        // check passes.
        pickerPresenter.resetValidState()

    }

    override fun onBackPressed() {
        // Both title-bar buttons also arrive here, so every normal exit sets the result from
        // headValid.
        if(pickerPresenter.headValid) setResult(Activity.RESULT_OK) else setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()

    }
}
