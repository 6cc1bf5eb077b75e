/*
 * Builds explicit Intents for course screens, fills in extras under the string keys the target
 * activities read, and starts them. A few use startActivityForResult, so the caller's
 * onActivityResult gets the result under a request code defined here. Most screens take the course
 * id under "edxCourseId". H5Intent works differently: it targets an activity by action string and
 * can hand JSON to DataCache keyed by its URL, and goToH5Page and goToH5PageForResult limit it to
 * this app's package. The public constants are the extra keys and request codes shared with the
 * receiving screens.
 */
package com.ralmeren.mcourse.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.common.base.model.course.BlockModel;
import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.model.other.NoteItem;
import com.huawei.common.business.cache.DataCache;
import com.ralmeren.mcourse.views.dashboard.CourseDashboardActivity;
import com.ralmeren.mcourse.views.dashboard.annoucement.CourseAnnouncementActivity;
import com.ralmeren.mcourse.views.dashboard.annoucement.CourseAnnouncementDetailActivity;
import com.ralmeren.mcourse.views.dashboard.handout.CourseHandoutActivity;
import com.ralmeren.mcourse.views.dashboard.note.NoteManagerActivity;
import com.ralmeren.mcourse.views.dashboard.note.activity.AddNoteActivity;
import com.ralmeren.mcourse.views.downloadmanager.activity.MCourseDownloadActivity;
import com.ralmeren.mcourse.views.introduce.activity.AddAssessActivity;
import com.ralmeren.mcourse.views.introduce.activity.AssessMessageActivity;
import com.ralmeren.mcourse.views.introduce.activity.CourseIntroduceActivity;
import com.ralmeren.mcourse.views.preview.PreviewActivity;
import com.ralmeren.mcourse.views.share.OpenShareSheet;
import com.ralmeren.mcourse.views.unit.CourseUnitNavigationActivity;
import com.ralmeren.mcourse.views.video.MVideoHomeActivity;
import com.ralmeren.utils.tools.StringUtil;

public class CourseRouter {

    /**
     * Several methods below write the same keys as string literals, such as "block_id",
     * "course_outline" and "is_block_note", so renaming one of these constants does not change
     * those calls.
     */
    public static final String EXTRA_BLOCK_ID = "block_id";
    public static final String EXTRA_CLASS_SELECT = "mooc_class_select";
    public static final String EXTRA_CLASS_SELECT_INDEX = "mooc_class_select_index";
    public static final String EXTRA_COURSE_UNIT = "course_unit";
    public static final String EXTRA_IS_BLOCK_NOTE = "is_block_note";
    public static final String EXTRA_NOTE_CONTENT = "note_content";
    public static final String EXTRA_NOTE_ITEM = "note_item";
    public static final String EXTRA_NOTE_POSITION = "note_position";
    public static final String EXTRA_NOTE_TYPE = "note_type";
    public static final String EXTRA_OUTLINE = "course_outline";
    public static final String EXTRA_RESPONSE_RESULT = "response_result";
    public static final String EXTRA_SHOW_FULLSCREEN = "show_full_screen";
    public static final String NOTE_TYPE_PDF = "note_type_pdf";
    public static final String NOTE_TYPE_VIDEO = "note_type_video";
    /**
     * showEditNote starts its activity with REQUEST_EDIT_NOTE, so the fragment's onActivityResult
     * sees 20 for an edited note; 19 is the value for adding one.
     */
    public static final int REQQUEST_ADD_NOTE = 19;
    public static final int REQUEST_EDIT_NOTE = 20;

    /**
     * 0x0012 is 18; both showAddAssessActivity overloads use it, and because it is private, a
     * receiving onActivityResult cannot refer to it by name.
     */
    private final static int REQUEST_ADD_RESPONSE_CODE = 0x0012;

    public static void showCourseDashboardTabs(Context context,
                                               String courseId,
                                               String courseTitle,
                                               String courseImageUrl) {
        // The title and cover go under "course_name" and "course_cover", the same keys that
        // showCourseDownload uses.
        Intent intent = new Intent(context, CourseDashboardActivity.class);
        intent.putExtra("edxCourseId", courseId);
        intent.putExtra("course_name", courseTitle);
        intent.putExtra("course_cover", courseImageUrl);
        context.startActivity(intent);
    }

