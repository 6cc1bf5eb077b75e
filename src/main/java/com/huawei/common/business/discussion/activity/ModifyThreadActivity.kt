/*
 * Edits a thread on the new-post layout, driven by a presenter that receives the intent extras in
 * initData. The presenter fills the form through the view contract's init and show methods. The
 * activity passes user choices back through setThreadType, setTitle, setContent and updateTopic.
 * The topic row goes through the presenter, and showTopicSelect opens the matching topic screen,
 * whose result returns in onActivityResult. save sends the media with modifyThread and waits for
 * showModifySuccess or showModifyFail.
 */
package com.huawei.common.business.discussion.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.business.discussion.contract.ModifyThreadContract
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.presenter.ModifyThreadPresenter
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.other.MsgEditText
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.discussion.DiscussionMediaInputLayout
import com.huawei.common.widget.discussion.SimpleItemSelectPopupWindow
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Edit a thread: type, topic, title, body and (course threads) images and audio. Opened by
 * CommonRouter.showModifyThreadActivity with the thread as JSON; the new-post form is reused.
 */
class ModifyThreadActivity : AllBaseActivity(), ModifyThreadContract.View {

    /**
     * Lazy, created with this activity as its view; onCreate registers it as a lifecycle observer
     * before initData.
     */
    private val presenter by lazy { ModifyThreadPresenter(this) }

    /**
     * Null until initTypeWindow runs in onCreate; a tap on the type row does nothing while it is
     * null.
     */
    private var typeWindow: SimpleItemSelectPopupWindow? = null

