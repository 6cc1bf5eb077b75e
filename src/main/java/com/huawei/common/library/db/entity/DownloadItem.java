/*
 * Serializable record describing one download: where it comes from, where it is saved, which
 * course and resource it belongs to, its status, size, time and grouping keys. Every field is set
 * and read through plain accessors with no checks, so callers decide what is valid. The five is*
 * methods derive state by comparing the status string against the DownloadStatus codes, so at most
 * one of them is true, and none when the status is null or any other text.
 */
package com.huawei.common.library.db.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 下载记录表
 */

public class DownloadItem implements Serializable {

    /**
     * 自增长主键
     */
    private int id;

    /**
     * 下载资源链接
     */
    private String url;



    /**
     * 下载文件路径
     */
    private String path;

    /**
     * 课程id
     */
    private String courseId;

    /**
     * 资源id
     */
    private String resourceId;


    /**
     * 课程名称
     */

    private String itemName;

    /**
     * 下载所有内容数量
     */
    private int totalCount;

    /**
     * 当前下载状态
     */
    private String downloadStatus;

    /**
     * 资源类型
     */
    private String resourceType;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 下载时间
     */
    private long add_time;

    /**
     * 下载文件大小
     */
    private long fileSize;


    /**
     * 资源时长
     */
    private String resourceTime;

    //==============================

    /**
     * 课程下载的列表id
     */
    private String downloadId;
    /**
     * 课程下载 多集下载 标识
     */
    private String blockKey;

    /**
     * 父资源的 resourceId
     */
    private String parentId;

    /**
     * 移动端排序
     */
    private int mobileRank;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMobileRank() {
        return mobileRank;
    }

    public void setMobileRank(int mobileRank) {
        this.mobileRank = mobileRank;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * This id is what BaseDownloader.getId returns and the key DownloaderManager stores and finds
     * downloaders under. BaseDownloader also passes it to DownloadRecordUtil on completion. Two
     * items with the same id replace each other in the manager's map.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Any string is accepted; only the DownloadStatus values are recognised by the checks below.
     */
    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isComplete(){
        // TextUtils.equals accepts null on either side, so an item whose status was never set
        // returns false here instead of throwing.
        return TextUtils.equals(DownloadStatus.STATUS_COMPLETE,downloadStatus);
    }
    public boolean isWaiting(){
        return TextUtils.equals(DownloadStatus.STATUS_WAITING,downloadStatus);
    }
    public boolean isError(){
        return TextUtils.equals(DownloadStatus.STATUS_ERROR,downloadStatus);
    }
    public boolean isPause(){
        return TextUtils.equals(DownloadStatus.STATUS_PAUSE,downloadStatus);
    }
    public boolean isProgress(){
        return TextUtils.equals(DownloadStatus.STATUS_PROGRES,downloadStatus);
    }
    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        // fileSize is only stored here; on completion BaseDownloader records its own offset as the
        // size, not this value.
        this.fileSize = fileSize;
    }

    public void setResourceTime(String resourceTime) {
        this.resourceTime = resourceTime;
    }

    public String getResourceTime() {
        return resourceTime;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setBlockKey(String blockKey) {
        this.blockKey = blockKey;
    }

    public String getBlockKey() {
        return blockKey;
    }

    public void setParentId(String parentId){
        this.parentId=parentId;
    }

    public String getParentId(){
        return parentId;
    }
}
