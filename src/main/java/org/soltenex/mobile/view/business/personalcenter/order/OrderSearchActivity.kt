/*
 * Searches orders. One MyOrderFragment, built with the "all" filter and a second argument of true,
 * is placed in the container. Each keyboard search action hands the trimmed text of enter_edit to
 * that fragment through setSearchKeyWord. A clear icon shows only while the field has text. The
 * right title button hides the keyboard and closes the screen.
 */
package org.soltenex.mobile.view.business.personalcenter.order

import android.view.View
import android.view.inputmethod.EditorInfo
import com.huawei.common.base.mvp.BaseContract
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.library.listener.TextWatcherWrapper
import com.huawei.common.utils.other.PublicUtil
import com.ralmeren.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_order_search.*
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.personalcenter.order.fragment.MyOrderFragment

class OrderSearchActivity : BaseMvpActivity<BaseRxPresenter<BaseContract.IView>>() {

    /**
     * Lazy, so initViews and doSearch use the same instance: the one that was added to the
     * container is the one that receives keywords.
     */
    private val fragment: MyOrderFragment by lazy { MyOrderFragment.newInstance("all", true) }

    override fun getLayoutResID(): Int {
        return R.layout.activity_order_search
    }

    override fun initPresenter(): BaseRxPresenter<BaseContract.IView> {
        return BaseRxPresenter()
    }

    override fun initViews() {
        super.initViews()
        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved, at the cost of that change not being restored.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
            .commitAllowingStateLoss()
    }

    override fun initListeners() {
        super.initListeners()
        titleRight.setOnClickListener {
            PublicUtil.hidenSoftInput(this, it)
            finish()
        }
        enter_edit.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                PublicUtil.hidenSoftInput(this, v)
                doSearch()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }
        enter_edit.addTextChangedListener(object : TextWatcherWrapper() {
            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
                // Example: typing "a" shows the icon, and deleting it again hides the icon.
                img_delete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        img_delete.setOnClickListener {
            enter_edit.setText("")
            img_delete.visibility = View.GONE
        }
    }

    private fun doSearch() {
        fragment.setSearchKeyWord(getKeyWord())
    }

    private fun getKeyWord(): String {
        // Trimming makes a query of only spaces an empty keyword, and that empty keyword is still
        // passed on.
        return enter_edit.text.toString().trim()
    }
}