    private val titleBar by lazy { findViewById<CommonTitleBar>(R.id.titleView) }
    private val titleEdit by lazy { findViewById<MsgEditText>(R.id.title_edit_text) }
    private val contentEdit by lazy { findViewById<MsgEditText>(R.id.content_edit_text) }
    private val mediaInput by lazy { findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout) }
    private val topicText by lazy { findViewById<TextView>(R.id.tv_post_topic) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lazy views below look up ids in this layout, so none may be read before this call.
        setContentView(R.layout.activity_add_post)
        titleBar.centerTextView.text = getString(R.string.discussion_edit_post)
        titleBar.centerTextView.setTextColor(Color.BLACK)
        titleBar.rightTextView.text = getString(R.string.discussion_edit_save)
        titleBar.rightTextView.setTextColor(Color.DKGRAY)
        titleBar.leftImageButton.setOnClickListener { finish() }
        titleBar.rightTextView.setOnClickListener { save() }
        mediaInput.setActivity(this)
        initTypeWindow()
        findViewById<LinearLayout>(R.id.ll_select_post_type).setOnClickListener { typeWindow?.show(this) }
        findViewById<LinearLayout>(R.id.ll_select_post_topic).setOnClickListener { presenter.buildTopicSelectBundle() }
        findViewById<ImageButton>(R.id.iv_select_image).setOnClickListener { mediaInput.handleImageSelect() }
        lifecycle.addObserver(presenter)
        presenter.initData(intent.extras)
    }

    private fun save() {
        val title = titleEdit.text.toString()
        val content = contentEdit.text.toString()
        // The title is checked before the body, so when both are blank only the title toast shows;
        // whitespace-only text such as "  " counts as blank.
        if (title.isBlank()) {
            ToastUtils.toastCenterShort(this, getString(R.string.add_post_empty_title))
            return
        }
        if (content.isBlank()) {
            ToastUtils.toastCenterShort(this, getString(R.string.add_post_empty_body))
            return
        }
        // The title and body go to the presenter first, because modifyThread takes only the media
        // and the user id string of contentEdit.
        presenter.setTitle(title)
        presenter.setContent(content)
        showWaitDialog()
        presenter.modifyThread(
            mediaInput.audioFilePath, mediaInput.audioRecordLength.toInt(),
            mediaInput.selectedImagePaths, contentEdit.userIdString
        )
    }

    override fun initOrigin(isSubportal: Boolean, isAudio: Boolean) {
        // Sub-portal edits send only title, body and topic; threads of an audio course have no
        // type and no topic.
        val showType = !isSubportal && !isAudio
        // For example, a course thread that is not audio (false, false) shows type, topic and
        // media. A sub-portal thread shows only the topic row, and an audio thread shows none of
        // the three.
        findViewById<LinearLayout>(R.id.ll_select_post_type).visibility = if (showType) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_select_post_topic).visibility = if (isAudio) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_add_component).visibility = if (showType) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.btn_start_record).visibility = View.GONE
        mediaInput.visibility = if (showType) View.VISIBLE else View.GONE
    }

    override fun initTypeWindow() {
        // The order of this list matters: onItemClick compares the choice with the first string,
        // so any other label maps to TYPE_QUESTION.
        val types = arrayListOf(getString(R.string.post_type_discussion), getString(R.string.post_type_question))
        typeWindow = SimpleItemSelectPopupWindow(this, types)
        typeWindow?.setOnBottomSheetClickListener(object : SimpleItemSelectPopupWindow.OnBottomSheetClickListener {
            override fun onItemClick(itemName: String) {
                findViewById<TextView>(R.id.tv_post_type).text = itemName
                presenter.setThreadType(
                    if (types[0] == itemName) DiscussionThread.TYPE_DISCUSSION else DiscussionThread.TYPE_QUESTION
                )
            }

            // Closing the picker without a choice leaves the label and the presenter's type
            // unchanged.
            override fun onDismissWithoutClick() {
            }
        })
    }

    override fun showNoTopic() {
        topicText.text = ""
    }

    override fun showLoading() {
        topicText.text = getString(R.string.discussion_edit_loading_topics)
    }

    /**
     * Closes the screen after the toast without setting a result, so the caller receives
     * RESULT_CANCELED.
     */
    override fun showError() {
        ToastUtils.toastCenterShort(this, getString(R.string.discussion_edit_load_failed))
        finish()
    }

    override fun showImages(urls: List<String>?) {
        mediaInput.addImages(urls)
    }

    override fun showAudio(duration: Float, path: String?) {
        mediaInput.showAudioPlayView(duration, path ?: "")
    }

    override fun showTopicSelect(isSubportal: Boolean, bundle: Bundle?) {
        // Sub-portal threads open the sub-portal topic screen and all others the course topic
        // screen. The result returns under GET_DISCUSSION_TOPIC_CODE, and a null bundle opens the
        // screen with no extras.
        val target = if (isSubportal) SubportalDiscussionTopicActivity::class.java else CourseDiscussionTopicActivity::class.java
        val intent = Intent(this, target)
        bundle?.let { intent.putExtras(it) }
        startActivityForResult(intent, CommonRouter.GET_DISCUSSION_TOPIC_CODE)
    }

    override fun showType(type: String?) {
        // Any type other than TYPE_QUESTION, null included, is shown as a discussion.
        findViewById<TextView>(R.id.tv_post_type).setText(
            if (DiscussionThread.TYPE_QUESTION == type) R.string.post_type_question else R.string.post_type_discussion
        )
    }

    override fun showTitle(title: String?) {
        titleEdit.setText(title)
    }

    override fun showContent(content: String?) {
        contentEdit.setText(content)
    }

    override fun showTopic(name: String?) {
        topicText.text = name
    }

    override fun showModifySuccess(thread: DiscussionThread) {
        dismissWaitDialog()
        ToastUtils.toastCenterShort(this, getString(R.string.discussion_edit_saved))
        // Hands the saved thread back with RESULT_OK under the extra key "discussion_thread".
        setResult(RESULT_OK, Intent().putExtra("discussion_thread", thread))
        finish()
    }

    override fun showModifyFail(e: Throwable) {
        dismissWaitDialog()
        // Only the wait dialog closes; the form stays filled, so saving can be retried.
        ToastUtils.toastCenterShort(this, getString(R.string.create_new_data_request_exception))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // The topic result reaches updateTopic whatever its resultCode, so data may be null
            // after a cancelled pick; album and camera results pass their resultCode on to the
            // media input.
            requestCode == CommonRouter.GET_DISCUSSION_TOPIC_CODE -> presenter.updateTopic(data)
            requestCode == CommonRouter.REQ_OPEN_ALBUM || requestCode == CommonRouter.REQ_OPEN_CAMERA -> mediaInput.onPicSelectResult(requestCode, resultCode, data)
        }
    }
}
