/*
 * Reads login state, user name and session id out of a raw cookie string, and rebuilds the API
 * singletons when login state changes. isValidCookie checks for a user-info cookie and a logged-in
 * flag that reads true. getLoginUserName and getLoginSessionId take the cookie string already
 * split on semicolons and pass matching items to private parsers that unwrap the quoted value.
 * resetApis resets the Retrofit provider and registers it again with CAppProxy, then resets each
 * API and the routed reset services before calling ApiUtils.initBaseApi.
 */
package org.soltenex.mobile.view.business.login.utils

import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.service.CAnalyticsApi
import com.huawei.common.base.service.CApi
import com.huawei.common.base.service.CDiscussionApi
import com.ralmeren.base.RalmeRenEnvironment
import com.ralmeren.constants.service.ResetServices
import com.ralmeren.model.api.authentication.LoginAPI
import com.ralmeren.model.api.common.CommonApi
import com.ralmeren.model.api.discussion.DiscussionApi
import com.ralmeren.model.http.provider.RetrofitProvider
import com.ralmeren.utils.other.ApiUtils
import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.model.api.message.MessageApi
import org.soltenex.mobile.model.api.other.OtherApi
import org.soltenex.mobile.model.api.search.SearchApi
import org.soltenex.mobile.model.api.spoc.SpocApi
import org.soltenex.mobile.model.api.user.UserAPI
import org.json.JSONException
import org.json.JSONObject

class LoginUtil {
    companion object {
        private const val TAG = "LoginUtil"
        /**
         * Returns true only when the string holds one of the three user-info markers and the first
         * item with a logged-in marker parses as true. Any exception is logged and yields false.
         */
        fun isValidCookie(cookie: String?): Boolean {
            try {
                if (!cookie.isNullOrEmpty() &&
                    (cookie.contains("edx-user-info") ||
                            cookie.contains("ilxpub-user-info") ||
                            cookie.contains(
                                "elearningxtest-user-info"
                            ))
                ) {
                    val cookieItems = cookie.split(";").toTypedArray()
                    var isLoggedInCookie: String? = null
                    for (cookieItem in cookieItems) {
                        if (cookieItem.contains("ilxpub-logged-in") ||
                            cookieItem.contains(
                                "elearningxtest-logged-in"
                            )
                        ) {
                            isLoggedInCookie = cookieItem
                            break
                        }
                    }
                    return if (isLoggedInCookie != null) {
                        // Keeps the text after the last '=', so " ilxpub-logged-in=true" gives
                        // "true". An item with no '=' gives index -1, the whole item is parsed,
                        // and the result is false.
                        val startIndex = isLoggedInCookie.lastIndexOf("=")
                        java.lang.Boolean.parseBoolean(isLoggedInCookie.substring(startIndex + 1))
                    } else {
                        false
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "isValidCookie: " + e.message, e)
            }
            return false
        }

        /**
         * A later matching item overwrites an earlier one, so the last user-info cookie wins.
         * Returns an empty string when nothing matches. A malformed value throws JSONException.
         */
        @Throws(JSONException::class)
        fun getLoginUserName(cookieItems: Array<String>): String {
            var userName = ""
            for (cookieItem in cookieItems) {
                if (cookieItem.contains("edx-user-info")) {
                    userName = getUserNameFromCookie(cookieItem)
                }
                if (cookieItem.contains("ilxpub-user-info")) {
                    userName = getUserNameFromCookie(cookieItem)
                }
                if (cookieItem.contains("elearningxtest-user-info")) {
                    userName = getUserNameFromCookie(cookieItem)
                }
            }
            return userName
        }

        /**
         * Last match wins here as well, and the result is empty when no session cookie is present.
         */
        fun getLoginSessionId(cookieItems: Array<String>): String {
            var sid = ""
            for (cookieItem in cookieItems) {
                if (cookieItem.contains("edxsessionid")) {
                    sid = getSessionIdFromCookie(cookieItem)
                }
                if (cookieItem.contains("ilxpub_sessionid")) {
                    sid = getSessionIdFromCookie(cookieItem)
                }
                if (cookieItem.contains("elearningxtest_sessionid")) {
                    sid = getSessionIdFromCookie(cookieItem)
                }
            }
            return sid
        }

        private fun getSessionIdFromCookie(cookieItems: String): String {
            // Quotes and surrounding whitespace are removed before the text after the first '=' is
            // taken.
            val cookie = cookieItems.replace("\"", "").trim { it <= ' ' }
            val info = cookie.substring(cookie.indexOf("=") + 1)
            // The second '|' segment is returned, so "ilxpub_sessionid=a|b|c" gives "b". A value
            // with fewer than two segments throws ArrayIndexOutOfBoundsException, and no catch
            // exists here.
            val sessionInfo = info.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return sessionInfo[1]
        }

        private fun getUserNameFromCookie(cookieItem: String): String {
            val len = "user-info=".length
            val info = cookieItem.indexOf("user-info=")
            var infoEncoded = cookieItem.substring(info + len)
            // The value is a quoted JSON object with escaped commas and quotes
            infoEncoded = infoEncoded.replace("\\054 ", ",")
            // Drops the first and last characters on the assumption that they are the wrapping
            // quotes. Any trailing text after the closing quote would be cut in their place.
            infoEncoded = infoEncoded.substring(1, infoEncoded.length - 1)
            infoEncoded = infoEncoded.replace("\\\"", "\"")
            val json = JSONObject(infoEncoded)
            // Throws JSONException when "username" is missing and ClassCastException when it is
            // not a string.
            return json["username"] as String
        }

        fun resetApis() {
            RetrofitProvider.getInstance().reset()
            // The freshly reset provider is the one handed to CAppProxy, before any API singleton
            // is reset.
            CAppProxy.setUp(
                RalmeRenEnvironment.instance,
                RetrofitProvider.getInstance()
            )
            LoginAPI.getInstance().reset()
            //首页接口重置
            HomeApi.Companion.getInstance().reset()
            //用户信息接口重置
            UserAPI.getInstance().reset()
            //消息和活动接口重置
            MessageApi.Companion.getInstance().reset()
            //其它接口重置
            OtherApi.Companion.getInstance().reset()
            //搜索接口重置
            SearchApi.getInstance().reset()
            //spoc接口重置
            SpocApi.getInstance().reset()
            //公共接口重置
            CommonApi.getInstance().reset()
            //讨论区接口重置
            DiscussionApi.getInstance().reset()

            CAnalyticsApi.reset()
            CApi.reset()
            CDiscussionApi.reset()

            (ARouter.getInstance()
                .build("/subportal/reset/").navigation() as ResetServices?)?.reset()
            (ARouter.getInstance().build("/course/reset/").navigation() as ResetServices?)?.reset()
            (ARouter.getInstance().build("/exam/reset/").navigation() as ResetServices?)?.reset()
            (ARouter.getInstance().build("/program/reset/").navigation() as ResetServices?)?.reset()

            // Base API initialisation runs only after every reset above, including the routed
            // ones. A route that resolves to null is skipped by the safe call.
            ApiUtils.initBaseApi()
        }
    }
}
