/*
 * Holds shared string keys for course types, course states and order statuses, and builds
 * per-feature folders on external storage. getFileDir prefers the app-specific external files
 * directory and falls back to a hidden folder under the storage root when that directory is
 * unavailable. It creates the folder on demand and returns its absolute path.
 */
package com.ralmeren.utils.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CommonUtil {
    private static final String projectName = "ralmeRen";
    public static final String P_EDX_ID_KEY= "course-v1";//课程类型
    public static final String SPOC_CLASS_STATUS_PROGRESS = "in_progress";//spoc课程进行中
    public static final String SPOC_CLASS_STATUS_END = "has_ended";//spoc课程已结课
    public static final String SPOC_CLASS_STATUS_NOT_START = "not_start";//spoc课程未开始
    public static final String TYPE_PROGRAM = "type_program";//专项课程
    public static final String TYPE_STATUS_LIST = "type_status_list";//可按照状态区分的课程类型
    public static final String TYPE_NOT_START = "type_not_start";//未开始
    public static final String TYPE_LEARNING = "type_learning";//学习中
    public static final String TYPE_COMPLETED = "type_completed";//已完成
    public static final String TYPE_COURSE = "type_course";//只包含公开课，微专业课和spoc课的类型
    public static final String TYPE_SPOC = "type_spoc";//只包含spoc课程的类型
    public static final String TYPE_EXAM = "type_exam";//考试
    public static final String TYPE_CERTIFICATE_PROGRAM = "program";//获取证书状态的类别，program
    public static final String TYPE_CERTIFICATE_COURSE = "course";//获取证书状态的类别，course
    public static final String TYPE_SEARCH = "type_search";//搜索课程
    public static final String TYPE_ALL = "type_all";//课程状态为全部
    public static final String TYPE_ORDER_All = "all";//订单查询全部类别status
    public static final String TYPE_ORDER_COMPLETE = "complete";//订单已完成订单status
    public static final String TYPE_ORDER_CANCELED = "canceled";//订单已取消订单status
    public static final String TYPE_ORDER_REFUNDING = "refunding";//订单退款中订单status
    public static final String TYPE_ORDER_REFUNDCOMPLETE = "refunded";//订单已退款订单status
    public static final String TYPE_ORDER_REFUNDERROR = "refund_error";//订单退款失败订单status
    public static final String TYPE_ORDER_PAIED = "paid";//支付完成订单
    public static final String TYPE_ORDER_WAIT_PAY = "wait_to_pay";//未支付完成订单
    public static final String EXTRA_EDX_SUBPORTAL_LIST = "subportal_list";//listmine的补充字段
    public static final String SEARCH_HISTORY="search_history";

    public static String AUDIODIRNAME = "audio_record";//录制音频文件夹
    public static String OKHTTPCACHE = "okhttp_cache";//okhttp缓存文件夹
    /**
     * Fixed-size list from Arrays.asList, so add or remove throws UnsupportedOperationException;
     * it groups the two course-only types.
     */
    public static final List<String> TYPE_COURSES = Arrays.asList(TYPE_COURSE, TYPE_SPOC);


    /**
     * 在外部存储中创建<文件名>文件夹，应用外部文件目录不可用时使用外部存储根目录下的.iLearningx目录
     * @param context 上下文
     * @param dirName 文件夹名
     * @return 文件夹的绝对路径
     */
    public static String getFileDir(Context context, String dirName) {

        // Android returns null here when shared storage is not mounted, which leads to the
        // fallback below; otherwise, for dirName "audio_record", the path ends in
        // Android/data/<package>/files/audio_record.
        File dir = context.getExternalFilesDir(File.separator+dirName);
        if (dir == null){
            // Fallback path is <external storage root>/.ralmeRen/<dirName>/, where the leading
            // dot marks the folder as hidden.
            dir = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "." + projectName + File.separator + dirName + File.separator);
        }
        // mkdirs also creates any missing parent folders; its result is not checked, and the path
        // is returned either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
