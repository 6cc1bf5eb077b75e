/*
 * View contract for showing an Account, toggling an image loading state, applying a new profile
 * Uri and exposing a Context.
 */
package org.soltenex.mobile.view.business.personalcenter.user.contractor

import android.content.Context
import android.net.Uri

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.model.data.user.Account

interface UserMessageView: BaseContract.IView{

    fun initAccount(account: Account)

    fun showImageLoadingView()

    fun resetUserProfile(uri: Uri)

    fun loadingComplete()

    val context: Context
}
