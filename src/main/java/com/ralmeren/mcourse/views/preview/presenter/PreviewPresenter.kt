/*
 * Reads a course id, a serialized outline and a block id from the launch bundle. It flattens the
 * outline's leaf components into a list, or the app-level cached course data when no outline was
 * passed. It hands that list to the view as the directory. Playback starts at the first leaf whose
 * grandparent id equals the block id, or at the first leaf otherwise.
 */
package com.ralmeren.mcourse.views.preview.presenter

import android.os.Bundle
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.base.proxy.CEdxCourseCache
import com.ralmeren.mcourse.views.preview.contract.IPreviewView
import java.util.EnumSet

class PreviewPresenter : BaseRxPresenter<IPreviewView>() {
    var courseId: String? = null
    var outLineComponent: CourseComponent? = null
    var defaultBlockId: String? = null
    /**
     * Leaf components in outline order; playingPosition is an index into this list.
     */
    private val mCourseComponents = ArrayList<CourseComponent>()
    var playingPosition = 0

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        if (bundle != null) {
            courseId = bundle.getString("edxCourseId")
            outLineComponent = bundle.getSerializable("course_outline") as CourseComponent?
            defaultBlockId = bundle.getString("block_id")
            // Only reached with a non-null bundle, so a null bundle leaves the view without a
            // directory or playback.
            loadData()
        }
    }

    private fun loadData() {
        onLoadSuccess()

        if (outLineComponent == null) {
            val courseData = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
            if (courseData != null) {
                mCourseComponents.clear()
                courseData.root.fetchAllLeafComponents(mCourseComponents, EnumSet.allOf(BlockType::class.java))
            }
        } else {
            mCourseComponents.clear()
            outLineComponent!!.root.fetchAllLeafComponents(mCourseComponents, EnumSet.allOf(BlockType::class.java))
        }
        mView.setDirectory(mCourseComponents)
        //通过一级的id来看看是第几章
        // 排除只有二级的情况，取一级的第一个
        val components = mCourseComponents.find {
            // Leaves are matched by their grandparent, so find returns the first leaf under that
            // block; a null defaultBlockId also matches any leaf with fewer than two ancestors.
            it.parent?.parent?.id == defaultBlockId
        }
        // indexOf(null) is -1 when nothing matched, which falls back to index 0.
        var pos = mCourseComponents.indexOf(components)
        if (pos < 0) {
            pos = 0
        }
        playingPosition = pos
        // getOrNull skips playback when the list is empty.
        mCourseComponents.getOrNull(pos)?.run {
            mView.playFirstBlock(this)
        }
    }

    private fun onLoadSuccess() {
        mView.initBottomSheet()
        mView.initRightMenu()
    }
}
