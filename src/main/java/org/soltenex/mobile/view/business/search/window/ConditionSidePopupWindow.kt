/*
 * Shows a side popup for search filters built from three pieces of state: the list of chosen
 * condition keys and two switch flags. setData rebuilds every row from that state and the
 * FilterData it holds. The rows are a section of chosen-condition chips, parent groups that list
 * only the children not yet chosen, and, for some type indexes, two switch rows. Each change adds
 * or removes a key or flips a switch, then reports the full state to the OnFilterConfirmListener.
 * Parents with more than ten children open a SecondPopupWindow, which reports a choice back
 * through onSelected.
 */
package org.soltenex.mobile.view.business.search.window

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.huawei.common.business.home.classfication.model.ClassificationData
import com.huawei.common.business.search.adapter.ConditionPageAdapter
import com.huawei.common.business.search.listener.OnCheckedChangeListener
import com.huawei.common.business.search.model.FilterChild
import com.huawei.common.business.search.model.FilterParent
import com.huawei.common.business.search.model.SelectContent
import com.huawei.common.business.search.model.SelectTitle
import com.huawei.common.business.search.model.SwitchItem
import com.huawei.common.business.search.window.SecondPopupWindow
import com.huawei.common.business.search.window.SidePopupWindow
import com.huawei.common.utils.EmptyHelper
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.search.FilterData
import org.soltenex.mobile.view.business.search.listener.OnFilterConfirmListener

