/*
 * Screen that shows one ClazzMemberFragment, built from this activity's intent extras, with the
 * class-member string resource as its title.
 */
package org.soltenex.mobile.view.business.spoc.clazz

import androidx.fragment.app.Fragment
import com.ralmeren.base.BaseSingleFragmentActivity
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.clazz.fragment.ClazzMemberFragment

class ClazzMemberActivity : BaseSingleFragmentActivity() {
    override fun getFirstFragment(): Fragment {
        return ClazzMemberFragment.newInstance(intent.extras)
    }

    override fun getFragmentTittle(): String {
        return resources.getString(R.string.spoc_clazz_member)
    }
}
