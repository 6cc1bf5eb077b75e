/*
 * Shows a bottom sheet in which the user picks one string from a WheelListView and confirms the
 * choice. The list arrives through the arguments built by newInstance. The title, the starting
 * index and the click listener are instance fields set before the view is built. As the wheel
 * reports selections the current index is tracked, and Confirm passes that index to the listener
 * before dismissing, while Cancel only dismisses.
 */
package com.huawei.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.base.R
import com.huawei.common.utils.EmptyHelper

class ClassSelectionBottomSheet : BottomSheetDialogFragment() {

    /**
     * Starts at 0, can be set by show, is updated by every wheel selection and is the value
     * reported on Confirm.
     */
    private var mSelectItem = 0
    /**
     * An empty title hides the title view in onViewCreated.
     */
    private var mTitle = ""
    private var mOnBottomSheetClickListener: OnBottomSheetClickListener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.popup_window_from_bottom, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null) {
            val items = args.getStringArrayList(EXTRA_ITEM_LIST)
            requireView().findViewById<WheelListView>(R.id.items_content)
                .setOffset(2)
            requireView().findViewById<WheelListView>(R.id.items_content).setItems(items)
            requireView().findViewById<WheelListView>(R.id.items_content)
                .setOnWheelListViewListener(object :
                    WheelListView.OnWheelListViewListener {
                    override fun onSelected(selectedIndex: Int, item: String) {
                        // Only the index is kept; the item text is ignored.
                        mSelectItem = selectedIndex
                    }
                })
            requireView().findViewById<TextView>(R.id.cancel).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    // Cancel closes the sheet without notifying the listener.
                    dismiss()
                }
            })
            requireView().findViewById<TextView>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // setOnBottomSheetClickListener must have been called before Confirm is
                    // tapped, because the listener is dereferenced with !!.
                    mOnBottomSheetClickListener!!.onItemClick(mSelectItem)
                    dismiss()
                }
            })

            // The title is shown only when EmptyHelper does not consider it empty.
            if (EmptyHelper.isEmpty(mTitle)) {
                requireView().findViewById<TextView>(R.id.title).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.title).setText(mTitle)
            }

            //设置选中index
            requireView().findViewById<WheelListView>(R.id.items_content)
                    .setSeletion(mSelectItem)

            //解决与弹窗滑动冲突
            requireView().findViewById<WheelListView>(R.id.items_content)
                    .setOnTouchListener(object :
                            View.OnTouchListener {
                        // At the top of the list the sheet may intercept the gesture, so a
                        // downward drag moves the sheet. Otherwise interception is disallowed so
                        // the wheel scrolls. Both branches return false, so the wheel still
                        // receives and handles the event.
                        override fun onTouch(v: View?, event: MotionEvent): Boolean {
                            return if (!requireView().findViewById<WheelListView>(R.id.items_content).canScrollVertically(-1)) {
                                requireView().findViewById<WheelListView>(R.id.items_content).requestDisallowInterceptTouchEvent(false)
                                false
                            } else {
                                requireView().findViewById<WheelListView>(R.id.items_content).requestDisallowInterceptTouchEvent(true)
                                false
                            }
                        }

                    })
        }
    }

    /**
     * The index is stored right after show queues the transaction; the fragment's view is not yet
     * created at this point, so onViewCreated later selects that index.
     */
    fun show(manager: FragmentManager, tag: String, index: Int) {
        show(manager, tag)
        this.mSelectItem = index
    }

    fun setTitle(text: String) {
        this.mTitle = text
    }

    fun setOnBottomSheetClickListener(listener: OnBottomSheetClickListener) {
        this.mOnBottomSheetClickListener = listener
    }

    interface OnBottomSheetClickListener {
        fun onItemClick(itemIndex: Int)
    }

    companion object {
        private const val EXTRA_ITEM_LIST = "item_list"
        fun newInstance(itemNames: List<String>): ClassSelectionBottomSheet {
            val args = Bundle()
            // The items are copied into an ArrayList, so any List implementation is accepted.
            args.putStringArrayList(EXTRA_ITEM_LIST, ArrayList(itemNames))
            val fragment = ClassSelectionBottomSheet()
            fragment.arguments = args
            return fragment
        }
    }
}
