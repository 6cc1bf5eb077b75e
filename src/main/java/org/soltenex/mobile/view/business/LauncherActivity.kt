package org.soltenex.mobile.view.business

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ralmeren.constants.UserPrefs
import org.soltenex.mobile.view.Router

/**
 * The launcher: a first run opens the guide, every other run opens Home.
 */
class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (UserPrefs.getInstance().isFirstOpenApp()) {
            startActivity(Intent(this, GuideActivity::class.java))
        } else {
            Router.showHomePage(this)
        }
        finish()
    }
}
