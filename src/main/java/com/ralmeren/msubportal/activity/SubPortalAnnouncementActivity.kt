/*
 * Shows announcements passed in by the launching screen, with a divider between rows and an
 * empty-state message when there are none. The intent supplies a serializable map of images and a
 * JSON array of NoticeBodyBean, and both go to the adapter together in one setData call.
 */
package com.ralmeren.msubportal.activity

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONArray
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.adapter.SubportalNoticeAdapter
import com.ralmeren.msubportal.model.NoticeBodyBean
import kotlinx.android.synthetic.main.activity_subportal_anncouncemnet.*

class SubPortalAnnouncementActivity : BaseAppActivity(){
    
    private val mAdapter by lazy { SubportalNoticeAdapter() }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subportal_anncouncemnet)
        initViews()
        initData()
        initListeners()
    }
    
    private fun initViews() {
        this.single_recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        this.single_recyclerview.layoutManager = LinearLayoutManager(this)
        this.single_recyclerview.adapter = mAdapter
    }

    private fun initData() {
        // Both extras are required here: the cast to a non-null Map throws if
        // "announcement_images" is absent.
        val images = intent.getSerializableExtra("announcement_images") as Map<String, String>
        val noticeBodyBeanList = JSONArray.parseArray(intent.getStringExtra("announcement_list"), NoticeBodyBean::class.java)
        // The adapter receives the list even when it is empty; the empty message is then shown on
        // top through the state view.
        mAdapter.setData(images,noticeBodyBeanList)
        if (noticeBodyBeanList.isEmpty()){
            showEmpty()
        }
    }

    private fun initListeners() {
        // The back arrow closes the screen with finish rather than onBackPressed.
        this.titleView.leftImageButton.setOnClickListener {
            finish()
        }
    }

    private fun showEmpty(){
        state_view.showEmpty(R.string.empty_attachments_str)
    }
}
