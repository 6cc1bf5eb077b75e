package org.soltenex.mobile.view.business.personalcenter.setting

import androidx.fragment.app.Fragment
import com.ralmeren.base.BaseSingleFragmentActivity
import org.soltenex.mobile.R

/**
 * The settings screen: SettingsFragment under a title bar.
 */
class SettingsActivity : BaseSingleFragmentActivity() {
    override fun getFirstFragment(): Fragment {
        return SettingsFragment()
    }

    override fun getFragmentTittle(): String {
        return resources.getString(R.string.settings)
    }
}
