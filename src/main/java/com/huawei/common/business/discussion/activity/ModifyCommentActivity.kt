package com.huawei.common.business.discussion.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.base.service.ApiException
import com.huawei.common.business.discussion.contract.ModifyCommentContract
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.presenter.ModifyCommentPresenter
import com.huawei.common.utils.other.MsgEditText
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.discussion.DiscussionMediaInputLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Edits a comment or a reply: its text and, for a course comment, its attachments. Extras (from
 * CommonRouter.showModifyCommentActivity): discussion_comment, edxCourseId, issubportal,
 * id_from_audio.
 */
class ModifyCommentActivity : AllBaseActivity(), ModifyCommentContract.View, View.OnClickListener {

    private val presenter by lazy { ModifyCommentPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)
        lifecycle.addObserver(presenter)
        val titleBar = findViewById<CommonTitleBar>(R.id.titleView)
        titleBar.centerTextView.setTextColor(Color.BLACK)
        titleBar.rightTextView.text = getString(R.string.iclass_comment_sent)
        titleBar.rightTextView.setTextColor(Color.DKGRAY)
        titleBar.leftImageButton.setOnClickListener { finish() }
        titleBar.rightTextView.setOnClickListener { submit() }
        // A comment has no type, topic or title.
        findViewById<View>(R.id.ll_type_and_topic_select).visibility = View.GONE
        findViewById<MsgEditText>(R.id.title_edit_text).visibility = View.GONE
        findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).setActivity(this)
        findViewById<ImageButton>(R.id.iv_select_image).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_start_at).setOnClickListener(this)
        presenter.initData(intent.extras)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_select_image -> findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).handleImageSelect()
            R.id.iv_start_at -> presenter.goToUserByIcon(this)
        }
    }

    private fun submit() {
        val content = findViewById<MsgEditText>(R.id.content_edit_text)
        val input = findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout)
        if (content.text.toString().isBlank() && input.selectedImagePaths.isEmpty() && input.audioFilePath.isNullOrEmpty()) {
            ToastUtils.toastCenterShort(this, getString(R.string.add_post_empty_body))
            return
        }
        presenter.modifyComment(content.text.toString(), input.audioFilePath, input.audioRecordLength.toInt(),
            input.selectedImagePaths, content.userIdString)
        showWaitDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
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

    override fun showImages(urls: List<String>?) {
        findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).addImages(urls)
    }

    override fun showAudio(duration: Float, path: String?) {
        if (!path.isNullOrEmpty()) {
            findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).showAudioPlayView(duration, path)
        }
    }

    override fun showType(isSubportal: Boolean, isResponse: Boolean) {
        findViewById<CommonTitleBar>(R.id.titleView).centerTextView.text =
            getString(if (isResponse) R.string.edit_comment else R.string.edit_reply)
        findViewById<ImageView>(R.id.iv_start_at).visibility = if (isSubportal) View.GONE else View.VISIBLE
    }

    override fun showContent(content: String?) {
        findViewById<MsgEditText>(R.id.content_edit_text).setText(content)
    }

    override fun showMediaTools(isVisible: Boolean) {
        findViewById<LinearLayout>(R.id.ll_add_component).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showModifySuccess(comment: DiscussionComment) {
        dismissWaitDialog()
        ToastUtils.toastCenterShort(this, getString(R.string.modify_success))
        setResult(RESULT_OK, Intent().putExtra("discussion_comment", comment))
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
}
