/*
 * Shows a course unit's page in an AuthenticatedWebView and answers the page's file requests with
 * audio recordings, album pictures or camera photos. When the web view client reports a file
 * request, its callback is kept in mFilePathCallback and a bottom sheet offers the three sources.
 * Album and camera return through onActivityResult under request codes 10 and 11. Audio goes
 * through a recorder overlay that is inflated into fl_root_container on first use. These paths end
 * by passing the callback either a one-element Uri array or null. mCurrentSelectedFile carries the
 * camera's target file from openCamera to onActivityResult.
 */
package com.ralmeren.mcourse.views.unit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.proxy.CRouter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.image.FileProviderUtils
import com.huawei.common.utils.other.SdCardManager
import com.huawei.common.widget.discussion.audio.AudioRecordView
import com.huawei.common.widget.discussion.image.V2ZonePickPhotoDialog
import com.ralmeren.base.BaseFragment
import com.ralmeren.constants.AppConstant
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.webview.AuthenticatedWebView
import com.ralmeren.mcourse.views.webview.URLInterceptorWebViewClient
import com.ralmeren.utils.logger.Logger
import com.ralmeren.widget.WebviewFileSelectBottomSheet
import com.ralmeren.widget.audiorecord.CheckAudioPermission
import java.io.File

class CourseSgaFragment : BaseFragment(), View.OnClickListener {

    protected val logger = Logger(javaClass.name)

    private var authWebView: AuthenticatedWebView? = null

    /**
     * Built on the first file request and reused after that; its item listener matches the tapped
     * label against the same three string resources it was built from.
     */
    var mFileSelectBottomSheet: WebviewFileSelectBottomSheet ?= null

    private var audioContainer: View ?= null
    private var mAudioRecordView: AudioRecordView ?= null
    private var rlAudioView: RelativeLayout ?= null

    private var mRootView :View ?= null

    /**
     * Latest pending request from the page, replaced on every new request; the picker paths below
     * answer it with a Uri array or with null.
     */
    var mFilePathCallback: ValueCallback<Array<Uri?>?>? = null

    /**
     * File the answer is built from: the camera's target is set before launch, and the album or
     * recorder path is set once it is known.
     */
    private var mCurrentSelectedFile: File? = null

