/*
 * Defines integer event codes that are put into CommonRxBus.Event and read back with getCode, so a
 * subscriber can react only to the codes it handles. Every value in this class is distinct, so
 * each code stands for exactly one event.
 */
package com.huawei.common.utils.rxjava;

/**
 * 定义消息类型
 */
public class CommonActionType {
    /**
     * Codes are grouped by feature, not in numeric order. A new code must not reuse any value in
     * this class, because subscribers tell events apart only by this number.
     */
    public static final int RXBUS_EVENT_NETWORK_CHANGE = 4;//网络监听

    /**
     * The download codes step by 4 from 2132 to 2148, then jump to 2176 and 2180.
     */
    public static final int RXBUS_EVENT_DOWNLOAD_FILE_SUCCESS = 2132;//下载完成
    public static final int RXBUS_EVENT_DOWNLOAD_CONNECTED = 2136;//下载连接
    public static final int RXBUS_EVENT_DOWNLOAD_STOP = 2140;//下载暂停
    public static final int RXBUS_EVENT_DOWNLOAD_DELETE = 2144;//下载删除
    public static final int RXBUS_EVENT_ADD_NEW_DOWNLOAD_TASK = 2148;//添加新下载任务
    public static final int RXBUS_EVENT_CHECK_DOWNLOAD = 2176;//检查下载
    public static final int RXBUS_EVENT_COURSE_DELETE = 2180; // 课程被从网站删除

    /**
     * 讨论区 - 回复帖子
     */
    public static final int RXBUS_EVENT_CREATE_COMMENT = 51;
    /**
     * 讨论区 - 删除评论
     */
    public static final int RXBUS_EVENT_DELETE_COMMENT = 52;
    /**
     * 讨论区 - 编辑评论
     */
    public static final int RXBUS_EVENT_MODIFY_COMMENT = 53;
    /**
     * 讨论区 - 发帖
     */
    public static final int RXBUS_EVENT_CREATE_THREAD = 48;
    /**
     * 讨论区 - 删除帖子
     */
    public static final int RXBUS_EVENT_DELETE_THREAD = 49;
    /**
     * 讨论区 - 编辑帖子
     */
    public static final int RXBUS_EVENT_MODIFY_THREAD = 50;

    public static final int RXBUS_EVENT_COMPLETION_POSTED = 64;
    /**
     * 订阅 - HT&消息 小红点通知
     */
    public static final int RXBUS_EVENT_HT_NOTIFICATION = 66;
    /**
     * 订阅 - 潮位和课件展示
     */
    public static final int RXBUS_EVENT_UPDATE_VERTICAL = 65;
    /**
     * 问题投票
     */
    public static final int RXBUS_EVENT_CASE_VOTE = 69;
    /**
     * 创建新问题
     */
    public static final int RXBUS_EVENT_CREATE_CASE = 67;
    /**
     * 修改问题
     */
    public static final int RXBUS_EVENT_MODIFY_CASE = 68;
    public static final int RXBUS_EVENT_UPDATE_RESOURCE = 70;

    /**
     * 时间限制
     */
    public static final int RXBUS_AUDIO_START_OR_STOP_ALARM = 54;//开始或关闭闹钟
    /**
     * 悬浮窗
     */
    public static final int RXBUS_AUDIO_FLOATING_VIEW_SHOW = 55;
    public static final int RXBUS_AUDIO_FLOATING_VIEW_HIDE = 56;

    /**
     * 主推模块，分别对应的消息事件
     */
    public static final int RXBUS_EVENT_TAB_LIVE = 133; // 直播收看模块
    public static final int RXBUS_EVENT_TAB_REGISTRATION = 134;// 我的发车模块
    public static final int RXBUS_EVENT_TAB_COURSE = 135;// 课程模块
    public static final int RXBUS_EVENT_TAB_EXAM = 136;// 考试中心模块
    public static final int RXBUS_EVENT_TAB_AUDIO = 137; //碎片化学习模块

    /**
     * 耳机及通知栏点击事件
     */
    public static final int RXBUS_EVENT_OPEN_MBUS = 150; // 是否是点击通知栏的动作
    /**
     * An Event's content is an untyped Object, so the sender and the subscribers of each code must
     * agree on what it holds.
     */
    public static final int RXBUS_EVENT_AUDIO_ID = 151; // id
    public static final int RXBUS_EVENT_AUDIO_STOP = 152; // 是否停止播放音频

    /**
     * 更新xiami网络handler
     */
    public static final int RXBUS_EVENT_UPDATE_XIAM = 153;

    /**
     * 调研
     */
    public static final int RXBUS_EVENT_SURVEY_SUBMISSON_SUCCESS = 88;
}
