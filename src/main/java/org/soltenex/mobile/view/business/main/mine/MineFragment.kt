/*
 * Drives the personal-center tab. It labels the reusable menu rows, routes taps to other screens,
 * and renders the user data that MinePresenter sends through the IMyFragmentView callbacks. Most
 * navigation first passes through checkMustOpenLoginPage, which sends visitors to the login screen
 * instead. The unread-message badge is fed separately, from an activity-scoped
 * UnreadMessageViewModel that is observed once the activity is created. Every view lookup goes
 * through requireView(), so these methods must only run while the fragment's view exists.
 */
package org.soltenex.mobile.view.business.main.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.widget.other.CircleImageView
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import java.text.DecimalFormat
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.message.UnreadMessageViewModel
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.personalcenter.certificate.CertificateActivity
import org.soltenex.mobile.view.business.personalcenter.collect.CollectActivity
import org.soltenex.mobile.view.business.personalcenter.history.ViewHistortyActivity
import org.soltenex.mobile.view.business.personalcenter.setting.AboutActivity
import org.soltenex.mobile.view.business.personalcenter.setting.FeedbackActivity
import org.soltenex.mobile.view.business.personalcenter.user.activity.UserMessageActivity

class MineFragment : BaseMvpFragment<MinePresenter>(), IMyFragmentView {
    override fun initPresenter() = MinePresenter()

