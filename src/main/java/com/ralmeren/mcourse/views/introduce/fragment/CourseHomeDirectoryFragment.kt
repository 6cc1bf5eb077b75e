/*
 * Shows a course's chapter directory in a list, loading it once the activity-scoped
 * ClassResultModel publishes course details. Each published model starts one of two loads: a plain
 * chapter query, or, for an inactive course that allows trial and a logged-in non-visitor, a
 * combined chapter and trial query that marks which blocks can be tried. Both loads report to the
 * same observer, which moves the state view through loading, empty, error and normal states and
 * keeps the subscription in mDisposable. Clicking an item opens the preview screen with the course
 * id, block id and any trial component.
 */
package com.ralmeren.mcourse.views.introduce.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.IBlock
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseFragment
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.api.CourseAPI
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.introduce.activity.CourseIntroduceActivity
import com.ralmeren.mcourse.views.introduce.adapter.CourseDirectoryAdapter
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.module.viewmodel.ClassResultModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.fragment_course_home_directory.*

/**
 * Describe ：课程首页目录
 */
class CourseHomeDirectoryFragment: BaseFragment() {

    companion object{
        fun newInstance() : CourseHomeDirectoryFragment{
            return CourseHomeDirectoryFragment()
        }
    }

    // Kept across view recreation so onCreateView returns the same inflated view instead of
    // inflating a new one.
    private var rootView: View? = null
    private var mClassId:String? = null
    // Assigned after the load starts; item clicks do nothing while it is still null.
    private var classDetail:ClassDetail? = null
    private val mAdapter: CourseDirectoryAdapter by lazy {
        CourseDirectoryAdapter(mContext)
    }
    private val courseAPI: CourseAPI by lazy {
        CourseAPI.getInstance()
    }
    private var mDisposable: Disposable? = null
    // Set only when the trial response has children, so the preview route may receive null.
    private var trialComponent:CourseComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let{
            // Uses the activity as the ViewModel owner, so every fragment in that activity sees
            // the same model, and each new emission reloads the directory.
            ViewModelProvider(it).get(ClassResultModel::class.java).model.observe(this, Observer { model->
                mClassId = model.course_id
                // Trial mode needs all three: course not active, trial allowed and user not a
                // visitor. Any other case loads the chapters without trial flags.
                if(!model.is_active && model.allow_trial){
                    val isVisitor = LoginPrefs.getInstance().isVisitor()
                    if(!isVisitor){
                        mAdapter.showTrial = true
                        getTrialChapter()
                    }else{
                        mAdapter.showTrial = false
                        request()
                    }
                }else{
                    mAdapter.showTrial = false
                    request()
                }

                classDetail = model
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?{
        // Inflates only on the first call; later calls hand back the cached view.
        if(rootView == null) rootView = inflater.inflate(R.layout.fragment_course_home_directory, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_view.layoutManager = LinearLayoutManager(mContext)
        recycler_view.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        recycler_view.adapter = mAdapter
        mAdapter.onItemClickListener = object :CourseDirectoryAdapter.OnItemClickListener{
            override fun onItemClicked(block: IBlock?) {
                classDetail?.let {
                    // Only a CourseIntroduceActivity host is notified; the preview still opens for
                    // any other host.
                    if(activity is CourseIntroduceActivity) {
                        (activity as CourseIntroduceActivity).trailEvent()
                    }
                    CourseRouter.showPreviewActivity(mContext,mClassId, block?.id, trialComponent)
                }
            }
        }

    }



    override fun onDestroy() {
        // Cancels whichever load last subscribed, so its callbacks stop touching the view.
        mDisposable?.dispose()
        super.onDestroy()
    }

    private fun showLoading(){
        state_view.showLoading()
    }

    private fun showError(){
        state_view.showEmpty(R.string.unable_view_course_catalog)
    }

    private fun showEmpty(){
        state_view.showEmpty()
    }

    private fun showCompleted(){
        state_view.showNormal()
    }

    /**
     * 查询目录树
     */
    private fun request(){
        // A null or empty id shows the empty state without any network call.
        if(mClassId.isNullOrEmpty()){
            showEmpty()
            return
        }
        // Cancels the previous load so a repeated model emission doesn't leave two requests
        // updating the list.
        mDisposable?.dispose()
        courseAPI.getCourseChapters(mClassId).subscribe(observer)
    }

    private fun getTrialChapter(){
        // zip waits for both responses and pairs one chapter list with one trial component; a
        // failure in either goes to the observer's onError.
        Observable.zip(courseAPI.getCourseChapters(mClassId), courseAPI.getCourseTrial(mClassId),
            BiFunction<List<IBlock>,CourseComponent,List<IBlock>>{chapters,trial ->
                if(chapters.isNotEmpty()){
                    val children = trial.children
                    if(children.isNotEmpty()){
                        trialComponent = trial
                        // For each second-level block, a matching trial module replaces the
                        // block's children and sets allowTrial; a block with no match gets
                        // allowTrial false. With empty chapters or empty trial children the list
                        // passes through unchanged.
                        chapters.forEach {
                            it.children.forEach { blocks ->
                                val findByModuleId = trial.findByModuleId(blocks.id)
                                findByModuleId?.let { component -> blocks.children = component.children }
                                blocks.allowTrial = findByModuleId != null
                            }
                        }
                    }
                }
                chapters
            }).subscribe(observer)
    }

    // onSubscribe stores the disposable before any result arrives, so a later request or onDestroy
    // can cancel it.
    private val observer = object : SimpleObserver<List<IBlock>>(){
        override fun onSubscribe(d: Disposable) {
            mDisposable = d
            showLoading()
        }

        override fun onNext(iBlocks: List<IBlock>) {
            // An empty result shows the empty state rather than a blank list.
            if(EmptyHelper.isNotEmpty(iBlocks)) {
                setComponentList(iBlocks)
            }else{
                showEmpty()
            }
        }

        override fun onError(e: Throwable) {
            // Any error shows the empty view with the catalog-unavailable message.
            showError()
        }
    }

    /**
     * 显示目录列表
     * @param mList 返回的数据列表
     */
    private fun setComponentList(mList: List<IBlock>) {
        showCompleted()
        // Replaces the whole list, then redraws every row.
        mAdapter.setList(mList)
        mAdapter.notifyDataSetChanged()
    }
}
