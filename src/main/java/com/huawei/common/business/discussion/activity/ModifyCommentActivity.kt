/*
 * Edits an existing comment on the new-post layout, with the parts that do not apply hidden and
 * the loading and saving handed to a presenter. The presenter gets the intent extras in initData.
 * The show methods of the view contract then fill the title, body, images, audio and media tools.
 * save checks the body and sends it, together with the media chosen in the input layout, through
 * modifyComment. The call ends in showModifySuccess or showModifyFail.
 */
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
import com.huawei.common.business.discussion.contract.ModifyCommentContract
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.presenter.ModifyCommentPresenter
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.other.MsgEditText
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.discussion.DiscussionMediaInputLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * Edit a response or a reply: the body, and for a course response its images and audio. Opened
 * by CommonRouter.showModifyCommentActivity; the new-post form is reused without type, topic and
 * title.
 */
class ModifyCommentActivity : AllBaseActivity(), ModifyCommentContract.View {

    /**
     * Lazy, so it is created with this activity as its view; onCreate registers it as a lifecycle
     * observer before initData.
     */
    private val presenter by lazy { ModifyCommentPresenter(this) }

    private val titleBar by lazy { findViewById<CommonTitleBar>(R.id.titleView) }
    private val contentEdit by lazy { findViewById<MsgEditText>(R.id.content_edit_text) }
    private val mediaInput by lazy { findViewById<DiscussionMediaInputLayout>(R.id.discussion_input_layout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every lazy view looks up its id in this layout, so none of them may be read before this
        // call.
        setContentView(R.layout.activity_add_post)
        // A comment has no type, topic or title, and this screen offers no record button, so those
        // parts of the shared form are hidden.
        findViewById<LinearLayout>(R.id.ll_type_and_topic_select).visibility = View.GONE
        findViewById<MsgEditText>(R.id.title_edit_text).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start_record).visibility = View.GONE
        titleBar.centerTextView.setTextColor(Color.BLACK)
        titleBar.rightTextView.text = getString(R.string.discussion_edit_save)
        titleBar.rightTextView.setTextColor(Color.DKGRAY)
        titleBar.leftImageButton.setOnClickListener { finish() }
        titleBar.rightTextView.setOnClickListener { save() }
        mediaInput.setActivity(this)
        findViewById<ImageButton>(R.id.iv_select_image).setOnClickListener { mediaInput.handleImageSelect() }
        contentEdit.requestFocus()
        lifecycle.addObserver(presenter)
        presenter.initData(intent.extras)
    }

    private fun save() {
        val body = contentEdit.text.toString()
        // Blank covers empty and whitespace-only text, so a body of three spaces is refused with a
        // toast and no request is sent.
        if (body.isBlank()) {
            ToastUtils.toastCenterShort(this, getString(R.string.add_post_empty_body))
            return
        }
        showWaitDialog()
        // The wait dialog stays up until showModifySuccess or showModifyFail dismisses it.
        presenter.modifyComment(
            body, mediaInput.audioFilePath, mediaInput.audioRecordLength.toInt(),
            mediaInput.selectedImagePaths, contentEdit.userIdString
        )
    }

    override fun showImages(urls: List<String>?) {
        mediaInput.addImages(urls)
    }

    override fun showAudio(duration: Float, path: String?) {
        mediaInput.showAudioPlayView(duration, path ?: "")
    }

    /**
     * The title reads as a response edit when isResponse is true and as a reply edit otherwise.
     */
    override fun showType(isSubportal: Boolean, isResponse: Boolean) {
        titleBar.centerTextView.text =
            getString(if (isResponse) R.string.discussion_edit_response else R.string.discussion_edit_reply)
    }

    override fun showContent(content: String?) {
        contentEdit.setText(content)
    }

    /**
     * The add-component bar and the media input are shown or hidden together, so images and audio
     * are offered only when isVisible is true.
     */
    override fun showMediaTools(isVisible: Boolean) {
        findViewById<LinearLayout>(R.id.ll_add_component).visibility = if (isVisible) View.VISIBLE else View.GONE
        mediaInput.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showModifySuccess(comment: DiscussionComment) {
        dismissWaitDialog()
        ToastUtils.toastCenterShort(this, getString(R.string.discussion_edit_saved))
        // Hands the saved comment back with RESULT_OK under the extra key "discussion_comment".
        setResult(RESULT_OK, Intent().putExtra("discussion_comment", comment))
        finish()
    }

    override fun showModifyFail(e: Throwable) {
        // The form keeps its text, so the user can save again.
        dismissWaitDialog()
        ToastUtils.toastCenterShort(this, getString(R.string.create_new_data_request_exception))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only album and camera results go on to the media input; other request codes end after
        // the base class call.
        if (requestCode == CommonRouter.REQ_OPEN_ALBUM || requestCode == CommonRouter.REQ_OPEN_CAMERA) {
            mediaInput.onPicSelectResult(requestCode, resultCode, data)
        }
    }
}
