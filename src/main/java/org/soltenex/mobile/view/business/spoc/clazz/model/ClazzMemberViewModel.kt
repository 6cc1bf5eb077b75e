/*
 * Serves paged class members for a list screen: initData reads the course id from the launch
 * bundle, and each requested page is fetched from the SPOC API and reduced to its results.
 */
package org.soltenex.mobile.view.business.spoc.clazz.model

import android.os.Bundle

import com.huawei.common.base.BaseListViewModel

import io.reactivex.Observable

import org.soltenex.mobile.model.api.spoc.SpocApi
import org.soltenex.mobile.model.data.course.ClazzMember

class ClazzMemberViewModel : BaseListViewModel<ClazzMember> (){
    private var courseId: String? = null
    private val spocApi by lazy { SpocApi.getInstance() }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            courseId = it.getString("edxCourseId")
        }
    }

    override fun getListFromRepository(page: Int): Observable<List<ClazzMember>> {
        return spocApi.getClazzMembers(courseId, page)
                .map {
                    // isLastPage becomes true as soon as a response reports no next page.
                    isLastPage = !it!!.hasNext()
                    return@map it.results
                }
    }

}
