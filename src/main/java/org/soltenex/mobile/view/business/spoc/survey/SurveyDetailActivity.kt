/*
 * Hosts a single SurveyDetailFragment built from the launching intent's extras. The screen title
 * puts the name of the "spoc_schedule" schedule in front of the survey-detail title string.
 * onCreate applies FixFullScreenAdjustResize to the coordinator_layout view after the base class
 * has built the screen.
 */
package org.soltenex.mobile.view.business.spoc.survey

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.huawei.common.utils.FixFullScreenAdjustResize
import com.ralmeren.base.BaseSingleFragmentActivity
import com.ralmeren.model.data.course.ClassDetail
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.survey.fragment.SurveyDetailFragment

class SurveyDetailActivity : BaseSingleFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = findViewById<LinearLayout>(R.id.coordinator_layout)
        FixFullScreenAdjustResize.fix(layout)
    }

    override fun getFirstFragment(): Fragment {
        return SurveyDetailFragment.newInstance(intent?.extras)
    }

    override fun getFragmentTittle(): String {
        var title = resources.getString(R.string.spoc_survey_detail_title)
        // Without the extra, the title is the plain resource string; a schedule with a null name
        // leaves a leading space before it.
        intent?.getParcelableExtra<ClassDetail.Schedule>("spoc_schedule")?.let {
            title = "${it.name ?: ""} $title"
        }

        return title
    }
}
