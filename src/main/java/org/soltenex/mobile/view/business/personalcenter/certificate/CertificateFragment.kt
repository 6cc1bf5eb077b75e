/*
 * Lists the certificates of one type, page by page. The type is stored in the fragment arguments
 * under "certificate_type", the same key that CertificateViewModel reads in initData. Results from
 * the view model replace the adapter's data, and its states drive the state view with a
 * no-certificate message. Tapping a row opens CertificateDetailActivity for that item.
 */
package org.soltenex.mobile.view.business.personalcenter.certificate

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.CoroutineListFragment
import com.huawei.common.utils.setViewWithStateViewModel
import kotlinx.android.synthetic.main.fragment_certificate.*
import org.soltenex.mobile.R

class CertificateFragment : CoroutineListFragment<CertificateViewModel>() {

    companion object {
        /**
         * The type string is passed through unchanged, and the view model stores a missing one as
         * "".
         */
        fun newInstance(type: String): CertificateFragment {
            val bundle = Bundle().apply {
                putString("certificate_type", type)
            }
            return CertificateFragment().apply {
                arguments = bundle
            }
        }
    }

    private val mAdapter by lazy { CertificateAdapter() }

    override fun initViews(view: View) {
        super.initViews(view)
        recycler_view.layoutManager = LinearLayoutManager(mContext)
        recycler_view.adapter = mAdapter
    }

    override fun initListeners() {
        super.initListeners()
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(mContext, CertificateDetailActivity::class.java)
            // The activity reads this key with getSerializableExtra and prefers it over any
            // certificate_href link.
            intent.putExtra("certificate_detail", mAdapter.data[position])
            mContext?.startActivity(intent)
        }
    }

    override fun setUpViewModel() {
        super.setUpViewModel()
        // Each emission replaces the whole adapter list instead of appending to it.
        viewModel.results.observe(viewLifecycleOwner) { mAdapter.setNewData(it) }
        viewModel.states.observe(viewLifecycleOwner) {
            // The current error value is passed along with the state so the state view can choose
            // what to display.
            stateView.setViewWithStateViewModel(
                it,
                viewModel.error.value,
                R.string.no_certiificate
            )
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_certificate
    }

    override fun initViewModel() =
        ViewModelProvider(this).get(CertificateViewModel::class.java)
}