    /**
     * onActivityCreated runs after the fragment's view is created, so viewLifecycleOwner can be
     * used when the unread-count observer is registered here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getUnreadMessageNumber()
    }

    override fun initViews() {
        super.initViews()
        // Each menu entry is an included row whose children share the ids iv_type, tv_name,
        // tv_hint and line_bottom. The code finds the row first and searches inside it, because a
        // lookup from the root would return the first row's child for every entry.
        requireView().findViewById<View>(R.id.my_order).apply {
            findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.order)
        }
        requireView().findViewById<View>(R.id.my_order).apply {
            findViewById<TextView>(R.id.tv_name).apply {
                text = getString(R.string.order)
            }
        }
        requireView().findViewById<View>(R.id.my_account).apply {
            findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.account)
        }
        requireView().findViewById<View>(R.id.my_account).apply {
            findViewById<TextView>(R.id.tv_name).apply {
                text = getString(R.string.my_account)
            }
        }
        // Only the account row shows its hint, and updateCouponCount later fills that hint with
        // the coupon count.
        requireView().findViewById<View>(R.id.my_account).apply {
            findViewById<TextView>(R.id.tv_hint).apply {
                visibility = View.VISIBLE
            }
        }
        // The bottom divider is hidden on just two rows, the account row here and the about row
        // below.
        requireView().findViewById<View>(R.id.my_account).apply {
            findViewById<View>(R.id.line_bottom).apply {
                visibility = View.GONE
            }
        }
        requireView().findViewById<View>(R.id.latest_view).apply {
            findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.latest_view)
        }
        requireView().findViewById<View>(R.id.latest_view).apply {
            findViewById<TextView>(R.id.tv_name).apply {
                text = getString(R.string.latest_view)
            }
        }
        requireView().findViewById<View>(R.id.feed_back).apply {
            findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.feedback)
        }
        requireView().findViewById<View>(R.id.feed_back).apply {
            findViewById<TextView>(R.id.tv_name).apply {
                text = getString(R.string.user_profile_activity_feedback)
            }
        }
        requireView().findViewById<View>(R.id.about).apply {
            findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.about)
        }
        requireView().findViewById<View>(R.id.about).apply {
            findViewById<TextView>(R.id.tv_name).apply {
                text = getString(R.string.user_profile_about)
            }
        }
        requireView().findViewById<View>(R.id.about).apply{
            findViewById<View>(R.id.line_bottom).apply {
                visibility = View.GONE
            }
        }
    }

    override fun initListeners() {
        // Feedback and about open without the visitor check. The other entries, except the percent
        // label, return early when checkMustOpenLoginPage has already redirected to login.
        requireView().findViewById<View>(R.id.feed_back).setOnClickListener {
            startActivity(Intent(activity, FeedbackActivity::class.java))
        }
        requireView().findViewById<View>(R.id.about).setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        requireView().findViewById<View>(R.id.my_order).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                // The order page is a web page. Its URL is the configured API host followed by a
                // fixed path, and it opens through Router.showSimpleH5Url with the row's title.
                val url = Config.getInstance().getApiHostURL() + "/m/order"
                Router.showSimpleH5Url(activity, url, getString(R.string.order))
            }

        }
        requireView().findViewById<TextView>(R.id.offline_learn).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                BaseRouter.showMyDownload(activity)
            }
        }
        requireView().findViewById<ImageView>(R.id.message).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                Router.showMessageList(activity)
            }
        }
        requireView().findViewById<View>(R.id.latest_view).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                startActivity(Intent(activity, ViewHistortyActivity::class.java))
            }
        }
        requireView().findViewById<TextView>(R.id.collect).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                startActivity(Intent(activity, CollectActivity::class.java))
            }
        }

        requireView().findViewById<CircleImageView>(R.id.profile_image).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                goToEditUsesActivity()
            }
        }
        requireView().findViewById<TextView>(R.id.name_text).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                goToEditUsesActivity()
            }
        }
        // Unlike the avatar and the name, the percent label opens the profile editor without
        // checking whether the user is a visitor.
        requireView().findViewById<TextView>(R.id.tv_percent).setOnClickListener {
            goToEditUsesActivity()
        }
        requireView().findViewById<TextView>(R.id.certificate).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                startActivity(Intent(mContext, CertificateActivity::class.java))
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                Router.showSettings(activity)
            }

        }
        requireView().findViewById<View>(R.id.my_account).setOnClickListener {
            if (!checkMustOpenLoginPage()) {
                // The coupon page is built the same way as the order page, from the API host and a
                // fixed path.
                val url = Config.getInstance().getApiHostURL() + "/m/coupon"
                Router.showSimpleH5Url(mContext, url, getString(R.string.my_account))
            }
        }

    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_mine_layout
    }

    private fun goToEditUsesActivity() {
        startActivity(Intent(context, UserMessageActivity::class.java))
    }

    private fun getUnreadMessageNumber() {
        // When the fragment is detached, nothing is registered and the badge keeps its current
        // state.
        if (activity != null) {
            // The ViewModel is scoped to the host activity, so other components of that activity
            // see the same unread count. Observing with viewLifecycleOwner stops updates once the
            // fragment's view is destroyed.
            ViewModelProvider(requireActivity())[UnreadMessageViewModel::class.java].apply {
                unReadNumber.observe(viewLifecycleOwner, {
                    updateUnreadMessageCount(it)
                })
            }
        }
    }

    private fun updateUnreadMessageCount(unreadMessageCount: Int) {
        // A count of 0 hides the badge. A count of 7 shows "7" and 150 shows "99+". Any other
        // nonzero value, including a negative one, is shown as its plain number.
        if (unreadMessageCount == 0) {
            requireView().findViewById<TextView>(R.id.unread_message_text).visibility = View.GONE
        } else {
            // This local string shadows the Int parameter. The > 99 check parses it back, which
            // gives the original value.
            var unreadMessageCount = unreadMessageCount.toString()
            //show "99+" for counts above 99
            if (unreadMessageCount.toInt() > 99) {
                unreadMessageCount = "99+"
            }
            requireView().findViewById<TextView>(R.id.unread_message_text).apply {
                visibility = View.VISIBLE
                text = unreadMessageCount
            }
        }
    }

    override fun initUserName(userName: String) {
        // An empty name clears the field instead of keeping the earlier text.
        if (EmptyHelper.isNotEmpty(userName)) {
            requireView().findViewById<TextView>(R.id.name_text).apply {
                text = userName
            }
        } else {
            requireView().findViewById<TextView>(R.id.name_text).apply {
                text = ""
            }
        }
    }

    override fun initUserImage(imageUrl: String, useCache: Boolean) {
        // An empty URL shows the bundled placeholder. Otherwise the URL loads and the placeholder
        // stays visible until the image arrives.
        if (EmptyHelper.isEmpty(imageUrl)) {
            Glide.with(this)
                .load(R.drawable.profile_photo_placeholder)
                .into(requireView().findViewById<CircleImageView>(R.id.profile_image))
        } else {
            // When useCache is false, both the memory and disk caches are skipped. An avatar
            // replaced at the same URL is then fetched again instead of served from an old cached
            // copy.
            if (useCache) {
                Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.profile_photo_placeholder)
                    .into(requireView().findViewById<CircleImageView>(R.id.profile_image))
            } else {
                //Do not cache and take effect immediately
                Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.profile_photo_placeholder)
                    .apply(
                        RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                    )
                    .into(requireView().findViewById<CircleImageView>(R.id.profile_image))
            }
        }
    }

    override fun resetUserProfile(uri: Uri) {
        // Loads a local Uri with both caches bypassed, so a new image behind the same Uri is not
        // shown as a stale cached copy. The request is tied to the image view rather than to the
        // fragment.
        Glide.with(requireView().findViewById<CircleImageView>(R.id.profile_image))
            .load(uri)
            .placeholder(R.drawable.profile_photo_placeholder)
            .apply(
                RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
            .into(requireView().findViewById<CircleImageView>(R.id.profile_image))
    }

    override fun updateCouponCount(count: Int) {
        val unit = getString(R.string.piece)
        requireView().findViewById<View>(R.id.my_account).apply {
            findViewById<TextView>(R.id.tv_hint).apply {
                // For a count of 3, the hint reads "3" followed directly by the piece string and
                // then the coupons string, with no separators added.
                text = (count.toString() + unit + getString(R.string.coupons))
            }
        }
    }

    override fun updateCertificateCount(count: Int) {
        // Only a positive count changes the badge. Zero or a negative count leaves both badge
        // views at the visibility they already had.
        if (count > 0) {
            //Show the certificate count badge.
            requireView().findViewById<ImageView>(R.id.iv_certificate_count).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_certificate_count).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_certificate_count).text = count.toString()
        }
    }

    override fun initUserBio(bio: String) {
        // The bio line is shown only when there is text and is hidden when the bio is empty.
        if (EmptyHelper.isNotEmpty(bio)) {
            requireView().findViewById<TextView>(R.id.tv_bio).apply {
                text = bio
            }
            requireView().findViewById<TextView>(R.id.tv_bio).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_bio).visibility = View.GONE
        }
    }

    override fun initInformationPercent(percent: Float) {
        // The "#%" pattern multiplies by 100 and rounds to a whole number, so 0.756 becomes "76%".
        // That result is then inserted into the information_percent format string.
        var percentStr = DecimalFormat("#%").format(percent)
        val filling = getString(R.string.information_percent)
        percentStr = String.format(filling, percentStr)
        requireView().findViewById<TextView>(R.id.tv_percent).visibility = View.VISIBLE
        // The label is made visible for any value. At exactly 1f its text is not set, so it keeps
        // the text it already had, either from the layout or from an earlier call.
        if (percent != 1f) {
            requireView().findViewById<TextView>(R.id.tv_percent).text = percentStr
        }
    }
    override fun onLogout() {
        // Returns the header to its visitor state by hiding the percent, bio and unread badge,
        // resetting the avatar and showing the login prompt text. The certificate badge and coupon
        // hint are not changed here.
        requireView().findViewById<TextView>(R.id.tv_percent).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_bio).visibility = View.GONE
        requireView().findViewById<CircleImageView>(R.id.profile_image)
            .setImageResource(R.drawable.profile_photo_placeholder)
        requireView().findViewById<TextView>(R.id.name_text)
            .text = resources.getString(R.string.visitor_to_login_or_register)
        requireView().findViewById<TextView>(R.id.unread_message_text).visibility = View.GONE
    }

    private fun checkMustOpenLoginPage(): Boolean {
        val activity = activity
        // Returns true after opening the login screen when the presenter reports a visitor, and
        // callers then skip their own navigation. Without an attached activity it returns false,
        // so the caller's action still runs.
        if (activity != null && mPresenter.isVisitor) {
            BaseRouter.showLoginActivityWithVisitor(activity)
            return true
        }

        return false
    }



}
