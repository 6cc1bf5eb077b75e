/*
 * Shows one tab's favorites list and lets the user remove entries. newInstance stores the tab type
 * under tab_type, the key CollectViewModel.initData reads to pick the resource type. The fragment
 * adds its view model as a lifecycle observer so the model can reload on resume. Cancel taps go
 * through a confirmation dialog to viewModel.cancelItem.
 */
package org.soltenex.mobile.view.business.personalcenter.collect

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.BaseListFragment
import com.huawei.common.widget.dialog.CenterDialogFragment
import kotlinx.android.synthetic.main.fragment_collect.*
import org.soltenex.mobile.R

/**
 * Description：我的收藏
 */
class CollectFragment : BaseListFragment<CollectViewModel>() {

    companion object {
        const val COURSE = 0 // 课程
        const val SPOC = 1 // 专属课
        const val EXAM = 2 // 考试
        const val PLAYBACK = 3 // 直播回放

        fun newInstance(tabType: Int): CollectFragment {
            val fragment = CollectFragment()
            val bundle = Bundle().apply {
                putInt("tab_type", tabType)
            }

            fragment.arguments = bundle
            return fragment
        }
    }

    private val adapter by lazy {
        CollectAdapter()
    }

    override fun getLayoutResId() = R.layout.fragment_collect

    override fun initViewModel(): CollectViewModel {
        return ViewModelProvider(this).get(CollectViewModel::class.java)
    }

    override fun initViews(view: View) {
        super.initViews(view)

        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
    }

    override fun initListeners() {
        super.initListeners()

        adapter.setOnItemChildClickListener { _, view, position ->
            adapter.getItem(position)?.let {
                // 取消收藏
                if (view.id == R.id.tv_cancel) {
                    // The removal id follows the same order the adapter uses for navigation: exam
                    // resourceId, playback live_uuid, otherwise courseId.
                    val contentId = when {
                        it.isExam -> it.resourceId
                        it.isPlayBack -> it.live_uuid
                        else -> it.courseId
                    }
                    showCancelDialog(contentId, position)
                }
            }
        }
    }

    override fun setUpViewModel() {
        super.setUpViewModel()

        // Adding the model as an observer lets its onResume reload the list after a refresh event;
        // onDestroy removes it again.
        lifecycle.addObserver(viewModel)

        viewModel.results.observe(viewLifecycleOwner) { items ->
            adapter.setNewData(items)
            // 暂无收藏
            if (items.isNullOrEmpty()) {
                state_view.showEmpty()
                return@observe
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModel)
    }

    private fun showCancelDialog(courseId: String, position: Int) {
        val message = getString(R.string.sure_cancel_collect)
        val dialog = CenterDialogFragment.newInstance(message)

        dialog.setPositiveClick {
            // position is the one captured when the cancel button was tapped, and is passed to
            // deleteSuccess once the server call succeeds.
            viewModel.cancelItem(courseId, position)
        }

        dialog.show(childFragmentManager, "cancelDialog")
    }

}
