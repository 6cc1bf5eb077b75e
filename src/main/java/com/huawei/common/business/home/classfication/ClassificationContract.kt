/*
 * Pairs a view, which shows loading, data or failure, with a presenter that retries and opens
 * search pages from an Activity.
 */
package com.huawei.common.business.home.classfication

import android.app.Activity

import com.huawei.common.business.home.classfication.model.ClassificationRecyclerData

interface ClassificationContract {
    interface View {
        fun showData(data: ClassificationRecyclerData)
        fun showLoading()
        fun showFail()
    }

    interface Presenter {
        fun retry()
        fun goToSearchResult(
            activity: Activity,
            url: String,
            title: String,
            position: Int,
            text: String,
            key: String
        )

        fun goToSearchHome(activity: Activity)
    }
}