    companion object {

        /**
         * Stores the unit under "course_unit", the key that onActivityCreated reads back.
         */
        fun newInstance(unit: CourseComponent): CourseSgaFragment {
            val fragment = CourseSgaFragment()
            val bundle = Bundle()
            bundle.putSerializable("course_unit", unit)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_authenticated_webview, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        authWebView = view.findViewById(R.id.auth_webview)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup waits for onActivityCreated because initWebView is given the activity; without an
        // activity or arguments, nothing is loaded.
        if(activity == null || arguments == null){
            return
        }

        // A null unit leaves the web view unloaded and with no file listener.
        val courseUnit = arguments!!["course_unit"] as CourseComponent?

        courseUnit?.let{
            authWebView?.initWebView(requireActivity(), true, true)
            authWebView?.loadUrl(true, it.blockUrl)
            authWebView?.webViewClient?.setFileChooseListener(object : URLInterceptorWebViewClient.IChooseFileListerner {
                // Saves the callback first, because every later branch answers through
                // mFilePathCallback rather than through this parameter.
                override fun handleHtmlFileChoose(filePathCallback: ValueCallback<Array<Uri?>?>?) {
                    mFilePathCallback = filePathCallback;
                    if (mFileSelectBottomSheet == null) {
                        val selectMap = ArrayList<String>().apply {
                            add(mContext.getString(R.string.webview_file_select_audio))
                            add(mContext.getString(R.string.v2_zone_album))
                            add(mContext.getString(R.string.camera_shoot))
                        }
                        mFileSelectBottomSheet = WebviewFileSelectBottomSheet.newInstance(selectMap)
                        mFileSelectBottomSheet?.setOnBottomSheetClickListener(object : WebviewFileSelectBottomSheet.OnBottomSheetClickListener {
                            override fun onItemClick(itemName: String) {
                                if (itemName == mContext.getString(R.string.webview_file_select_audio)) {
                                    openAudioRecord()
                                } else if (itemName == mContext.getString(R.string.v2_zone_album)) {
                                    openAlbum()
                                } else if (itemName == mContext.getString(R.string.camera_shoot)) {
                                    openCamera()
                                }
                            }

                            override fun onDismissWithoutClick() { //not choose item, callback null
                                mFilePathCallback!!.onReceiveValue(null)
                            }
                        })
                    }
                    // Called on every request, so a reused sheet is shown again under the same
                    // tag.
                    mFileSelectBottomSheet!!.show(childFragmentManager, "CourseunitWebViewFragment")
                }

            })
        }
    }
    fun openAlbum() {
        // The picked paths return to onActivityResult under request code 10 as the
        // AppConstant.SELECTEDPICPATHS string list.
        CRouter.showPictureSelectorActivity(activity, 10, ArrayList(), 1)
    }

    /**
     * 打开相机拍摄
     */
    fun openCamera() {
        // Creates the photo directory before the target file is named inside it, so the camera has
        // a place to write.
        SdCardManager.PHOTO_DIR.mkdirs()
        val photoFileName = V2ZonePickPhotoDialog.getPhotoFileName()
        // Kept because the camera may return no paths; onActivityResult then falls back to this
        // file if it exists.
        mCurrentSelectedFile = File(SdCardManager.PHOTO_DIR, photoFileName)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE, null)
        // EXTRA_OUTPUT asks the camera app to write the full image to this Uri, which
        // FileProviderUtils builds from the file.
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriFromFile(
                mContext,
                mCurrentSelectedFile!!, mContext.application.packageName
            )
        )
        startActivityForResult(intent, 11)
    }
    fun openAudioRecord()
    {
        CheckAudioPermission.isHasPermission(context)

        // With permission, the recorder overlay opens. Without it, the pending request is answered
        // with null at once, and the user has to choose a file again after granting.
        if (CheckAudioPermission.isHasPermission(context)) {
            setAudioRecordViewStatus()
        } else {
            mFilePathCallback?.onReceiveValue(null)
            requestPermissions(
                arrayOf<String>(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                1
            )
            Toast.makeText(context,
                mContext.getString(R.string.record_no_permission),
                Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * The first call inflates layout_record_view at full size, centred, and wires the click and
     * finish listeners. Later calls only make the existing views visible again.
     */
    private fun setAudioRecordViewStatus() {
        if (audioContainer != null && mAudioRecordView != null) {
            mAudioRecordView?.setARVisible()
            rlAudioView?.visibility = View.VISIBLE
            audioContainer?.visibility = View.VISIBLE
            return
        }
        val fontView = mRootView?.findViewById<FrameLayout>(R.id.fl_root_container)
        audioContainer = LayoutInflater.from(fontView?.context).inflate(R.layout.layout_record_view, fontView, false)
        mAudioRecordView = audioContainer?.findViewById(R.id.ar_view)
        rlAudioView = audioContainer?.findViewById(R.id.rl_audio_view)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        fontView?.addView(audioContainer, layoutParams)
        rlAudioView?.setOnClickListener(this)
        // When a recording finishes, the overlay hides. An empty path answers null; otherwise the
        // page gets a file Uri for the recording.
        mAudioRecordView?.setAudioFinishedListener { length, filePath ->
            audioContainer?.visibility = View.GONE
            if (EmptyHelper.isEmpty(filePath)) {
                mFilePathCallback?.onReceiveValue(null)
            } else {
                mCurrentSelectedFile = File(filePath)
                mFilePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(mCurrentSelectedFile)))
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A non-OK result for code 10 or 11 answers null; a non-OK result for any other request
        // code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // the camera may return no result intent when it wrote to EXTRA_OUTPUT
            val selectedPicPaths = data?.getStringArrayListExtra(AppConstant.SELECTEDPICPATHS)
            if (requestCode == 10) {
                // 点击相册
                if(EmptyHelper.isEmpty(selectedPicPaths)) {
                    mFilePathCallback!!.onReceiveValue(null)
                    return
                }
                mCurrentSelectedFile = File(selectedPicPaths!![0])
            } else if (requestCode == 11) {

                //点击拍照之后，返回空
                if(EmptyHelper.isEmpty(selectedPicPaths) ||
                    !isFileExit(selectedPicPaths!![0]))
                {
                    //返回值不正常，看本地有没有图片保存
                    if(mCurrentSelectedFile==null ||
                        !mCurrentSelectedFile!!.exists())
                    {
                        mFilePathCallback?.onReceiveValue(null)
                        return
                    }
                }else
                {
                    mCurrentSelectedFile = File(selectedPicPaths!![0])
                }
            }
            mFilePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(mCurrentSelectedFile)))
        } else if (requestCode == 10 || requestCode == 11) {
            mFilePathCallback?.onReceiveValue(null)
        }
    }


    /**
     * 判断所给路径文件是否存在
     */
    private fun isFileExit(path: String?): Boolean {
        // A null or empty path counts as missing, without checking the file system.
        return if (EmptyHelper.isEmpty(path)) {
            false
        } else File(path).exists()
    }

    override fun onResume() {
        super.onResume()
        authWebView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        authWebView?.onPause()
        // Leaving the screen also stops the recorder and cancels a pending audio pick.
        releaseAudioResource()
    }

    override fun onDestroy() {
        super.onDestroy()
        authWebView?.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        authWebView?.onDestroyView()
    }
    /**
     * Only the overlay's background is handled. Tapping it while not recording closes the overlay
     * and answers null; during recording the tap does nothing.
     */
    override fun onClick(v: View) {
        if (v.id != R.id.rl_audio_view) {
            return
        }
        if (audioContainer != null && mAudioRecordView != null) {
            if (!mAudioRecordView!!.isARRecording) {
                mAudioRecordView!!.setARGone()
                audioContainer?.visibility = View.GONE
                mFilePathCallback?.onReceiveValue(null)
            }
        }
    }
    /**
     * Releases the recorder only in the states named below. Then, if the overlay is showing, it
     * hides rlAudioView and answers the pending request with null.
     */
    private fun releaseAudioResource() {
        // state 1 and 3: the recorder is recording or playing
        if (mAudioRecordView != null &&
            (mAudioRecordView!!.getmCurState() == AudioRecordView.STATE_RECORDING
                    || mAudioRecordView!!.getmCurState() == 3)) {
            mAudioRecordView!!.releaseAudioResource()
            mAudioRecordView!!.releasAudioManager()
        }
        if (rlAudioView != null && rlAudioView!!.visibility == View.VISIBLE
            && audioContainer?.visibility == View.VISIBLE) {
            rlAudioView!!.visibility = View.GONE
            mFilePathCallback?.onReceiveValue(null)
        }
    }
}
