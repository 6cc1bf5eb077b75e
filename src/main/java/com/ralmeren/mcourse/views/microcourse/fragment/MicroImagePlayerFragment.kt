/*
 * Shows the course header: a blurred cover image, the course name, and a single action button
 * whose label and click action depend on the course state. Cover and name come from the arguments
 * that newInstance writes. Price data comes from the activity-scoped ClassResultModel, through an
 * observer and through a direct read once the view exists. The two refresh methods rewire the same
 * button to resume the last studied component or to start from the first, handing off through
 * PlayWithLastStudy. Whichever of setPrice or those methods runs last decides the button's text.
 */
package com.ralmeren.mcourse.views.microcourse.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.utils.EmptyHelper
import com.ralmeren.base.BaseFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.microcourse.contract.PlayWithLastStudy
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.module.anlytics.EventTrack
import com.ralmeren.module.viewmodel.ClassResultModel
import com.ralmeren.utils.common.GlideUtils
import kotlinx.android.synthetic.main.fragment_micro_image.*

class MicroImagePlayerFragment : BaseFragment() {
    private var playWithLastStudy: PlayWithLastStudy? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Each class detail posted by the activity re-applies the price state for as long as
            // the fragment is alive.
            ViewModelProvider(it).get(ClassResultModel::class.java).model.observe(this, Observer { _classDetail ->
                setPrice(_classDetail)
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_micro_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // The value the model already holds is applied directly, so the price shows as soon as
            // the view exists, without waiting for a new emission.
            ViewModelProvider(it).get(ClassResultModel::class.java).model.value?.let { _classDetail ->
                setPrice(_classDetail)
            }
        }
        val arguments = arguments
        // Without arguments, the cover and name are left as they are in the layout.
        arguments?.let { arg ->
            GlideUtils.loadBlurImage(mContext,
                    arg.getString("course_cover"), banner_image)
            // A missing name shows as empty text, not as "null".
            tvCourseName.text = arg.getString("course_name") ?: ""
        }
    }

    private fun setPrice(courseDetail: ClassDetail) {
        // 未报名并且有传价格显示价格信息
        if (!courseDetail.is_active && courseDetail.hasPrice()) {
            tv_price.visibility = View.VISIBLE
            // The text is the unit string followed directly by price.price, with no separator.
            var price = getString(R.string.edx_price_unit) + courseDetail.price.price
            tv_price.text = price

            // 组织暂不支持购买
            if (isSupportPay(courseDetail.domainName)) {
                studyContinue.setText(com.ralmeren.mcourse.R.string.buy_now)
                // The H5 pay page is opened with the course id.
                studyContinue.setOnClickListener { BaseRouter.showH5Pay(mContext, courseDetail.course_id) }
            }else{
                // In this branch only the label changes; the click listener is left as it was.
                studyContinue.setText(com.ralmeren.mcourse.R.string.buy_pc_only)
            }
        }
    }

    fun isSupportPay(domainName: String?): Boolean {
        // Only an exact match of the literal returns true; null or any other name returns false.
        return (domainName == "hwdeveloper")
    }

    fun refreshLastCourseInfoHeaderView(courseComponent: CourseComponent) {
        // This header replaces the button's text and listener, which overrides any buy action set
        // by setPrice.
        lastStudyHeader.visibility = View.VISIBLE
        lastStudyName.text = courseComponent.displayName
        studyContinue.text = resources.getString(R.string.last_study_continue)
        studyContinue.setOnClickListener {
            EventTrack.course("course_micro_study_continue")
            // A leaf component is resumed directly. A container resumes its first child, or passes
            // null when it has no children.
            if (!courseComponent.isContainer) {
                playWithLastStudy?.playLastCourse(courseComponent)
            } else {
                val children = courseComponent.children
                if (EmptyHelper.isEmpty(children)) {
                    playWithLastStudy?.playLastCourse(null)
                } else {
                    playWithLastStudy?.playLastCourse(children[0])
                }
            }

        }
    }

    fun refreshFirstCourseInfoHeaderView() {
        // INVISIBLE hides the header but keeps its layout space.
        lastStudyHeader.visibility = View.INVISIBLE
        studyContinue.text = resources.getString(R.string.v2_edx_startlearning)
        studyContinue.setOnClickListener {
            playWithLastStudy?.playFirstCourse()
        }
    }

    fun setPlayWithLastStudy(playWithLastStudy: PlayWithLastStudy) {
        this.playWithLastStudy = playWithLastStudy
    }

    companion object {
        /**
         * The keys written here must match the ones that onViewCreated reads.
         */
        fun newInstance(courseCover: String, courseName: String): MicroImagePlayerFragment {
            val arg = Bundle()
            val fragment = MicroImagePlayerFragment()
            arg.putString("course_cover", courseCover)
            arg.putString("course_name", courseName)
            fragment.arguments = arg
            return fragment
        }
    }
}
