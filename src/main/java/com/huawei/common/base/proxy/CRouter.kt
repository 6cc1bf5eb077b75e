/*
 * Opens app screens by route path. Most methods build an ARouter postcard for one of the route
 * constants, attach extras under EXTRA_* or literal keys, and navigate. The overloads that take a
 * request code navigate with that code so the calling activity gets a result back. The two music
 * builders only return the postcard, and they move large or early-bus audio queues into
 * CEdxCourseCache instead of the extras. Offline video is started with a plain Intent. Image
 * preview is passed on to DragToFinishFullImageActivity.
 */
package com.huawei.common.base.proxy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.huawei.common.business.offline.video.OfflineVideoActivity
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.CommonUtils
import com.huawei.common.widget.image.DragToFinishFullImageActivity

/**
 * Holds no state; every method builds a fresh postcard or Intent on each call.
 */
object CRouter {
    //old
    const val ACTIVITY_OLD_MICRO_COURSE = "/old/CurriculumDetailsActivity"

    //AudioCourse
    const val ACTIVITY_AUDIO_PLAY = "/course/AudioCoursePlayActivity"
    const val ACTIVITY_AUDIO_COURSE = "/course/AudioCourseHomeActivity"

    //CourseDashboardActivity
    const val ACTIVITY_COURSE_DASHBOARD = "/course/CourseDashboardActivity"

    //早期车
    const val ACTIVITY_EARLYBUS_PLAYING = "/earlybus/playing"
    const val ACTIVITY_EARLYBUS_OUTLINE = "/earlybus/outline"

    //Mine
    const val ACTIVITY_USER_SELECT = "/course/UserSelectActivity"

    //PictureSelector
    const val ACTIVITY_PICTURE_SELECTOR = "/c_widget/PictureSelectorActivity"

    //新增搜索首页
    const val ACTIVITY_SEARCH_HOME = "/search/EdxSearchHomeActivity"
    //新增搜索结果页
    const val ACTIVITY_SEARCH_RESULT = "/search/EdxSearchResultActivity"
    /**
     * Only goToSearchActivityFromClassification sets this key, always to 0.
     */
    const val EDX_RESULT_SEARCH_REQUEST_TYPE = "edx_result_search_request_type"

    //分类列表页跳转搜索结果页
    const val EXTRA_EDX_CLASSIFICATION_URL = "edx_classification_url"
    const val EXTRA_EDX_CLASSIFICATION_KEY = "edx_classification_key"

    /**
     * Key shared by most routes here (dashboard, micro course, audio, early bus, video home, PDF,
     * user select), so renaming it changes what all those screens receive.
     */
    const val EXTRA_COURSE_ID = "edxCourseId"
    /**
     * Only showAudioCourse sends this key, and it sends it next to EXTRA_COURSE_ID.
     */
    const val EXTRA_CLASS_ID = "edxClassId"
    /**
     * Used only by the micro-course route; the dashboard route carries its tab under
     * CExtras.EDX_COURSE_DETAIL_TAB instead.
     */
    const val EXTRA_MICRO_TAB_INDEX = "micro_tab_index"
    const val EXTRA_COURSE_NAME = "course_name"
    const val EXTRA_COURSE_COVER = "course_cover"
    const val EXTRA_EDX_PRACTICE = "edx_practice"

    //MViedoHome
    const val ACTIVITY_VIDEO_HOME = "/course/MVideoHomeActivity"

    const val ACTIVITY_MICR_COURSE = "/course/MicroCourseActivity"


    //localVideo
    const val ACTIVITY_LOCAL_VIDEO = "/local/LocalVideoPlayActivity"
    const val ACTIVITY_LOCAL_PDF = "/local/LocalPdfActivity"


    /**
     * Sends no extras.
     */
    fun goToSearchHome(context: Context) {
        ARouter.getInstance()
            .build(ACTIVITY_SEARCH_HOME)
            .navigation(context)
    }

    /**
     * Sends the classification url and title as the search input, with request type 0.
     */
    fun goToSearchActivityFromClassification(
        activity: Activity,
        url: String?,
        title: String?,
    ) {
        ARouter.getInstance().build(ACTIVITY_SEARCH_RESULT)
            .withString(EXTRA_EDX_CLASSIFICATION_URL, url)
            .withString(EXTRA_EDX_CLASSIFICATION_KEY, title)
            .withInt(EDX_RESULT_SEARCH_REQUEST_TYPE, 0)
            .navigation(activity)
    }

    // 从 "course-v1:xxx+yyy" 中截取 "course-v1:" 与最后一个 "+" 之间的课程id
    fun showMicroCourseWithTabIndex(
        context: Context?,
        edxClassId: String?,
        courseName: String?,
        tabIndex: Int,
    ) {
        // Null ids and ids without the prefix are ignored silently. Because startsWith passed,
        // indexOf returns 0 and start is always 10. Example: "course-v1:ABC+101+2020" gives start
        // 10 and end 17 (the last "+"), so the course id is "ABC+101".
        if (edxClassId != null && edxClassId.startsWith("course-v1:")) {
            val prefix = "course-v1:"
            val start = edxClassId.indexOf(prefix) + prefix.length
            val end = edxClassId.lastIndexOf("+")
            // If there is no "+" (end is -1) or the "+" comes right after the prefix (end ==
            // start), nothing opens. This keeps substring from throwing and from passing an empty
            // id.
            if (end > start) {
                val courseId = edxClassId.substring(start, end)
                showMicroCourseDetail(context, courseId, courseName, tabIndex)
            }
        }
    }

