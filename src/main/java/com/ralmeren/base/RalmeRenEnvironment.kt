/*
 * Supplies the ICEnvironment values that shared modules read: user name and id from the stored
 * profile, the API host from config, the login cookie, the app package name and the uat check.
 * Every property is a getter, so each read goes back to the prefs and config singletons and
 * reflects their current state. The companion holds one lazily built, synchronized instance and a
 * mutable flavor string that the environment checks compare against.
 */
package com.ralmeren.base

import android.os.Bundle

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.IBlock
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.proxy.ICEnvironment
import com.ralmeren.constants.Config
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.constants.UserPrefs
import com.ralmeren.utils.common.BlockUtils

import kotlin.LazyThreadSafetyMode

/*
接口实现类
 */
class RalmeRenEnvironment : ICEnvironment {

  companion object {
    var flavor = "prod"

    val instance : RalmeRenEnvironment by lazy(LazyThreadSafetyMode.SYNCHRONIZED){  RalmeRenEnvironment() }

    fun isProEnv()= "prod" == flavor

    fun isUatEnv() = "uat" == flavor
  }



  override val userName: String? get() {
    return UserPrefs.getInstance().profile?.username
  }

  override val userNameEN: String? get() {
    return UserPrefs.getInstance().profile?.username
  }

  override val userId: String? get() {
    // Returns an empty string rather than null when no profile or id is stored.
    return UserPrefs.getInstance().profile?.id?.toString()?:""
  }

  override val hostUrl: String? get() {
    return Config.getInstance().apiHostURL
  }

  override val cookie: String? get() {
    return UniportalLoginPrefs.getInstance().userLoginCookie
  }

  override val applicationId: String? get() {
    return CAppProxy.getApplication().packageName
  }

  override val h5UserName: String? get() {
    return UserPrefs.getInstance().profile?.username
  }

  override val isUat: Boolean get() {
    return isUatEnv()
  }

  override fun logE(errorInfo : String?) {

  }

  override fun buildVideoBundle(courseComponent: CourseComponent?): Bundle? {
    // The component must be a non-null IBlock, otherwise the cast throws.
    return  BlockUtils.buildVideoBundle(courseComponent as IBlock)
  }

  override fun getImageUrl(imageUrl:String?):String? {
    return imageUrl
  }

}
