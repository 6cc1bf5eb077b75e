/*
 * Shows a class list passed in the launching intent and returns the user's choice as an activity
 * result. Tapping an item yields RESULT_OK with the chosen class and its index, while the close
 * button or back yields RESULT_CANCELED. Every exit goes through finish, which plays the
 * bottom_out exit animation.
 */
package com.ralmeren.mcourse.views.introduce.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.introduce.adapter.CourseClassesAdapter
import com.ralmeren.model.data.course.ClassDetail
import kotlinx.android.synthetic.main.activity_course_show_classes.*

class CourseShowClassesActivity : BaseAppActivity() {
    private var courseClassesAdapter: CourseClassesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(window, false)
        // statusBarColor is only available from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }

        // A touch outside the window ends the activity through finish without setting a result
        // here.
        setFinishOnTouchOutside(true)
        setContentView(R.layout.activity_course_show_classes)
        // 初始化标题栏
        initTitleView()
        initRecyclerView()
        // Must run after initRecyclerView, because it writes into the adapter created there.
        parseIntent()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Passing null makes freshSelectClass set RESULT_CANCELED, so the index goes unused.
        freshSelectClass(null, courseClassesAdapter?.defaultSelectIndex ?: 0)
    }

    private fun initTitleView() {
        val tvwClose = findViewById<TextView>(R.id.tvw_class_list_close)

        tvwClose.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initRecyclerView() {
        courseClassesAdapter = CourseClassesAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerViewClassList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewClassList).adapter = courseClassesAdapter
        courseClassesAdapter?.onItemClickListener = (object : CourseClassesAdapter.OnItemClickListener {
            override fun onClick(view: View, clazz: ClassDetail, selectIndex: Int) {
                freshSelectClass(clazz, selectIndex)
            }
        })
    }

    private fun parseIntent() {
        val classes = intent?.extras?.getParcelableArrayList<ClassDetail>("mooc_class_list")
        // Bundle.getInt gives 0 when the key is absent; the value is null only when the intent has
        // no extras.
        val selectIndex = intent?.extras?.getInt("mooc_class_select_index")

        // The !! throws if the list extra is missing, so callers must always supply it.
        if (classes!!.isEmpty()) {
            loadingView.showDataEmpty()
        } else {
            courseClassesAdapter?.defaultSelectIndex = selectIndex ?: 0
            courseClassesAdapter?.freshClassList(classes as MutableList<ClassDetail>?)
        }
    }

    private fun freshSelectClass(classDetail: ClassDetail?, selectIndex: Int) {
        if (classDetail == null) {
            setResult(Activity.RESULT_CANCELED)
        }

        classDetail?.let {
            val intent = Intent()
            intent.putExtra("mooc_class_select", classDetail)
            intent.putExtra("mooc_class_select_index", selectIndex)
            setResult(Activity.RESULT_OK, intent)
        }

        finish()
    }

    override fun finish() {
        super.finish()
        // 0 gives the activity shown next no enter animation, while this one leaves with
        // bottom_out.
        overridePendingTransition(0, R.anim.bottom_out)
    }
}
