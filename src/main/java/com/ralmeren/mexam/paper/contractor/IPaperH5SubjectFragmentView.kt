/*
 * View contract for an H5 subject page: fill one subject at its position, show empty, hide
 * loading.
 */
package com.ralmeren.mexam.paper.contractor

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mexam.model.PaperSubject

interface IPaperH5SubjectFragmentView : BaseContract.IView {


    fun fillSubject(subject: PaperSubject, subjectPosition: Int)

    fun showDataEmpty()

    fun hideLoading()

}
