/*
 * Builds and fires navigation intents for discussion, download, audio and course-unit screens, and
 * holds the intent-extra keys, request codes and result codes those screens share. Most discussion
 * routes open an in-app H5 container. That intent carries the container action, is pinned to this
 * app's package, and passes a relative page path with a query string in the "url" extra. The two
 * thread-detail routes that take a DiscussionThread also write it as Gson JSON into DataCache,
 * keyed by that same url string, before starting the activity. Other routes start native
 * activities or MusicPlayService by explicit class, or resolve a path through ARouter.
 */
package com.huawei.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.huawei.common.business.cache.DataCache;
import com.huawei.common.business.discussion.activity.AddPostActivity;
import com.huawei.common.business.discussion.activity.DiscussionSearchActivity;
import com.huawei.common.business.discussion.activity.ModifyCommentActivity;
import com.huawei.common.business.discussion.activity.ModifyThreadActivity;
import com.huawei.common.business.discussion.activity.SingleTopicActivity;
import com.huawei.common.business.discussion.model.DiscussionComment;
import com.huawei.common.business.discussion.model.DiscussionThread;
import com.huawei.common.business.discussion.model.DiscussionTopic;
import com.huawei.common.library.audio.MusicPlayService;
import com.huawei.common.library.download.activity.DownloadManagerActivity;

// class Common router
public class CommonRouter {

    // show H5 container activity.
    public static final String ACTION_H5_CONTAINER = "huawei.ilearning.h5.H5ContainerActivity";
    // H5 enable or not.
    public static boolean H5_ENABLE = false;

    // key : edx course id
    public static final String EXTRA_COURSE_ID = "edxCourseId";
    // key : course name
    public static final String EXTRA_COURSE_NAME = "course_name";
    // key : course cover url
    public static final String EXTRA_COURSE_COVER = "course_cover";
    // key : MyDownload parameter
    public static final String EXTRA_IS_FROM_MY_DOWNLAD = "from_my_download";
    // key : course type
    public static final String EXTRA_COURSE_TYPE = "course_type";
    // key : from page
    public static final String EXTRA_FROM_PAGE = "from_page";
    // key : MyDownload parameter
    public static final String EXTRA_DOWNLOAD_RESOURCE_LIST = "download_resource_list";
    /**
     * Extra keys for course-unit and video/audio screens; sender and receiver must use these exact
     * strings for a value to be found.
     */
    public static final String EXTRA_IS_COURSEUNIT = "is_course_unit";
    public static final String EXTRA_IS_FROM_VIDEO = "is_from_video";
    public static final String EXTRA_ITEM_NAME = "item_name";
    public static final String EXTRA_EDX_NEXT = "edx_video_next";
    /**
     * The stored string is "id_from_audio", so read it through this constant rather than retyping
     * a key from its name. showModifyThreadActivity and showModifyCommentActivity also put their
     * callback flag under this key.
     */
    public static final String EXTRA_IS_FROM_AUDIO = "id_from_audio";
    public static final String EXTRA_VIDEO_POSITION = "video_position";
    // key : resource id
    public static final String EXTRA_RESOURCE_ID = "resource_id";

    // key : discussion id
    public static final String EXTRA_DISCUSSION_ID = "discussion_id";
    // key : discussion topic
    public static final String EXTRA_DISCUSSION_TOPIC = "discussion_topic";
    // key : signle topic
    public static final String EXTRA_SELECTED_TOPIC_ID = "selected_topic_id";
    public static final String EXTRA_IS_SINGLE_TOPIC = "single_topic";
    // key : discussion thread list type
    public static final String EXTRA_DISCUSSION_THREAD_LIST_TYPE = "discussion_thread_list_type";
    // key : discussion show only
    public static final String EXTRA_DISCUSSION_SHOW_ONLY = "discussion_show_only";
    // key : discussion topic name
    public static final String EXTRA_DISCUSSION_TOPIC_NAME = "discussion_topic_name";
    // key : search query
    public static final String EXTRA_SEARCH_QUERY = "search_query";
    // key : discussion thread
    public static final String EXTRA_DISCUSSION_THREAD = "discussion_thread";
    // key : discussion response
    public static final String EXTRA_DISCUSSION_RESPONSE = "discussion_response";
    // key : discussion title
    public static final String EXTRA_DISCUSSION_TITLE = "discussion_title";
    // key : discussion create type
    public static final String EXTRA_DISCUSSION_CREATE_TYPE = "discussion_create_type";
    // key : current comment
    public static final String EXTRA_CURRENT_COMMENT = "current_comment";
    // key : thread list type: my post
    public static final int THREAD_LIST_TYPE_SUBPORTAL_MY_POST = 6;
    // key : thread list type: my reply
    public static final int THREAD_LIST_TYPE_SUBORTAL_MY_REPLY = 5;

