/*
 * Builds analytics events for course pages, audio and video playback, downloads and home-page
 * interactions, serializes them to JSON and hands them to EdxAnalyticsService.log. One instance,
 * created on demand through HOLDER, owns a Gson and an EdxCourseStudyRecord that holds the current
 * and last page URL, block id and unit position. Each page event first moves the current page URL
 * into the last slot, so the event it builds carries both the page and its referrer. Close events
 * fire only while the recorded page still matches the page being closed, and then roll the record
 * back to the referrer. Video and audio events go to CAnalyticsApi or to the log service,
 * depending on CAppProxy.isRalmeRen(); init sends on any log records stored in the database.
 */
package com.huawei.common.business.analytic;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.service.CAnalyticsApi;
import com.huawei.common.business.analytic.model.ChangeEnrollment;
import com.huawei.common.business.analytic.model.ChangeEnrollmentEvent;
import com.huawei.common.business.analytic.model.CourseAboutPage;
import com.huawei.common.business.analytic.model.CourseCardClick;
import com.huawei.common.business.analytic.model.CourseCardClickEvent;
import com.huawei.common.business.analytic.model.CourseClassification;
import com.huawei.common.business.analytic.model.CourseClassificationEvent;
import com.huawei.common.business.analytic.model.CourseSupermarket;
import com.huawei.common.business.analytic.model.CourseSupermarketEvent;
import com.huawei.common.business.analytic.model.EdxCourseBaseEvent;
import com.huawei.common.business.analytic.model.EdxCourseControlEvent;
import com.huawei.common.business.analytic.model.ExamPageEvent;
import com.huawei.common.business.analytic.model.HomePage;
import com.huawei.common.business.analytic.model.HomePageEvent;
import com.huawei.common.business.analytic.model.HomePageSearch;
import com.huawei.common.business.analytic.model.HomePageSearchEvent;
import com.huawei.common.business.analytic.model.HomePageSubPortal;
import com.huawei.common.business.analytic.model.HomePageSubPortalEvent;
import com.huawei.common.business.analytic.model.LanguageSwitch;
import com.huawei.common.business.analytic.model.LanguageSwitchEvent;
import com.huawei.common.business.analytic.model.LearningCourse;
import com.huawei.common.business.analytic.model.LearningCourseEvent;
import com.huawei.common.business.analytic.model.Spam;
import com.huawei.common.business.analytic.model.SubPortalHomePage;
import com.huawei.common.business.analytic.model.SubPortalHomePageEvent;
import com.huawei.common.library.db.business.LogRecordBiz;
import com.huawei.common.library.db.entity.EdxAnalyticsLogInfo;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.UrlUtil;
import com.huawei.common.utils.rxjava.SimpleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;


/**
 * All members are static; the per-instance fields are reached only through HOLDER.INSTANCE, so
 * every tracker shares one Gson and one study record.
 */
public class EdxAnalytics {

    /**
     * Shared card-click event, created on demand by getCourseCardClickEvent and changed in place
     * by several trackers, so values set by one call (subportal, program or card fields) stay in
     * the events that later calls log.
     */
    private static CourseCardClickEvent mCourseCardClickEvent;

    /**
     * Default Gson used for nearly every event; a default Gson leaves null fields out of its
     * output.
     */
    private Gson mGson = new Gson();
    /**
     * Holds the navigation state (page URLs, block ids, positions, course and unit ids) that the
     * base events read their page and referrer from.
     */
    private EdxCourseStudyRecord mEdxCourseStudyRecord = new EdxCourseStudyRecord();

    /**
     * Its only job is to send on the log records saved in the database.
     */
    public static void init() {

        postDbLogs();
    }

