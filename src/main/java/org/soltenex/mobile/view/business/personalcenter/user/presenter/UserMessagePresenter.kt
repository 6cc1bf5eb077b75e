/*
 * Backs a user profile screen. On start it shows loading, reads the stored username, loads the
 * education and gender option lists from JSON inside a Completable, and only then fetches the
 * account and hands it to the view. Later calls crop and upload a profile photo, edit the cached
 * account locally, send single field updates to the server and announce changes over RxBus, and
 * turn option keys into display values. Each subscription is passed to addDisposableObserver. The
 * option lists and the account stay null until their loads finish, so lookups made earlier return
 * empty strings or do nothing.
 */
package org.soltenex.mobile.view.business.personalcenter.user.presenter

import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleCompletableObserver
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.model.data.user.Account
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.io.File
import org.soltenex.mobile.model.api.user.UserAPI
import org.soltenex.mobile.model.data.user.FormOption
import org.soltenex.mobile.util.CropUtil
import org.soltenex.mobile.view.business.personalcenter.user.contractor.UserMessageView
import org.soltenex.mobile.view.business.personalcenter.user.util.ReadJsonUtil
import retrofit2.Response

class UserMessagePresenter : BaseRxPresenter<UserMessageView>() {
    private val userAPI by lazy { UserAPI.getInstance() }
    private val loginPrefs by lazy { LoginPrefs.getInstance() }
    /**
     * Null until getAccount delivers a result, then changed in place by updateAccountLocal.
     */
    private var account: Account? = null
    private var educationList: List<FormOption>? = null
    private var genderList: List<FormOption>? = null
    /**
     * Falls back to an empty string when no username is stored; it is the key for both the account
     * fetch and the photo upload.
     */
    private var userName: String = ""


    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        mView.showLoading()
        userName = loginPrefs.username ?: ""
        initUserMessageJson()
    }

    private fun initUserMessageJson() {
        // The account is fetched only from onComplete, so both option lists are already filled
        // when the view first receives the account and getFieldValueByKey can resolve gender and
        // education keys.
        Completable.create {
            educationList = ReadJsonUtil.getFormOptions("level_of_education", mView.context)
            genderList = ReadJsonUtil.getFormOptions("gender", mView.context)
            it.onComplete()
        }.compose(RxTools.completableTransformer())
            .subscribe(object : SimpleCompletableObserver() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                override fun onComplete() {
                    super.onComplete()
                    getAccount()
                }
            })
    }

    private fun getAccount() {
        userAPI.getAccount(userName)
            .subscribe(object : SimpleObserver<Account>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                override fun onNext(t: Account) {
                    super.onNext(t)
                    // Cached before the view is told, so later local edits and getAccountField
                    // work on this same instance.
                    account = t
                    mView.initAccount(t)
                    mView.loadingComplete()
                }

            })
    }

    fun setAccountImage(uri: Uri, cropRect: Rect) {
        val context = BaseApplication.getApplication()
        // The current time in milliseconds makes each crop a new file in the external cache rather
        // than overwriting the last one.
        val finalPhotoFile = File(
            context.externalCacheDir,
            "cropped-image" + System.currentTimeMillis() + ".jpg"
        )

        // The crop target is the same file passed to the upload on the next line, so the crop call
        // must come first.
        CropUtil.crop(context, uri, cropRect, 500, 500, finalPhotoFile)
        userAPI.rxSetProfileImage(userName, finalPhotoFile)
            .subscribe(object : SimpleObserver<Response<Void>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                    mView.showImageLoadingView()
                }

                override fun onNext(t: Response<Void>) {
                    super.onNext(t)
                    // The view and RxBus listeners get the original uri, not the cropped file.
                    mView.resetUserProfile(uri)
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_UPDATE_PROFILE_PHOTO, uri))
                }
            })
    }


    fun updateAccountLocal(fieldType: String, fieldValue: String) {
        // Edits made before the account has loaded are dropped without notice.
        if (account == null) {
            return
        }
        // year_of_birth is parsed with toInt, so a non-numeric value throws here. Unknown field
        // types change nothing but still reach the redraw below.
        when (fieldType) {
            "nick_name" -> account!!.nickName = fieldValue
            "gender" -> account!!.gender = fieldValue
            "year_of_birth" -> account!!.yearOfBirth = fieldValue.toInt()
            "phone_number" -> account!!.phoneNumber = fieldValue
            "bio" -> account!!.bio = fieldValue
            "name" -> account!!.name = fieldValue
            "email" -> account!!.email = fieldValue
            "level_of_education" -> account!!.levelOfEducation = fieldValue
            "country" -> account!!.country = fieldValue
            else -> {
            }
        }
        // Redraws the view with the mutated cached instance.
        mView.initAccount(account!!)
    }

    /**
     * The Account returned by the server is not stored; the cached copy changes only through
     * updateAccountLocal.
     */
    fun updateAccount(fieldType: String, fieldValue: String) {
        userAPI.rxUpdateAccount(fieldType, fieldValue)
            .subscribe(object : SimpleObserver<Account>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                override fun onNext(t: Account) {
                    super.onNext(t)
                    // A nick_name change saves the nickname and broadcasts the new name; every
                    // other field broadcasts a percent update, and name also saves the full name
                    // first.
                    if (TextUtils.equals(
                            fieldType,
                            "nick_name"
                        )
                    ) {
                        loginPrefs.saveNickName(fieldValue)
                        RxBus.getInstance().send(RxBus.Event(ActionType.RXUBS_EVENT_UPDATE_NAME, fieldValue))
                    } else {
                        if (TextUtils.equals(
                                fieldType,
                                "name"
                            )
                        ) {
                            loginPrefs.saveFullName(fieldValue)
                        }
                        RxBus.getInstance().send(RxBus.Event(ActionType.RXUBS_EVENT_UPDATE_PERCENT))
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView.showError(e)
                }
            })
    }

    fun getFieldValueByKey(key: String?, fieldType: String): String {
        // An empty key returns at once. A null key still runs the loop and matches only an option
        // whose key is also null.
        if (key != null && key.isEmpty()) return ""
        var formOptionList = when (fieldType) {
            "gender" -> genderList
            "level_of_education" -> educationList
            else -> null
        }
        // Example: fieldType "country" picks no list, so the result is "". Lists not yet loaded or
        // a key with no match also give "".
        formOptionList?.let {
            for (option in it) {
                if (TextUtils.equals(key, option.key)) return option.value
            }
        }
        return ""
    }

    /**
     * 从本地 Account 获取指定字段内容
     */
    fun getAccountField(fieldType: String): String {

        // A missing account or field gives "", and year_of_birth is returned as text.
        return when (fieldType) {
            "gender" -> account?.gender
            "year_of_birth" -> account?.yearOfBirth?.toString()
            "level_of_education" -> account?.levelOfEducation
            "country" -> account?.country
            else -> null
        } ?: ""
    }
}
