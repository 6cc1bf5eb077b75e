/*
 * Shows the user's account fields and lets each one be edited or the profile photo replaced. Text
 * fields open an input, verify or select screen for result under one shared request code, and the
 * returned field_type/field_value pair goes to the presenter. A photo change runs through a
 * permission check, the pick dialog, then either a camera capture or an album pick, then
 * CropImageActivity, and ends in presenter.setAccountImage. The presenter reports back through
 * initAccount, showImageLoadingView, resetUserProfile and showError. mCurrentSelectedFile is the
 * only state kept across calls; openCamera sets it and capturePhotoResult reads it.
 */
package org.soltenex.mobile.view.business.personalcenter.user.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.base.service.ApiException
import com.huawei.common.utils.image.FileProviderUtils
import com.huawei.common.utils.other.SdCardManager
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.discussion.image.V2ZonePickPhotoDialog
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.other.CircleImageView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.AppConstant
import com.ralmeren.model.data.user.Account
import com.ralmeren.utils.tools.StringUtil
import com.wang.avi.AVLoadingIndicatorView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import java.io.File

import org.soltenex.mobile.R
import org.soltenex.mobile.util.links.ImageUtils
import org.soltenex.mobile.view.business.personalcenter.setting.CropImageActivity
import org.soltenex.mobile.view.business.personalcenter.user.contractor.UserMessageView
import org.soltenex.mobile.view.business.personalcenter.user.presenter.UserMessagePresenter

import pub.devrel.easypermissions.EasyPermissions

/**
 * @描述: 用户信息界面
 *
 * @解决的需求:
 * 查看用户信息，修改用户头像，姓名，邮箱，手机等信息
 */
class UserMessageActivity : BaseMvpActivity<UserMessagePresenter>(), UserMessageView, View.OnClickListener, V2ZonePickPhotoDialog.PhotoPickListener, EasyPermissions.PermissionCallbacks {
    override fun initPresenter(): UserMessagePresenter {
        return UserMessagePresenter()
    }

    /**
     * The view contract asks for a Context, and the activity returns itself.
     */
    override val context: Context
        get() = this

    override fun getLayoutResID(): Int = R.layout.activity_user_message