    /**
     * Reached only through showMicroCourseWithTabIndex, after the id has been cut out of the class
     * id.
     */
    private fun showMicroCourseDetail(
        context: Context?,
        courseId: String?,
        courseName: String?,
        tabIndex: Int,
    ) {
        ARouter.getInstance()
            .build(ACTIVITY_MICR_COURSE)
            .withString(EXTRA_COURSE_ID, courseId)
            .withString(EXTRA_COURSE_NAME, courseName)
            .withInt(EXTRA_MICRO_TAB_INDEX, tabIndex)
            .navigation(context)
    }

    /**
     * tabIndex defaults to 0. It goes under the CExtras key, not EXTRA_MICRO_TAB_INDEX.
     */
    fun showCourseDashboardTabs(
        activity: Context?,
        courseId: String?,
        courseName: String?,
        courseImage: String?,
        tabIndex: Int = 0,
    ) {
        ARouter.getInstance()
            .build(ACTIVITY_COURSE_DASHBOARD)
            .withString(EXTRA_COURSE_ID, courseId)
            .withString(EXTRA_COURSE_NAME, courseName)
            .withString(EXTRA_COURSE_COVER, courseImage)
            .withInt(CExtras.EDX_COURSE_DETAIL_TAB, tabIndex)
            .navigation(activity)
    }

    fun showAudioCourse(context: Context?, edxClassId: String?) {
        // Both the derived course id and the raw class id go to the audio home screen.
        val edxCourseId = CommonUtils.getEdxCourseId(edxClassId)
        ARouter.getInstance()
            .build(ACTIVITY_AUDIO_COURSE)
            .withString(EXTRA_COURSE_ID, edxCourseId)
            .withString(EXTRA_CLASS_ID, edxClassId)
            .navigation(context)
    }

    fun showOldMicroCourse(context: Context?, courseId: String?) {
        // A null or non-numeric id becomes 0. For example, "123" gives 123 and "abc" gives 0. The
        // key is the literal "courseId", not EXTRA_COURSE_ID.
        val numericCourseId = courseId?.toIntOrNull() ?: 0

        ARouter.getInstance()
            .build(ACTIVITY_OLD_MICRO_COURSE)
            .withInt("courseId", numericCourseId)
            .navigation(context)
    }

    //显示早期车的大纲页面
    fun showEarlyBusCourse(context: Context?, courseId: String?) {
        ARouter.getInstance()
            .build(ACTIVITY_EARLYBUS_OUTLINE)
            .withString(EXTRA_COURSE_ID, courseId)
            .navigation(context)
    }

    /**
     * Always sends edx_video_next as false.
     */
    fun showMVideoHome(context: Context?, edxCourseId: String?, edxBlockId: String?) {
        ARouter.getInstance()
            .build(ACTIVITY_VIDEO_HOME)
            .withString(EXTRA_COURSE_ID, edxCourseId)
            .withString("edxBlockId", edxBlockId)
            .withBoolean("edx_video_next", false)
            .navigation(context)
    }

    /**
     * Opens the audio player with REQUST_CODE_VIDEO_TO_AUDIO, so the result comes back to this
     * activity.
     */
    fun goToMusicPlayForVideo(
        activity: Activity,
        courseAudioList: List<MediaSessionCompat.QueueItem>?,
        courseId: String?,
        courseTitle: String?,
        courseCoverUrl: String?,
        defaultIndex: Int,
        courseType: String?,
    ) {
        // A null or empty queue opens nothing.
        if (!courseAudioList.isNullOrEmpty()) {
            buildMusicBundle(
                courseId, courseTitle, courseCoverUrl, courseAudioList, defaultIndex,
                courseType
            )
                .withBoolean("is_from_video", true)
                .navigation(activity, CommonRouter.REQUST_CODE_VIDEO_TO_AUDIO)
        }

    }

    /**
     * Returns an unsent postcard; the caller adds extras or navigates.
     */
    fun buildMusicBundle(
        courseId: String?,
        courseTitle: String?,
        courseCoverUrl: String?,
        courseAudioList: List<MediaSessionCompat.QueueItem>?,
        defaultIndex: Int,
        courseType: String?,
    ): Postcard {
        // The queue keys here (new_queue_title, icon, id and default index) match those in
        // buildEarlyBusMusicPostcard, so both players receive the same fields.
        val postCard : Postcard = ARouter.getInstance()
            .build(ACTIVITY_AUDIO_PLAY)
            .withString("new_queue_title", courseTitle)
            .withString("new_queue_icon", courseCoverUrl)
            .withString("new_queue_id", courseId)
            .withInt("new_queue_default_index", defaultIndex)
            .withString("course_type", courseType)
        // Queues of fewer than 200 items go into the extras under "new_queue". For example, 150
        // items travel in the Intent. A queue of 250, or a null list, is saved with
        // CEdxCourseCache.saveCourseAudioList keyed by courseId, and no "new_queue" extra is
        // added.
        if (courseAudioList != null && courseAudioList.size < 200) {
            postCard.withParcelableArrayList(
                "new_queue",
                courseAudioList as ArrayList<MediaSessionCompat.QueueItem>
            )
        } else {
            CEdxCourseCache.saveCourseAudioList(courseId, courseAudioList)
        }
        return postCard

    }

