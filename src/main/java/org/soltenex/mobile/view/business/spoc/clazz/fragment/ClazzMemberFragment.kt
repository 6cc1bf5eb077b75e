/*
 * Lists a class's members in a RecyclerView on top of BaseListFragment, which calls the overridden
 * hooks for layout, view model, views and observers. initViews attaches the adapter, and
 * setUpViewModel feeds it each list that the view model's results LiveData emits.
 */
package org.soltenex.mobile.view.business.spoc.clazz.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.BaseListFragment
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.clazz.adapter.ClazzMemberAdapter
import org.soltenex.mobile.view.business.spoc.clazz.model.ClazzMemberViewModel

class ClazzMemberFragment : BaseListFragment<ClazzMemberViewModel>() {

    /**
     * Lazy, so initViews and setUpViewModel share one adapter instance.
     */
    private val memberAdapter by lazy {
        ClazzMemberAdapter()
    }

    companion object {
        fun newInstance(bundle: Bundle?) =
            ClazzMemberFragment().apply {
                if (bundle != null) arguments = bundle
            }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_spoc_clazz_member


    override fun initViewModel(): ClazzMemberViewModel {
        // Scoping to this fragment keeps the same view model across configuration changes.
        return ViewModelProvider(this).get(ClazzMemberViewModel::class.java)
    }


    override fun initViews(view: View) {
        super.initViews(view)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ClazzMemberFragment.context)
            adapter = memberAdapter
        }
    }

    override fun setUpViewModel() {
        super.setUpViewModel()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed; each
        // emission replaces the adapter's whole data set.
        viewModel.results.observe(viewLifecycleOwner, {
            memberAdapter.setNewData(it)
        })
    }
}