    // key : show button
    public static final String EXTRA_SHOW_BUTTON = "show_button";
    // key : discussion comment
    public static final String EXTRA_DISCUSSION_COMMENT = "discussion_comment";
    // key : current select user name
    public static final String EXTRA_CURRENT_SELECT_USER_NAME = "current_select_name";
    // key : current select user id
    public static final String EXTRA_CURRENT_SELECT_USER_ID = "currennt_select_id";
    // key : get user from search
    public static final String GET_USER_FROM_SEARCH = "get_user_from_search";
    // key : is subportal
    public static final String EXTARA_IS_SUBPORTAL = "issubportal";
    public static final String EXTRA_SUBPORTAL_DISCUSSION_INDEX = "subportal_discussion_index";

    // key : response id
    public static final String EXTRA_RESPONSE_ID = "response_id";
    // key : thread id
    public static final String EXTRA_THREAD_ID = "thread_id";

    /**
     * Key that showCourseUnitDetail sets to true on every course-unit navigation.
     */
    public static final String EXTRA_IS_VERTICAL = "isVerticalLevel";
    // key : topic id
    public static final String EXTRA_TOPIC_ID = "topic_id";
    // route path : course unit navigation
    public static final String ACTIVITY_COURSE_UNIT = "/course/CourseUnitNavigationActivity";

    /**
     * Key under which showCourseUnitDetail passes the block id; its string "edxBlockId" sits
     * beside EXTRA_COURSE_ID's "edxCourseId".
     */
    public static final String EXTRA_BLOCK_ID = "edxBlockId";

    public static final String EXTRA_PDF_URL = "pdf_url";

    public static final String AUDIO_FROM_FLOATING = "AUDIO_FLOATING_VIEW";
    /**
     * Broadcast action string; a sender and its receivers only match if both use this same value.
     */
    public static final String ACTION_AUDIO_CLOSE = "broadcast.audio.close";
    public static final String EXTRA_MUSIC_ID = "music_id";
    public static final String EXTRA_CURRENT_COMMENT_POSITION = "current_comment_position";
    public static final String EXTRA_RESPONSE_ADD_COMMENT_COUNT = "add_count";

    public static final String EXTRA_TOPIC_PARENT_INDEX = "topic_parent_index";
    public static final String EXTRA_TOPIC_CHILD_INDEX = "topic_child_index";

    public static final String EXTRA_SUBPORTAL_ID = "subportal_id";
    public static final String EXTRA_SUBPORTAL_TAB_ID = "subportal_tab_id";
    public static final String EXTRA_SUBPORTAL_TOPIC_LIST = "subportal_topic_list";
    /**
     * The picture keys use the same strings as CommonUtils.OPENTYPE ("open_type") and
     * CommonUtils.SELECTEDPICPATHS ("selectedPicPaths"), so either constant reads the same extra.
     */
    public static final String EXTRA_PICTURE_TYPE = "open_type";
    public static final String EXTRA_PICTURE_SELECTED = "selectedPicPaths";
    public static final String EXTRA_PICTURE_MAX = "maxselecednum";
    public static final String EXTRA_PICTURE_NEW_PAGE = "open_new_page";

    // request code: subportal select user
    public static final int SELECT_USER_CODE = 70;

    // request camera code
    public static final int REQ_OPEN_CAMERA = 2;
    // request open album code
    public static final int REQ_OPEN_ALBUM = 1;