    /**
     * Reads every stored log record, deletes those records, and then, if the list is not empty,
     * forwards their logInfo strings as one batch. The catch only covers exceptions thrown while
     * the subscription is being set up.
     */
    private static void postDbLogs() {
        try {
            LogRecordBiz.getAllLogInfo(CAppProxy.INSTANCE.getApplication())
                    .subscribe(new SimpleObserver<List<EdxAnalyticsLogInfo>>() {
                        @Override
                        public void onNext(List<EdxAnalyticsLogInfo> edxAnalyticsLogInfos) {
                            super.onNext(edxAnalyticsLogInfos);

                            // The records are removed before their text is forwarded, so the same
                            // rows are not read again by a later init.
                            LogRecordBiz.deleteLogs(CAppProxy.INSTANCE.getApplication(), edxAnalyticsLogInfos);
                            if (!EmptyHelper.isEmpty(edxAnalyticsLogInfos)) {
                                List<String> logInfos = new ArrayList<>();
                                for (EdxAnalyticsLogInfo edxAnalyticsLogInfo : edxAnalyticsLogInfos) {
                                    logInfos.add(edxAnalyticsLogInfo.getLogInfo());
                                }
                                EdxAnalyticsService.log(logInfos);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.i("tiaoshi", "log db erro");
        }
    }

    /**
     * Example: courseId "c1", chapterId "ch1", sequentialId "s1" gives
     * "courses/c1/courseware/ch1/s1", prefixed by UrlUtil with the analytics host.
     */
    public static String getCoursewareUrl(String courseId, String chapterId, String sequentialId) {
        return UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/courseware/" + chapterId + "/" + sequentialId);
    }

    private static String getAudioListUrl(String courseId) {
        return UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/audiolist");
    }

    private static String getMagPageUrl(String magUrl) {
        return UrlUtil.appendEdxAnalyticHostUrl(magUrl);
    }

    /**
     * Strips the "audio:" marker only when the id starts with it, for example "audio:b7" becomes
     * "b7"; replace removes every occurrence, not just the prefix. Null or empty ids are stored as
     * they are.
     */
    public static void trackCurrentBlockId(String courseId,String oriBlockId){
        String blockId;
        if (EmptyHelper.isNotEmpty(oriBlockId) && oriBlockId.startsWith("audio:")) {
            blockId = oriBlockId.replace("audio:","");
        } else {
            blockId = oriBlockId;
        }
        // The current id has to be read before it is overwritten, so that after the call the last
        // id is the one from the previous call.
        HOLDER.INSTANCE.mEdxCourseStudyRecord.saveLastBlockId(HOLDER.INSTANCE.mEdxCourseStudyRecord.getCurrentBlockId());
        HOLDER.INSTANCE.mEdxCourseStudyRecord.saveCurrentBlockId(blockId);
        HOLDER.INSTANCE.mEdxCourseStudyRecord.setCourseId(courseId);
    }

    /**
     * Shifts positions the same way block ids are shifted: the record's component position becomes
     * current, and the old current becomes last.
     */
    public static void trackCurrentPosition(){
        int curPosition = HOLDER.INSTANCE.mEdxCourseStudyRecord.getCompPostion();
        HOLDER.INSTANCE.mEdxCourseStudyRecord.saveLastCourseUnitPosition(HOLDER.INSTANCE.mEdxCourseStudyRecord.getmCurrentCourseUnitPosition());
        HOLDER.INSTANCE.mEdxCourseStudyRecord.saveCurrentCourseUnitPosition(curPosition);
    }

    /**
     * Only stores the component on the shared record; nothing else in this class reads it
     * directly.
     */
    public static void trackCurrentCourseComponent(CourseComponent courseComponent){
        HOLDER.INSTANCE.mEdxCourseStudyRecord.saveCurrentCourseComponent(courseComponent);
    }

    /**
     * Example: with current "H/courses", a call with "H/courses/c1/home" leaves last "H/courses"
     * and current "H/courses/c1/home", so the next base event reports that page with "H/courses"
     * as its referrer.
     */
    private static void trackCurrentPageUrl(String currentUrl){
        String curUrl = getPageUrl();
        HOLDER.INSTANCE.mEdxCourseStudyRecord.saveLastPageUrl(curUrl);
        HOLDER.INSTANCE.mEdxCourseStudyRecord.saveCurrentPageUrl(currentUrl);
    }

    private static String getReferUrl() {
        return HOLDER.INSTANCE.mEdxCourseStudyRecord.getLastPageUrl();
    }

    private static String getPageUrl(){
        return HOLDER.INSTANCE.mEdxCourseStudyRecord.getCurrentPageUrl();
    }

    /**
     * Page and referrer are read at call time, so callers update the page URL first; otherwise the
     * event describes the previous page.
     */
    private static EdxCourseBaseEvent getEdxCourseBaseEvent(String eventType, String courseId, String blockId){
        return new EdxCourseBaseEvent(eventType, courseId, blockId, getPageUrl(), getReferUrl());
    }

    /**
     * The event type is the path "/courses", while the stored page URL is host-prefixed; the
     * search keyword goes into the context.
     */
    public static void trackCheckCoursesPageEvent(String words) {
        trackCurrentPageUrl(UrlUtil.appendEdxAnalyticHostUrl("courses"));
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("/courses", null, null);
        courseBaseEvent.getContext().setKeyword(words);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }


    /**
     * Records the same page URL as the course list, so a search made from the list page leaves the
     * referrer equal to the page itself.
     */
    public static void trackEdxSearchEvent(String keyword) {
        trackCurrentPageUrl(UrlUtil.appendEdxAnalyticHostUrl("courses"));
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("search", null, null);
        courseBaseEvent.getContext().setKeyword(keyword);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * Leaves the page record untouched, so this event carries no page or referrer from it;
     * requireNonNull on a newly built object never throws.
     */
    public static void trackCourseAboutEvent(String courseId) {
        CourseAboutPage courseAbout = new CourseAboutPage("about_page");
        Objects.requireNonNull(courseAbout).setEvent(courseAbout.new Event("courses/" + courseId + "/about", courseId, courseAbout.getUsername()));
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseAbout));
    }


    /**
     * The event type is the relative path, and the record gets the host-prefixed URL that
     * trackCourseHomePageCloseEvent later compares against.
     */
    public static void trackCheckCourseHomeEvent(String courseId) {
        trackCurrentPageUrl(UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/home"));
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("/courses/" + courseId + "/home", courseId, null);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * The trailing slash is part of both the stored URL and the event type.
     */
    public static void trackCheckCoursewarePageEvent(String courseId) {
        trackCurrentPageUrl(UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/courseware/"));
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("/courses/" + courseId + "/courseware/", courseId, null);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }


    /**
     * Page and event type use the "course_wiki" path; trackHandoutsPageCloseEvent matches this
     * exact URL.
     */
    public static void trackCheckCourseHandoutsEvent(String courseId) {
        trackCurrentPageUrl(UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/course_wiki"));
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("/courses/" + courseId + "/course_wiki", courseId, null);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * The close handler for discussions matches this URL, trailing slash included.
     */
    public static void trackCheckCourseDiscussionEvent(String courseId) {
        trackCurrentPageUrl(UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/discussion/forum/"));
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("/courses/" + courseId + "/discussion/forum/", courseId, null);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * Fires only if the list page is still the current page, so a close after moving to another
     * page logs nothing and changes no state.
     */
    public static void trackCourseListPageCloseEvent() {
        String pageUrl = HOLDER.INSTANCE.mEdxCourseStudyRecord.getCurrentPageUrl();
        if (pageUrl.equals(UrlUtil.appendEdxAnalyticHostUrl("courses"))) {
            trackCoursePageCloseEvent(null);
        }
    }


    /**
     * Checks the same URL as the list close, because search and list both record "courses" as
     * their page.
     */
    public static void trackCourseSearchPageCloseEvent() {
        String pageUrl = HOLDER.INSTANCE.mEdxCourseStudyRecord.getCurrentPageUrl();
        if (pageUrl.equals(UrlUtil.appendEdxAnalyticHostUrl("courses"))) {
            trackCoursePageCloseEvent(null);
        }
    }


    /**
     * Same check as the other closes; getPageUrl reads the same current URL from the record.
     */
    public static void trackCourseHomePageCloseEvent(String courseId) {
        String pageUrl = getPageUrl();
        if (pageUrl.equals(UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/home"))) {
            trackCoursePageCloseEvent(courseId);
        }
    }

    /**
     * The courseId must equal the one passed to trackCheckCourseDiscussionEvent, or the URLs
     * differ and nothing is logged.
     */
    public static void trackDiscussionPageCloseEvent(String courseId) {
        String pageUrl = HOLDER.INSTANCE.mEdxCourseStudyRecord.getCurrentPageUrl();
        if (pageUrl.equals(UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/discussion/forum/"))) {
            trackCoursePageCloseEvent(courseId);
        }
    }

    /**
     * Matches the URL written by trackCheckCourseHandoutsEvent.
     */
    public static void trackHandoutsPageCloseEvent(String courseId) {
        String pageUrl = HOLDER.INSTANCE.mEdxCourseStudyRecord.getCurrentPageUrl();
        if (pageUrl.equals(UrlUtil.appendEdxAnalyticHostUrl("courses/" + courseId + "/course_wiki"))) {
            trackCoursePageCloseEvent(courseId);
        }
    }


    /**
     * Every public close handler goes through here, so enroll is always "true" for them.
     */
    private static void trackCoursePageCloseEvent(String courseId){
        trackCoursePageCloseEvent(courseId,"true");
    }

    /**
     * The event is built before the record changes, so it reports the closed page and its
     * referrer. Example: last "A", current "B" logs page B with referrer A, then leaves current
     * "A" and last "B".
     */
    private static void trackCoursePageCloseEvent(String courseId,String enroll) {
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("page_close", courseId, null);
        courseBaseEvent.getContext().setEnroll(enroll);
        trackCurrentPageUrl(getReferUrl());
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * Uses the course and block saved by the last block update and does not change the record, so
     * it reports whatever block was entered most recently.
     */
    public static void trackExitBlockEvent() {
        EdxCourseBaseEvent edxCourseBaseEvent = getEdxCourseBaseEvent("exit_block",
                HOLDER.INSTANCE.mEdxCourseStudyRecord.getCourseId(),
                HOLDER.INSTANCE.mEdxCourseStudyRecord.getCurrentBlockId());
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(edxCourseBaseEvent));
    }

    /**
     * Updates the block id first, then sets the page to the download URL, so the event's page is
     * the download page and its referrer is the page before it.
     */
    public static void trackDownloadVideoEvent(String courseId,String blockId,String videoUrl){
        trackCurrentBlockId(courseId,blockId);

        String pageUrl = getMagPageUrl("courses/" + courseId + "/download_video/");
        trackCurrentPageUrl(pageUrl);

        EdxCourseControlEvent courseControlEvent = new EdxCourseControlEvent();
        courseControlEvent.setVideo_url(videoUrl);

        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("download_video", courseId, blockId);
        courseBaseEvent.setEvent(courseControlEvent);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * Same sequence as the video download, with audio_url set instead of video_url; the event
     * keeps the blockId as passed, "audio:" marker included.
     */
    public static void trackDownloadAudioEvent(String courseId,String blockId,String audioUrl){
        trackCurrentBlockId(courseId, blockId);
        String pageUrl = getMagPageUrl("courses/" + courseId + "/download_audio/");
        trackCurrentPageUrl(pageUrl);

        EdxCourseControlEvent courseControlEvent = new EdxCourseControlEvent();
        courseControlEvent.setAudio_url(audioUrl);

        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("download_audio", courseId, blockId);
        courseBaseEvent.setEvent(courseControlEvent);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * Not tied to a course, so course and block are null and Gson leaves them out.
     */
    public static void trackDownloadCourseListPageEvent(){
        String pageUrl = getMagPageUrl("courses/download_course_list_page/");
        trackCurrentPageUrl(pageUrl);
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("download_course_list_page", null, null);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * Records a per-course download list page before the event is built.
     */
    public static void trackDownloadVideoListPageEvent(String courseId){
        String pageUrl = getMagPageUrl("courses/"+courseId+"/download_video_list_page/");
        trackCurrentPageUrl(pageUrl);
        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("download_video_list_page", courseId, null);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }


    /**
     * Updates the block and position, then takes the page URL from the record's unit chapter and
     * sequential ids. The source block is set only when the last position is not -1; the positions
     * themselves are always written. Example: moving from 2 to 3 gives src_position 2 and
     * dst_position 3 and the previous block id as src_block_id.
     */
    public static void trackCourseGoToPositionEvent(String courseId,String blockId){
        trackCurrentBlockId(courseId,blockId);
        trackCurrentPosition();

        int srcPosition = HOLDER.INSTANCE.mEdxCourseStudyRecord.getmLastCourseUnitPosition();
        int dstPosition = HOLDER.INSTANCE.mEdxCourseStudyRecord.getmCurrentCourseUnitPosition();

        // Chapter and sequential ids come from the record, not from the arguments, so they
        // describe whatever unit the record holds.
        String pageUrl = getCoursewareUrl(courseId, HOLDER.INSTANCE.mEdxCourseStudyRecord.getCourseUnitChapterId(),
                HOLDER.INSTANCE.mEdxCourseStudyRecord.getCourseUnitSequentialId());
        trackCurrentPageUrl(pageUrl);

        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent("goto_position", courseId, blockId);

        if(srcPosition != -1){
            courseBaseEvent.getContext().setSrc_block_id(HOLDER.INSTANCE.mEdxCourseStudyRecord.getLastBlockId());
        }
        // The destination is the id stored by trackCurrentBlockId, so any "audio:" marker has
        // already been removed.
        courseBaseEvent.getContext().setDst_block_id(HOLDER.INSTANCE.mEdxCourseStudyRecord.getCurrentBlockId());
        courseBaseEvent.getContext().setSrc_position(srcPosition);
        courseBaseEvent.getContext().setDst_position(dstPosition);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
    }

    /**
     * Shares the whole online path; the event has nothing that marks it as offline.
     */
    public static void trackCourseGoToPositionOfflineEvent(String courseId,String blockId){
        trackCourseGoToPositionEvent(courseId,blockId);
    }


    /**
     * Convenience overload with null speeds for events that have no speed change.
     */
    private static void trackVideoBaseControlEvent(String courseId,String blockId,String videoUrl,
                                           long curPos,long srcPos,long dstPos,String eventName){
        trackVideoBaseControlEvent(courseId, blockId, videoUrl, curPos, srcPos, dstPos, null,null,eventName);
    }

    private static void trackVideoBaseControlEvent(String courseId,String blockId, String videoUrl,
                                           long curPos, long srcPos, long dstPos,
                                                   String srcSpeed, String dstSpeed,
                                           String eventName) {
        // An empty URL returns before any state change, so neither the block id nor the page
        // record moves.
        if (EmptyHelper.isEmpty(videoUrl)) {
            return;
        }
        trackCurrentBlockId(courseId, blockId);
        // Video events always report the courseware page of the unit held by the record.
        String pageUrl = getCoursewareUrl(courseId,
                HOLDER.INSTANCE.mEdxCourseStudyRecord.getCourseUnitChapterId(),
                HOLDER.INSTANCE.mEdxCourseStudyRecord.getCourseUnitSequentialId());
        trackCurrentPageUrl(pageUrl);


        EdxCourseControlEvent videoEvent = new EdxCourseControlEvent();
        videoEvent.setVideo_url(videoUrl);
        videoEvent.setSrc_time(srcPos);
        videoEvent.setDst_time(dstPos);
        videoEvent.setCurrent_time(curPos);
        videoEvent.setSrc_speed(srcSpeed);
        videoEvent.setDst_speed(dstSpeed);

        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent(eventName, courseId, blockId);
        courseBaseEvent.setEvent(videoEvent);

        // A video stored locally counts as played offline
        File videoPath = new File(videoUrl);
        // The URL is read as a file path; a remote URL string names no existing file, so it yields
        // false.
        boolean offlineStatus = videoPath.exists();

        courseBaseEvent.setOffineStatus(offlineStatus);
        // Outside ralmeRen the event goes to CAnalyticsApi. Inside it, the event is serialized
        // through skipEmptyField, so offline video events lose their position fields.
        if (!CAppProxy.INSTANCE.isRalmeRen()) {
            // The blockId is passed as given here, while the audio path strips "audio:" before its
            // CAnalyticsApi call.
            CAnalyticsApi.INSTANCE.trackVideoAction(courseBaseEvent, courseId, blockId);
        } else {
            // Only events with offline status true lose their position-named fields; other events
            // are serialized with the default Gson.
            skipEmptyField(offlineStatus,courseBaseEvent);
        }
    }



    public static void trackVideoLoadEvent(String courseId,String blockId,String videoUrl,long time){
        // Load, play, pause and stop send the playback time as current_time and zero for both seek
        // times.
        trackVideoBaseControlEvent(courseId,blockId,videoUrl,time,0,0,"load_video");
    }

    public static void trackVideoPlayEvent(String courseId,String blockId,String videoUrl,long time){
        trackVideoBaseControlEvent(courseId,blockId,videoUrl,time,0,0,"play_video");
    }

    public static void trackVideoPauseEvent(String courseId,String blockId,String videoUrl,long time){
        trackVideoBaseControlEvent(courseId,blockId,videoUrl,time,0,0,"pause_video");
    }

    public static void trackVideoSeekEvent(String courseId,String blockId,String videoUrl,long scrTime,long dstTime){
        // Example: a seek from 10 to 30 gives current 30, src 10 and dst 30, so current_time
        // always equals the target.
        trackVideoBaseControlEvent(courseId,blockId,videoUrl,dstTime,scrTime,dstTime,"seek_video");
    }

    public static void trackVideoStopEvent(String courseId,String blockId,String videoUrl,long time){
        trackVideoBaseControlEvent(courseId,blockId,videoUrl,time,0,0,"stop_video");
    }

    public static void trackVideoSpeedEvent(String courseId,String blockId,String videoUrl,long time,
                                            String scrSpeed,String dstSpeed){
        // Source and target speeds pass through unchanged; both seek times are zero.
        trackVideoBaseControlEvent(courseId,blockId,videoUrl,time,0,0,scrSpeed,dstSpeed,"speed_change_video");
    }

    /**
     * The full overload takes the event name first, so the arguments are reordered here.
     */
    private static void trackAudioBaseControlEvent(String courseId,String blockId, String audioUrl, long time,
                                           long srcTime, long dstTime, String eventName) {
        trackAudioBaseControlEvent(eventName, courseId, blockId, audioUrl, time, srcTime, dstTime, null, null);
    }


    /**
     * Follows the video path, but the page is always the course's audio list and both branches log
     * with the default Gson, so no fields are dropped for offline audio.
     */
    private static void trackAudioBaseControlEvent(String eventType, String courseId, String blockId, String audioUrl, long time,
                                           long srcTime, long dstTime, String srcSpeed, String dstSpeed) {
        if (EmptyHelper.isEmpty(audioUrl)){
            return;
        }
        trackCurrentBlockId(courseId, blockId);
        String pageUrl = getAudioListUrl(courseId);
        trackCurrentPageUrl(pageUrl);

        EdxCourseControlEvent audioEvent = new EdxCourseControlEvent();
        audioEvent.setAudio_url(audioUrl);
        audioEvent.setCurrent_time(time);

        audioEvent.setSrc_time(srcTime);
        audioEvent.setDst_time(dstTime);
        audioEvent.setSrc_speed(srcSpeed);
        audioEvent.setDst_speed(dstSpeed);

        EdxCourseBaseEvent courseBaseEvent = getEdxCourseBaseEvent(eventType, courseId, blockId);
        courseBaseEvent.setEvent(audioEvent);

        File audioPath = new File(audioUrl);
        boolean offlineStatus = audioPath.exists();
        courseBaseEvent.setOffineStatus(offlineStatus);
        if (!CAppProxy.INSTANCE.isRalmeRen()) {
            // Only the local argument loses "audio:"; the event built above still carries the
            // blockId as passed.
            if (blockId != null) {
                blockId = blockId.replace("audio:", "");
            }
            CAnalyticsApi.INSTANCE.trackAudioAction(courseBaseEvent, courseId, blockId);
        } else {
            // Offline audio is also logged with the default Gson, so its position fields stay.
            EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
        }
    }

    public static void trackAudioLoadEvent(String courseId,String blockId, String audioUrl, long time) {
        trackAudioBaseControlEvent(courseId,blockId,audioUrl,time,0,0,"load_audio");
    }

    public static void trackAudioPlayEvent(String courseId,String blockId, String audioUrl, long time) {
        trackAudioBaseControlEvent(courseId,blockId,audioUrl,time,0,0,"play_audio");
    }

    public static void trackAudioPauseEvent(String courseId,String blockId, String audioUrl, long time) {
        trackAudioBaseControlEvent(courseId,blockId,audioUrl,time,0,0,"pause_audio");
    }

    public static void trackAudioSeekEvent(String courseId,String blockId, String audioUrl, long scrTime, long dstTime) {
        // Unlike video seek, current_time is 0 and only src and dst carry the seek times.
        trackAudioBaseControlEvent(courseId,blockId,audioUrl,0,scrTime,dstTime,"seek_audio");
    }


    public static void trackAudioStopEvent(String courseId,String blockId, String audioUrl, long time) {
        trackAudioBaseControlEvent(courseId,blockId,audioUrl,time,0,0,"stop_audio");
    }

    public static void trackAudioSpeedEvent(String courseId,String blockId, String audioUrl, long time,
                                            String scrSpeed,String dstSpeed) {
        // The event type is "audio_change_audio", not the speed_change name used for video.
        trackAudioBaseControlEvent("audio_change_audio",courseId,blockId,audioUrl,time,0,0,scrSpeed,dstSpeed);
    }




    // Offline events are serialized without the position fields
    public static void skipEmptyField(boolean offline , EdxCourseBaseEvent courseBaseEvent ){
        // Builds a new Gson with the exclusion strategy on each offline call; online events use
        // the shared Gson.
        if(offline){
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setExclusionStrategies(getExclusionStrategy());
            Gson customerBuilder = gsonBuilder.create();
            EdxAnalyticsService.log(customerBuilder.toJson(courseBaseEvent));
        }else{
            EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseBaseEvent));
        }
    }



    /**
     * Match is a case-sensitive substring of the field name at any depth of the object. Example:
     * "src_position" and "dst_position" are dropped, but "firstLevelPosition" is kept because of
     * its capital P. No whole class is ever skipped.
     */
    private static ExclusionStrategy getExclusionStrategy(){
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().contains("position");
            }


            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

        };
    }








    /**
     * Positions and titles are written as given; this class checks no range.
     */
    public static void trackCourseSupermarketEvent(int firstLevelPosition, String firstLevelTitle, int secondLevelPosition, String secondLevelTitle, String linker) {
        CourseSupermarket courseSupermarket = new CourseSupermarket("home-market");
        CourseSupermarketEvent event = courseSupermarket.getEvent();
        event.setFirstLevelPosition(firstLevelPosition);
        event.setFirstLevelTitle(firstLevelTitle);
        event.setSecondLevelPosition(secondLevelPosition);
        event.setSecondLevelTitle(secondLevelTitle);
        event.setLinker(linker);

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseSupermarket));
    }

    /**
     * All fields go into the constructor; no page state is read or changed.
     */
    public static void trackExamPageEvent(String examPageUrl,String examPageId,int rawPosition,String rawText,int rawScore,String linker){
        ExamPageEvent event = new ExamPageEvent(examPageUrl, examPageId, rawPosition, rawText, rawScore, linker);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(event));
    }



    /**
     * The type is fixed to "banner-image" whatever image is passed.
     */
    public static void trackHomeBannerEvent(int firstLevelPosition, String imageUrl, String linker) {
        HomePage homePage = new HomePage("home-page-banner");
        HomePageEvent event = homePage.getEvent();
        event.setType("banner-image");
        event.setFirstLevelPosition(firstLevelPosition);
        event.setImageUrl(imageUrl);
        event.setLinker(linker);

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(homePage));
    }

    /**
     * Copies the user id from the context into the event, so it appears in both parts of the
     * output.
     */
    public static void trackHomePageEvent() {
        HomePage homePage = new HomePage("/");
        homePage.getEvent().setUser_id(homePage.getContext().getUser_id());

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(homePage));
    }

    /**
     * The title is written both as firstLevelTitle and as text, and linker is set to the empty
     * string, which Gson writes out instead of leaving out.
     */
    public static void trackHomeNavigationEvent( int firstLevelPosition,String firstLevelTitle) {
        HomePage homePage = new HomePage("/");
        HomePageEvent event = homePage.getEvent();
        event.setFirstLevelPosition(firstLevelPosition);
        event.setFirstLevelTitle(firstLevelTitle);
        event.setText(firstLevelTitle);
        event.setLinker("");
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(homePage));
    }

    /**
     * A position of -1 stands for the view-all button; any other value, 0 included, is logged as
     * an icon tap.
     */
    public static void trackHomeSubPortal(int firstLevelPosition, String linker) {
        HomePageSubPortal homePageSubPortal  = new HomePageSubPortal("home-page-subportal");
        HomePageSubPortalEvent event = homePageSubPortal.getEvent();
        event.setFirstLevelPosition(firstLevelPosition);
        event.setLinker(linker);
        if(firstLevelPosition==-1){
            event.setType("view-all-button-subportal");
        }else{
            event.setType("icon-subportal");
        }

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(homePageSubPortal));
    }

    /**
     * Same -1 rule as the subportal tracker: -1 is the more button, anything else a course icon.
     */
    public static void trackLearningCourseEvent(int firstLevelPosition, String firstLevelTitle, String imageUrl,String linker) {
        LearningCourse learningCourse = new LearningCourse("learning-course");
        LearningCourseEvent event = learningCourse.getEvent();
        event.setFirstLevelPosition(firstLevelPosition);
        event.setFirstLevelTitle(firstLevelTitle);
        event.setImageUrl(imageUrl);
        event.setLinker(linker);
        if(firstLevelPosition==-1){
            event.setType("learning-icon-more-button");
        }else{
            event.setType("learning-icon");
        }

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(learningCourse));
    }

    /**
     * Event name and type are both "language-switch"; only the text varies.
     */
    public static void trackLanguageSwitchEvent( String text) {
        LanguageSwitch languageSwitch = new LanguageSwitch("language-switch");
        LanguageSwitchEvent event = languageSwitch.getEvent();
        event.setType("language-switch");
        event.setText(text);

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(languageSwitch));
    }

    /**
     * Uses the event built inside CourseCardClick, not the shared one, so no values left by
     * earlier calls leak in; content and page types are fixed.
     */
    public static void trackCourseCardEvent( String from, String cardTitle, String courseKey, String cardUrl, int firstLevelPosition) {
        CourseCardClick courseCardClick = new CourseCardClick("course_card_click");
        CourseCardClickEvent event = courseCardClick.getEvent();
        event.setContent_type("course");
        event.setPage_type("index");

        event.setFrom(from);
        event.setCard_title(cardTitle);
        event.setCourse_key(courseKey);
        event.setCard_url(cardUrl);
        event.setFirstLevelPosition(firstLevelPosition);

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseCardClick));
    }

