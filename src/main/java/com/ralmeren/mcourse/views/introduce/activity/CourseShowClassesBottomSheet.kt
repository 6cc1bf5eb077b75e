/*
 * Shows a course's classes in a bottom sheet and reports which one the user picks. show() packs
 * the class list and the selected index into the fragment arguments and then shows the sheet.
 * onViewCreated wires the close button and the list, then parseIntent reads those arguments back
 * into the adapter or shows an empty state. Tapping a class closes the sheet before onClassesClick
 * receives that class and its index.
 */
package com.ralmeren.mcourse.views.introduce.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.utils.fixStatusBarHasBlackBackground
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.introduce.adapter.CourseClassesAdapter
import com.ralmeren.model.data.course.ClassDetail

class CourseShowClassesBottomSheet : BottomSheetDialogFragment() {

    /**
     * Stays null if there was no context while the list was set up, and then every later adapter
     * call here does nothing.
     */
    private var courseClassesAdapter: CourseClassesAdapter? = null

    /**
     * Set by the caller. It is called after the sheet has already been dismissed, and leaving it
     * null means a tap only closes the sheet.
     */
    var onClassesClick: (( ClassDetail, Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_bottom_sheet_course_show_classes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fixStatusBarHasBlackBackground()
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        initTitleView()
        // Must run before parseIntent, because parseIntent writes into the adapter created here.
        // If the order were reversed, the adapter would still be null and the class list would
        // never be shown.
        initRecyclerView()
        parseIntent()
    }

    private fun initTitleView() {
        requireView().findViewById<TextView>(R.id.tvw_class_list_close).setOnClickListener {
            dismiss()
        }
    }

    private fun initRecyclerView() {
        context?.let {
            courseClassesAdapter = CourseClassesAdapter(it)
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewClassList)
            recyclerView.layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewClassList).adapter =
                courseClassesAdapter
            courseClassesAdapter?.onItemClickListener = (object :
                CourseClassesAdapter.OnItemClickListener {
                override fun onClick(view: View, clazz: ClassDetail, selectIndex: Int) {
                    // The sheet closes first, so the caller's callback runs after dismissal has
                    // been requested.
                    dismiss()
                    onClassesClick?.let { click ->
                        click(clazz, selectIndex)
                    }
                }
            })
        }
    }

    private fun parseIntent() {
        // Both keys must match the ones written in show(). getInt gives 0 for a missing key, so
        // selectIndex is null only when there are no arguments at all.
        val list = arguments?.getParcelableArrayList<ClassDetail>("mooc_class_list")
        val selectIndex = arguments?.getInt("mooc_class_select_index")
        // A null or empty list shows the empty state and leaves the adapter untouched, so the
        // default index is never applied.
        if (list.isNullOrEmpty()) {
            // 空状态
            requireView().findViewById<SimpleStateView>(R.id.state_view).showEmpty()
            return
        }
        // The default index is set before the list is handed over.
        courseClassesAdapter?.defaultSelectIndex = selectIndex ?: 0
        courseClassesAdapter?.freshClassList(list)
    }

    fun show(
        manager: FragmentManager,
        tag: String?,
        classes: List<ClassDetail>?,
        selectIndex: Int
    ) {
        // Calling show while the sheet is already added dismisses it instead, so a second call
        // works as a toggle and leaves the arguments unchanged.
        if (isAdded) {
            dismissAllowingStateLoss()
            return
        }
        val args = Bundle().apply {
            putParcelableArrayList("mooc_class_list", classes as ArrayList<ClassDetail>?)
            putInt("mooc_class_select_index", selectIndex)
        }
        arguments = args
        // showNow commits the transaction at once, so the arguments set just above are in place
        // before the view is created.
        super.showNow(manager, tag)
    }

}
