/*
 * Shows the introduction page of one course class and fills its header rows differently for each
 * level type. A CourseIntroduceModel emission carries the class id and the list of runs;
 * setClassResults picks the matching run and posts it into ClassResultModel. The ClassResultModel
 * observer then renders that run through setCourseInfo. Both view models are taken from the
 * activity, so this fragment shares them with anything else in that activity. Picking a run in the
 * bottom sheet posts again and re-renders the page, and rating events from RxBus update the score
 * block independently.
 */
package com.ralmeren.mcourse.views.introduce.fragment

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.getDp
import com.huawei.common.widget.rating.RatingStarView
import com.ralmeren.base.BaseFragment
import com.ralmeren.constants.Config
import com.ralmeren.constants.LevelType
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.model.CourseEvaluation
import com.ralmeren.mcourse.utils.HtmlUtil
import com.ralmeren.mcourse.views.introduce.activity.CourseShowClassesBottomSheet
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.model.data.course.CourseIntroducelInfo
import com.ralmeren.model.data.course.Price
import com.ralmeren.module.viewmodel.ClassResultModel
import com.ralmeren.module.viewmodel.CourseIntroduceModel
import com.ralmeren.module.webview.WebViewUtils
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import com.ralmeren.widget.ExpandableTextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class CourseHomeInfoFragment : BaseFragment() {
    /**
     * Read from the "level_type" argument and compared with the LevelType constants; null or an
     * unknown value falls into the default branch of setCourseInfo.
     */
    private var levelType: String? = null
    private var rootView: View?=null
    /**
     * Holds the RxBus subscription made on each view creation; it is cleared, not disposed, in
     * onDestroyView, so it stays usable when a new view subscribes again.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays null if no activity is attached in onCreate, and then every post and read through it
     * is skipped by the safe calls.
     */
    private var classResultModel: ClassResultModel? = null

    companion object {
        /**
         * The key written here must match the one read back in onCreate.
         */
        fun newInstance(levelType: String): CourseHomeInfoFragment {
            val fragment = CourseHomeInfoFragment()
            val bundle = Bundle()
            bundle.putString("level_type", levelType)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            levelType = arguments?.getString("level_type")
        }
        activity?.let {
            // Each class posted to this activity-scoped model, whether from setClassResults, the
            // class sheet or elsewhere in the activity, re-renders the whole page.
            classResultModel = ViewModelProvider(it).get(ClassResultModel::class.java)
            classResultModel?.model?.observe(this, Observer {
                setCourseInfo(it)
            })
            val model = ViewModelProvider(it).get(CourseIntroduceModel::class.java)
            // This observer only selects a run; the page itself is drawn by the observer above
            // once the selected run is posted.
            model.model.observe(this, Observer<CourseIntroducelInfo> {
                setClassResults(it.classId, it.courseRuns)
            })

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached until onDestroyView clears it, so a recreated view is
        // inflated afresh.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_course_home_info, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWebSetting()
        initListeners()
        observeRxBusEvent()
        setRattingDefault()
        // The observer does not resend a value it has already delivered, so a recreated view is
        // filled here from the last posted class.
        classResultModel?.model?.value?.let { setCourseInfo(it) }
    }

    override fun onDestroyView() {
        // The web view is looked up while the view still exists, before rootView is dropped.
        WebViewUtils.destroyWebView(requireView().findViewById(R.id.web_view))
        disposables.clear()
        rootView = null
        super.onDestroyView()
    }

    private fun initWebSetting() {
        WebViewUtils.disableLongPress(requireView().findViewById(R.id.web_view))
        val webView: WebView = requireView().findViewById<WebView>(R.id.web_view)
        val webSetting: WebSettings = webView.getSettings()
        webSetting.javaScriptEnabled = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // The mixed content setting is only set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    fun initListeners() {
        requireView().findViewById<ExpandableTextView>(R.id.expand_text_view).setOnExpandStateChangeListener(object : ExpandableTextView.OnExpandStateChangeListener{
            override fun onExpandStateChanged(textView: TextView?, isExpanded: Boolean) {
                // The hint label swaps between the open and close strings to match the expand
                // state.
                requireView().findViewById<TextView>(R.id.tv_expand).setText(if (isExpanded) R.string.v2_edx_close else R.string.v2_edx_open)
            }

        })
        requireView().findViewById<View>(R.id.layout_class_select).setOnClickListener {
            showClassSelectSheet()
        }
    }

    private fun setCourseInfo(courseDetail: ClassDetail) {
        // Dispatches on levelType: SPOC reuses the three info rows for training data, MICRO shows
        // a course number and length, and every other type shows enrollment, cycle and length.
        if (TextUtils.equals(levelType, LevelType.TYPE_SPOC)) {
            setSpocInfo(courseDetail)
        } else if (TextUtils.equals(levelType, LevelType.TYPE_MICRO)) {
            // An empty effort becomes an empty string, which makes setCourseLength hide the length
            // row.
            setMicroInfo(
                courseDetail.number,
                if (courseDetail.effort.isNullOrEmpty()) ""
                else
                    getString(R.string.edx_unit_hours, courseDetail.effort)
            )
        } else {
            // The cycle text is the start and end dates placed into the time_from_to string
            // resource.
            val cycle =
                resources.getString(
                    R.string.time_from_to,
                    DateUtil.DateString2formatStringedx(courseDetail.start),
                    DateUtil.DateString2formatStringedx(courseDetail.end)
                )
            setTime(
                courseDetail.enrollment_start,
                courseDetail.enrollment_end,
                cycle,
                if (courseDetail.effort.isNullOrEmpty()) ""
                else
                    getString(R.string.edx_unit_hours, courseDetail.effort)
            )
        }
        setTitle(courseDetail.name, courseDetail.certificate_flag)
        setDescription(courseDetail.short_description)
        setWebView(courseDetail.overview)
        // Only MOOC touches the price row; for other types tv_price keeps whatever visibility it
        // already had.
        if (TextUtils.equals(levelType, LevelType.TYPE_MOOC)) {
            setPrice(courseDetail.price)
        }
    }

    /**
     * mClassResults keeps the last non-empty run list; index is the position of the shown run and
     * is passed to the sheet when it opens.
     */
    private var mClassResults: List<ClassDetail>? = null
    private var index: Int = 0
    private fun setClassResults(classId: String?, classResults: List<ClassDetail>?) {
        // An empty or null list only hides the selector and leaves the previous mClassResults and
        // the shown class as they were.
        if (classResults.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.layout_class_select).visibility = View.GONE
        } else {
            mClassResults = classResults
            requireView().findViewById<View>(R.id.layout_class_select).visibility = View.VISIBLE
            val currentClass = getCurrentClass(classId)
            // If no run matches classId, nothing is posted and the page keeps its current content.
            if (currentClass != null) {
                classResultModel?.setModel(currentClass)
            }
        }
    }

    /**
     * An empty classId picks the first entry and resets index to 0. A match on course_id also
     * updates index so the sheet opens at that class. No match returns null, and nothing is
     * posted. Callers only reach here with a non-empty list.
     */
    private fun getCurrentClass(classId: String?): ClassDetail? {
        if (classId.isNullOrEmpty()) {
            index = 0
            return mClassResults?.get(0)
        } else {
            mClassResults?.let {
                for (i in 0 until it.size) {
                    if (it[i].course_id == classId) {
                        index = i
                        return it[i]
                    }
                }
            }
        }
        return null
    }

    /**
     * For SPOC, the enroll, cycle and length rows are relabelled as training period, location and
     * teacher, and each gets its own icon.
     */
    private fun setSpocInfo(courseDetail: ClassDetail) {
        requireView().findViewById<ImageView>(R.id.img_enroll).setImageResource(R.drawable.icon_training_period)
        requireView().findViewById<TextView>(R.id.tv_enroll_time).text =
            mContext.getString(R.string.spoc_info_traning_time)
        val time =
            resources.getString(
                R.string.time_from_to,
                DateUtil.formatEdxUTCStringToLocalYMD(courseDetail.start),
                DateUtil.formatEdxUTCStringToLocalYMD(courseDetail.end)
            )
        requireView().findViewById<TextView>(R.id.course_enroll_tv).text = time
        requireView().findViewById<ImageView>(R.id.img_cycle).setImageResource(R.drawable.icon_training_location)
        requireView().findViewById<TextView>(R.id.tv_course_cycle).text =
            mContext.getString(R.string.spoc_info_traning_location)
        requireView().findViewById<TextView>(R.id.course_cycle_tv).text =
            getSpocLocation(courseDetail.spoc_policy)

        requireView().findViewById<ImageView>(R.id.img_course_length).setImageResource(R.drawable.icon_traning_teacher)
        requireView().findViewById<TextView>(R.id.tv_course_length).text =
            mContext.getString(R.string.spoc_info_traning_teacher)
        requireView().findViewById<TextView>(R.id.course_length_tv).text =
            getSpocTeacher(courseDetail.spoc_policy)
    }

    private fun setMicroInfo(number: String?, length: String?) {
        // Enrollment and cycle rows are hidden; the number row is only ever made visible here, so
        // an empty number leaves it in its prior state.
        requireView().findViewById<LinearLayout>(R.id.ll_enroll_time).visibility = View.GONE
        requireView().findViewById<View>(R.id.viewEnrollDivider).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_cycle_time).visibility = View.GONE
        requireView().findViewById<View>(R.id.viewCycleDivider).visibility = View.GONE
        if (!TextUtils.isEmpty(number)) {
            requireView().findViewById<LinearLayout>(R.id.llyMicroNumber).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewNumberDivider).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.micro_code).text = number
        }
        setCourseLength(length)
    }

    fun setTime(
        enrollStartTime: String?,
        enrollEndTime: String?,
        courseCycle: String?,
        courseLength: String?
    ) {
        setEnrollTime(enrollStartTime, enrollEndTime)
        setCourseCycle(courseCycle)
        setCourseLength(courseLength)
    }

    fun setTitle(title: String, certificateFlag: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_title).setText(title)
        // The title is also copied into the class selector row.
        requireView().findViewById<View>(R.id.layout_class_select).findViewById<TextView>(R.id.class_name_tv).text = title
        if (certificateFlag) {
            val drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_cer)
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tv_title).setCompoundDrawablePadding(getDp(5))
            requireView().findViewById<TextView>(R.id.tv_title).setCompoundDrawables(drawable, null, null, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).setCompoundDrawables(null, null, null, null)
        }
    }

    private fun setDescription(description: String?) {
        if (!description.isNullOrEmpty()) {
            requireView().findViewById<ExpandableTextView>(R.id.expand_text_view).visibility = View.VISIBLE
            // The description is trimmed and parsed as HTML in legacy mode before it is shown in
            // the expandable view.
            requireView().findViewById<ExpandableTextView>(R.id.expand_text_view).text =
                HtmlCompat.fromHtml(description.trim(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<ExpandableTextView>(R.id.expand_text_view).visibility = View.GONE
        }

    }

    private fun setWebView(html: String?) {
        if (EmptyHelper.isNotEmpty(html)) {
            requireView().findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
            // The API host is used as the base URL so relative links in the overview resolve
            // against it; HtmlUtil formats the raw HTML before it is loaded.
            requireView().findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                Config.getInstance().apiHostURL, HtmlUtil.formatCourseIntroduceHtml(mContext, html),
                "text/html", "utf-8", ""
            )
        } else {
            requireView().findViewById<WebView>(R.id.web_view).visibility = View.GONE
        }
    }

    private fun setPrice(price: Price?) {
        // A null price counts as 0, and any value of 0 or below hides the row; a parsed value of
        // 99 shows the unit string followed by price.price.
        val pri: Float = if (price == null) {
            0f
        } else {
            price.getPriceNumber()
        }
        if (pri > 0) {
            // The displayed text uses the raw price string, not the parsed float, so its
            // formatting is kept as received.
            val priceS = getString(R.string.edx_price_unit) + price?.price
            requireView().findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_price).text = priceS
        } else {
            requireView().findViewById<TextView>(R.id.tv_price).visibility = View.GONE
        }
    }

    private fun setEnrollTime(startTime: String?, endTime: String?) {
        // The row is hidden only when both times are empty; if just one is empty, the row still
        // shows, with DateUtil formatting each side.
        if (startTime.isNullOrEmpty() && endTime.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_enroll_time).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewEnrollDivider).visibility = View.GONE
            return
        }
        requireView().findViewById<LinearLayout>(R.id.ll_enroll_time).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.viewEnrollDivider).visibility = View.VISIBLE
        val enrollTime =
            resources.getString(
                R.string.time_from_to,
                DateUtil.UTCDateString2formatString(startTime, "yyyy-MM-dd HH:mm"),
                DateUtil.UTCDateString2formatString(endTime, "yyyy-MM-dd HH:mm")
            )
        requireView().findViewById<TextView>(R.id.course_enroll_tv).text = enrollTime
    }

    private fun setCourseCycle(courseCycle: String?) {
        if (courseCycle.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_cycle_time).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewCycleDivider).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_cycle_time).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewCycleDivider).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.course_cycle_tv).setText(courseCycle)
        }
    }

    private fun setCourseLength(courseLength: String?) {
        if (EmptyHelper.isEmptyOrNull(courseLength)) {
            requireView().findViewById<LinearLayout>(R.id.llyCourseLength).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llyCourseLength).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.course_length_tv).text = courseLength
        }
    }

    private fun getSpocLocation(spocPolicy: ClassDetail.SpocPolicy?): String {
        if (spocPolicy != null && !spocPolicy.location.isNullOrEmpty()) {
            // A missing policy or an empty location shows "--".
            return spocPolicy.location
        }
        return "--"
    }

    private fun getSpocTeacher(spocPolicy: ClassDetail.SpocPolicy?): String {
        if (spocPolicy != null && spocPolicy.instructors != null &&
            spocPolicy.instructors.size > 0
        ) {
            val teachers = StringBuilder()
            // Each instructor is followed by a space, so ["A", "B"] gives "A B " with a trailing
            // space; a null or empty list gives "--".
            for (teacher in spocPolicy.instructors) {
                teachers.append(teacher)
                teachers.append(" ")
            }
            return teachers.toString()
        }
        return "--"
    }

    private fun showClassSelectSheet() {
        val data = CourseShowClassesBottomSheet()
        // The sheet reports a position; it is stored as the new index, and the run is posted only
        // if the index is inside the current list.
        data.onClassesClick = ({itClassDetail,itPosition->
            index = itPosition
            if(index < mClassResults?.size ?:0){
                if ( mClassResults?.get(index)!= null) {
                    classResultModel?.setModel(mClassResults?.get(index))
                }
            }
        })
        // The current index is passed so the sheet opens at the run being shown.
        data.show(childFragmentManager, "classes",mClassResults,index)
    }

    private fun setRattingDefault() {
        // Until a rating event arrives, the block shows 5 stars, "5.0" and 0 people.
        requireView().findViewById<View>(R.id.class_score).findViewById<RatingStarView>(R.id.ratingBar).setRating(5f)
        requireView().findViewById<View>(R.id.class_score).findViewById<TextView>(R.id.ratingScore).setText("5.0")
        requireView().findViewById<View>(R.id.class_score).findViewById<TextView>(R.id.studyPeoples).text =
            String.format(mContext.getString(R.string.evaluation_people_num), 0)
    }

    private fun observeRxBusEvent() {
        disposables.add(
            RxBus.getInstance().toObserverable().subscribe(object : Consumer<RxBus.Event> {
                override fun accept(event: RxBus.Event) {
                    // 1152: course evaluation update event
                    if (event.code == ActionType.RXBUS_EVENT_MICRO_RATTING_SCORE&&event.content is CourseEvaluation) {
                        val evaluation =event.content as CourseEvaluation
                        // The average is shown with toString, so the score text has whatever
                        // precision the value carries, and the stars take the same value as a
                        // float.
                        val averageScore = evaluation.getAverageScore()
                        requireView().findViewById<View>(R.id.class_score).findViewById<RatingStarView>(R.id.ratingBar)
                            .setRating(averageScore.toFloat())
                        requireView().findViewById<View>(R.id.class_score).findViewById<TextView>(R.id.ratingScore)
                            .text = averageScore.toString()
                        requireView().findViewById<View>(R.id.class_score).findViewById<TextView>(R.id.studyPeoples).text =
                            String.format(
                                mContext.getString(R.string.evaluation_people_num),
                                evaluation.evaluationNumber
                            )
                    }
                }

            })
        )
    }

}
