/*
 * Reuses the add-post screen for a comment that can carry an audio recording and images: it hides
 * the title field, the type and topic selector and the record button, then focuses the content
 * field and opens the keyboard after a short delay. On submit, handlePostThread checks
 * getPostEnabledState and topicId, derives a title from the text, gives title, content and topic
 * id to the presenter, then calls createThread with the media layout's audio path, length and
 * images plus the content field's userIdString. createPostSuccess adds a centred toast after the
 * inherited handling.
 */
package com.huawei.common.business.discussion.activity

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout

import com.huawei.common.base.R
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.utils.other.MsgEditText
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.discussion.DiscussionMediaInputLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * 音频评论编辑的Activity
 */
class AudioCommentAddActivity : AddPostActivity() {

    /**
     * activity childView没有layout布局，使用addPost本身的布局
     */
    override fun initView() {
        // Runs first so the inherited layout exists before its title is changed and its views are
        // hidden below.
        super.initView()
        findViewById<CommonTitleBar>(R.id.titleView).centerTextView.text =
            getString(R.string.curriculum_discuss)
        findViewById<MsgEditText>(R.id.title_edit_text).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_type_and_topic_select).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start_record).visibility = View.GONE
        //弹出键盘
        findViewById<MsgEditText>(R.id.content_edit_text).postDelayed({
            // Runs 200 ms after posting; if the service is not an InputMethodManager the as? cast
            // gives null and no keyboard is shown.
            findViewById<MsgEditText>(R.id.content_edit_text).isFocusable = true
            findViewById<MsgEditText>(R.id.content_edit_text).requestFocus()
            val inputMethodManager =
                this.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(
                findViewById(R.id.content_edit_text),
                0
            )
        }, 200)
    }

    /**
     * 是否支持@用户功能
     */
    override fun isAtAvailable() = false

    /**
     * 执行提交操作
     */
    override fun handlePostThread() {
        // getPostEnabledState shows its own toast when nothing was entered; a null topicId returns
        // quietly, which also keeps the later topicId!! from throwing.
        if (!getPostEnabledState() || topicId == null) {
            return
        }
        //音频评论，标题使用评论的前30个字来显示
        //内容为空的话，标题使用R.string.attachment_pic
        val commentEtString = findViewById<MsgEditText>(R.id.content_edit_text).text.toString()
        if (commentEtString.isNotEmpty()) {
            // Longer text is cut to its first 30 characters, e.g. a 45-character comment gives
            // characters 0 to 29 as the title, while a 12-character one is used whole.
            if (commentEtString.length > 30) {
                presenter.setThreadTitle(commentEtString.substring(0, 30))
            } else {
                presenter.setThreadTitle(commentEtString)
            }
        } else {
            // Reached when only images were chosen, which getPostEnabledState allows, so the title
            // falls back to the attachment string.
            presenter.setThreadTitle(getString(R.string.attachment_pic))
        }
        presenter.setThreadContent(findViewById<MsgEditText>(R.id.content_edit_text).text.toString())
        presenter.setTopicId(topicId!!)
        with(findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout)) {
            // Inside with, audioFilePath, audioRecordLength and selectedImagePaths come from the
            // media layout, so the labelled this is needed to pass the activity rather than the
            // layout; toInt drops any fraction of the length.
            presenter.createThread(
                audioFilePath,
                audioRecordLength.toInt(),
                selectedImagePaths,
                this@AudioCommentAddActivity.findViewById<MsgEditText>(R.id.content_edit_text).userIdString,
                this@AudioCommentAddActivity
            )
        }
        showWaitDialog()
    }

    /**
     * 内容输入框、选择图片文件之一不能为空
     */
    override fun getPostEnabledState(): Boolean {
        // Posting needs non-empty text (not trimmed) or at least one image; a recording alone
        // passes neither check and is rejected with a toast.
        if (findViewById<MsgEditText>(R.id.content_edit_text).text.toString().isEmpty()
            && findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout).selectedImagePaths.isNullOrEmpty()
        ) {
            ToastUtils.toastShort(this@AudioCommentAddActivity, getString(R.string.add_post_empty_body))
            return false
        }
        return true
    }

    /**
     * 提交成功后的处理，做一些ui和数据上的处理
     */
    override fun createPostSuccess(discussionThread: DiscussionThread?) {
        // Shared success handling runs before the comment-specific toast.
        super.createPostSuccess(discussionThread)
        ToastUtils.toastCenterShort(this@AudioCommentAddActivity, getString(R.string.comment_add_success))
    }
}
