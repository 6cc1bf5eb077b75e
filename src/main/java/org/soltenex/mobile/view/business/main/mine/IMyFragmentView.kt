/*
 * Lists the callbacks a presenter uses to fill the profile screen: name, avatar, bio, counts and
 * completion percent, plus a reset for logout.
 */
package org.soltenex.mobile.view.business.main.mine

import android.net.Uri
import com.huawei.common.base.mvp.BaseContract

interface IMyFragmentView : BaseContract.IView {

    fun initUserName(userName: String)

    fun initUserImage(imageUrl: String, useCache: Boolean)

    fun resetUserProfile(uri: Uri)

    fun updateCertificateCount(count: Int)

    fun initUserBio(bio: String)
    fun updateCouponCount(count: Int)

    fun initInformationPercent(percent: Float)

    fun onLogout()

}
