/*
 * Feeds one list with five kinds of learning rows: ongoing courses, completed courses, exams,
 * programs and recorded classes, each with its own layout. Callers load a page through setCourses,
 * setSpoc, setExams or setPrograms, which wrap each bean in a MultiItemEntity and either replace
 * the whole list on refresh or append the page to its end. The base adapter then calls convert for
 * each row, and convert picks a per-kind binder from the row's view type. Every binder checks the
 * bean's offline flag and switches between a greyed-out style with black-and-white images and the
 * normal colors, sharing the lazily read offline colors. convert casts each item to the wrapper
 * class paired with its view type, so that cast holds only when each wrapper reports the type
 * registered for it in init.
 */
package org.soltenex.mobile.view.business.main.myenrolling.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat.getColor

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.widget.other.BorderTextView
import com.huawei.common.widget.other.CornerProgressBar
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.LevelTypeUtil
import com.ralmeren.utils.common.UrlUtil

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.paging.PageBean
import org.soltenex.mobile.model.data.exam.ExamBean
import com.ralmeren.mprogram.model.ProgramDetailInfo
import org.soltenex.mobile.util.links.ImageUtils
import org.soltenex.mobile.view.business.main.myenrolling.model.CompleteCourse
import org.soltenex.mobile.view.business.main.myenrolling.model.LearningExam
import org.soltenex.mobile.view.business.main.myenrolling.model.LearningProgram
import org.soltenex.mobile.view.business.main.myenrolling.model.LearningSpoc
import org.soltenex.mobile.view.business.main.myenrolling.model.OnGoingCourse

class LearningListAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Only convertExam reads this, passing it to getExamHighlightTitle; the other kinds take
     * highlightTitle straight from their bean. Changing it does not rebind rows already on screen.
     */
    var keyWord: String? = null

    /**
     * View-type ids; each is registered to a layout in init and matched again in convert, so a new
     * kind needs both places updated.
     */
    companion object {
        //正在学习
        const val TYPE_COURSE_ONGOING = 0

        //已完成
        const val TYPE_COURSE_COMPLETE = 1

        //考试
        const val TYPE_LEARNING_EXAM = 2

        //项目
        const val TYPE_LEARNING_PROGRAM = 3

        //录播班级
        const val TYPE_LEARNING_SPOC = 4
    }

    /**
     * Lazy, so the color is read from mContext on first use during binding rather than when the
     * adapter is constructed; offlineProgress below works the same way.
     */
    private val offlineColor: Int by lazy {
        getColor(mContext, R.color.edx_course_offline_text)
    }
    private val offlineProgress: Int by lazy {
        getColor(mContext, R.color.edx_course_offline_progress)
    }

    /**
     * Binds each view-type id to the layout that the base adapter inflates for rows of that type.
     */
    init {
        addItemType(
            TYPE_COURSE_ONGOING,
            R.layout.layout_learning_item
        )
        addItemType(
            TYPE_COURSE_COMPLETE,
            R.layout.layout_complete_item
        )
        addItemType(TYPE_LEARNING_EXAM, R.layout.layout_exam_item)
        addItemType(
            TYPE_LEARNING_PROGRAM,
            R.layout.layout_program_item
        )
        addItemType(TYPE_LEARNING_SPOC, R.layout.layout_spoc_item)
    }

    /**
     * Delegates to the base adapter's remove, which drops the row at that adapter position.
     */
    fun removeItem(position: Int) {
        remove(position)
    }

    /**
     * Sorts each bean by its course's completed_status: only the value 1 yields a CompleteCourse,
     * and any other value, or a null course, yields an OnGoingCourse. For example, a page with
     * statuses 1, 0 and a null course produces Complete, Ongoing, Ongoing in that order.
     */
    fun setCourses(courseList: MutableList<out PageBean>?, isRefersh: Boolean) {
        val list: ArrayList<MultiItemEntity> = arrayListOf()
        if (courseList != null) {
            for (pageBean in courseList) {
                if (pageBean.course?.completed_status == 1) {
                    list.add(CompleteCourse(pageBean))
                } else {
                    list.add(OnGoingCourse(pageBean))
                }
            }
        }
        // Refresh replaces all rows, so a null or empty page with isRefersh true clears the list;
        // a load-more with the same input appends nothing.
        if (isRefersh) {
            setNewData(list)
        } else {
            addData(list)
        }
    }

    /**
     * Every bean becomes a LearningSpoc whatever its status; whether the class has ended is
     * decided later, in corverSpoc.
     */
    fun setSpoc(courseList: MutableList<out PageBean>?, isRefersh: Boolean) {
        val list: ArrayList<MultiItemEntity> = arrayListOf()
        courseList?.forEach {
            list.add(LearningSpoc(it))
        }
        if (isRefersh) {
            setNewData(list)
        } else {
            addData(list)
        }
    }

    /**
     * Null exams in the list are still wrapped; convertExam binds nothing for such a row because
     * its exam?.let skips the body.
     */
    fun setExams(data: MutableList<out ExamBean?>?, isRefersh: Boolean) {
        val list: ArrayList<MultiItemEntity> = arrayListOf()
        data?.forEach {
            list.add(LearningExam(it))
        }
        if (isRefersh) {
            setNewData(list)
        } else {
            addData(list)
        }
    }

    /**
     * As with exams, null program entries become rows that convertProgram leaves unbound.
     */
    fun setPrograms(data: List<ProgramDetailInfo?>?, isRefersh: Boolean) {
        val list: ArrayList<MultiItemEntity> = arrayListOf()
        data?.forEach {
            list.add(LearningProgram(it))
        }
        if (isRefersh) {
            setNewData(list)
        } else {
            addData(list)
        }
    }

    /**
     * Items are cast with as T?, so a null item turns into a null bean and the binder returns
     * without touching the views; an item of the wrong class for its view type throws
     * ClassCastException.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            TYPE_COURSE_ONGOING -> convertGoingCourse(helper, (item as OnGoingCourse?)?.pageBean)
            TYPE_COURSE_COMPLETE -> convertCompleteCourse(
                helper,
                (item as CompleteCourse?)?.pageBean
            )

            TYPE_LEARNING_SPOC -> corverSpoc(helper, (item as LearningSpoc?)?.pageBean)
            TYPE_LEARNING_EXAM -> convertExam(helper, (item as LearningExam?)?.examBean)
            TYPE_LEARNING_PROGRAM -> convertProgram(
                helper,
                (item as LearningProgram?)?.programInfo
            )
        }
    }

    private fun convertGoingCourse(helper: BaseViewHolder?, course: PageBean?) {
        course?.course?.let {
            // The type label's text and background color both come from level_type, and the color
            // also takes the offline flag into account.
            var typeText = LevelTypeUtil.getLevelTypeString(mContext, it.level_type)
            val typeColor = LevelTypeUtil.getLevelTypeColor(mContext, it.level_type, it.offline())
            val name = it.highlightTitle
            val process = it.progress_percent
            val imageUrl = it.course_image
            // The progress percent fills both the text and the bar, so a progress_percent of 45
            // shows "45%" and sets the bar to 45.
            helper?.setText(R.id.tv_type, typeText)
                ?.setBackgroundColor(R.id.tv_type, typeColor)
                ?.setText(R.id.tv_title_of_learning, name)
                ?.setText(R.id.tv_percent, "$process%")
            helper?.itemView?.let { view ->
                val progressBar = view.findViewById<CornerProgressBar>(R.id.study_progress)
                progressBar.progress = process
                // Both branches set the title color, bar tint, offline label and image. Rows are
                // recycled, so a branch that skipped one of them would leave the previous row's
                // style in place.
                if (it.offline()) {
                    GlideUtils.loadBlackWhite(
                        mContext,
                        imageUrl,
                        view.findViewById<ImageView>(R.id.iv_course)
                    )
                    view.findViewById<TextView>(R.id.tv_title_of_learning)
                        .setTextColor(offlineColor)
                    view.findViewById<CornerProgressBar>(R.id.study_progress)
                        .setProgressBarTintColor(offlineProgress)
                    view.findViewById<TextView>(R.id.tv_offline).visibility = View.VISIBLE
                } else {
                    view.findViewById<CornerProgressBar>(R.id.study_progress)
                        .setProgressBarTintColor(getColor(mContext, R.color.edx_good_color))
                    view.findViewById<TextView>(R.id.tv_title_of_learning)
                        .setTextColor(getColor(mContext, R.color.x333333))
                    view.findViewById<TextView>(R.id.tv_offline).visibility = View.INVISIBLE
                    GlideUtils.loadIamgeView(
                        mContext, imageUrl,
                        view.findViewById<ImageView>(R.id.iv_course)
                    )
                }
            }
        }
    }

    /**
     * The start time text turns to the offline color when the course is offline. The evaluate
     * button is registered with addOnClickListener, so its taps reach the adapter's child-click
     * listener rather than the row click.
     */
    private fun convertCompleteCourse(helper: BaseViewHolder?, pageBean: PageBean?) {
        pageBean?.course?.let {
            var typeText = LevelTypeUtil.getLevelTypeString(mContext, it.level_type)
            val typeColor = LevelTypeUtil.getLevelTypeColor(mContext, it.level_type, it.offline())
            helper?.setText(R.id.tv_type, typeText)
                ?.setBackgroundColor(R.id.tv_type, typeColor)
                ?.setText(R.id.tv_title_of_complete, it.highlightTitle)
                ?.setText(R.id.startTv, it.startTime)
                ?.setTextColor(
                    R.id.startTv,
                    getColor(
                        mContext,
                        if (it.offline()) R.color.edx_course_offline_text else R.color.edx_text_secondary
                    )
                )
                ?.addOnClickListener(R.id.tv_evaluate)
            helper?.itemView?.let { view ->
                val evalution = it.evaluation_status
                // Offline overrides the evaluation state: the button then shows the offline text
                // no matter what evaluation_status holds.
                setEvaluationStyle(
                    evalution,
                    view.findViewById<BorderTextView>(R.id.tv_evaluate),
                    it.offline()
                )
                if (it.offline()) {
                    view.findViewById<TextView>(R.id.tv_title_of_complete)
                        .setTextColor(offlineColor)
                    GlideUtils.loadBlackWhite(
                        mContext, it.course_image,
                        view.findViewById<ImageView>(R.id.complete_iv_course)
                    )
                } else {
                    view.findViewById<TextView>(R.id.tv_title_of_complete)
                        .setTextColor(getColor(mContext, R.color.x333333))
                    GlideUtils.loadIamgeView(
                        mContext, it.course_image,
                        view.findViewById<ImageView>(R.id.complete_iv_course)
                    )
                }
            }
        }
    }

    private fun convertExam(helper: BaseViewHolder?, exam: ExamBean?) {
        exam?.let {
            // The start time view's setGone flag follows whether examActualEndTime is set, while
            // the offline label and the arrow get opposite flags so exactly one of the two is
            // shown.
            val isShowEndTime = it.examActualEndTime != null
            // The result icon depends on the scoring state, the publish status and the pass value;
            // see getIsPassDrawable for the order in which they are checked.
            val resultImg = getIsPassDrawable(it.isPass, it.isScoring, it.publishStatusOfPass())
            // cover is put into a string template, so a null cover is passed on as the text null.
            val imageUrl = UrlUtil.appendExamCourseUrl("${it.cover}")
            helper?.setGone(R.id.tv_start_time, isShowEndTime)
                ?.setGone(R.id.tvw_offline_of_exam, it.offline())
                ?.setGone(R.id.tvw_arrow_of_exam, !it.offline())
                ?.setText(R.id.tv_start_time, it.startTime)
                ?.setText(R.id.tv_title_of_exam, exam.getExamHighlightTitle(keyWord))
                ?.setImageResource(R.id.img_result_status, resultImg)
                ?.setText(
                    R.id.tv_grade,
                    getExamScore(it.publishScoreOfResult(), it.score, it.isScoring)
                )
            helper?.itemView?.let { view ->
                if (it.offline()) {
                    GlideUtils.loadBlackWhite(
                        mContext,
                        imageUrl,
                        view.findViewById<ImageView>(R.id.iv_exam)
                    )
                    // Offline tints the result icon with the offline color; the online branch sets
                    // the tint to null so a recycled row loses any earlier tint.
                    view.findViewById<ImageView>(R.id.img_result_status)
                        .imageTintList = ColorStateList.valueOf(offlineColor)
                    view.findViewById<TextView>(R.id.tv_title_of_exam)
                        .setTextColor(offlineColor)
                } else {
                    view.findViewById<TextView>(R.id.tv_title_of_exam)
                        .setTextColor(getColor(mContext, R.color.x333333))
                    view.findViewById<ImageView>(R.id.img_result_status)
                        .imageTintList = null
                    GlideUtils.loadIamgeView(
                        mContext, imageUrl,
                        view.findViewById<ImageView>(R.id.iv_exam)
                    )
                }
            }
        }
    }

    private fun convertProgram(helper: BaseViewHolder?, programInfo: ProgramDetailInfo?) {
        programInfo?.let {
            // The image URL is built from both cardImage and cardImageUrl through ImageUtils.
            val imageUrl = ImageUtils.getImageUrlForProgram(it.cardImage, it.cardImageUrl)
            // The type label always reads the program string, and only its background color
            // changes between the offline color and the fixed program color.
            val typeColor = getColor(
                mContext,
                if (it.offline()) R.color.edx_course_offline_text else R.color.xF6A623
            )
            helper?.setText(R.id.tv_title_of_program, it.highlightTitle)
                ?.setText(R.id.tv_type, mContext.getString(R.string.program))
                ?.setBackgroundColor(R.id.tv_type, typeColor)
                ?.setGone(R.id.tvw_offline_of_program, it.offline())
            helper?.itemView?.let { view ->
                if (it.offline()) {
                    view.findViewById<TextView>(R.id.tv_title_of_program)
                        .setTextColor(offlineColor)
                    GlideUtils.loadBlackWhite(
                        mContext,
                        imageUrl,
                        view.findViewById<ImageView>(R.id.iv_program)
                    )
                } else {
                    view.findViewById<TextView>(R.id.tv_title_of_program)
                        .setTextColor(getColor(mContext, R.color.x333333))
                    GlideUtils.loadIamgeView(
                        mContext,
                        imageUrl,
                        view.findViewById<ImageView>(R.id.iv_program)
                    )
                }
            }
        }
    }


    /**
     * Here ended means courserun_status equals has_ended and not-running means it differs from
     * in_progress, both ignoring case. A null status counts as not ended and not running, which
     * gives a start date.
     */
    private fun corverSpoc(helper: BaseViewHolder?, pageBean: PageBean?) {
        pageBean?.course?.let {
            val typeColor = LevelTypeUtil.getLevelTypeColor(mContext, it.level_type, it.offline())
            val classIsEnd = "has_ended".equals(it.courserun_status, true)
            val classIsNotEnd = !"in_progress".equals(it.courserun_status, true)
            // Ended classes show their end date and every other status shows the start date, each
            // converted from a UTC string to a local year-month-day text.
            val time = if ("has_ended".equals(it.courserun_status, true)) {
                mContext.getString(
                    R.string.class_end_time,
                    DateUtil.formatEdxUTCStringToLocalYMD(it.end)
                )
            } else {
                mContext.getString(
                    R.string.class_start_time,
                    DateUtil.formatEdxUTCStringToLocalYMD(it.start)
                )
            }

            // The evaluate button's setGone flag is true when the class has ended or is offline.
            // The time row's flag is true for every status except in_progress, so has_ended and
            // not-yet-started rows share a flag while the text differs.
            helper?.setGone(R.id.tv_spoc_evaluate, classIsEnd || it.offline())
                ?.setBackgroundColor(R.id.tv_type, typeColor)
                ?.setGone(R.id.tv_time, classIsNotEnd)
                ?.setText(R.id.tv_title_of_spoc, it.highlightTitle)
                ?.setText(
                    R.id.tv_join_class_name,
                    mContext.getString(R.string.class_enrolled, it.name)
                )
                ?.setText(R.id.tv_time, time)
                ?.addOnClickListener(R.id.tv_spoc_evaluate)
            helper?.itemView?.let { view ->
                val evalution = it.evaluation_status
                // Same shared evaluation styling as completed courses; offline again replaces the
                // evaluation label.
                setEvaluationStyle(
                    evalution,
                    view.findViewById<BorderTextView>(R.id.tv_spoc_evaluate),
                    it.offline()
                )
                if (it.offline()) {
                    view.findViewById<TextView>(R.id.tv_title_of_spoc)
                        .setTextColor(offlineColor)
                    GlideUtils.loadBlackWhite(
                        mContext, it.course_image,
                        view.findViewById<ImageView>(R.id.iv_spoc_cover)
                    )
                } else {
                    view.findViewById<TextView>(R.id.tv_title_of_spoc)
                        .setTextColor(getColor(mContext, R.color.x333333))
                    GlideUtils.loadIamgeView(
                        mContext, it.course_image,
                        view.findViewById<ImageView>(R.id.iv_spoc_cover)
                    )
                }
            }
        }
    }

    private fun setEvaluationStyle(
        evaluation: Boolean,
        tv_evaluate: BorderTextView,
        offline: Boolean
    ) {
        // Offline takes precedence: the stroke color is set to 0, the text takes the offline
        // color, and the label becomes the offline string. evaluation is ignored in that case.
        if (offline) {
            tv_evaluate.setStrokeColor(0)
            tv_evaluate.setTextColor(offlineColor)
            tv_evaluate.setText(R.string.edx_course_offline)
        } else {
            setEvaluationStyle(evaluation, tv_evaluate)
        }
    }

    /**
     * An evaluated item gets the already-evaluated label with grey text and stroke. Any other item
     * gets the prompt label with brand-color text and stroke.
     */
    private fun setEvaluationStyle(evaluation: Boolean, tv_evaluate: BorderTextView) {
        if (evaluation) {
            tv_evaluate.setText(R.string.alerady_evaluation)
            tv_evaluate.setTextColor(getColor(mContext, R.color.xCCCCCC))
            tv_evaluate.setStrokeColor(getColor(mContext, R.color.xCCCCCC))
        } else {
            tv_evaluate.setText(R.string.to_evaluation)
            tv_evaluate.setTextColor(getColor(mContext, R.color.edx_brand_primary_base))
            tv_evaluate.setStrokeColor(getColor(mContext, R.color.edx_brand_primary_back))
        }
    }

    /**
     * 获取考试通过状态
     */
    private fun getIsPassDrawable(isPass: String?, isScoring: Int, publishStatus: Boolean): Int {
        //阅卷中
        if (isScoring == 1) {
            return R.drawable.icon_marking_m
        }
        //未公布
        if (!publishStatus) {
            return R.drawable.icon_exam_result_unpublish
        }
        // The checks run in order: scoring wins, then an unpublished result, and only then the
        // pass value. So isScoring 1 with pass "Y" still shows the marking icon, and a published
        // "Y" shows the pass icon. Any value other than "Y" or "N", or a null value, falls back to
        // the marking icon.
        if (isPass != null) {
            val status = isPass
            when (status) {
                "Y" -> {
                    return R.drawable.icon_pass_b
                }

                "N" -> {
                    return R.drawable.icon_fail_b
                }

                else -> {
                    return R.drawable.icon_marking_m
                }
            }
        }
        return R.drawable.icon_marking_m
    }

    /**
     * Shows "--" while the exam is being scored or its score is unpublished. Only otherwise is the
     * score put into the earn_score string resource.
     */
    private fun getExamScore(publishScore: Boolean, score: Int, isScoring: Int): String {
        if (isScoring == 1) {
            return "--"
        }
        if (!publishScore) {
            return "--"
        }
        val format = mContext.getString(R.string.earn_score)
        // String.format uses the default locale, so the way the number is written follows the
        // device settings.
        return String.format(format, score)
    }
}