    /**
     * Creates the shared event on first use and then keeps returning that same object.
     */
    public static CourseCardClickEvent getCourseCardClickEvent() {
        if(mCourseCardClickEvent==null){
            mCourseCardClickEvent = new CourseCardClickEvent();
        }
        return mCourseCardClickEvent;
    }

    /**
     * Lets callers replace the shared event; passing null makes the next getter call start from a
     * new, empty event.
     */
    public static void setCourseCardClickEvent(CourseCardClickEvent mCourseCardClickEvent) {
        EdxAnalytics.mCourseCardClickEvent = mCourseCardClickEvent;
    }

    /**
     * Changes the shared event, so fields from earlier calls, such as program or subportal values,
     * go out with this click as well.
     */
    public static void trackCourseCardEvent(String cardTitle, String courseKey, String cardUrl,String contentType) {
        CourseCardClick courseCardClick = new CourseCardClick("course_card_click");

        CourseCardClickEvent event = getCourseCardClickEvent();
        event.setCard_title(cardTitle);
        event.setCourse_key(courseKey);
        event.setCard_url(cardUrl);
        event.setContent_type(contentType);

        courseCardClick.setEvent(event);

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseCardClick));
    }

    /**
     * The context path is set to "/event"; the content type is not touched, so it keeps whatever
     * an earlier call set.
     */
    public static void trackProgramCourseCardEvent(String cardTitle, String courseKey, String cardUrl) {
        CourseCardClick courseCardClick = new CourseCardClick("program_course_card_click");

        CourseCardClickEvent event = getCourseCardClickEvent();
        event.setCard_title(cardTitle);
        event.setCourse_key(courseKey);
        event.setCard_url(cardUrl);

        courseCardClick.setEvent(event);

        courseCardClick.getContext().setPath("/event");

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseCardClick));
    }

    /**
     * Only the program fields are written; card fields from an earlier click stay on the shared
     * event and are logged again.
     */
    public static void trackVisitProgramDetailEvent(String programTitle, String programUuid) {
        CourseCardClick courseCardClick = new CourseCardClick("visit_program_detail");

        CourseCardClickEvent event = getCourseCardClickEvent();
        event.setProgram_uuid(programUuid);
        event.setProgram_title(programTitle);

        courseCardClick.setEvent(event);

        courseCardClick.getContext().setPath("/event");

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseCardClick));
    }



    /**
     * Logs the shared event exactly as earlier calls left it, for example with the subportal
     * values set by trackSubPortalHome.
     */
    public static void trackVisitSubPortalTabEvent() {
        CourseCardClick courseCardClick = new CourseCardClick("visit_subportal_tab");
        courseCardClick.setEvent(getCourseCardClickEvent());
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseCardClick));
    }

    /**
     * Each argument is copied straight into the event; no defaults are applied.
     */
    public static void trackCourseClassification(String firstLevelTitle, int firstLevelPosition,
                                                 String secondLevelTitle,int secondLevelPosition,String text,String linker) {
        CourseClassification courseClassification = new CourseClassification("homepage-course-classification");
        CourseClassificationEvent event = courseClassification.getEvent();
        event.setFirstLevelPosition(firstLevelPosition);
        event.setFirstLevelTitle(firstLevelTitle);
        event.setSecondLevelPosition(secondLevelPosition);
        event.setSecondLevelTitle(secondLevelTitle);
        event.setText(text);
        event.setLinker(linker);

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(courseClassification));
    }

    /**
     * The language is copied from the context so it also appears inside the event.
     */
    public static void trackHomeSearch(String type,String keyword){
        HomePageSearch homePageSearch = new HomePageSearch("search");
        HomePageSearchEvent event = homePageSearch.getEvent();
        event.setType(type);
        event.setKeyword(keyword);
        event.setLang(homePageSearch.getContext().getLang());

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(homePageSearch));
    }


    /**
     * The visit is logged first, then the subportal name, slug and id are stored on the shared
     * card event, so they go out with later card, program and tab events, not with this one.
     */
    public static void trackSubPortalHome(String slug,String name,String id) {
        SubPortalHomePage subPortalHomePage = new SubPortalHomePage("visit_subportal");
        SubPortalHomePageEvent event = subPortalHomePage.getEvent();
        event.setSlug(slug);
        event.setName(name);
        event.setId(id);

        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(subPortalHomePage));

        CourseCardClickEvent courseCardClickEvent = getCourseCardClickEvent();
        courseCardClickEvent.setSubportal(name);
        courseCardClickEvent.setSubportal_slug(slug);
        courseCardClickEvent.setSubportal_id(id);
    }


    /**
     * The spam object is attached as given and serialized with the rest of the event.
     */
    public static void trackChangeEnrollment(String courseId,String enrollmentAction,Spam spam){
        ChangeEnrollment changeEnrollment = new ChangeEnrollment("/change_enrollment");
        ChangeEnrollmentEvent event = changeEnrollment.getEvent();
        event.setCourse_id(courseId);
        event.setEnrollment_action(enrollmentAction);
        event.setSpam(spam);
        EdxAnalyticsService.log(HOLDER.INSTANCE.mGson.toJson(changeEnrollment));
    }




    /**
     * Holder idiom: INSTANCE is built the first time HOLDER is touched, and the JVM runs that
     * class initialization only once.
     */
    private static class HOLDER {
        private static final EdxAnalytics INSTANCE = new EdxAnalytics();
    }

}
