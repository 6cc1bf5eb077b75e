/*
 * Hosts the exam records screen as a single fragment, titled with the score string and given this
 * activity's intent extras.
 */
package com.ralmeren.mexam.records

import androidx.fragment.app.Fragment

import com.ralmeren.base.BaseSingleFragmentActivity
import com.ralmeren.mexam.R

class ExamRecordsActivity : BaseSingleFragmentActivity() {
    override fun getFragmentTittle(): String {
        return getString(R.string.exam_result_score)
    }

    override fun getFirstFragment(): Fragment {
        return ExamRecordsFragment.newInstance(intent.extras)
    }
}
