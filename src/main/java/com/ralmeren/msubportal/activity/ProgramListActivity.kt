/*
 * Lists programmes or degrees handed over as a JSON string extra and opens the introduction page
 * of the tapped one. onCreate sets the layout, then attaches a LinearLayoutManager and the lazily
 * created adapter to the RecyclerView, parses the "program_list_str" extra into SearchResult items
 * for the adapter, and finally wires the item-click and back-arrow listeners. Bad or missing input
 * never replaces the adapter's data.
 */
package com.ralmeren.msubportal.activity

import android.os.Bundle
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONException
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.adapter.ProgramListAdapter
import kotlinx.android.synthetic.main.activity_program_list.*

/**
 * 项目/学位的其他列表页
 */
class ProgramListActivity : BaseAppActivity(){
    private val mAdapter:ProgramListAdapter by lazy { ProgramListAdapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_list)
        initViews()
        initData()
        initListeners()
    }

    private fun initViews() {
        this.recycler_view.layoutManager = LinearLayoutManager(this)
        this.recycler_view.adapter = mAdapter
    }

    private fun initData() {
        val jsonArray = intent.getStringExtra("program_list_str")
        // A missing or empty extra skips parsing entirely, leaving the adapter's data as it was.
        if (!jsonArray.isNullOrEmpty()) {
            loadLocalData(jsonArray)
        }
    }

    private fun initListeners() {
        // The cast to SearchResult holds because in this screen the adapter is filled only through
        // setLocalResultData.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val result = mAdapter.data[position] as SearchResultData.SearchResult
            // 跳转到项目/学位简介详情页
            BaseRouter.goToProgramIntroduceActivity(this, result.uuid)
        }
        // The title bar's back arrow behaves like the system back key.
        this.titleView.leftImageButton?.setOnClickListener { onBackPressed() }
    }

    // Malformed JSON is logged and leaves data null, which setLocalResultData ignores instead of
    // clearing or crashing.
    private fun loadLocalData(jsonArray: String) {
        var data:List<SearchResultData.SearchResult>? = null
        try {
            data = JSONArray.parseArray(jsonArray,SearchResultData.SearchResult::class.java)
        } catch (e: JSONException) {
            Log.e("exception", Log.getStackTraceString(e))
        }
        setLocalResultData(data)
    }

    private fun setLocalResultData(programItems: List<SearchResultData.SearchResult>?) {
        if (programItems != null) {
            mAdapter.setNewData(programItems)
        }
    }
}
