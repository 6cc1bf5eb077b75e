/*
 * Shows a subject's options as a vertical list of rows, each with a title, an optional cover image
 * and a multi-select indicator, so that several options can be selected at once. fillOptions
 * rebuilds the rows from subject.optionList and records each row in optionViews, and
 * refreshOptionStyle repaints every indicator from its option's userSelected state. Row clicks are
 * attached only if paperStatus allows options when the row is built, so setPaperStatus has to run
 * before fillOptions. A row tap toggles its option, repaints and notifies optionClickListener, and
 * a cover tap reports that cover's index within getAllCovers together with the whole list.
 */
package com.ralmeren.mexam.paper.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.widget.image.RatioImageView
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.model.PaperSubjectOption
import com.ralmeren.mexam.model.SubjectStatus
import com.ralmeren.mexam.paper.widget.contractor.ISubjectOptionChoiceView
import com.ralmeren.mexam.paper.widget.contractor.OnOptionClickListener
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.UrlUtil

class PaperSubjectMutiOptionView : FrameLayout, ISubjectOptionChoiceView {
    private var options: List<PaperSubjectOption>? = null
    /**
     * Links each option to its row so that a repaint can reach every indicator; options that
     * compare equal share one entry.
     */
    private val optionViews = mutableMapOf<PaperSubjectOption, View>()
    private var mRootView: View? = null
    internal var paperStatus: PaperStatus? = null
    var optionClickListener: OnOptionClickListener? = null
    internal var subject: PaperSubject? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    override fun initViews() {
        // The layout is inflated without attaching and then added here, so its root layout params
        // are resolved against this FrameLayout.
        mRootView = LayoutInflater.from(context).inflate(R.layout.paper_view_option_mulitple, this, false)
        this.addView(mRootView)
    }


    override fun getView(): View = this

    override fun haveOptions(): Boolean = EmptyHelper.isNotEmpty(options)


    override fun setPaperStatus(paperStatus: PaperStatus) {
        this.paperStatus = paperStatus
    }

    override fun fillOptions(subject: PaperSubject) {
        this.subject = subject
        options = subject.optionList
        // With a null or empty list the method returns before clearing, so rows and map entries
        // from the previous subject stay in place.
        if (!haveOptions()) return
        options?.apply {
            val size: Int = this.size
            // The container and optionViews are both cleared before rebuilding, so the map only
            // refers to rows that are currently shown.
            mRootView?.findViewById<LinearLayout>(R.id.lly_options_layout)?.removeAllViews()
            optionViews.clear()
            for (i in 0 until size) {
                val option = this[i]
                mRootView?.findViewById<LinearLayout>(R.id.lly_options_layout)?.addView(getOptionsView(option))
            }
        }
    }

    private fun getOptionsView(option: PaperSubjectOption): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_subject_muti_option_view, null, false)
        val optionCover = option.cover
        val imageView = view.findViewById<RatioImageView>(R.id.iv_answer_image)
        setOptionImage(optionCover, imageView)
        val tvOptionTitle = view.findViewById<TextView>(R.id.tvw_option_title)
        tvOptionTitle.text = option.optionTitle

        //设置点击事件
        view.findViewById<RelativeLayout>(R.id.rlt_option).setTag(R.id.tag_first, option)
        // Reads paperStatus at build time; if it is null or does not allow options, the row gets
        // no listener until fillOptions runs again.
        if (paperStatus?.enableOptions() == true) {
            view.findViewById<RelativeLayout>(R.id.rlt_option).setOnClickListener(optionItemClickListener)
        }
        //设置选项的样式
        setOptionStyle(view.findViewById<CheckBox>(R.id.rb_option_id), option.userSelected())
        optionViews[option] = view
        return view
    }

    private fun setOptionImage(optionCover: String?, imageView: ImageView) {
        if (EmptyHelper.isEmpty(optionCover)) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            GlideUtils.loadIamgeView(context, UrlUtil.appendExamCourseUrl(optionCover), imageView)
            // The tag holds the same full URL that getAllCovers builds, which lets the image click
            // handler find its index with indexOf.
            imageView.setTag(R.id.tag_first, UrlUtil.appendExamCourseUrl(optionCover))
            imageView.setOnClickListener(optionImageClickListener)
        }
    }

    private fun setOptionStyle(radioButton: CheckBox, selected: Boolean) {
        radioButton.setButtonDrawable(if (selected) R.drawable.ic_exam_subject_muti_select else R.drawable.ic_exam_subject_muti_nor)
    }

    internal fun refreshOptionStyle() {
        optionViews.forEach {
            setOptionStyle(it.value.findViewById(R.id.rb_option_id), it.key.userSelected())
        }
    }

    /**
     * Options A, B and C where only B and C have a cover give two URLs, so tapping C's image
     * reports position 1.
     */
    internal fun getAllCovers(): List<String> {
        val covers = ArrayList<String>()
        options?.forEach {
            if (EmptyHelper.isNotEmptyOrNotNull(it.cover)) {
                covers.add(UrlUtil.appendExamCourseUrl(it.cover))
            }
        }
        return covers
    }

    /**
     * Returns -1 when the URL is not in the list.
     */
    internal fun getPositionInCoversWithUrl(url: String, listImg: List<String>): Int = listImg.indexOf(url)

    private val optionItemClickListener = OnClickListener view@{
        val itemOption: Any? = it.getTag(R.id.tag_first)
        if (itemOption !is PaperSubjectOption) {
            return@view
        }
        // Once results are shown after confirming and this subject is answered, taps are ignored
        // and no selection changes.
        if (paperStatus != null && paperStatus!!.showExamResultAfterConfirm()
            && subject?.answerStatus == SubjectStatus.ANSWER_STATUS_DONE.toString()
        ) {
            return@view
        }
        // Only the tapped option is toggled and the others keep their state, which is what allows
        // more than one selection.
        itemOption.toggleOption()
        refreshOptionStyle()
        optionClickListener?.onOptionClick(itemOption)
    }
    private val optionImageClickListener = OnClickListener {
        val imageUrl = it.getTag(R.id.tag_first)
        if (imageUrl is String) {
            val imgUrlList = this.getAllCovers()
            optionClickListener?.onOptionImageClick(this.getPositionInCoversWithUrl(imageUrl, imgUrlList), imgUrlList, it)
        }
    }


    /**
     * Holds no resources, so there is nothing to release.
     */
    override fun onDestroy() {
    }
}
