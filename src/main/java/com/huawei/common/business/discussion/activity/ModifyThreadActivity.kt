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
import com.huawei.common.base.service.ApiException
import com.huawei.common.business.discussion.contract.ModifyThreadContract
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.presenter.ModifyThreadPresenter
import com.huawei.common.utils.other.MsgEditText
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.discussion.DiscussionMediaInputLayout
import com.huawei.common.widget.discussion.SimpleItemSelectPopupWindow
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Edits a post: its type, topic, title, body and attachments, on the same form as a new post.
 * Extras (from CommonRouter.showModifyThreadActivity): discussion_id, discussion_thread (JSON),
 * issubportal, id_from_audio.
 */
class ModifyThreadActivity : AllBaseActivity(), ModifyThreadContract.View, View.OnClickListener {

    private val presenter by lazy { ModifyThreadPresenter(this) }
    private var isSubportal = false
    private var mPostTypeSelectWindow: SimpleItemSelectPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)
        lifecycle.addObserver(presenter)
        val titleBar = findViewById<CommonTitleBar>(R.id.titleView)
        titleBar.centerTextView.text = getString(R.string.edit_post)
        titleBar.centerTextView.setTextColor(Color.BLACK)
        titleBar.rightTextView.text = getString(R.string.iclass_comment_sent)
        titleBar.rightTextView.setTextColor(Color.DKGRAY)
        titleBar.leftImageButton.setOnClickListener { finish() }
        titleBar.rightTextView.setOnClickListener { submit() }
        findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).setActivity(this)
        findViewById<LinearLayout>(R.id.ll_select_post_type).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_select_post_topic).setOnClickListener(this)
        findViewById<ImageButton>(R.id.iv_select_image).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_start_at).setOnClickListener(this)
        initTypeWindow()
        presenter.initData(intent.extras)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_select_post_type -> mPostTypeSelectWindow?.show(this)
            R.id.ll_select_post_topic -> presenter.buildTopicSelectBundle()
            R.id.iv_select_image -> findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).handleImageSelect()
            R.id.iv_start_at -> presenter.goToUserByIcon(this)
        }
    }

    private fun submit() {
        val title = findViewById<MsgEditText>(R.id.title_edit_text).text.toString()
        if (title.isBlank()) {
            ToastUtils.toastCenterShort(this, getString(R.string.add_post_empty_title))
            return
        }
        val input = findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout)
        val content = findViewById<MsgEditText>(R.id.content_edit_text)
        presenter.setTitle(title)
        presenter.setContent(content.text.toString())
        presenter.modifyThread(input.audioFilePath, input.audioRecordLength.toInt(), input.selectedImagePaths, content.userIdString)
        showWaitDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 80 -> presenter.updateTopic(data)
            requestCode == 1 || requestCode == 2 ->
                findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).onPicSelectResult(requestCode, resultCode, data)
            (requestCode == 70 || requestCode == 90) && resultCode == 60 && data != null ->
                findViewById<MsgEditText>(R.id.content_edit_text).addAtSpan(
                    if (requestCode == 90) "@" else null,
                    data.getStringExtra("current_select_name"),
                    data.getStringExtra("currennt_select_id")
                )
        }
    }

    override fun showNoTopic() {
        dismissWaitDialog()
        findViewById<TextView>(R.id.tv_post_topic).text = ""
        ToastUtils.toastCenterShort(this, getString(R.string.get_discussion_topic_request_exception))
    }

    override fun showLoading() {
        showWaitDialog()
    }

    override fun showError() {
        dismissWaitDialog()
        ToastUtils.toastCenterShort(this, getString(R.string.create_new_data_request_exception))
    }

    override fun showImages(urls: List<String>?) {
        findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).addImages(urls)
    }

    override fun showAudio(duration: Float, path: String?) {
        if (!path.isNullOrEmpty()) {
            findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).showAudioPlayView(duration, path)
        }
    }

    override fun initTypeWindow() {
        val typeList = arrayListOf(getString(R.string.post_type_discussion), getString(R.string.post_type_question))
        mPostTypeSelectWindow = SimpleItemSelectPopupWindow(this, typeList).apply {
            setOnBottomSheetClickListener(object : SimpleItemSelectPopupWindow.OnBottomSheetClickListener {
                override fun onItemClick(itemName: String) {
                    val type = if (typeList[0] == itemName) TYPE_DISCUSSION else TYPE_QUESTION
                    presenter.setThreadType(type)
                    showType(type)
                }

                override fun onDismissWithoutClick() {
                }
            })
        }
    }

    override fun initOrigin(isSubportal: Boolean, isAudio: Boolean) {
        this.isSubportal = isSubportal
        // Sub-portal posts have no type; posts from an audio page carry no media.
        findViewById<LinearLayout>(R.id.ll_select_post_type).visibility = if (isSubportal) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_add_component).visibility = if (isSubportal || isAudio) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_start_at).visibility = if (isSubportal) View.GONE else View.VISIBLE
    }

    override fun showTopicSelect(isSubportal: Boolean, bundle: Bundle?) {
        val target = if (isSubportal) SubportalDiscussionTopicActivity::class.java else CourseDiscussionTopicActivity::class.java
        val intent = Intent(this, target)
        bundle?.let { intent.putExtras(it) }
        startActivityForResult(intent, 80)
    }

    override fun showType(type: String?) {
        findViewById<TextView>(R.id.tv_post_type).text =
            getString(if (type == TYPE_QUESTION) R.string.post_type_question else R.string.post_type_discussion)
    }

    override fun showTitle(title: String?) {
        findViewById<MsgEditText>(R.id.title_edit_text).setText(title)
    }

    override fun showContent(content: String?) {
        findViewById<MsgEditText>(R.id.content_edit_text).setText(content)
    }

    override fun showTopic(name: String?) {
        dismissWaitDialog()
        findViewById<TextView>(R.id.tv_post_topic).text = name
    }

    override fun showModifySuccess(thread: DiscussionThread) {
        dismissWaitDialog()
        ToastUtils.toastCenterShort(this, getString(R.string.modify_success))
        setResult(RESULT_OK, Intent().putExtra("discussion_thread", thread))
        finish()
    }

    override fun showModifyFail(e: Throwable) {
        dismissWaitDialog()
        ToastUtils.toastCenterShort(
            this, getString(
                when (e) {
                    is ApiException.NoNetworkException -> R.string.create_new_data_network_exception
                    is ApiException.SenstiveWordException -> R.string.senstive_failed
                    else -> R.string.create_new_data_request_exception
                }
            )
        )
    }

    companion object {
        private const val TYPE_DISCUSSION = "discussion"
        private const val TYPE_QUESTION = "question"
    }
}
