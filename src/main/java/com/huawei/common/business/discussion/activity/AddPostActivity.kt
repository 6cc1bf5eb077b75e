/*
 * Lets a user compose a discussion post with a title, a body, a topic, optional images, one audio
 * clip and @-mentions, then hands it to AddPostPresenter for creation. The "issubportal" extra
 * picks one of two modes. Subportal mode reads a topic list plus parent and child indices and
 * hides the post-type and media rows. Course mode reads a single DiscussionTopic and shows those
 * rows. Topic, image and mention pickers are separate activities whose results come back through
 * onActivityResult and update topicId or the body text. handlePostThread validates through
 * getPostEnabledState, passes the fields to the presenter and shows a wait dialog that
 * createPostSuccess or createPostFail dismisses.
 */
package com.huawei.common.business.discussion.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.service.ApiException
import com.huawei.common.business.discussion.contract.AddPostContract
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.DiscussionTopic
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic
import com.huawei.common.business.discussion.presenter.AddPostPresenter
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.Language
import com.huawei.common.utils.other.MsgEditText
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.discussion.DiscussionMediaInputLayout
import com.huawei.common.widget.discussion.MediaManager
import com.huawei.common.widget.discussion.SimpleItemSelectPopupWindow
import com.huawei.common.widget.discussion.audio.AudioFinishedListener
import com.huawei.common.widget.discussion.audio.AudioRecordView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import java.io.File
import java.io.Serializable
import pub.devrel.easypermissions.EasyPermissions

/**
 * Discussion-add-post
 */
