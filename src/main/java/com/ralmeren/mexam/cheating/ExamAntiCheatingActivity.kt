/*
 * Runs the identity step of an exam's anti-cheating check: the user picks ID card or passport
 * mode, supplies a document photo from the camera or album, and the photo is shown and handed to
 * the presenter for checking. The presenter reports progress through the IView callbacks, which
 * lock the controls while a check runs and then show the result together with a pass or fail
 * dialog. After a pass, the face scan screen is launched; its result either ends this screen or
 * resets the document step. Every exit goes through onBackPressed, which returns the presenter's
 * cheatingConfig as RESULT_OK.
 */
package com.ralmeren.mexam.cheating

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.image.BitmapUtil
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.dropdown.SimpleDropDownPopupWindow
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.other.CircleImageView
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.cheating.picker.PickerContract
import com.ralmeren.mexam.cheating.picker.PickerFaceActivity
import com.ralmeren.mexam.cheating.picker.PickerPhotoActivity
import com.ralmeren.mexam.cheating.picker.PickerPresenter
import com.ralmeren.mexam.cheating.widget.ExamPrivacyDialog
import com.ralmeren.mexam.cheating.widget.IDCardDemoDialog
import com.ralmeren.mexam.cheating.widget.IDCardFailDialog
import com.ralmeren.mexam.cheating.widget.IDCardPassDialog
import com.ralmeren.mexam.cheating.widget.IDModelPopupWindow
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import pub.devrel.easypermissions.EasyPermissions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ExamAntiCheatingActivity : BaseAppActivity(), PickerContract.IView,
    EasyPermissions.PermissionCallbacks {

    companion object {
        private const val REQ_CODE_CAMERA = 101
        private const val REQ_CODE_FACE_SCAN = 102

        // 身份证模式
        const val MODE_ID_CARD = 0
        // 护照模式
        const val MODE_PASSPORT = 1
    }

    // 当前模式
    var currentMode = MODE_ID_CARD

    /**
     * Labels for the photo source dialog; onDialogItemClick treats index 0 as camera and index 1
     * as album, so the array must keep that order.
     */
    private val idCardMenuStrings by lazy {
        resources.getStringArray(R.array.id_card_menu)
    }

    /**
     * Built on first access, which is initData in onCreate, so it joins the lifecycle as an
     * observer during onCreate.
     */
    private val pickerPresenter by lazy {
        PickerPresenter(this).also {
            lifecycle.addObserver(it)
        }
    }

    private val fileName by lazy {
        "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
            Calendar.getInstance().time
        ) + ".jpg"
    }

    /**
     * Created on the first tap of the mode selector and anchored below view_divider; setIndex runs
     * only at that creation.
     */
    private val idCardPopupWindow by lazy {
        IDModelPopupWindow(this, findViewById(R.id.view_divider),
            SimpleDropDownPopupWindow.OnItemSelectedListener { position ->
                currentMode = position
                setModeString(currentMode)
            }).also {
                it.setIndex(currentMode)

                // Turns the arrow back to 0 degrees, undoing the 180 degree turn made when the
                // popup is opened.
                it.setOnDismissListener {
                    findViewById<ImageView>(R.id.iv_id_type).animate().rotation(0f)
                }
        }
    }

    /**
     * Keeps the last album selection and passes it back to the picker on the next open; it is
     * replaced only when an album result carries a path list.
     */
    private val mSelectedImagePaths = arrayListOf<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_anti_cheating)

        setViews()
        setListeners()
        pickerPresenter.initData(intent?.extras)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Hands the grant results to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onBackPressed() {
        val intent = Intent().apply {
            // The config from the presenter is returned as RESULT_OK on every exit path, including
            // the ignore dialog and the title back button.
            putExtra(ExamRouter.EXTRA_CHEATING_CONFIG, pickerPresenter.cheatingConfig)
        }
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun beginChecking() {
        showWaitDialog()

        setStateView(SimpleStateView.State.LOADING)
    }

    override fun onCheckError(error: Throwable) {
        dismissWaitDialog()

        setStateView(SimpleStateView.State.ERROR)
    }

    override fun onCheckFinished(success: Boolean) {
        dismissWaitDialog()

        // A finished check reaches setUploadResult with the presenter's verdict, whereas
        // onCheckError above relies on the default false and therefore shows the failed state.
        setStateView(SimpleStateView.State.NORMAL, success)
    }


    private fun setViews() {
        setTitleView()
    }

    private fun setListeners() {
        setTitleViewListener()
        setIDCardDemoClickListener()
        setIdCardChangeClickListener()
        setPickerPhotoListener()
        setIDCardRetryListener()
        setPrivacyListener()
    }

    private fun setTitleView() {
        findViewById<CommonTitleBar>(R.id.title_view).centerTextView.text =
            resources.getString(R.string.exam_id_page_title)
    }

    private fun setTitleViewListener() {
        findViewById<CommonTitleBar>(R.id.title_view).leftImageButton.setOnClickListener {
            onBackPressed()
        }
        findViewById<CommonTitleBar>(R.id.title_view).rightTextView.setOnClickListener {
            showIgnoreCheatingDialog()
        }
    }

    private fun setIDCardDemoClickListener() {
        findViewById<TextView>(R.id.tvw_info_demo).setOnClickListener {
            IDCardDemoDialog().show(supportFragmentManager, "id_card_dmeo")
        }
    }

    private fun setIdCardChangeClickListener() {
        findViewById<TextView>(R.id.tvw_id_type).setOnClickListener {
            // Both the mode label and its arrow open the same popup, and the arrow turns to 180
            // degrees until the popup is dismissed.
            idCardPopupWindow.show()
            findViewById<ImageView>(R.id.iv_id_type).animate().rotation(180f)
        }
        this.findViewById<ImageView>(R.id.iv_id_type).setOnClickListener {
            idCardPopupWindow.show()
            findViewById<ImageView>(R.id.iv_id_type).animate().rotation(180f)
        }
    }

    private fun setPickerPhotoListener() {
        findViewById<TextView>(R.id.tvw_select_img).setOnClickListener {
            showPickerDialog()
        }
    }

    private fun setIDCardRetryListener() {
        findViewById<TextView>(R.id.upload_result_button).setOnClickListener {
            // The button label set in setUploadResult matches this branch: after a pass it reads
            // as the next step and opens the face scan, otherwise it reopens the photo picker.
            if(pickerPresenter.idCardValidSuccess()) {
                openFaceCheating()
            } else {
                showPickerDialog()
            }
        }
    }

    private fun setPrivacyListener() {
        findViewById<TextView>(R.id.tvw_privacy).setOnClickListener {
            ExamPrivacyDialog().show(supportFragmentManager, "privacy_listener")
        }
    }

    private fun showIgnoreCheatingDialog() {
        val message = resources.getString(R.string.exam_cheating_ignore_warning)
        CenterDialogFragment.newInstance(message).apply {
            // Confirming takes the normal back path, so the caller still receives RESULT_OK with
            // the current config.
            positiveClick = View.OnClickListener { onBackPressed() }
        }.show(supportFragmentManager, "ignore_cheating")
    }

    /**
     * Also sets currentMode itself, so callers outside the popup stay consistent; any mode change
     * clears a shown photo and result, because that photo was checked under the old mode.
     */
    internal fun setModeString(mode: Int) {
        currentMode = mode

        val isIdCard = (MODE_ID_CARD == mode)
        findViewById<TextView>(R.id.tvw_id_type).text =
                if(isIdCard) resources.getString(R.string.id_info_id_card) else
                    resources.getString(R.string.id_info_passport)

        resetIdCardValidState()
    }

    private fun showPickerDialog() {
        SelectPhotoDialogFragment.newInstant().apply {
            setOnItemClickListener { onDialogItemClick(it) }
            showWithNewData(idCardMenuStrings, supportFragmentManager, "get_pic")
        }
    }

    private fun onDialogItemClick(position: Int) {
        // Positions other than 0 and 1 do nothing.
        when(position) {
            0 -> {
                openCamera()
            }
            1 -> {
                openAlbum()
            }
        }
    }

    private fun openCamera() {
        val intent = Intent(this, PickerPhotoActivity::class.java).apply {
            putExtra(ExamRouter.EXTRA_PICKER_TYPE, currentMode)
        }
        startActivityForResult(intent, REQ_CODE_CAMERA)
    }

    private fun openAlbum() {
        CRouter.showPictureSelectorActivity(
            this, 10,
            CommonUtils.OPENALBUMTYPE, mSelectedImagePaths, 1, null
        )
    }

    /**
     * A null or empty list is ignored, and only the first path is used. The preview is decoded
     * from the file before the check starts, so it appears even if the check later fails.
     */
    private fun onPhotoSelected(paths: List<String>?) {
        paths?.let {
            if(it.isEmpty()) return

            val path = it[0]
            findViewById<CircleImageView>(R.id.user_img).setImageBitmap(
                    BitmapUtil.getBitmapFromSDCard(path, -1))

            pickerPresenter.checkIdCard(path, "idcard")
        }
    }

    /**
     * Request codes must match those used to launch: 10 is the album code passed in openAlbum.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(RESULT_OK == resultCode) {
            when (requestCode) {
                // Album result: the stored selection is replaced only when the extra is present,
                // but a missing extra still reaches onPhotoSelected, which then does nothing.
                10 -> {
                    val selectedPicPaths =
                            data?.getStringArrayListExtra("selectedPicPaths")
                    selectedPicPaths?.let {
                        mSelectedImagePaths.clear()
                        mSelectedImagePaths.addAll(it)
                    }
                    onPhotoSelected(selectedPicPaths)
                }
                REQ_CODE_CAMERA -> {
                    data?.let {
                        // A camera result without a "url" extra leaves the screen unchanged.
                        val path = it.getStringExtra("url")
                                ?: return@let
                        onPhotoSelected(arrayListOf(path))
                    }
                }
                REQ_CODE_FACE_SCAN -> {
                    // A passed face scan is recorded and then ends this screen through the normal
                    // result path.
                    validHeadFinished(true)
                    onBackPressed()
                }
            }
        } else {
            // 人像校验未通过
            if(requestCode == REQ_CODE_FACE_SCAN) {
                // A missing Intent counts as no reset. With a reset, the photo, the result view
                // and the presenter state are cleared, and the ID card is marked failed, so the
                // user must redo the document step. In both cases the face scan is recorded as
                // failed. Cancelled results for the camera or album fall through with no change.
                val isReset = data?.getBooleanExtra(ExamRouter.EXTRA_RE_PICKER_ID_CARD, false) ?: false
                if (isReset) {
                    resetIdCardValidState()
                    pickerPresenter.resetValidState()
                    pickerPresenter.idCardValidFinished(false)
                }
                validHeadFinished(false)
            }
        }
    }

    private fun setUploadResult(success: Boolean) {
        // Sets the text and label first, then tells the presenter the outcome, and opens the
        // dialog last. For example, with success false the view shows the short failure text and a
        // retry label, and the fail dialog opens.
        findViewById<Group>(R.id.upload_result_group)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.upload_result_view)?.text = resources?.getString(
            if(success) R.string.idcard_check_success else R.string.idcard_check_failed_short)
        findViewById<TextView>(R.id.upload_result_button).text = resources.getString(
            if(success) R.string.exam_next_auth else R.string.id_card_get_retry)

        pickerPresenter.idCardValidFinished(success)

        if(success) showSuccessDialog() else showFailDialog()
    }

    private fun showSuccessDialog() {
        IDCardPassDialog().also {
            // Pressing continue in the pass dialog has the same effect as the next-step button: it
            // opens the face scan.
            it.openFaceCheatingListener = { openFaceCheating() }

        }.show(supportFragmentManager, "id_card_success")
    }

    private fun showFailDialog() = IDCardFailDialog().also {
        // The fail dialog skips the source picker and opens the album or camera directly; the
        // camera still uses the current mode.
        it.onOpenAlbumListener = { openAlbum() }
        it.onOpenCameraListener = { openCamera() }
    }.show(supportFragmentManager, "id_card_failed")

    private fun resetIdCardValidState() {
        findViewById<Group>(R.id.upload_result_group)?.visibility = View.GONE
        findViewById<CircleImageView>(R.id.user_img)?.setImageDrawable(null)
    }

    private fun setStateView(state: SimpleStateView.State, success: Boolean = false) = when(state) {
        SimpleStateView.State.LOADING -> {
            // While a check runs, the mode and photo controls are disabled so no second check can
            // start, and the previous result is hidden.
            findViewById<TextView>(R.id.tvw_id_type).isEnabled = false
            findViewById<TextView>(R.id.tvw_select_img).isEnabled = false
            findViewById<Group>(R.id.upload_result_group).visibility = View.GONE
        }
        SimpleStateView.State.ERROR -> {
            findViewById<TextView>(R.id.tvw_id_type).isEnabled = true
            findViewById<TextView>(R.id.tvw_select_img).isEnabled = true
            setUploadResult(success)
        }
        SimpleStateView.State.NORMAL -> {
            findViewById<TextView>(R.id.tvw_id_type).isEnabled = true
            findViewById<TextView>(R.id.tvw_select_img).isEnabled = true
            setUploadResult(success)
        }
        else -> { }
    }

    private fun openFaceCheating() {
        val intent = Intent(this, PickerFaceActivity::class.java)
        // Passes on the extras this screen was started with, which are the same bundle given to
        // initData, so the face scan gets the same exam context.
        getIntent().extras?.let { intent.putExtras(it) }
        startActivityForResult(intent, REQ_CODE_FACE_SCAN)
    }

    private fun validHeadFinished(res: Boolean) {
        pickerPresenter.headValidFinished(res)
    }
}
