/*
 * View contract driven by PlaybackOutlinePresenter, which pushes the title, the loaded detail or
 * the empty state, favorite results and status, and the visitor screen through these callbacks.
 */
package org.soltenex.mobile.view.business.live.contract

import com.huawei.common.base.mvp.BaseContract
import org.soltenex.mobile.model.data.others.PlaybackDetail

interface IPlaybackOutline : BaseContract.IView {

    fun setOutlineEmpty()

    fun setPlaybackTitle(title:String)

    fun setPlaybackDetail(playbackDetail:PlaybackDetail)

    fun favorPlayback(favorOrNot:Boolean, success: Boolean)

    fun getFavorStatus(isFavor:Boolean)

    fun showVisitorView()

    fun noPermission()
}
