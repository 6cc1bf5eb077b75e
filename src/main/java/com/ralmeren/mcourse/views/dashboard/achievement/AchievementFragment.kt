/*
 * Shows a course's grade. The presenter fetches it, and loadGradSuccess fills the passing-score
 * and own-score texts, colours the wave view by pass state and flattens the courseware into
 * adapter rows. isFragmentVisible is set in onResume and cleared in onPause, so the wave animation
 * only starts while the fragment is resumed. onResume also reloads the grade on every resume after
 * the first, and replays the animation once a grade exists.
 */
package com.ralmeren.mcourse.views.dashboard.achievement

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.model.CourseWare_summary
import com.ralmeren.mcourse.model.Grade
import kotlinx.android.synthetic.main.fragment_achievement.view.*

class AchievementFragment : BaseMvpFragment<AchievementPresenter>(), IAchievementView {

    companion object {
        /**
         * The "edxCourseId" key must match the one AchievementPresenter.initData reads.
         */
        fun newInstance(courseId: String?): AchievementFragment {
            val fragment = AchievementFragment()
            val bundle = Bundle()
            bundle.putString("edxCourseId", courseId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var isFragmentVisible: Boolean = false
    // Score percent as a whole number, kept so onResume can replay the wave animation.
    private var myScore = 0
    private var isFirstVisit = true

    private val achievementAdapter by lazy { AchievementAdapter(mutableListOf()) }
    private val scoreIntroduceFragment by lazy { ScoreIntroDialogFragment() }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_achievement
    }

    override fun initPresenter(): AchievementPresenter {
        return AchievementPresenter()
    }

    override fun initViews() {
        super.initViews()
        view!!.grade_recycler_view.layoutManager = LinearLayoutManager(mContext)
        view!!.grade_recycler_view.adapter = achievementAdapter
    }

    override fun initListeners() {
        super.initListeners()
        view!!.score_rule.setOnClickListener { scoreIntroduceFragment.show(childFragmentManager, "AchievementFragment") }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.wave_layout.release()
    }

    override fun loadGradSuccess(grade: Grade) {
        // The cutoff fraction is scaled to a percent, e.g. 0.6 becomes 60; 80 is shown when
        // grade_cutoffs is null.
        view!!.pass_score.text = String.format(getString(R.string.passing_score), grade.grade_cutoffs?.let { (it.pass * 100).toInt() } ?: 80)
        // toInt truncates, so a percent of 0.756 gives 75.
        myScore = (grade.gradeSummary.percent * 100).toInt()
        view!!.my_score.text = String.format(getString(R.string.my_score), myScore)
        if (grade.isPassed) {
            view!!.tv_passs.setText(R.string.alerady_pass_exam)
            view!!.wave_layout.setWaveColor(R.color.wave_green)
            view!!.wave_layout.setBgImageView(R.drawable.wave_green_bg)
        } else {
            view!!.tv_passs.setText(R.string.not_pass_exam)
            view!!.wave_layout.setWaveColor(R.color.wave_yellow)
            view!!.wave_layout.setBgImageView(R.drawable.wave_yellow_bg)
        }
        formatData(grade.coursewareSummary)
        //动画效果
        view!!.wave_layout.setShowAnimation(true)
        // A grade that arrives while paused only prepares the wave; onResume starts it.
        if (isFragmentVisible) {
            view!!.wave_layout.start(myScore)
        }
    }

    // Builds chapter rows, each followed by its sections. Chapters with no scored section are left
    // out, as are sections whose all_possible truncates to 0, so a section worth 0.5 possible
    // points is also hidden.
    private fun formatData(data: List<CourseWare_summary?>?) {
        val result = mutableListOf<MultiItemEntity?>()
        data?.filter { isCourseWareHasScore(it!!) }
                ?.forEach {
                    result.add(it)
                    it!!.sections?.filter { it.all_possible.toInt() != 0 }
                            ?.forEach {
                                result.add(it)
                            }
                }
        achievementAdapter.setNewData(result)
    }

    private fun isCourseWareHasScore(courseWare: CourseWare_summary): Boolean {
        var possible = 0
        courseWare.sections.forEach {
            possible += it.all_possible.toInt()
        }
        return possible != 0
    }

    private fun onRevisit() {
        mPresenter.loadGrade()
    }

    override fun onResume() {
        super.onResume()
        // The first resume skips the reload; later resumes refetch, and the presenter only
        // notifies the view when the percent has changed.
        if (isFirstVisit) {
            isFirstVisit = false
        } else {
            onRevisit()
        }
        isFragmentVisible = true
        // Replays the animation with the last score once any grade has loaded.
        mPresenter.currentGrade?.let {
            view!!.wave_layout.start(myScore)
        }
    }

    override fun onPause() {
        super.onPause()
        isFragmentVisible = false
    }
}