    // result code: create post success
    public static final int RESULT_CREATE_POST_SUCCESS = 5;
    // result code : create response success
    public static final int RESULT_CREATE_RESPONSE_SUCCESS = 10;
    // result code : create comment success
    public static final int RESULT_CREATE_COMMENT_SUCCESS = 20;
    // result code : add comments to the subportal success
    public static final int RESPONSE_ADD_COMMENT = 30;
    // result code success
    public static final int RESULT_CODE_SUCCESS = 50;
    // result code: select use success
    public static final int RESULT_SELECT_USER_SUCCESS = 60;
    // result code: jump to the specified discussion
    public static final int GET_DISCUSSION_TOPIC_CODE = 80;
    public static final int SELECT_USER_CODE_BY_ICON = 90;
    public static final int REQUST_CODE_VIDEO_TO_AUDIO = 3;

    /**
     * Value 1 is also REQ_OPEN_ALBUM and means something else there, so onActivityResult code
     * should tell request codes from result codes before matching on the number.
     */
    public static final int RESULT_CODE_AUDIO_TO_VIDEO = 1;

    /**
     * Request code that showCourseDiscussionAddPost passes to Fragment.startActivityForResult, so
     * the result reaches that fragment with requestCode 0.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Mutable static that defaults to true and is shared by the whole process.
     */
    public static boolean isVerticalLevel = true;

    /**
     * Opens the H5 post list for a subportal, filtered by subportal and topic ids. Only the course
     * id goes through UrlUtil.encode; subportalId and topicIds are appended as given, so they must
     * already be URL-safe.
     */
    public static void showSubportalPostList(Activity context, String subportalInstanceId, String subportalId, String topicIds, int listType) {
        String courseId = subportalInstanceId ;
        // map the list type to the H5 post type; other values are passed through
        String type = String.valueOf(listType);
        // Example: listType 6 gives postType=0 and 5 gives postType=1, the same values that
        // showMyPostList and showMyReplyList send. Any other value, such as 2, is sent as
        // postType=2.
        if (listType == THREAD_LIST_TYPE_SUBPORTAL_MY_POST) {
            type = "0";
        }else if (listType == THREAD_LIST_TYPE_SUBORTAL_MY_REPLY) {
            type = "1";
        }
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        // setPackage restricts resolution of the implicit container action to activities in this
        // app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", "postList?courseId=" + UrlUtil.encode(courseId) + "&subportalId=" + subportalId + "&topicId=" + topicIds + "&isSubportal=true&postType=" + type);
        context.startActivity(intent);
    }

    /**
     * Opens the H5 post list with postType=0 for the given course id, with no subportal or topic
     * filter.
     */
    public static void showMyPostList(Activity context, String subportalInstanceId) {
        String courseId = subportalInstanceId;
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", "postList?courseId=" + UrlUtil.encode(courseId) + "&postType=0");
        context.startActivity(intent);
    }

    /**
     * Same as showMyPostList, but with postType=1.
     */
    public static void showMyReplyList(Activity context, String subportalInstanceId) {
        String courseId = subportalInstanceId;
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", "postList?courseId=" + UrlUtil.encode(courseId) + "&postType=1");
        context.startActivity(intent);
    }

    /**
     * Opens the H5 post list with postType=2; the url holds only the encoded course id and that
     * type.
     */
    public static void showCourseDiscussionPostsForDiscussionTopic(Activity context, String courseId, DiscussionTopic topic,
                                                                   boolean isFromAll, String type, boolean isRefresh) {
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", "postList?courseId=" + UrlUtil.encode(courseId) + "&postType=2");
        context.startActivity(intent);
    }