    /**
     * Every editable row uses this activity as its click listener, so all edits are routed through
     * onClick. The title bar's left button just closes the screen.
     */
    override fun initListeners() {
        super.initListeners()

        val titleBar = findViewById<CommonTitleBar>(R.id.title_view)
        titleBar.leftImageButton.setOnClickListener {
            finish()
        }

        findViewById<RelativeLayout>(R.id.rl_profile).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_name).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_nickname).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_phone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_email).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_education).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_gender).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_birth).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_country).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_bio).setOnClickListener(this)
    }

    /**
     * Name, nickname and bio pass the text shown on screen to the input screen, and phone and
     * email pass it to the verify screen. Education, gender, birth year and country ask the
     * presenter for the stored value instead, because their rows show a converted label, such as a
     * country name made from a code.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_profile -> showImageDialog()

            R.id.rl_name -> {
                val tvName = findViewById<TextView>(R.id.tv_name)
                goToMessageInputActivity(tvName.text.toString(), "name")
            }

            R.id.rl_nickname -> {
                var tvNickname: TextView = findViewById(R.id.tv_nickname)
                goToMessageInputActivity(tvNickname.text.toString(), "nick_name")
            }
            R.id.rl_phone->{
                var tvPhone:TextView=findViewById(R.id.tv_phone)
                goToMessageVerificateActivity(tvPhone.text.toString(),"phone_number")
            }
            R.id.rl_email->{
                var tvEmail:TextView=findViewById(R.id.tv_email)
                goToMessageVerificateActivity(tvEmail.text.toString(),"email")
            }
            R.id.rl_education->{
                goToMessageSelectActivity("level_of_education")
            }
            R.id.rl_gender->{
                goToMessageSelectActivity("gender")
            }
            R.id.rl_birth->{
                goToMessageSelectActivity("year_of_birth")
            }
            R.id.rl_country->{
                goToMessageSelectActivity("country")
            }
            R.id.rl_bio->{
                var tvBio:TextView=findViewById(R.id.tv_bio)
                goToMessageInputActivity(tvBio.text.toString(),"bio")
            }
        }
    }

    /**
     * Only the field-update branch checks resultCode. The photo branches rely on the data or the
     * captured file being there, so a cancelled step finds nothing and returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CAPTURE_PHOTO_REQUEST -> capturePhotoResult()
            CHOOSE_PHOTO_REQUEST -> choosePhotoResult(data)
            CROP_PHOTO_REQUEST -> cropPhotoResult(data)
            ACCOUNT_FIELD_UPDATE->messageInputResult(data,resultCode)
        }
    }

    /**
     * Missing extras turn into empty strings rather than null. The local account is updated before
     * the server request is sent.
     */
    private fun messageInputResult(data: Intent?, resultCode: Int) {
        if (resultCode==RESULT_OK&&data!=null){
            var fieldValue=data.getStringExtra("field_value")?:""
            var fieldType=data.getStringExtra("field_type")?:""
            mPresenter.updateAccountLocal(fieldType,fieldValue)
            mPresenter.updateAccount(fieldType,fieldValue)
        }
    }

    /**
     * If the camera was cancelled and nothing was written, exists() fails and the flow stops. A
     * URI from EXIF rotation replaces the original file URI when one comes back. Otherwise the
     * unrotated file is cropped.
     */
    private fun capturePhotoResult() {
        if (mCurrentSelectedFile != null && mCurrentSelectedFile!!.exists()) {
            var imageUri: Uri? = Uri.fromFile(mCurrentSelectedFile)
            val rotatedCapturedImageUri = ImageUtils.rotateImageAccordingToExifTag(this, imageUri)
            if (rotatedCapturedImageUri != null) {
                imageUri = rotatedCapturedImageUri
            }
            if (imageUri != null) {
                startActivityForResult(CropImageActivity.newIntent(this,imageUri, true),
                    CROP_PHOTO_REQUEST)
            }
        }
    }

    /**
     * The album is opened with a limit of one, so only the first path is used. A missing list, an
     * empty list or a missing file ends the flow with no message.
     */
    private fun choosePhotoResult(data: Intent?) {
        val path=data?.getStringArrayListExtra(AppConstant.SELECTEDPICPATHS)
        if(path!=null&&path.isNotEmpty()){
            val file=File(path[0])
            if (file.exists()){
                val fileUri:Uri= Uri.fromFile(file)
                if (fileUri!=null){
                    startActivityForResult(CropImageActivity.newIntent(this, fileUri, false), CROP_PHOTO_REQUEST)
                }
            }
        }
    }

    /**
     * The crop is applied only when both the image URI and the crop rectangle come back. Otherwise
     * it is dropped without a message.
     */
    private fun cropPhotoResult(data: Intent?) {
        if (data != null) {
            val imageUri = CropImageActivity.getImageUriFromResult(data)
            val cropRect = CropImageActivity.getCropRectFromResult(data)
            if (imageUri != null && cropRect != null) {
                mPresenter.setAccountImage(imageUri, cropRect)
            }
        }
    }

    override fun loadingComplete() {
        findViewById<SimpleStateView>(R.id.state_view).showNormal()
    }

    override fun showLoading() {
        findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    /**
     * Education and gender keys are turned into labels by the presenter. A null birth year is
     * shown as an empty string, and the country code is shown as a name.
     */
    override fun initAccount(account: Account) {
        setProfileImage(account)

        findViewById<TextView>(R.id.tv_name).text = account.name
        findViewById<TextView>(R.id.tv_nickname).text = account.nickName
        findViewById<TextView>(R.id.tv_phone).text = account.phoneNumber
        findViewById<TextView>(R.id.tv_email).text = account.email
        findViewById<TextView>(R.id.tv_educatioin).text = mPresenter.getFieldValueByKey(account.levelOfEducation, "level_of_education")
        findViewById<TextView>(R.id.tv_gender).text = mPresenter.getFieldValueByKey(account.gender, "gender")
        findViewById<TextView>(R.id.tv_birth).text = account.yearOfBirth?.toString() ?: ""
        findViewById<TextView>(R.id.tv_country).text = StringUtil.getCountryNameFromCode(account.country)
        findViewById<TextView>(R.id.tv_bio).text = account.bio

        findViewById<TextView>(R.id.tv_username).text = account.username
    }

    /**
     * Makes the avatar spinner visible; resetUserProfile hides it again once the new image URI
     * comes back.
     */
    override fun showImageLoadingView() {
        val loading = findViewById<AVLoadingIndicatorView>(R.id.profile_image_progress)
        loading.visibility = View.VISIBLE
    }

    /**
     * Memory and disk caching are turned off so Glide decodes the new image even when the URI
     * matches one it loaded before.
     */
    override fun resetUserProfile(uri: Uri) {
        val loading = findViewById<AVLoadingIndicatorView>(R.id.profile_image_progress)
        loading.visibility = View.GONE
        Glide.with(findViewById<CircleImageView>(R.id.profile_image))
            .load(uri)
            .apply(RequestOptions.skipMemoryCacheOf(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(findViewById<CircleImageView>(R.id.profile_image))
    }

    /**
     * A sensitive-word rejection gets its own message, and every other failure shows the same
     * generic request error.
     */
    override fun showError(throwable: Throwable) {
        if (throwable is ApiException.SenstiveWordException){
            ToastUtils.toastCenterShort(this, getString(R.string.senstive_failed))
        }else{
            ToastUtils.toastCenterShort(this, getString(R.string.create_new_data_request_exception))
        }
    }

    /**
     * When the account has no image, the placeholder is loaded directly. Otherwise it is shown
     * while the full-size image loads.
     */
    private fun setProfileImage(account: Account) {
        if (account.profileImage.hasImage()) {
            Glide.with(findViewById<CircleImageView>(R.id.profile_image)).load(account.profileImage.imageUrlFull)
                .placeholder(R.drawable.profile_photo_placeholder)
                .into(findViewById<CircleImageView>(R.id.profile_image))
        } else {
            Glide.with(findViewById<CircleImageView>(R.id.profile_image)).load(R.drawable.profile_photo_placeholder)
                .into(findViewById<CircleImageView>(R.id.profile_image))
        }
    }

    /**
     * Holds the file the camera was told to write into. It stays null until openCamera runs.
     */
    private var mCurrentSelectedFile: File? = null
    /**
     * Only CAMERA is checked here, but the request asks for both CAMERA and READ_EXTERNAL_STORAGE.
     * The answer comes back through onRequestPermissionsResult.
     */
    private fun showImageDialog() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            mPhotoPickDialog.show()
        } else {
            val rationaleMesssage = resources.getString(R.string.wecamera_runtime_perm_camera_and_microphone_rationale)
            EasyPermissions.requestPermissions(this,
                rationaleMesssage,
                65210,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Each request code must be distinct, because onActivityResult picks the result handler by
     * code alone.
     */
    companion object {
        const val CAPTURE_PHOTO_REQUEST = 1
        const val CHOOSE_PHOTO_REQUEST = 2
        const val CROP_PHOTO_REQUEST = 3
        const val ACCOUNT_FIELD_UPDATE=4
    }

    /**
     * All three launch helpers send field_type and field_value and use ACCOUNT_FIELD_UPDATE.
     * messageInputResult therefore expects the same two extras back from whichever screen returns.
     */
    private fun goToMessageInputActivity(fieldValue:String,fieldType:String){
        var intent:Intent= Intent(this,MessageInputActivity::class.java)
        intent.putExtra("field_type",fieldType)
        intent.putExtra("field_value",fieldValue)
        startActivityForResult(intent, UserMessageActivity.ACCOUNT_FIELD_UPDATE)
    }

    private fun goToMessageVerificateActivity(fieldValue:String,fieldType:String){
        var intent:Intent= Intent(this,MessageVerifyActivity::class.java)
        intent.putExtra("field_type",fieldType)
        intent.putExtra("field_value",fieldValue)
        startActivityForResult(intent, UserMessageActivity.ACCOUNT_FIELD_UPDATE)
    }

    /**
     * The value comes from the presenter rather than a TextView, so the select screen gets the
     * stored key and not the label on display.
     */
    private fun goToMessageSelectActivity(fieldType: String){
        var fieldValue=mPresenter.getAccountField(fieldType)
        var intent:Intent= Intent(this,MessageSelectActivity::class.java)
        intent.putExtra("field_type",fieldType)
        intent.putExtra("field_value",fieldValue)
        startActivityForResult(intent, UserMessageActivity.ACCOUNT_FIELD_UPDATE)
    }

    /**
     * A new file name is made for each capture, and its FileProvider URI is passed as EXTRA_OUTPUT
     * so the camera writes the full image there. The file is kept so capturePhotoResult can find
     * it.
     */
    override fun openCamera(fileName: String?) {
        if (!SdCardManager.PHOTO_DIR.exists()) {
            SdCardManager.PHOTO_DIR.mkdirs()
        }
        mCurrentSelectedFile = File(SdCardManager.PHOTO_DIR, V2ZonePickPhotoDialog.getPhotoFileName())
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE, null)
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
            FileProviderUtils.getUriFromFile(this,
                mCurrentSelectedFile,
                application.packageName))
        startActivityForResult(intent, CAPTURE_PHOTO_REQUEST)
    }

    /**
     * Starts the picture selector with nothing preselected and a maximum of one picture, which
     * matches choosePhotoResult reading only the first path.
     */
    override fun openAlbum() {
        CRouter.showPictureSelectorActivity(this, CHOOSE_PHOTO_REQUEST, ArrayList(), 1)
    }

    /**
     * Granting the request shows the same pick dialog that showImageDialog would have opened.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        mPhotoPickDialog.show()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        mPhotoPickDialog.dismiss()
    }

    /**
     * Hands the system's answer to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Built lazily on first use, after the activity exists. The activity is both its context and
     * its listener, so the dialog's camera and album choices call openCamera and openAlbum here.
     */
    private val mPhotoPickDialog: V2ZonePickPhotoDialog by lazy {
        V2ZonePickPhotoDialog(this, this)
    }
}
