/*
 * Binds evaluation entries and their replies into three kinds of row in a multi-type list adapter.
 * init maps each AssessType to a layout, and both reply kinds share one layout. convert chooses a
 * branch by view type, casts the item to the matching model and fills in the avatar, the rendered
 * HTML text, the name and a relative time. Every time is formatted against one timestamp taken
 * when the adapter is built. courseName is supplied by the caller and shown on evaluation rows,
 * where the course-name view is registered as a child click target.
 */
package com.ralmeren.mcourse.views.introduce.adapter

import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.business.discussion.util.DiscussionTextUtils
import com.huawei.common.utils.DateUtil
import com.huawei.common.widget.other.BorderTextView
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.introduce.model.AssessType
import com.ralmeren.mcourse.views.introduce.model.EvaluationItemType
import com.ralmeren.mcourse.views.introduce.model.ResponseChild
import com.ralmeren.mcourse.views.introduce.model.ResponseParent
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.widget.BorderBackgroundSpan

class AssessMessageAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Built once on first use and shared by every evaluation row. It styles only the re-evaluation
     * header prefix.
     */
    private val span: BorderBackgroundSpan by lazy {
        BorderBackgroundSpan(
            mContext,
            ContextCompat.getColor(mContext, R.color.edx_brand_primary_base),
            0.0f,
            1.0f,
            5.0f,
            12.0f
        )
    }

    private val appendEvaluationHeader: String by lazy {
        mContext.resources.getString(R.string.re_evaluated_title)
    }
    /**
     * Captured once at construction, so relative times are measured from when the adapter was
     * created, not from when a row is bound.
     */
    private val localCurrentTime: Long = System.currentTimeMillis()

    init {
        addItemType(AssessType.TYPE_EVALUATION, R.layout.assess_message_header)
        addItemType(AssessType.TYPE_RESPONSE_PARENT, R.layout.assess_message_content)
        addItemType(AssessType.TYPE_RESPONSE_CHILD, R.layout.assess_message_content)
    }

    /**
     * Reads never return null, because an unset value comes back as an empty string.
     */
    var courseName:String? = null
        get() = field ?: ""
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when {
            // There is no else branch, so any other view type binds nothing.
            helper.itemViewType == AssessType.TYPE_EVALUATION -> {
                (item as EvaluationItemType?)?.evaluationItem?.let { evaluationItem ->
                    val createdTime =
                        DateUtil.formatAssertTimeString(
                            evaluationItem.evaluationDate,
                            mContext,
                            localCurrentTime
                        )
                    // A null appended text becomes empty, and the visibility flag below is true
                    // only when that text has at least one character.
                    val appendEvaluationContent: String = evaluationItem.appendEvaluationContent ?: ""
                    val showAppendEvaluationContent =
                        (evaluationItem.appendEvaluationContent?.length ?: 0) > 0
                    helper.itemView.run {
                        DiscussionTextUtils.renderHtml(
                            findViewById<TextView>(R.id.tv_head_content),
                            evaluationItem.evaluationMassage ?: ""
                        )
                        GlideUtils.loadUserHeader(
                            mContext, evaluationItem.userImage,
                            findViewById(R.id.head_round_avatar)
                        )
                        val spannableString =
                            SpannableString("$appendEvaluationHeader $appendEvaluationContent")
                        // The span covers only the header. For example, a 5-character header with
                        // the content "ok" gives the 8-character string "HHHHH ok". The span
                        // covers indices 0 to 4, so the space and the content stay unstyled.
                        spannableString.setSpan(span, 0, appendEvaluationHeader.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.tv_re_evaluate_content).text =  spannableString
                    }.run {
                        // setGone with true makes the re-evaluation view visible, so it appears
                        // only when there is appended content. The course name's click is
                        // delivered through the adapter's child-click listener.
                        helper.setText(R.id.tv_head_course_name, courseName?:"")
                            ?.setText(
                                R.id.tv_head_user_name,
                                evaluationItem.nickName
                            )?.setText(R.id.tv_head_time, createdTime)
                            ?.setGone(R.id.tv_re_evaluate_content, showAppendEvaluationContent)
                            ?.addOnClickListener(R.id.tv_head_course_name)
                    }

                }
            }
            // Parent replies are always labelled with the instructor string, whatever the
            // responder.
            helper.itemViewType == AssessType.TYPE_RESPONSE_PARENT -> {
                (item as ResponseParent?)?.response?.let { response ->
                    val createdTime =
                        DateUtil.formatAssertTimeString(
                            response.staffResponseData,
                            mContext,
                            localCurrentTime
                        )
                    helper.itemView.run {
                        DiscussionTextUtils.renderHtml(
                            findViewById<TextView>(R.id.tv_body_content),
                            response.responseMessage ?: ""
                        )
                        GlideUtils.loadUserHeader(
                            mContext, response.staffUserImage,
                            findViewById(R.id.round_avatar)
                        )
                        findViewById<TextView>(R.id.tv_content_time).text = createdTime
                        (findViewById<BorderTextView>(R.id.bt_content_user_name)).text =
                            mContext.getString(R.string.instructor)
                    }
                }
            }
            helper.itemViewType == AssessType.TYPE_RESPONSE_CHILD -> {
                (item as ResponseChild?)?.evaluateChild?.let { child ->
                    val createdTime =
                        DateUtil.formatAssertTimeString(
                            child.created,
                            mContext,
                            localCurrentTime
                        )
                    // When replyIsStaff is true, the instructor badge shows and the plain name is
                    // hidden. When it is false, the reverse happens. Both views receive text, but
                    // only one is visible.
                    helper.setGone(R.id.bt_content_user_name, child.replyIsStaff)
                        ?.setGone(R.id.tv_content_user_name, !child.replyIsStaff)
                        ?.setText(R.id.bt_content_user_name, mContext.getString(R.string.instructor))
                        ?.setText(R.id.tv_content_user_name, child.replyNickName)
                        ?.setText(R.id.tv_content_time, createdTime)
                    // The avatar and body are filled last, after the name views and the time are
                    // set through the holder.
                    helper.itemView.run {
                        GlideUtils.loadUserHeader(
                            mContext, child.replyProfileImage,
                            findViewById(R.id.round_avatar)
                        )
                        DiscussionTextUtils.renderHtml(
                            findViewById<TextView>(R.id.tv_body_content),
                            child.replyEvaluationContent ?: ""
                        )
                    }
                }

            }
        }
    }
}
