/*
 * Payload for course media and file events: times, speeds, media and page URLs, file details and
 * problem text, each with a setter and a getter. Times are stored as boxed Longs but set through
 * primitive long setters, so a time stays null until its setter runs. No setter checks its
 * argument.
 */
package com.huawei.common.business.analytic.model;

public class EdxCourseControlEvent {
    private Long current_time;
    private Long src_time;
    private Long dst_time;
    private String video_url;
    private String audio_url;
    private String target_url;
    private String current_url;
    private String fileType;
    private String fileSize;
    private String fileName;
    private String problem;
    /**
     * Speeds are kept as strings exactly as the caller gives them, with no parsing.
     */
    private String src_speed;
    private String dst_speed;


    /**
     * Must run before getCurrent_time, which unboxes the Long and throws NullPointerException
     * while it is still null.
     */
    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public void setSrc_time(long src_time) {
        this.src_time = src_time;
    }

    public void setDst_time(long dst_time) {
        this.dst_time = dst_time;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public void setCurrent_url(String current_url) {
        this.current_url = current_url;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public long getCurrent_time() {
        return current_time;
    }

    /**
     * Widens the stored long to float; getDst_time does the same and has the same null
     * precondition as getCurrent_time.
     */
    public float getSrc_time() {
        return src_time;
    }

    public float getDst_time() {
        return dst_time;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public String getTarget_url() {
        return target_url;
    }

    public String getCurrent_url() {
        return current_url;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getProblem() {
        return problem;
    }

    public String getSrc_speed() {
        return src_speed;
    }

    public void setSrc_speed(String src_speed) {
        this.src_speed = src_speed;
    }

    public String getDst_speed() {
        return dst_speed;
    }

    public void setDst_speed(String dst_speed) {
        this.dst_speed = dst_speed;
    }
}
