/*
 * Shows a titled list of courses in a single-fragment screen, taking the courses from a JSON array
 * passed as the "course_list" intent extra and the title from "item_name".
 */
package com.ralmeren.msubportal.activity

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONException
import com.ralmeren.base.BaseSingleFragmentActivity
import com.ralmeren.msubportal.fragment.SubportalCourseListFragment
import com.ralmeren.msubportal.model.CourseInfoBean

class MoreCourseActivity : BaseSingleFragmentActivity(){
    private var courseInfoBeans: MutableList<CourseInfoBean>?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取来自外部的数据
        intent.getStringExtra("course_list")?.let {
            // A parse failure is only printed, so courseInfoBeans stays null.
            try {
                courseInfoBeans = JSONArray.parseArray(it, CourseInfoBean::class.java)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun getFragmentTittle(): String? {
        return intent.getStringExtra("item_name")
    }

    override fun getFirstFragment(): Fragment? {
        // A null course list is replaced by an empty ArrayList, so the fragment always receives a
        // list.
        return SubportalCourseListFragment.newInstance(courseInfoBeans?:ArrayList())
    }
}