class ConditionSidePopupWindow(val activity: Activity, private val anchor: View,
                               private val typeIndex: Int) : SidePopupWindow(activity, anchor) {

    private var secondPopupWindow: SecondPopupWindow? = null

    private var isCertificateOnly: Boolean = false

    private var isPriceOnly: Boolean = false

    private var parentText: String? = null

    private var listener: OnFilterConfirmListener? = null

    private var data: FilterData? = null

    /**
     * Controls whether row taps are handled. setData sets it, and every change in this class sets
     * it to false. Later row taps are ignored until a caller runs setData with enable set to true.
     */
    private var clickEnable = true

    var conditions: MutableList<String>?

    private val adapter: ConditionPageAdapter by lazy {
        ConditionPageAdapter(mutableListOf())
    }

    init {
        addContentView(R.layout.layout_popup_parent)


        setWithShadow(true)
        val manager = FlexboxLayoutManager(activity)
        manager.alignItems = AlignItems.STRETCH
        manager.justifyContent = JustifyContent.FLEX_START

        getContentView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        getContentView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Must be set before initListener and setData run, since both read conditions.
        this.conditions = mutableListOf()

        initListener()
    }

    private fun initListener() {

        adapter.setOnItemClickListener { _, _, position ->
            if (this@ConditionSidePopupWindow.clickEnable) {
                val row = adapter.getItem(position)
                if (row?.itemType == ConditionPageAdapter.TYPE_FILTER_PARENT) {
                    row as FilterParent
                    // An expanded parent collapses. A collapsed parent either opens the second
                    // window or expands inline.
                    if (row.isExpanded) {
                        adapter.collapseToThree(position)

                    } else {
                        // Long child lists open in a separate window instead of expanding inline
                        if ((row.subItems?.size ?: 0) > 10) {
                            parentText = row.title
                            showChildWindow(row.title ?: "")

                        } else {
                            adapter.expandFromThree(position)
                        }

                    }

                } else if (row?.itemType == ConditionPageAdapter.TYPE_FILTER_CHILD) {
                    row as FilterChild
                    // Picking a child adds its key and reports the new state. The rebuild then
                    // removes that child from its group and shows it as a chip.
                    conditions?.add(row.classficationItem.narrow_url)
                    listener?.onFilterConfirmed(conditions, isPriceOnly, isCertificateOnly)
                    setData(data, false)

                } else if (row?.itemType == ConditionPageAdapter.TYPE_SELECT_CONTENT) {
                    row as SelectContent

                    // Tapping a chip removes its key. A key that is not in the list leaves
                    // everything unchanged.
                    if (conditions?.contains(row.selectKey) == true) {

                        conditions?.remove(row.selectKey)
                        listener?.onFilterConfirmed(conditions, isPriceOnly, isCertificateOnly)
                        setData(data, false)
                    }
                }
            }
        }

        adapter.setOnCheckChangeListener(object : OnCheckedChangeListener {
            override fun onCheckedChanged(view: View, type: ConditionPageAdapter.SwitchType, isChecked: Boolean) {

                if (type == ConditionPageAdapter.SwitchType.CERT) {
                    isCertificateOnly = isChecked
                } else if (type == ConditionPageAdapter.SwitchType.PRICED) {
                    isPriceOnly = isChecked
                }

                // A switch change reports the new state but does not rebuild the rows.
                listener?.onFilterConfirmed(conditions, isPriceOnly, isCertificateOnly)
                clickEnable = false

            }

        })


        // Reset clears every key and both switches, reports the empty state and rebuilds the rows.
        getContentView().findViewById<TextView>(R.id.leftTv).setOnClickListener {
            conditions?.clear()
            isCertificateOnly = false
            isPriceOnly = false
            listener?.onFilterConfirmed(conditions, isPriceOnly, isCertificateOnly)
            setData(data, false)
        }

        getContentView().findViewById<TextView>(R.id.rightTv).setOnClickListener {
            dismissAll()
        }
    }

    private fun showChildWindow(text: String) {
        if (text.isEmpty()) {
            return
        }
        // The second window is created once and reused. This class is passed to it so that its
        // choices come back through onSelected.
        if (null == this.secondPopupWindow) {
            this.secondPopupWindow = SecondPopupWindow(activity, anchor, this)
        }

        this.secondPopupWindow?.setTitle(text)
        // Children are looked up by the parent title. The result is null if setData has not yet
        // received data.
        val items: List<ClassificationData.ClassificationItem>? = this.data?.children?.get(text)
        this.secondPopupWindow?.setItems(items, false)
        // Works as a toggle: a window that is showing is closed, otherwise it is shown.
        if (this.secondPopupWindow?.isShowing == true) {
            this.secondPopupWindow?.dismiss()
        } else {
            this.secondPopupWindow?.show()
        }


    }

    /**
     * The two language keys map to fixed labels. Any other key returns the text after its first
     * colon: "brand:abc" gives "abc" and "a:b:c" gives "b". Null or a key with no colon gives "".
     */
    private fun getTextFromUrl(url: String?): String {

        return when {
            url == "language:en" -> "English"
            url == "language:zh" -> "中文"
            url?.contains(":") == true -> {
                url.split(":")[1]
            }
            else -> ""
        }

    }

    /**
     * Appends to the current keys without clearing them, so calling it twice adds the same keys
     * twice.
     */
    fun initCondition(initCondition: MutableList<String>?) {
        if (initCondition != null) {
            if (EmptyHelper.isNotEmpty(initCondition)) {
                conditions?.addAll(initCondition)
            }
        }

    }

    fun setData(data: FilterData?, enable: Boolean) {
        clickEnable = enable

        val results = mutableListOf<MultiItemEntity>()
        // The chip section, a title followed by one chip per key, appears only when at least one
        // key is chosen.
        if (conditions?.isNotEmpty() == true) {

            results.add(SelectTitle())

            conditions?.forEach {
                val text = getTextFromUrl(it)

                results.add(SelectContent(text, it, it))
            }
        }

        // With null data the stored data is left unchanged, but no parent groups are added to this
        // build. Calls made inside this class pass the stored data.
        if (null != data) {
            this.data = data
            data.parents.forEach { parent ->

                val filterParent = FilterParent(parent)

                data.children[parent]?.forEach { child ->

                    val filterChild = FilterChild(parent, child)

                    // Conditions already selected are not offered again
                    if (conditions?.contains(child.narrow_url) == false) {
                        filterParent.addSubItem(filterChild)
                    }
                }
                // A parent whose children are all chosen is left out.
                if (filterParent.hasSubItem()) {
                    results.add(filterParent)
                }

            }
        }
        // The certificate and priced switches appear only when typeIndex is 0 or 1.
        if (typeIndex == 0 || typeIndex == 1) {
            val certSwitchItem = SwitchItem(ConditionPageAdapter.SwitchType.CERT, isCertificateOnly)

            val pricedSwitchItem = SwitchItem(ConditionPageAdapter.SwitchType.PRICED, isPriceOnly)

            results.add(certSwitchItem)
            results.add(pricedSwitchItem)
        }

        adapter.setNewData(results)
        // Runs after the new rows are set, so the collapse applies to this build.
        adapter.initCollapse()
    }

    fun setOnFilterConfirmListener(listener: OnFilterConfirmListener) {
        this.listener = listener
    }


    override fun onSelected(item: ClassificationData.ClassificationItem) {

        // Handled only once data has been set, and follows the same flow as tapping an inline
        // child.
        if (null != item && null != data) {
            conditions?.add(item.narrow_url)
            listener?.onFilterConfirmed(conditions, isPriceOnly, isCertificateOnly)
            setData(data, false)
        }

    }

    override fun dismissAll() {
        dismiss()
    }

    fun hasCondition(): Boolean {
        // True when any key is chosen or either switch is on.
        return conditions?.isNotEmpty() == true || isCertificateOnly || isPriceOnly
    }

}