open class AddPostActivity : AllBaseActivity(), AddPostContract.View, View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Set in initData from the "issubportal" extra. initView, isAtAvailable, onClick and
     * onActivityResult all branch on it, so it must be set before initView runs.
     */
    private var isFromSubportal = false
    /**
     * Subportal topic tree, read from "subportal_topic_list" in initView. parentTopicIndex indexes
     * this list, and childTopicIndex indexes that entry's value.subTopics.
     */
    private var discussionTopics: List<SubportalDiscussionTopic.DiscussionTopic> = ArrayList()
    private var parentTopicIndex = 0
    private var childTopicIndex = 0
    private var mPostTypeSelectWindow: SimpleItemSelectPopupWindow? = null
    /**
     * Identifier of the chosen topic, taken from the launch intent in initView and later from
     * picker results. When it is null or empty, both getPostEnabledState and handlePostThread
     * refuse to post.
     */
    var topicId: String? = null

    /**
     * Built lazily on first access, which is initData, where it is also registered as a lifecycle
     * observer before it receives the intent extras.
     */
    val presenter by lazy { AddPostPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)
        // Order matters: initData sets isFromSubportal, which initView reads, and initListener
        // runs last so it can attach to views that initView has configured.
        initData()
        initView()
        initListener()
    }

    override fun initData() {
        lifecycle.addObserver(presenter)
        // The presenter receives the raw extras. mCourseId, which onClick later forwards to the
        // course topic picker, is read from the presenter.
        presenter.initData(intent.extras)
        isFromSubportal = intent.getBooleanExtra("issubportal", false)
    }

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.titleView).centerTextView.text = getString(R.string.create_new_post)
        findViewById<CommonTitleBar>(R.id.titleView).rightTextView.text = getString(R.string.iclass_comment_sent)
        findViewById<CommonTitleBar>(R.id.titleView).rightTextView.setTextColor(Color.DKGRAY)
        findViewById<CommonTitleBar>(R.id.titleView).centerTextView.setTextColor(Color.BLACK)
        // The mention icon is made visible only when isAtAvailable returns true. That is never the
        // case in subportal or RalmeRen mode.
        if(isAtAvailable()) {
            findViewById<ImageView>(R.id.iv_start_at).visibility = View.VISIBLE
        }
        if (isFromSubportal) {
            findViewById<LinearLayout>(R.id.ll_select_post_type).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_add_component).visibility = View.GONE
            // Unchecked cast of the serialized list. The same list is sent back to
            // SubportalDiscussionTopicActivity when the topic row is tapped.
            discussionTopics = intent.getSerializableExtra("subportal_topic_list") as List<SubportalDiscussionTopic.DiscussionTopic>
            parseSubportalExtras(intent.extras)
        } else {
            var discussionTopic = intent.getSerializableExtra("discussion_topic") as DiscussionTopic?
            findViewById<LinearLayout>(R.id.ll_select_post_type).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_add_component).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_start_record).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.iv_select_image).visibility = View.VISIBLE
            if (null != discussionTopic) {
                // An "all" or "following" pseudo-topic is swapped for the general topics item. A
                // category with a null identifier falls to its first child, so topicId gets a real
                // identifier. If that category has no children, topicId stays null and posting is
                // refused.
                if (discussionTopic.isAllType || discussionTopic.isFollowingType) {
                    discussionTopic = DiscussionTopic.getGeneralTopicsItem(this)
                } else if (discussionTopic.identifier == null) {
                    if (discussionTopic.children.isNotEmpty()) {
                        discussionTopic = discussionTopic.children[0]
                    }
                }
                findViewById<TextView>(R.id.tv_post_topic).text = discussionTopic?.name
                topicId = discussionTopic?.identifier
            }
        }
        findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).setActivity(this)
        // The popup is built once here, and its selection drives the presenter's thread type until
        // the user picks again.
        initPostTypeSelectWindow()
    }

    private fun initPostTypeSelectWindow() {
        val typeList = ArrayList<String>()
        typeList.add(getString(R.string.post_type_discussion))
        typeList.add(getString(R.string.post_type_question))
        mPostTypeSelectWindow = SimpleItemSelectPopupWindow(this, typeList)
        mPostTypeSelectWindow?.setOnBottomSheetClickListener(object : SimpleItemSelectPopupWindow.OnBottomSheetClickListener {
            override fun onItemClick(itemName: String) {
                findViewById<TextView>(R.id.tv_post_type).text = itemName
                // The choice is matched by its displayed text: the first entry (discussion) calls
                // setThreadTypeDiscussion, and any other entry calls setThreadTypeQuestion.
                if (typeList[0] == itemName) {
                    presenter.setThreadTypeDiscussion()
                } else {
                    presenter.setThreadTypeQuestion()
                }
            }

            override fun onDismissWithoutClick() {

            }
        })
    }

    /**
     * Reads the launch intent at startup and the picker's result extras later, so both must use
     * the keys "topic_parent_index" and "topic_child_index". A missing key defaults to 0. A null
     * bundle changes nothing.
     */
    private fun parseSubportalExtras(bundle: Bundle?) {
        if (null != bundle) {
            parentTopicIndex = bundle.getInt("topic_parent_index", 0)
            childTopicIndex = bundle.getInt("topic_child_index", 0)
            // Example: with a list of size 2, parent index 2 yields null, so the label and topicId
            // stay as they were. With parent 1, child 0 and three subTopics, subtopic 0 is used.
            // If the child index is out of range, the parent entry itself is used.
            var discussionTopic = if (parentTopicIndex < discussionTopics!!.size) discussionTopics!![parentTopicIndex] else null
            if (null != discussionTopic && null != discussionTopic.value && null != discussionTopic.value.subTopics && childTopicIndex < discussionTopic.value.subTopics!!.size) {
                discussionTopic = discussionTopic.value.subTopics!![childTopicIndex]
            }
            if (null != discussionTopic) {
                // Uses the Chinese name when Language.isZHLanguage() is true and the English name
                // otherwise, falling back to the Chinese name when the chosen one is null.
                val topicName = (if (Language.isZHLanguage()) discussionTopic.value?.topicNameZh else discussionTopic.value?.topicNameEn)
                        ?: discussionTopic.value?.topicNameZh
                findViewById<TextView>(R.id.tv_post_topic).text = topicName
                topicId = discussionTopic.value.topicId
            }
        }
    }
    /** * 是否可以@人 */
    open fun isAtAvailable(): Boolean {
        // RalmeRen builds and subportal mode never allow mentions. These checks come first, so no
        // count or toast happens for them.
        if (CAppProxy.isRalmeRen) {
            return false
        } else if (isFromSubportal) {
            return false
        }
        // Allows at most 10 mentions. With 9 users already in the body it returns true. With 10 it
        // shows at_most_count and returns false, and that toast appears from every caller,
        // including initView.
        if (findViewById<MsgEditText>(R.id.content_edit_text).usersCount < 10) {
            return true
        } else {
            Toast.makeText(this, R.string.at_most_count, Toast.LENGTH_SHORT).show()
            return false
        }
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.titleView).leftImageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<CommonTitleBar>(R.id.titleView).rightTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                handlePostThread()
            }
        })
        // The title field takes focus first, so the keyboard starts on the title rather than the
        // body.
        findViewById<MsgEditText>(R.id.title_edit_text).requestFocus()
        findViewById<MsgEditText>(R.id.title_edit_text).setOnClickListener(this)
        findViewById<MsgEditText>(R.id.content_edit_text).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_select_post_topic).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_select_post_type).setOnClickListener(this)
        findViewById<ImageButton>(R.id.iv_select_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).handleImageSelect()
            }
        })
        findViewById<ImageView>(R.id.btn_start_record).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                handleStartVoiceRecord()
            }
        })
        findViewById<ImageView>(R.id.iv_start_at).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(isAtAvailable()) {
                    presenter.goToAtUserByIcon(this@AddPostActivity)
                }

            }
        })
        // Re-evaluated after each media change. The image button is disabled once
        // selectedImagePaths reaches CommonUtils.SELECTED_MAX_NUM, and the record button is
        // disabled while an audio path is set, so a post carries at most one clip.
        findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).setOnAudioRecordFinishListener(object : DiscussionMediaInputLayout.OnMediaInputStateChangeListener {
            override fun onMediaInputStateChange() {
                val canAddPic = findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).selectedImagePaths.size != CommonUtils.SELECTED_MAX_NUM
                val audePath = findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).audioFilePath
                val audioEmpty = EmptyHelper.isEmpty(audePath)
                findViewById<ImageButton>(R.id.iv_select_image).isEnabled = canAddPic
                findViewById<ImageView>(R.id.btn_start_record).isEnabled = audioEmpty
            }
        })
        findViewById<AudioRecordView>(R.id.ar_view).setAudioFinishedListener(object : AudioFinishedListener {
            override fun onFinish(seconds: Float, filePath: String?) {
                // A zero-second recording or a missing path is ignored. The non-empty check comes
                // before filePath!! is used.
                if (seconds != 0F && !EmptyHelper.isEmpty(filePath)) {
                    findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).showAudioPlayView(seconds, filePath!!)
                    val canAddPic = (findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).selectedImagePaths.size != CommonUtils.SELECTED_MAX_NUM)
                    val audioEmpty = EmptyHelper.isEmpty(findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).audioFilePath)
                    findViewById<ImageButton>(R.id.iv_select_image).isEnabled = canAddPic
                    findViewById<ImageView>(R.id.btn_start_record).isEnabled = audioEmpty
                    // Once a clip is attached, the recorder panel is hidden, because the record
                    // button is now disabled.
                    if(!audioEmpty) {
                        findViewById<FrameLayout>(R.id.rl_audio_view).visibility = View.GONE
                    }
                }
            }
        })
        // Tapping the body while the recorder panel is visible hides the panel. It returns false
        // so the edit text still processes the touch itself (cursor, keyboard).
        findViewById<MsgEditText>(R.id.content_edit_text).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP && isAudioShow()) {
                    // Pins the scroll view at its current pixel height with weight 0, so hiding
                    // the panel and the keyboard does not make it jump. unlockContentHeightDelayed
                    // restores weight 1 after 200 ms.
                    lockContentHeight()
                    PublicUtil.hideSoftInput(this@AddPostActivity)
                    findViewById<FrameLayout>(R.id.rl_audio_view).visibility = View.GONE
                    unlockContentHeightDelayed()
                }
                return false
            }
        })
        findViewById<MsgEditText>(R.id.content_edit_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Fires when exactly one character is inserted and that inserted character is "@".
                // count == 1 also guarantees s is not empty.
                if ((count) == 1 && MASK_STR.get(0) == s[start]) {
                    if(isAtAvailable()) {
                        presenter.goToAtUser(this@AddPostActivity)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Only the post-type and topic rows have branches. Clicks on the two edit texts match neither
     * branch and do nothing here.
     */
    override fun onClick(v: View?) {
        var id = v?.id
        if (id == findViewById<LinearLayout>(R.id.ll_select_post_type).id) {
            mPostTypeSelectWindow?.show(this)
            return
        }
        id = v?.id
        if (id == findViewById<LinearLayout>(R.id.ll_select_post_topic).id) {
            if (isFromSubportal) {
                val bundle = Bundle()
                val intent = Intent(this, SubportalDiscussionTopicActivity::class.java)
                bundle.putSerializable("subportal_topic_list", discussionTopics as Serializable)
                bundle.putInt("topic_parent_index", parentTopicIndex)
                bundle.putInt("topic_child_index", childTopicIndex)
                intent.putExtras(bundle)
                // The result comes back as GET_DISCUSSION_TOPIC_CODE. The subportal picker gets the full
                // list and the current indices so it can show the current selection.
                startActivityForResult(intent, CommonRouter.GET_DISCUSSION_TOPIC_CODE)
            } else {
                // Course mode sends the course id and the current topicId so the picker can show
                // the selection. The reply is expected as a DiscussionTopicDepth under
                // "discussion_topic".
                val intent = Intent(this, CourseDiscussionTopicActivity::class.java)
                intent.putExtra("edxCourseId", presenter.mCourseId)
                intent.putExtra("selected_topic_id", topicId)
                startActivityForResult(intent, CommonRouter.GET_DISCUSSION_TOPIC_CODE)
            }
        }
    }

    open fun handlePostThread() {
        // getPostEnabledState shows the reason for any refusal as a toast. The topicId check
        // repeated here is what makes topicId!! below non-null.
        if (getPostEnabledState() && !topicId.isNullOrEmpty()) {
            val idsObj = findViewById<MsgEditText>(R.id.content_edit_text).userIdString
            // Title, content and topic are pushed into the presenter before createThread, which
            // takes the audio path, its length, the image paths and the content field's
            // userIdString as arguments.
            presenter.setThreadTitle(findViewById<MsgEditText>(R.id.title_edit_text).text.toString())
            presenter.setThreadContent(findViewById<MsgEditText>(R.id.content_edit_text).text.toString())
            presenter.setTopicId(topicId!!)
            presenter.createThread(findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).audioFilePath,
                    findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).audioRecordLength.toInt(),
                    findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).selectedImagePaths,
                    idsObj,
                    this)
            // The dialog is dismissed only by createPostSuccess or createPostFail, so the
            // presenter must report back through one of them.
            showWaitDialog()
        }
    }

    /**
     * Rules: the title must not be blank and a topic is required. RalmeRen requires text in the
     * body. Otherwise a blank body is accepted if at least one image is selected or the audio file
     * exists on disk. trim { it <= ' ' } strips spaces and control characters like String.trim.
     */
    open fun getPostEnabledState(): Boolean {
        val title = findViewById<MsgEditText>(R.id.title_edit_text).text.toString()
        val body = findViewById<MsgEditText>(R.id.content_edit_text).text.toString()
        // Checks run in order and stop at the first failure with one toast. Example: a blank title
        // and a missing topic show only the empty-title message.
        if (TextUtils.isEmpty(title.trim { it <= ' ' })) {
            ToastUtils.toastCenterShort(this, getString(R.string.add_post_empty_title))
            return false
        }
        if (topicId.isNullOrEmpty()) {
            ToastUtils.toastCenterShort(this, getString(R.string.get_discussion_topic_request_exception))
            return false
        }
        if(CAppProxy.isRalmeRen) {
            if(body.trim { it <= ' '}.isEmpty()) {
                ToastUtils.toastCenterShort(this, getString(R.string.add_post_empty_body))
                return false
            }
        } else {
            if (body.trim { it <= ' ' }.isEmpty()) {//内容为空
                val imagePaths = findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).selectedImagePaths
                if (imagePaths.isNullOrEmpty()) {
                    val audioPath = findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).audioFilePath
                    // Example: a body of only spaces, no images, and an audio path whose file was
                    // deleted gives add_post_empty_body and false. The same body with one selected
                    // image passes.
                    if (audioPath.isNullOrEmpty() || (!File(audioPath).exists())) {
                        ToastUtils.toastCenterShort(this, getString(R.string.add_post_empty_body))
                        return false
                    }
                }
            }
        }
        return true
    }

    override fun createPostSuccess(discussionThread: DiscussionThread?) {
        // The caller receives the thread under "discussion_thread" and the topic under "topic_id",
        // and the dialog is dismissed before the activity finishes.
        dismissWaitDialog()
        ToastUtils.toastCenterShort(this, getString(R.string.post_add_success))
        val data = Intent()
        val bundle = Bundle()
        bundle.putSerializable("discussion_thread", discussionThread)
        bundle.putString("topic_id", topicId)
        data.putExtras(bundle)
        // RESULT_CREATE_POST_SUCCESS carries the new thread and its topic id back to the caller.
        setResult(CommonRouter.RESULT_CREATE_POST_SUCCESS, data)
        finish()
    }

    override fun createPostFail(throwable: Throwable) {
        dismissWaitDialog()
        // NoNetworkException and SenstiveWordException get their own messages. Every other
        // throwable gets the generic request-failure toast.
        if (throwable is ApiException.NoNetworkException) {
            ToastUtils.toastCenterShort(this, getString(R.string.create_new_data_network_exception))
        }else if (throwable is ApiException.SenstiveWordException) {
            ToastUtils.toastCenterShort(this, getString(R.string.senstive_failed))
        } else {
            ToastUtils.toastCenterShort(this, getString(R.string.create_new_data_request_exception))
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i("tiaoshi", "onPermissionsGranted: ")
        // REQUEST_CODE_AUDIO is the record request. It proceeds only when all three requested permissions are
        // reported granted in this callback. REQUEST_CODE_CAMERA opens the image chooser.
        if (requestCode == CommonUtils.REQUEST_CODE_AUDIO && EmptyHelper.isNotEmpty(perms) && perms.size == 3) {

            showRecordAudio()
        } else if (requestCode == CommonUtils.REQUEST_CODE_CAMERA) {
            findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).showImagePopWindow()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.i("tiaoshi", "onPermissionsDenied: ")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun lockContentHeight() {
        // The cast assumes the scroll view's parent is a LinearLayout. Changing the params here
        // does not relayout by itself; the requestLayout in the delayed unlock applies both
        // changes.
        val params = findViewById<ScrollView>(R.id.content).layoutParams as LinearLayout.LayoutParams
        params.height = findViewById<ScrollView>(R.id.content).height
        params.weight = 0F
    }

    private fun unlockContentHeightDelayed() {
        // Posted on the body field with a 200 ms delay so the unlock runs after the panel or
        // keyboard change has settled.
        findViewById<MsgEditText>(R.id.content_edit_text).postDelayed(object : Runnable {
            override fun run() {
                (findViewById<ScrollView>(R.id.content).layoutParams as LinearLayout.LayoutParams).weight = 1F
                findViewById<ScrollView>(R.id.content).requestLayout()
            }
        }, 200L)
    }

    private fun isAudioShow(): Boolean {
        return findViewById<FrameLayout>(R.id.rl_audio_view).visibility == View.VISIBLE
    }

    private fun handleStartVoiceRecord() {
        // Needs microphone plus storage read and write. If any is missing, the request goes out
        // under REQUEST_CODE_AUDIO and the recorder opens later from onPermissionsGranted.
        // Otherwise it opens at once.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(
                    this,
                    resources.getString(R.string.wecamera_runtime_perm_camera_and_microphone_rationale),
                    CommonUtils.REQUEST_CODE_AUDIO,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            showRecordAudio()
        }
    }

    private fun showRecordAudio() {
        // Works as a toggle. A visible panel is hidden. A hidden panel is shown after the soft
        // keyboard is dismissed so the two do not overlap, both wrapped in the same height lock.
        if (findViewById<FrameLayout>(R.id.rl_audio_view).visibility == View.VISIBLE) {

            lockContentHeight()
            findViewById<FrameLayout>(R.id.rl_audio_view).visibility = View.GONE
            unlockContentHeightDelayed()
        } else {

            lockContentHeight()
            PublicUtil.hideSoftInput(this)
            findViewById<FrameLayout>(R.id.rl_audio_view).visibility = View.VISIBLE
            unlockContentHeightDelayed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops shared playback and the attached clip's playback. The recorder is reset only when
        // mCurState is STATE_RECORDING or 3, and its audio resources are then released in every
        // case.
        MediaManager.reset()
        findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).pauseAudioPlay()
        if (findViewById<AudioRecordView>(R.id.ar_view).mCurState == AudioRecordView.STATE_RECORDING || findViewById<AudioRecordView>(R.id.ar_view).mCurState == 3) {
            findViewById<AudioRecordView>(R.id.ar_view).resetAudio()
        }

        findViewById<AudioRecordView>(R.id.ar_view).releaseAudioResource()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Topic selection, image selection and the two mention picks each come back under their own
        // request code.
        if (requestCode == CommonRouter.GET_DISCUSSION_TOPIC_CODE) {//请求话题标签
            // Subportal replies are parsed exactly like the launch extras. Course replies must
            // carry a DiscussionTopicDepth. A cancelled picker with null data leaves the topic
            // unchanged in both modes.
            if (isFromSubportal) {
                if (null != data && null != data.extras) {
                    parseSubportalExtras(data.extras)
                }
            } else {
                if (data?.getSerializableExtra("discussion_topic") != null) {
                    val discussionTopicDepth = data.getSerializableExtra("discussion_topic") as DiscussionTopicDepth
                    val discussionTopic = discussionTopicDepth.discussionTopic
                    findViewById<TextView>(R.id.tv_post_topic).text = discussionTopic.name
                    topicId = discussionTopic.identifier
                }
            }
        } else if (requestCode == CommonRouter.REQ_OPEN_CAMERA || requestCode == CommonRouter.REQ_OPEN_ALBUM) {
            // Camera and album results go to the media layout unchanged, together with the
            // original request and result codes.
            findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).onPicSelectResult(requestCode, resultCode, data)
        } else if (requestCode == CommonRouter.SELECT_USER_CODE && resultCode == CommonRouter.RESULT_SELECT_USER_SUCCESS) {
            // RESULT_SELECT_USER_SUCCESS is expected to carry data; a null intent throws here.
            data!!
            // The extra keys are read exactly as spelled here, and the picker must write the same
            // keys.
            val name:String? = data.getStringExtra("current_select_name")
            val userId:String? = data.getStringExtra("currennt_select_id")
            // SELECT_USER_CODE is sent when "@" is typed and SELECT_USER_CODE_BY_ICON from the mention
            // icon. This branch passes null, so no "@" before the cursor is removed; the icon branch
            // passes MASK_STR, which removes an "@" found just before the cursor.
            findViewById<MsgEditText>(R.id.content_edit_text).addAtSpan(null,name, userId)
        } else if (requestCode == CommonRouter.SELECT_USER_CODE_BY_ICON && resultCode == CommonRouter.RESULT_SELECT_USER_SUCCESS) {//请求话题@
            data!!
            val name:String? = data.getStringExtra("current_select_name")
            val userId:String? = data.getStringExtra("currennt_select_id")
            findViewById<MsgEditText>(R.id.content_edit_text).addAtSpan(MASK_STR, name, userId)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared media player and the recorder's audio manager when the activity is
        // destroyed.
        MediaManager.release()
        findViewById<AudioRecordView>(R.id.ar_view).releasAudioManager()
        findViewById<MsgEditText>(R.id.content_edit_text).addTextChangedListener(null)
    }

    companion object {
        /**
         * The mention trigger. onTextChanged compares each single inserted character against it,
         * and icon-based picks pass it to addAtSpan.
         */
        private val MASK_STR = "@"
    }
}
