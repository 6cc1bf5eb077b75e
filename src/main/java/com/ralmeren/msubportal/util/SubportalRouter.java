/*
 * Static navigation helpers: course details go through BaseRouter, while announcement details and
 * program lists start activities with string extras under the keys declared here.
 */
package com.ralmeren.msubportal.util;

import android.content.Context;
import android.content.Intent;

import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.constants.BaseRouter;
import com.ralmeren.msubportal.activity.AnnouncementDetailActivity;
import com.ralmeren.msubportal.activity.ProgramListActivity;
import com.ralmeren.msubportal.model.CourseInfoBean;

public class SubportalRouter {

    /**
     * Carries the program course list to ProgramListActivity as a single string.
     */
    public static final String EDX_PROGRAM_lIST_STR = "program_list_str";
    public static final String EXTRA_EDX_ANNOUNCEMENT_TITLE = "edx_announcement_title";  //公告标题
    public static final String EXTRA_EDX_ANNOUNCEMENT_TIME = "annoucement_time";  //公告时间
    public static final String EXTRA_EDX_ANNOUNCEMENT_CONTENT = "announcement_content";  //公告内容
    public static final String EXTRA_EDX_SUBPORTAL_ANNOUNCEMENT_IMAGES = "announcement_images";  //公告图片列表
    public static final String EXTRA_EDX_SUBPORTAL_ANNOUNCEMENT_LIST = "announcement_list";  //公告列表

    public static void showCourseDetailByCourseBean(Context context, CourseInfoBean courseInfoBean) {
        // A course without a level type is ignored; otherwise its key, title and type are passed
        // to BaseRouter.
        if (EmptyHelper.isNotEmpty(courseInfoBean.getLevelType())) {
            String courseType = courseInfoBean.getLevelType();
            BaseRouter.showCourseDetailByType(context, courseInfoBean.getKey(), courseInfoBean.getTitle(), courseType);
        }
    }

    /**
     * The title is the last argument, after time and content; each value is stored under its
     * matching extra key.
     */
    public static void showAnnouncemnetDetail(Context context, String time, String content,String excationTitle) {
        Intent intent = new Intent(context,AnnouncementDetailActivity.class);
        intent.putExtra(EXTRA_EDX_ANNOUNCEMENT_TIME,time);
        intent.putExtra(EXTRA_EDX_ANNOUNCEMENT_CONTENT,content);
        intent.putExtra(EXTRA_EDX_ANNOUNCEMENT_TITLE,excationTitle);
        context.startActivity(intent);
    }

    public static void showProgramList(Context context, String courseList) {
        Intent intent = new Intent(context,ProgramListActivity.class);
        intent.putExtra(EDX_PROGRAM_lIST_STR,courseList);
        context.startActivity(intent);
    }

}
