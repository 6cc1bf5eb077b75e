/*
 * Shows a sign detail fragment under a fixed string-resource title, passing the launching intent's
 * extras straight to SpocSignFragment.newInstance.
 */
package org.soltenex.mobile.view.business.spoc.sign

import androidx.fragment.app.Fragment
import com.ralmeren.base.BaseSingleFragmentActivity
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.sign.fragment.SpocSignFragment

class SpocSignDetailActivity : BaseSingleFragmentActivity() {
    override fun getFirstFragment(): Fragment {
        return SpocSignFragment.newInstance(intent.extras)
    }

    override fun getFragmentTittle(): String {
        return this.resources.getString(R.string.spoc_sign_detail)
    }
}