    /**
     * Starts the native search screen. FLAG_ACTIVITY_REORDER_TO_FRONT moves an instance already in
     * the task to the top instead of creating a new one. In that case the new course id and query
     * arrive through onNewIntent.
     */
    public static void showCourseDiscussionPostsForSearchQuery(Activity context, String courseId, String query) {
        Intent intent = new Intent(context, DiscussionSearchActivity.class);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_SEARCH_QUERY, query);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * threadId is sent as the threadId parameter. subportalInstanceId is inserted into the url as
     * given and is also put under EXTRA_COURSE_ID.
     */
    public static void showCourseDiscussionDetail(Context context, String threadId, String subportalInstanceId) {
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COURSE_ID, subportalInstanceId);
        intent.putExtra("url", "threadDetail?courseId="+UrlUtil.encode(subportalInstanceId)+"&threadId=" + threadId);
        context.startActivity(intent);
    }

    /**
     * Opens thread detail in subportal mode. The url carries no course id; the discussion id
     * travels only as an extra, together with the subportal flag set to true.
     */
    public static void showSubportalDiscussionDetail(Context context, String threadId,
                                                     String discussionId) {
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_DISCUSSION_ID, discussionId);
        intent.putExtra(EXTARA_IS_SUBPORTAL, true);
        intent.putExtra("url", "threadDetail?isSubportal=true&threadId=" + threadId);
        context.startActivity(intent);
    }

    /**
     * Opens thread detail for a course thread and hands the thread object to the page through
     * DataCache. Here the course id is stored under EXTRA_DISCUSSION_ID, not EXTRA_COURSE_ID.
     */
    public static void showCourseDiscussionDetail(Context context, String courseId, DiscussionThread thread) {
        String threadId = thread.getIdentifier();
        String url = "threadDetail?courseId=" + UrlUtil.encode(courseId) + "&threadId=" + threadId;
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_THREAD_ID, thread.getIdentifier());
        intent.putExtra("url", url);
        intent.putExtra(EXTRA_DISCUSSION_ID, courseId);
        // The cache key is the exact url string put in the intent, e.g.
        // "threadDetail?courseId=<encoded>&threadId=t1", so any change to how the url is built
        // also changes the key. The entry is written before startActivity, so it already exists
        // when the container starts.
        DataCache.INSTANCE.putJsonString(url, new Gson().toJson(thread));
        context.startActivity(intent);
    }

    public static void showSubportalDiscussionDetail(Context context, String courseId,String subportalInstanceId, DiscussionThread thread) {
        String threadId = thread.getIdentifier();
        // Same url as the course variant plus a trailing "&isSubportal=true", so the two variants
        // store the same thread under different DataCache keys.
        String url = "threadDetail?courseId=" + UrlUtil.encode(courseId) + "&threadId=" + threadId+"&isSubportal=true";
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        // Here the subportal instance id, not the course id, goes under EXTRA_DISCUSSION_ID.
        intent.putExtra(EXTRA_DISCUSSION_ID, subportalInstanceId);
        intent.putExtra(EXTARA_IS_SUBPORTAL, true);
        intent.putExtra(EXTRA_THREAD_ID, thread.getIdentifier());
        intent.putExtra("url", url);
        DataCache.INSTANCE.putJsonString(url, new Gson().toJson(thread));
        context.startActivity(intent);
    }

    /**
     * The threadId argument is sent as the responseId query parameter, and isSubportal is written
     * into the url as "true" or "false".
     */
    public static void showDiscussionComments(Context context, String threadId, String courseId, boolean isSubportal) {
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", "responseDetail?courseId=" +UrlUtil.encode(courseId)+"&isSubportal=" + isSubportal + "&responseId=" + threadId);
        context.startActivity(intent);
    }

    /**
     * Opens the H5 add-response page for a course thread, with isSubportal=false in the url.
     */
    public static void goAddAudioResponse(Activity context, String courseId, String threadId) {
        Intent intent = new Intent(ACTION_H5_CONTAINER);
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", "addResponse?isSubportal=false&courseId=" + UrlUtil.encode(courseId) + "&threadId=" + threadId);
        // RESULT_CREATE_POST_SUCCESS (5) serves as the request code, so the calling activity's
        // onActivityResult sees requestCode 5.
        context.startActivityForResult(intent, RESULT_CREATE_POST_SUCCESS);
    }

    public static void showCourseDiscussionAddPost(Fragment fragment, String courseId,
                                                   DiscussionTopic topic, int commentType) {
        // getActivity() is null while the fragment is not attached; in that case nothing is
        // started.
        Activity context = fragment.getActivity();
        if (context != null) {
            Intent intent = new Intent(context, AddPostActivity.class);
            intent.putExtra(EXTRA_COURSE_ID, courseId);
            intent.putExtra(EXTRA_DISCUSSION_TOPIC, topic);
            intent.putExtra(EXTRA_DISCUSSION_CREATE_TYPE, commentType);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setPackage(context.getPackageName());
            // Started from the fragment, so the result goes to the fragment's onActivityResult
            // with REQUEST_CODE (0).
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Sends a command to MusicPlayService through startService; the command is named in the
     * CMD_NAME extra. isCouseAudio true sends "from_audio_course", false sends
     * "from_audio_common".
     */
    public static void setMusicPlayServiceOrigin(Context context, boolean isCouseAudio) {
        Intent cmdService = new Intent(context, MusicPlayService.class);
        cmdService.setAction("com.huawei.it.ilearning.edx.music.ACTION_CMD");
        cmdService.putExtra("CMD_NAME", isCouseAudio ? "from_audio_course"
                : "from_audio_common");
        cmdService.setPackage(context.getPackageName());
        context.startService(cmdService);
    }

    /**
     * Uses the same command action as setMusicPlayServiceOrigin, with CMD_NAME "set_course_type"
     * and the course type under EXTRA_COURSE_TYPE.
     */
    public static void setMusicCourseType(Context context, String courseType) {
        Intent cmdService = new Intent(context, MusicPlayService.class);
        cmdService.setAction("com.huawei.it.ilearning.edx.music.ACTION_CMD");
        cmdService.putExtra("CMD_NAME", "set_course_type");
        cmdService.putExtra(EXTRA_COURSE_TYPE, courseType);
        cmdService.setPackage(context.getPackageName());
        context.startService(cmdService);
    }

    /**
     * Opens the download manager for one course, passing its id, name, cover url and type, plus
     * the from-MyDownload flag.
     */
    public static void showDownloadManagerActiviity(Context context, String courseId,
                                                    String name, String thumbnail, String type, boolean isFromMyDownload) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_COURSE_NAME, name);
        intent.putExtra(EXTRA_COURSE_COVER, thumbnail);
        intent.putExtra(EXTRA_COURSE_TYPE, type);
        intent.putExtra(EXTRA_IS_FROM_MY_DOWNLAD, isFromMyDownload);
        context.startActivity(intent);
    }

    /**
     * The thread is passed as a JSON string. isSubportal is stored under the
     * EXTARA_IS_SUBPORTAL key and needCallBack under EXTRA_IS_FROM_AUDIO, so the receiver reads
     * them through those keys.
     */
    public static void showModifyThreadActivity(Context context, String subportalInstanceId,
                                                DiscussionThread thread, boolean isSubportal, boolean needCallBack) {
        Intent intent = new Intent(context, ModifyThreadActivity.class);
        intent.putExtra(EXTRA_DISCUSSION_ID, subportalInstanceId);
        intent.putExtra(EXTRA_DISCUSSION_THREAD, KtxKt.toJsonString(thread));
        intent.putExtra(EXTARA_IS_SUBPORTAL, isSubportal);
        intent.putExtra(EXTRA_IS_FROM_AUDIO, needCallBack);
        context.startActivity(intent);
    }

    public static void showModifyCommentActivity(Context context, DiscussionComment comment,
                                                 String courseId, boolean isSubportal, boolean requestCallBack) {
        // Unlike showModifyThreadActivity, this puts the comment object itself into the intent
        // rather than a JSON string.
        Intent intent = new Intent(context, ModifyCommentActivity.class);
        intent.putExtra(EXTRA_DISCUSSION_COMMENT, comment);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTARA_IS_SUBPORTAL, isSubportal);
        intent.putExtra(EXTRA_IS_FROM_AUDIO, requestCallBack);
        context.startActivity(intent);
    }

    /**
     * Opens the native single-topic screen with the course id and topic id.
     */
    public static void showSingleTopicActivity(Context context, String courseId, String topicId) {
        Intent intent = new Intent(context, SingleTopicActivity.class);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        context.startActivity(intent);
    }

    /**
     * Navigates by ARouter path, so ACTIVITY_COURSE_UNIT must match a path registered with
     * ARouter. The vertical flag is always true here, and FLAG_ACTIVITY_REORDER_TO_FRONT reuses an
     * instance already in the task.
     */
    public static void showCourseUnitDetail(Context context, String courseId, String blockId) {
        ARouter.getInstance().build(ACTIVITY_COURSE_UNIT).withBoolean(EXTRA_IS_VERTICAL,true).withString(EXTRA_COURSE_ID,courseId).withString(EXTRA_BLOCK_ID,blockId).withFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).navigation(context);
    }
}
