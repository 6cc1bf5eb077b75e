/*
 * Base for course playback and download events: it holds the event-name constants for audio and
 * video actions and creates an EdxCourseControlEvent payload plus an EdxCourseContext for the
 * course and block. The shorter constructors chain to the five-argument one with nulls, so the
 * context exists after construction but may carry null ids. setOffineStatus marks that context as
 * offline.
 */
package com.huawei.common.business.analytic.model;

/**
 * description: 事件基类
 */

public class EdxCourseBaseEvent extends EdxBaseEvent {
    public static final String EVENT_AUDIO_PLAY = "play_audio";
    public static final String EVENT_AUDIO_STOP = "stop_audio";
    public static final String EVENT_AUDIO_SPEED_CHANGE = "audio_change_audio";
    public static final String EVENT_AUDIO_LOAD = "load_audio";
    public static final String EVENT_AUDIO_PAUSE = "pause_audio";

    public static final String EVENT_AUDIO_SEEK = "seek_audio";
    public static final String EVENT_VIDEO_PLAY = "play_video";
    public static final String EVENT_VIDEO_STOP = "stop_video";
    public static final String EVENT_VIDEO_LOAD = "load_video";
    public static final String EVENT_VIDEO_PAUSE = "pause_video";
    public static final String EVENT_VIDEO_SEEK = "seek_video";
    public static final String EVENT_VIDEO_SPEED_CHANGE = "speed_change_video";
    public static final String EVENT_DOWNLOAD_AUDIO = "download_audio";
    public static final String EVENT_DOWNLOAD_VIDEO = "download_video";
    private EdxCourseControlEvent event;
    private EdxCourseContext context;


    public EdxCourseBaseEvent(String name) {
        this(name , null , null ,null, null);
    }

    public EdxCourseBaseEvent(String name , String courseid , String blockid) {
        this(name ,courseid , blockid , null , null);
    }
    public EdxCourseBaseEvent(String name , String courseid , String blockid , String page, String refer){
        super(name);
        event = new EdxCourseControlEvent();
        // The context strips an "audio:" prefix from the block id, so "audio:b1" is stored as
        // "b1".
        context = new EdxCourseContext(courseid , blockid);
        // setPage and setReferer come from EdxBaseEvent and receive null when one of the shorter
        // constructors is used.
        setPage(page);
        setReferer(refer);
    }

    public void setEvent(EdxCourseControlEvent event){
        this.event = event;
    }

    public EdxCourseControlEvent getEvent(){
        return event;
    }

    public void setContext(EdxCourseContext context) {
        this.context = context;
    }

    public EdxCourseContext getContext() {
        return context;
    }

    /**
     *
     * @param isOfflineMode 离线模式标记
     */
    public void setOffineStatus(boolean isOfflineMode){
        // Only a true flag writes "true"; false leaves the offline value unchanged, which is null
        // unless set earlier. The null check covers a context cleared through setContext(null).
        if (isOfflineMode) {
            if (null != context)
                context.setOffline("true");
        }
    }
}