    /**
     * Unlike buildMusicBundle, this always stores the queue in CEdxCourseCache, whatever its size,
     * and never puts "new_queue" in the extras.
     */
    fun buildEarlyBusMusicPostcard(
        courseId: String?,
        courseTitle: String?,
        courseCoverUrl: String?,
        courseAudioList: List<MediaSessionCompat.QueueItem>?,
        defaultIndex: Int,
        courseType: String?,
    ): Postcard {
        CEdxCourseCache.saveCourseAudioList(courseId, courseAudioList)
        return ARouter.getInstance()
            .build(ACTIVITY_EARLYBUS_PLAYING)
            .withString("new_queue_title", courseTitle)
            .withString("new_queue_icon", courseCoverUrl)
            .withString("new_queue_id", courseId)
            .withInt("new_queue_default_index", defaultIndex)
            .withString("course_type", courseType)
    }

    /**
     * Uses an explicit Intent to OfflineVideoActivity rather than a route.
     */
    fun goToOfflineVideoActivity(
        context: Context,
        item: DownloadItem,
        courseType: String?,
    ) {
        // isEdx is true for every courseType except "old_micro", and that includes null.
        val isEdx = ("old_micro" != courseType)
        val bundle = bundleOf("downloadItem" to item, "isEdx" to isEdx)
        val intent = Intent(context, OfflineVideoActivity::class.java)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Sends the local path, display name, course id and resource id to the PDF screen.
     */
    fun goToLocalPdfActivity(
        context: Context,
        pdfUrl: String?,
        name: String?,
        courseId: String?,
        currentResourceId: String?,
    ) {
        ARouter.getInstance()
            .build(ACTIVITY_LOCAL_PDF)
            .withString("pdf_url", pdfUrl) //xx/xx/xx/xx.pdf
            .withString("item_name", name)
            .withString(EXTRA_COURSE_ID, courseId)
            .withString("resource_id", currentResourceId)
            .navigation(context)
    }

    /**
     * code is the request code, so the selected user comes back in the calling activity's result.
     */
    fun goToAtUser(activity: Activity, edxCourseId: String?, code: Int) {
        ARouter.getInstance().build(ACTIVITY_USER_SELECT)
            .withString(EXTRA_COURSE_ID, edxCourseId)
            .navigation(activity, code)
    }

    /**
     * @param maxpictureNum 最多可选照片
     */
    fun showPictureSelectorActivity(
        context: Activity?,
        code: Int,
        openType: String?,
        urls: ArrayList<String>,
        maxpictureNum: Int,
        newPageTitle: String?,
    ) {
        // A null activity opens nothing.
        if (context != null) {
            val instance = ARouter.getInstance()
                .build(ACTIVITY_PICTURE_SELECTOR)
            // Optional extras are added only when set. An empty type or title, or a max of 0 or
            // less, leaves that key out of the Intent.
            if (!TextUtils.isEmpty(openType)) {
                instance.withString("open_type", openType)
            }
            if (maxpictureNum > 0) {
                instance.withInt("maxselecednum", maxpictureNum)
            }
            if (!TextUtils.isEmpty(newPageTitle)) {
                instance.withString("open_new_page", newPageTitle)
            }
            // The already selected paths are always sent, even when the list is empty.
            instance.withStringArrayList("selectedPicPaths", urls)
                .navigation(context, code)
        }
    }


    /**
     * Passes max 0 and a null title, so neither of those extras is added.
     */
    fun showPictureSelectorActivity(
        context: Activity?,
        code: Int,
        openType: String?,
        urls: ArrayList<String>,
    ) {
        showPictureSelectorActivity(context, code, openType, urls, 0, null)
    }

    /**
     * The empty open type fails the isEmpty check, so no "open_type" extra is sent.
     */
    fun showPictureSelectorActivity(
        context: Activity?,
        code: Int,
        urls: ArrayList<String>,
        maxpictureNum: Int,
    ) {
        showPictureSelectorActivity(
            context,
            code,
            "",
            urls,
            maxpictureNum,
            null
        )
    }

    /**
     * Only FragmentActivity contexts open the preview; any other context does nothing.
     */
    fun showPicturePreviewActivity(mContext: Context, picUrls: ArrayList<String>?, selPos: Int) {
        if (mContext is FragmentActivity) {
            DragToFinishFullImageActivity.showFullImage(
                mContext, picUrls,
                selPos, false
            )
        }
    }


}
