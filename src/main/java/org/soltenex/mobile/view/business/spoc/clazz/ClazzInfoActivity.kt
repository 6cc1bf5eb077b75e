/*
 * Screen that shows one ClazzInfoFragment, built from this activity's intent extras, with the
 * class-info string resource as its title.
 */
package org.soltenex.mobile.view.business.spoc.clazz

import androidx.fragment.app.Fragment
import com.ralmeren.base.BaseSingleFragmentActivity
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.clazz.fragment.ClazzInfoFragment

class ClazzInfoActivity : BaseSingleFragmentActivity() {
    override fun getFirstFragment(): Fragment {
        return ClazzInfoFragment.newInstance(intent.extras)
    }

    override fun getFragmentTittle(): String {
        return resources.getString(R.string.spoc_clazz_dashboard_fun_info)
    }
}
