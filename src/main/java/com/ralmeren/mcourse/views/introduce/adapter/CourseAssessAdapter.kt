/*
 * Binds a mixed list of course reviews, instructor responses and reply rows into three layouts,
 * picking the binder by the holder's view type registered in init. A review row shows rendered
 * HTML text, an avatar, a star rating and a relative time measured against one timestamp taken
 * when the adapter is built. It can also show a follow-up block that starts with a bordered header
 * label. Response rows fill the two HTML templates in the companion with a title and content, then
 * parse them. A parent response also shows its reply count, but only while collapsed.
 */
package com.ralmeren.mcourse.views.introduce.adapter

import android.text.Spannable
import android.text.SpannableString
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.business.discussion.util.DiscussionTextUtils
import com.huawei.common.utils.DateUtil
import com.huawei.common.widget.rating.RatingStarView
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.introduce.model.AssessType
import com.ralmeren.mcourse.views.introduce.model.EvaluationItemType
import com.ralmeren.mcourse.views.introduce.model.ResponseChild
import com.ralmeren.mcourse.views.introduce.model.ResponseParent
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.widget.BorderBackgroundSpan

class CourseAssessAdapter(data : List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data){

    /**
     * Every review row shares this one span instance; it is created on first use, when mContext is
     * first read.
     */
    private val span : BorderBackgroundSpan by lazy {
        BorderBackgroundSpan(mContext,
            ContextCompat.getColor(mContext,R.color.edx_brand_primary_base),
            0f,1f,5f,12f)
    }

    /**
     * Taken once, so every row's relative time is measured against the same instant, and those
     * times do not advance while the adapter lives.
     */
    private val localCurrentTime = System.currentTimeMillis()

    private val appendEvaluationHeader by lazy {
        mContext.resources.getString(R.string.re_evaluated_title)
    }

    companion object{
        /**
         * {title} and {content} are filled by plain string replacement before the result is parsed
         * as HTML; the full-width colon stays part of the bold label.
         */
        const val LABEL_STUDENT = "<b>{title}：</b>{content}"
        const val LABEL_INSTUCTOR = "<b><font color=\"#02BFFC\">{title}：</font></b>{content}"
    }

    init {
        addItemType(AssessType.TYPE_EVALUATION,R.layout.layout_assess_item)
        addItemType(AssessType.TYPE_RESPONSE_PARENT, R.layout.layout_response_parent)
        addItemType(AssessType.TYPE_RESPONSE_CHILD, R.layout.layout_response_child)
    }

    /**
     * A view type with no matching branch binds nothing; the casts are nullable, so a null item
     * reaches a binder, which then returns early or does nothing.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (helper.itemViewType ==AssessType.TYPE_EVALUATION){
            convertEvaluationItem(helper,item as EvaluationItemType?);
        }else if (helper.itemViewType==AssessType.TYPE_RESPONSE_PARENT){
            convertResponseParent(helper,item as ResponseParent?)
        }else if(helper.itemViewType==AssessType.TYPE_RESPONSE_CHILD){
            convertResponseChild(helper,item as ResponseChild?)
        }
    }

    private fun convertEvaluationItem(
        helper: BaseViewHolder?,
        evolutionItemType: EvaluationItemType?
    ) {
        val evaluationItem = evolutionItemType?.evaluationItem ?: return
        val timeMills = evaluationItem.evaluationDate;
        val assertTime = DateUtil.formatAssertTimeString(timeMills, mContext, localCurrentTime)
        val appendEvaluationContent = evaluationItem.appendEvaluationContent?:""
        // True only for a non-empty follow-up; setGone shows the view when given true and hides it
        // when given false, so an empty follow-up hides the block.
        val appendFlag = (evaluationItem.appendEvaluationContent?.length ?: 0)> 0
        val position = helper?.adapterPosition?:0
        // True only past the first row after the header views; with one header, position 1 gives
        // false and hides top_line, while position 2 gives true and shows it.
        val hasHeaderLayout = position >0+headerLayoutCount;
        helper?.itemView?.let { itemView ->
            val evaluateMessage = evaluationItem.evaluationMassage ?: ""
            DiscussionTextUtils.renderHtml(itemView.findViewById<TextView>(R.id.tv_content),evaluateMessage)

            GlideUtils.loadUserHeader(mContext,evaluationItem.userImage,itemView.findViewById<ImageView>(R.id.round_avatar))

            itemView.findViewById<RatingStarView>(R.id.ratingBar).setRating(evaluationItem.evaluationScore)

            val header = appendEvaluationHeader
            // The header and the follow-up are joined by one space, and the span covers only the
            // header's characters; for a 4-character header the range is 0 to 4.
            val content = SpannableString("$header $appendEvaluationContent")
            content.setSpan(span,0,header.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_re_evaluate_content).setText(content)
        }

        helper?.setText(
                R.id.tv_author,
                evaluationItem.nickName)?.setText(
                R.id.tv_time,
                assertTime
            )
            ?.setGone(R.id.tv_re_evaluate_content, appendFlag)
            ?.setGone(R.id.top_line,hasHeaderLayout);
    }



    private fun convertResponseParent(
        helper: BaseViewHolder?,
        responseParent: ResponseParent?
    ) {

        val expanded = responseParent?.isExpanded ?: false
        val response = responseParent?.response ?: return
        val title = mContext.getString(R.string.instructor)
        val item = LABEL_INSTUCTOR.replace("{title}",title)
        val content = item.replace("{content}",response.responseMessage ?: "")

        val childrens = response.childrens
        val childCount = childrens?.size ?: 0
        // The "more" label shows only for a collapsed parent with replies; 3 children while
        // collapsed shows the label formatted with 3, and expanding hides it.
        val moreFlag = childCount > 0 && !expanded

        val moreText = mContext.getString(R.string.view_replys)
        val moreTextStr = String.format(moreText,childCount)

        helper?.setText(R.id.tv_reply, HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY))
            ?.setText(R.id.tv_more, moreTextStr)
            ?.setGone(R.id.tv_more, moreFlag);
    }

    /**
     * Staff replies use the instructor template and label, and other replies use the student
     * template titled with the reply's nickname; a missing nickname leaves just the bold colon.
     */
    private fun convertResponseChild(helper: BaseViewHolder?, responseChild: ResponseChild?) {
        var content: String
        val responseChild = responseChild?.evaluateChild
        if (responseChild!=null){
            content = if (responseChild.replyIsStaff){
                val title = mContext.getString(R.string.instructor)
                val item = LABEL_INSTUCTOR.replace("{title}",title)
                item.replace("{content}",responseChild.replyEvaluationContent?:"")
            }else{
                val item = LABEL_STUDENT.replace("{title}",responseChild.replyNickName?:"")
                item.replace("{content}",responseChild.replyEvaluationContent?:"")
            }
            content?.let { helper?.setText(R.id.child_reply, HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)) }
        }
    }

}
