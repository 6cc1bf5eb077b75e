package org.soltenex.mobile.view.business.main.home.contract

import com.huawei.common.base.mvp.BaseContract
import org.soltenex.mobile.model.data.others.LiveItem
import org.soltenex.mobile.model.data.others.LivePlayback
import org.soltenex.mobile.model.data.others.TimeZoneBean

/**
 * The live hub: latest lives, playbacks and the time zones to show start times in.
 */
interface IHomeLive : BaseContract.IView {
    fun getLatestLives(liveItems: List<LiveItem>?)

    fun getPlaybackLives(livePlayback: LivePlayback)

    fun playbackLivesEmpty()

    fun initTimeZoneList(timeZoneList: List<TimeZoneBean>?)
}
