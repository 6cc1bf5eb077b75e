/*
 * Supplies the paged list of exam records for one exam course, together with that exam's detail
 * header. initData reads the course id from the bundle and starts the detail request.
 * getListFromRepository uses the same id for each page and also updates the last-page flag and the
 * total-row count, so the id has to be set first.
 */
package com.ralmeren.mexam.records.model

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.huawei.common.base.BaseListViewModel
import com.ralmeren.mexam.api.ExamApi
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.records.ExamRecord
import io.reactivex.Observable

class ExamRecordsViewModel : BaseListViewModel<ExamRecord>() {
    val headerRecord: MutableLiveData<ExamDetail> by lazy {
        MutableLiveData<ExamDetail>()
    }

    var examCourseId: String? = null

    val recordCount: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    private val examApi: ExamApi by lazy {
        ExamApi.getInstance()
    }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            this.examCourseId = bundle.getString("examCourseId")
            loadExamDetail()
        }
    }

    /**
     * Each page request also updates isLastPage and recordCount as a side effect inside map,
     * before the record list is passed on.
     */
    override fun getListFromRepository(page: Int): Observable<List<ExamRecord>> {
        val stringObservable = examApi.getExamRecords(examCourseId, page)
            .map {
                // With totalPages 3, page 3 or higher is the last page; a missing pageVO counts as
                // 0 pages, so every page from 0 up is last.
                isLastPage = page >= (it.pageVO?.totalPages ?: 0)
                recordCount.value = it.pageVO?.totalRows
                it.result
            }
        return stringObservable
    }

    private fun loadExamDetail() {
        compositeDisposable.add(examApi.getExamInfoByPost(examCourseId)
            .subscribe({
                // Statuses 99 and 0 leave the header unchanged; any other status with non-null
                // data replaces it. Errors go to an empty handler, so a failed request changes
                // nothing.
                if (it.status != 99 && it.status != 0) {
                    it.data?.let {
                        headerRecord.value = it
                    }
                }
            }, { }))
    }
}