    public static void showPreviewActivity(Context context,
                                           String courseId,
                                           String blockId,
                                           CourseComponent outline) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("edxCourseId", courseId);
        intent.putExtra("block_id", blockId);
        // The outline object travels in the Intent extras under "course_outline", the value of
        // EXTRA_OUTLINE.
        intent.putExtra("course_outline", outline);
        context.startActivity(intent);
    }

    // 去查看评价详情
    public static void showAssessMessageActivity(Context context,
                                                 String courseId,
                                                 String evaluationId,
                                                 String title,
                                                 boolean isFromMsg,
                                                 String levelType){
        // The title goes under "course_name", the key the dashboard and download screens also use
        // for it.
        Intent intent = new Intent(context, AssessMessageActivity.class);
        intent.putExtra("edxCourseId", courseId);
        intent.putExtra("evaluation_id", evaluationId);
        intent.putExtra("course_name", title);
        intent.putExtra("is_from_msg", isFromMsg);
        intent.putExtra("level_type", levelType);
        context.startActivity(intent);
    }

    // 添加评价
    public static void showAddAssessActivity(FragmentActivity activity, String courseId){
        Intent intent = new Intent(activity, AddAssessActivity.class);
        intent.putExtra("edxCourseId", courseId);
        // The result returns to this activity's onActivityResult with request code 18.
        activity.startActivityForResult(intent, REQUEST_ADD_RESPONSE_CODE);
    }

    public static void showAddAssessActivity(Fragment activity, String courseId){
        // getActivity() is null for a fragment that is not attached, and the Intent then cannot
        // build its component, so call this only while the fragment is attached; the result comes
        // back to the fragment's onActivityResult with code 18.
        Intent intent = new Intent(activity.getActivity(), AddAssessActivity.class);
        intent.putExtra("edxCourseId", courseId);
        activity.startActivityForResult(intent, REQUEST_ADD_RESPONSE_CODE);
    }

    // 打开分享面板
    public static void startSharePanel(AppCompatActivity activity,
                                       String courseId,
                                       String courseName){
        OpenShareSheet openShareSheet = OpenShareSheet.newInstance(courseId, courseName);
        // The sheet is added to the activity's support FragmentManager under the tag "shrePanel",
        // and that tag is how it can be found there again.
        openShareSheet.show(activity.getSupportFragmentManager(), "shrePanel");
    }

    // 打开离线
    public static void showCourseDownload(Context context,
                                           String courseId,
                                           String title,
                                           String courseImageUrl,
                                           String type) {
        Intent intent = new Intent(context, MCourseDownloadActivity.class);
        intent.putExtra("edxCourseId", courseId);
        intent.putExtra("course_name", title);
        intent.putExtra("course_cover", courseImageUrl);
        // The type goes under "course_type"; the other extras match showCourseDashboardTabs.
        intent.putExtra("course_type", type);
        context.startActivity(intent);
    }

    /**
     * 打开课程单元详情页
     */
    public static void showCourseUnitDetail(Context context,
                                            String editCourseId,
                                            String edxBlockId,
                                            boolean isVideosMode
    ) {
        Intent intent = new Intent(context, CourseUnitNavigationActivity.class);
        intent.putExtra("videos_mode", isVideosMode);
        // With FLAG_ACTIVITY_REORDER_TO_FRONT, an existing CourseUnitNavigationActivity in the
        // task is moved to the front instead of a new one being created, and it receives these
        // extras through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("edxCourseId", editCourseId);
        intent.putExtra("edxBlockId", edxBlockId);
        context.startActivity(intent);
    }

    // 课程学习详情
    public static void goToCourseVertical(Context mContext, String edxCourseId, String edxChapterId, String verticalId) {
        // A null context makes the call do nothing, and no error is raised.
        if (mContext != null) {
            Intent intent = new Intent(mContext, CourseUnitNavigationActivity.class);
            intent.putExtra("edxCourseId", edxCourseId);
            // The chapter id travels under "edxBlockId", with isVerticalLevel true and verticalId
            // added on top; showCourseUnitDetail sends videos_mode and the reorder flag instead.
            intent.putExtra("edxBlockId", edxChapterId);
            intent.putExtra("isVerticalLevel", true);
            intent.putExtra("verticalId", verticalId);
            intent.setPackage(mContext.getPackageName());
            mContext.startActivity(intent);
        }
    }

    public static void goToCourseOneUnit(Context mContext, BlockModel blockModel) {
        // If either argument is null, the call does nothing; otherwise courseId and blockId are
        // read straight from the model's fields and marked with is_single_one true.
        if (mContext != null && blockModel != null) {
            Intent intent = new Intent(mContext, CourseUnitNavigationActivity.class);
            intent.putExtra("edxCourseId", blockModel.courseId);
            intent.putExtra("edxBlockId", blockModel.blockId);
            intent.putExtra("is_single_one", true);
            intent.setPackage(mContext.getPackageName());
            mContext.startActivity(intent);
        }
    }

    /**
     * 打开课程公告列表
     */
    public static void showCourseAnnouncement(Context context,
                                              String edxCourseId) {
        Intent intent = new Intent(context, CourseAnnouncementActivity.class);
        intent.putExtra("edxCourseId", edxCourseId);
        // Applies the same reorder-to-front behaviour as showCourseUnitDetail to the announcement
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * 打开课程公告详情
     */
    public static void showCourseAnnouncementDetail(Context context,
                                                    String announcement) {
        Intent intent = new Intent(context, CourseAnnouncementDetailActivity.class);
        // The whole announcement text is carried as one String extra under "announcementContent".
        intent.putExtra("announcementContent", announcement);
        context.startActivity(intent);
    }

    /**
     * 打开课程讲义
     */
    public static void showHandouts(Activity activity,
                                    String edxCourseId) {
        Intent intent = new Intent(activity, CourseHandoutActivity.class);
        intent.putExtra("edxCourseId", edxCourseId);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /**
     * Opens the note editor on a note of the block's note list; the edited note comes back to the
     * fragment's onActivityResult under EXTRA_NOTE_ITEM with REQUEST_EDIT_NOTE.
     */
    public static void showEditNote(Fragment fragment, String courseId, String noteType, NoteItem noteItem) {
        // Needs an attached fragment, because getActivity() supplies the Context, and a non-null
        // noteItem, because getQuote() is called on it.
        Intent intent = new Intent(fragment.getActivity(), AddNoteActivity.class);
        // This screen gets the course id under "course_id", not the "edxCourseId" key that most
        // other screens use.
        intent.putExtra("course_id", courseId);
        intent.putExtra("is_edit_note", true);
        intent.putExtra(EXTRA_NOTE_TYPE, noteType);
        // EXTRA_NOTE_POSITION carries the value of noteItem.getQuote(), not a list index.
        intent.putExtra(EXTRA_NOTE_POSITION, noteItem.getQuote());
        intent.putExtra(EXTRA_NOTE_ITEM, noteItem);
        fragment.startActivityForResult(intent, REQUEST_EDIT_NOTE);
    }

    /**
     * 打开我的笔记
     */
    public static void showNoteManager(Context context, String edxCourseId) {
        // Opens the same activity as showBlockNoteManager, but without block_id and is_block_note,
        // so it gets only the course id.
        Intent intent = new Intent(context, NoteManagerActivity.class);
        intent.putExtra("edxCourseId", edxCourseId);
        context.startActivity(intent);
    }

    /**
     * 打开某一小节的笔记列表
     */
    public static void showBlockNoteManager(Context context, String edxCourseId,
                                            String blockId) {
        Intent intent = new Intent(context, NoteManagerActivity.class);
        intent.putExtra("edxCourseId", edxCourseId);
        intent.putExtra("block_id", blockId);
        intent.putExtra("is_block_note", true);
        context.startActivity(intent);
    }

    /**
     * 打开H5页面
     */
    public static class H5Intent extends Intent {

        /**
         * Resolved by the action string rather than by a class, so it only reaches an activity
         * that declares that action; the URL travels under "url".
         */
        public H5Intent(String url) {
            this.setAction("huawei.ilearning.h5.H5ContainerActivity");
            this.putExtra("url", url);
        }

        public H5Intent(String url, String json) {
            this(url);
            // The JSON is handed to DataCache with the URL as key at construction time, so this
            // happens even if the Intent is never started.
            DataCache.INSTANCE.putJsonString(url, json);
        }
    }

    public static void goToH5Page(Context context, H5Intent h5Intent) {
        // setPackage modifies the caller's Intent and keeps its resolution within this app.
        h5Intent.setPackage(context.getPackageName());
        context.startActivity(h5Intent);
    }

    public static void goToH5PageForResult(Activity context, int requestCode, H5Intent h5Intent) {
        h5Intent.setPackage(context.getPackageName());
        // The result reaches this activity's onActivityResult with the caller's requestCode.
        context.startActivityForResult(h5Intent, requestCode);
    }

    private static final String FLAG_CLASS = "course-v1";
    public static void showMoocCourseDetail(Context context, String courseId) {
        Intent intent = new Intent(context, CourseIntroduceActivity.class);
        // A null courseId throws NullPointerException here. An id starting with "course-v1" sends
        // StringUtil.getEdxCourseId(courseId) as edxCourseId and the full id as class_id; any
        // other id, such as "abc", goes unchanged as edxCourseId with no class_id.
        if (courseId.startsWith(FLAG_CLASS)) {
            intent.putExtra("edxCourseId", StringUtil.getEdxCourseId(courseId));
            intent.putExtra("class_id", courseId);
        } else {
            intent.putExtra("edxCourseId", courseId);
        }
        context.startActivity(intent);
    }

    public static void gotoVideoHomeActivity(Context mContext, String mEdxCourseId, String mEdxVideoId,
                                             Boolean edxNextVideo) {
        Intent intent = new Intent(mContext, MVideoHomeActivity.class);
        intent.putExtra("edxCourseId", mEdxCourseId);
        intent.putExtra("edxBlockId", mEdxVideoId);
        // edxNextVideo is a boxed Boolean, so Java picks the Serializable overload of putExtra,
        // and a null argument is stored as null.
        intent.putExtra("edx_video_next", edxNextVideo);
        mContext.startActivity(intent);
    }

    /**
     * Request codes 1 and 0 here do not overlap the 18, 19 and 20 used above.
     */
    public static final int REQ_CODE_SELECT_CLASS = 1;

    public static final String EXTRA_CLASS_LIST = "mooc_class_list";

    public static final int REQUST_CODE_VIDEO_TO_AUDIO = 0;
}
