/*
 * Hosts a course outline fragment for one class, titled with the class name taken from the intent
 * extras. On creation it requests the course outline and the completed block ids together. It then
 * marks progress on the outline and broadcasts a load event on RxBus keyed by the class id. The
 * fragment is built through ARouter from clazzId when it is first needed.
 */
package org.soltenex.mobile.view.business.spoc.outline

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseSingleFragmentActivity
import com.ralmeren.utils.other.ComponentUtils
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import org.soltenex.mobile.model.api.spoc.SpocApi

class SpocOutlineActivity : BaseSingleFragmentActivity() {
    private val spocApi: SpocApi? by lazy { SpocApi.getInstance() }
    private var clazzName: String? = null
    private var clazzId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without extras, neither the title nor the fetch happens.
        this.intent?.extras?.let {
            this.clazzName = it.getString("class_name")
            this.clazzId = it.getString("class_id")

            this.titleView.centerTextView.text = clazzName

            // Passing true allows getCourseOutline to use a cached outline.
            getOutlineWithCompletion(true)
        }
    }

    override fun getFirstFragment(): Fragment {
        return courseOutlineFragment
    }

    override fun getFragmentTittle(): String {
        return this.clazzName ?: ""
    }

    /**
     * Built once on first access, so it captures whatever clazzId holds at that moment.
     */
    private val courseOutlineFragment: Fragment by lazy {
        ARouter.getInstance().build("/course/CourseOutlineFragment")
            .withString("edxCourseId", clazzId)
            .withBoolean("videos_mode", false)
            .navigation() as Fragment
    }


    private fun getOutlineWithCompletion(isUseOutlineCache: Boolean) {
        // Without a class id, no request is made and no event is broadcast.
        if (EmptyHelper.isEmpty(clazzId))
            return
        // zip emits only once both sources have emitted, pairing their items in order. An error
        // from either source goes to onError.
        Observable.zip(
            spocApi?.getCourseOutline(clazzId, isUseOutlineCache),
            spocApi?.getCompletedBlocks(clazzId),
            BiFunction<CourseComponent, List<String>, CourseComponent> { courseComponent, blocks ->
                if (EmptyHelper.isNotEmpty(blocks)) {
                    // Runs only when completed ids exist; the same component object is returned
                    // either way.
                    ComponentUtils.calculateProgress(courseComponent, blocks);
                }
                return@BiFunction courseComponent;
            },
        ).subscribe(object : SimpleObserver<CourseComponent>() {
            override fun onNext(courseComponent: CourseComponent) {
                super.onNext(courseComponent)
                onLoadCourseOutlineCompleted(true)
            }

            override fun onError(e: Throwable) {
                onLoadCourseOutlineCompleted(false)
            }
        })
    }

    private fun onLoadCourseOutlineCompleted(isSuccess: Boolean) {
        // Listeners receive the class id, so they can tell which class's outline finished loading.
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_LOAD_COURSE_OUTLINE_SUCCESS, this.clazzId))
    }
}
