/*
 * Settings screen that lets the user toggle three playback and download preferences, switch
 * between Chinese and English, clear the cache and log out. onViewCreated fills the switches, the
 * language radio group and the cache size label, then initListener wires the taps. A language
 * change goes through a confirm dialog that sends the choice to the server, applies it locally and
 * restarts HomeActivity. Cache clearing is a delayed Rx chain that shows the loading dialog,
 * refreshes the size label and dismisses the dialog; its subscription is held in disposables,
 * which onDestroyView clears.
 */
package org.soltenex.mobile.view.business.personalcenter.setting

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.utils.other.Language
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleCompletableObserver
import com.huawei.common.utils.rxjava.SimpleObserver
import com.huawei.common.widget.other.SwitchButton
import com.ralmeren.base.BaseFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.widget.dialog.AlertDialogFragment

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.user.UserAPI
import org.soltenex.mobile.util.cache.ClearCacheUtil
import org.soltenex.mobile.view.business.main.home.HomeActivity
import org.soltenex.mobile.view.widget.dialog.LoadingDialogFragment

class SettingsFragment : BaseFragment() {
    /**
     * Created lazily by showLoadingDialog on the first cache clear and reused after that; null
     * until then.
     */
    private var loadingDialogFragment: LoadingDialogFragment? = null
    private val disposables = CompositeDisposable()
    private var rootView: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept, so if onCreateView runs again the same view is returned
        // instead of inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        }
        return rootView
    }

    private fun initListener() {
        requireView().findViewById<View>(R.id.btn_logout).setOnClickListener {
            // The positive button logs out through BaseRouter.performManualLogout; the negative
            // listener is empty, so that button only closes the dialog.
            val fragment = AlertDialogFragment.newInstance(getString(R.string.settings_logout_dialog_title),
                    getString(R.string.settings_logout_dialog_content),
                    getString(R.string.dialog_positive),
                    DialogInterface.OnClickListener { dialogInterface, i -> BaseRouter.performManualLogout(activity) },
                    getString(R.string.dialog_negative), DialogInterface.OnClickListener { dialogInterface, i -> })
            fragment.show(childFragmentManager, null)
        }

        requireView().findViewById<RadioButton>(R.id.mine_language_radio_cn).setOnClickListener {
            val cnCheck = requireView().findViewById<RadioButton>(R.id.mine_language_radio_cn).isChecked
            // Acts only when the tapped button ends up checked and the app is not already in that
            // language, so tapping the active language opens no dialog.
            if (cnCheck && !Language.isZHLanguage()) {
                confirmChangeLanguage()
            }
        }

        requireView().findViewById<RadioButton>(R.id.mine_language_radio_en).setOnClickListener {
            val enCheck = requireView().findViewById<RadioButton>(R.id.mine_language_radio_en).isChecked
            if (enCheck && !Language.isENLanguage()) {
                confirmChangeLanguage()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_clear_cache).setOnClickListener {
            showLoadingDialog()
            // The cache is cleared when the chain is subscribed, then the chain waits 2 seconds.
            // RxJava's delay moves emission to the computation scheduler, so observeOn switches
            // back to the main thread before any view is touched.
            Completable.create {
                ClearCacheUtil.getInstance().clearAllCache(context)
                it.onComplete()
            }.delay(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(object : Completable() {
                        // andThen subscribes to this body only after the clear and delay complete,
                        // on the main thread. It reads the new cache size into the label and
                        // changes the loading text to the cleared message. The following 500 ms
                        // delay keeps that text visible, so the whole click takes about 2.5
                        // seconds.
                        override fun subscribeActual(observer: CompletableObserver){
                            requireView().findViewById<TextView>(R.id.cache_size).text = ClearCacheUtil.getInstance().getCacheSize(context)
                            changeText(getString(R.string.cleared))
                            observer.onComplete()
                        }
                    }).delay(500, TimeUnit.MILLISECONDS).compose(RxTools.completableTransformer())
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe(object : SimpleCompletableObserver() {
                        override fun onComplete() {
                            super.onComplete()
                            // The dialog is dismissed only on completion; nothing here closes it
                            // on error.
                            dismissLoadingDialog()
                        }
                    })
        }
    }

    private fun confirmChangeLanguage() {
        val radioGroup = requireView().findViewById<RadioGroup>(R.id.mine_language_radiogroup)
        // This runs after the click has checked the new button. If English is checked, the tip
        // names English; any other checked id names Chinese.
        val curId = radioGroup.checkedRadioButtonId
        val enId = requireView().findViewById<RadioButton>(R.id.mine_language_radio_en).id
        val language = if (curId == enId) {
            getString(R.string.language_title_english)
        } else {
            getString(R.string.language_title_chinese)
        }
        val tips = getString(R.string.language_setting_tips, language)
        val fragment = AlertDialogFragment.newInstance(getString(R.string.language_setting), tips,
                getString(R.string.language_setting_confirm),
                DialogInterface.OnClickListener { dialogInterface, i ->
                    val curId = requireView().findViewById<RadioGroup>(R.id.mine_language_radiogroup).checkedRadioButtonId
                    val enId = requireView().findViewById<RadioButton>(R.id.mine_language_radio_en).id
                    if (curId == enId) {
                        // The server is sent "en" or "zh-cn", while analytics is sent "en" or
                        // "cn".
                        postLanguagePref("en")
                        Language.changeEn(mContext)
                        EdxAnalytics.trackLanguageSwitchEvent("en")
                    } else {
                        postLanguagePref("zh-cn")
                        Language.changeZh(mContext)
                        EdxAnalytics.trackLanguageSwitchEvent("cn")
                    }
                    reOpenMainActivity()
                },
                getString(R.string.language_setting_cancel),
                DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                    // Cancel puts the radio selection back on the language the app is using,
                    // undoing the tap that opened the dialog.
                    if (Language.isZHLanguage()) {
                        requireView().findViewById<RadioButton>(R.id.mine_language_radio_cn).isChecked = true
                        requireView().findViewById<RadioGroup>(R.id.mine_language_radiogroup).check(requireView().findViewById<RadioButton>(R.id.mine_language_radio_cn).id)
                    } else {
                        requireView().findViewById<RadioButton>(R.id.mine_language_radio_en).isChecked = true
                        requireView().findViewById<RadioGroup>(R.id.mine_language_radiogroup).check(requireView().findViewById<RadioButton>(R.id.mine_language_radio_en).id)
                    }
                })
        fragment.show(childFragmentManager, null)
    }

    /**
     * The returned subscription is not stored or added to disposables; the request is sent with
     * the username LoginPrefs holds at call time.
     */
    @SuppressLint("CheckResult")
    private fun postLanguagePref(lang: String) {
        val loginPrefs = LoginPrefs.getInstance()
        val mUsername = loginPrefs.username
        UserAPI.getInstance().postLanguagePreference(mUsername, lang).subscribe(SimpleObserver())
    }

    private fun reOpenMainActivity() {
        // Starts HomeActivity with clear flags so the screens are built again after the language
        // change.
        val intent = Intent(mContext, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun onDestroyView() {
        // clear, not dispose, leaves the CompositeDisposable usable, since the cached rootView can
        // be shown again and start new chains.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeds the switches before initListener runs.
        updateWifiSwitch()

        // Setting the checked state in code does not fire the click listeners, and those are
        // attached afterwards anyway, so no confirm dialog appears here.
        if (Language.isZHLanguage()) {
            requireView().findViewById<RadioButton>(R.id.mine_language_radio_cn).isChecked = true
            requireView().findViewById<RadioGroup>(R.id.mine_language_radiogroup).check(requireView().findViewById<RadioButton>(R.id.mine_language_radio_cn).id)
        } else {
            requireView().findViewById<RadioButton>(R.id.mine_language_radio_en).isChecked = true
            requireView().findViewById<RadioGroup>(R.id.mine_language_radiogroup).check(requireView().findViewById<RadioButton>(R.id.mine_language_radio_en).id)
        }

        // Shows the current cache size; the label is read again after each clear.
        requireView().findViewById<TextView>(R.id.cache_size).text = ClearCacheUtil.getInstance().getCacheSize(context)
        initListener()
    }

    private fun updateWifiSwitch() {
        val contextA = mContext
        val isCache = SharedPreferencesUtil.getBoolean(contextA, "isAllowVideo4G")
        val isDowan = SharedPreferencesUtil.getBoolean(contextA, "isAllowDownload4G")
        // Continuous play defaults to true when never stored; the other two keys use the default
        // of the two-argument overload.
        val isContinuous = SharedPreferencesUtil.getBoolean(contextA, "isAllowContinuousPlay", true)
        // Each switch is given its stored value before its listener is attached, so seeding does
        // not write the preference back; after that, every toggle saves its key at once.
        requireView().findViewById<SwitchButton>(R.id.video_continuous_setting).isChecked = isContinuous
        requireView().findViewById<SwitchButton>(R.id.video_continuous_setting).setOnCheckedChangeListener(object: SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                SharedPreferencesUtil.putBoolean(mContext, "isAllowContinuousPlay", isChecked)
            }
        })
        requireView().findViewById<SwitchButton>(R.id.video_setting).isChecked = isCache
        requireView().findViewById<SwitchButton>(R.id.video_setting).setOnCheckedChangeListener(object: SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                SharedPreferencesUtil.putBoolean(mContext, "isAllowVideo4G", isChecked)
            }
        })
        requireView().findViewById<SwitchButton>(R.id.download_setting).isChecked = isDowan
        requireView().findViewById<SwitchButton>(R.id.download_setting).setOnCheckedChangeListener(object: SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                SharedPreferencesUtil.putBoolean(mContext, "isAllowDownload4G", isChecked)
            }
        })
    }

    /**
     * The first call creates the dialog and shows it unless the fragment is being removed. Later
     * calls reuse the same instance and show it only if it is not already added, which avoids
     * adding it twice.
     */
    protected fun showLoadingDialog() {
        if (loadingDialogFragment == null) {
            loadingDialogFragment = LoadingDialogFragment.newInstance()
            if (!isRemoving()) {
                loadingDialogFragment?.show(childFragmentManager, "BaseFragmnet")
            }
        } else if (!isRemoving() && loadingDialogFragment?.isAdded != true) {
            loadingDialogFragment?.show(childFragmentManager, "BaseFragmnet")
        }
    }

    protected fun dismissLoadingDialog() {
        // The instance is kept after dismissal, so the next showLoadingDialog shows the same
        // dialog again.
        loadingDialogFragment?.dismiss()
    }

    fun changeText(text: String) {
        // Does nothing if no cache clear has created the loading dialog yet.
        if (loadingDialogFragment != null) {
            loadingDialogFragment?.changeText(text)
        }
    }

    companion object {
        /**
         * Holds the class's canonical name, for use as a tag.
         */
        val TAG = SettingsFragment::class.java.canonicalName
    }
}
