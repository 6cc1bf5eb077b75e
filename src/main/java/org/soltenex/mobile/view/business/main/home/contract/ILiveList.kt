/*
 * Pairs the live list's view, which receives the latest lives, with a presenter set up from a
 * nullable Bundle.
 */
package org.soltenex.mobile.view.business.main.home.contract

import android.os.Bundle
import org.soltenex.mobile.model.data.others.LiveItem

/**
 * The list of all lives.
 */
interface ILiveList {
    interface View {
        fun getLatestLives(liveItems: List<LiveItem>?)
    }

    interface Presenter {
        fun initData(bundle: Bundle?)
    }
}
