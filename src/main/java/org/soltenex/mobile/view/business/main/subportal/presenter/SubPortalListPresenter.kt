/*
 * Reads a JSON array of subportal entries from the starting bundle under the key subportal_list
 * and passes the parsed list to the attached view.
 */
package org.soltenex.mobile.view.business.main.subportal.presenter

import android.os.Bundle
import android.util.Log

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONException
import com.huawei.common.base.mvp.BaseRxPresenter

import org.soltenex.mobile.model.data.subportal.SubportalList
import org.soltenex.mobile.view.business.main.subportal.contract.ISubportalListView

class SubPortalListPresenter: BaseRxPresenter<ISubportalListView>() {
    companion object {
        var TAG = "SubPortalListPresenter"
    }

    override fun initData(bundle: Bundle) {
        var dataList: MutableList<SubportalList>? = null
        bundle.getString("subportal_list").let {
            // A JSONException is logged and leaves dataList null, so the view is still called,
            // with null. Other exception types are not caught here.
            try {
                dataList = JSONArray.parseArray(it, SubportalList::class.java)
            } catch (e: JSONException) {
                Log.e(TAG, Log.getStackTraceString(e))
            }
        }
        mView.loadDataList(dataList)
    }
}
