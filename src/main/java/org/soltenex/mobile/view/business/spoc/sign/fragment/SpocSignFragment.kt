/*
 * Shows sign records as a list. The presenter created here loads the data and pushes schedule days
 * and sign totals into a single adapter. Loading shows a wait dialog, which is dismissed when
 * calendars arrive or an error occurs. An empty list and a failure both switch the adapter to its
 * empty view.
 */
package org.soltenex.mobile.view.business.spoc.sign.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.base.BaseMvpFragment
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignDetail
import org.soltenex.mobile.view.business.spoc.sign.adapter.SpocSignAdapter
import org.soltenex.mobile.view.business.spoc.sign.contractor.ISpocSignView
import org.soltenex.mobile.view.business.spoc.sign.presenter.SpocSignPresenter

class SpocSignFragment : BaseMvpFragment<SpocSignPresenter>(), ISpocSignView {
    companion object {
        /**
         * Leaves arguments unset when bundle is null, so the presenter then sees no bundle data.
         */
        fun newInstance(bundle: Bundle?): SpocSignFragment {
            val fragment = SpocSignFragment()
            if (bundle != null) {
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    /**
     * Created on first use, normally in initViews, so mContext is read then rather than when the
     * fragment is constructed.
     */
    private val spocSignAdapter by lazy {
        SpocSignAdapter(mContext)
    }

    override fun initPresenter(): SpocSignPresenter = SpocSignPresenter()

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_spoc_sign_list
    }

    override fun initViews() {
        super.initViews()
        // Requires the view to be inflated already; a null view throws here.
        view!!.findViewById<RecyclerView>(R.id.sign_record_list).layoutManager =
            LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.sign_record_list).adapter = spocSignAdapter
    }

    override fun showLoading() {
        showWaitDialog()
    }

    override fun showEmpty() {
        spocSignAdapter.showEmptyView()
    }

    /**
     * The throwable is not shown; the user only sees the empty view.
     */
    override fun showError(throwable: Throwable?) {
        dismissWaitDialog()
        spocSignAdapter.showEmptyView()
    }

    /**
     * Dismisses the dialog opened by showLoading before choosing between the empty view and the
     * list.
     */
    override fun setCalendars(calendars: List<ScheduleCalendar>) {
        dismissWaitDialog()
        if (calendars.isEmpty()) {
            showEmpty()
        } else {
            spocSignAdapter.addAll(calendars)
        }
    }

    override fun setSignDetail(signDetail: SignDetail?) {
        spocSignAdapter.setSignDetail(signDetail)
    }
}
