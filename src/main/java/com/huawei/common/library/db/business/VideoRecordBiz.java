/*
 * Stores and reads the last play position of each video, scoped by the course id, video id and
 * user name the caller passes in. Reads check a 100-entry LRU cache before the video DAO. Saves
 * write the cache first, then update or insert the row and trim the user's rows to 1000. Unlike
 * the audio history, no access time is kept here.
 */
package com.huawei.common.library.db.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.VideoHistory;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.RxTools;

import io.reactivex.Completable;

import java.util.List;

/**
 * 视频播放历史数据库操作管理类
 */
public class VideoRecordBiz {
    private static final int MAX_RECORD_SIZE = 100;
    private static final int MAX_DB_RECORD_SIZE = 1000;

    /**
     * Keyed by course id, video id and user name together.
     */
    private static LruCache<String, Long> mVideoPositionRecord = new LruCache<>(MAX_RECORD_SIZE);

    /**
     * Joins the three parts with newlines, so course c1, video v9 and user u2 give c1, v9 and u2
     * on three lines; a null part becomes the text "null".
     */
    private static String recordKey(String courseId, String videoId, String username) {
        return courseId + "\n" + videoId + "\n" + username;
    }

    /**
     * 获取视频播放记录(同步)
     *
     * @param context  上下文
     * @param courseId 课程ID
     */
    public static long getLastPlayPosition(Context context, String courseId, String videoId, String username) {
        // Only the video id is checked; an empty course id or user name still forms a key and a
        // query.
        if (TextUtils.isEmpty(videoId)) {
            return 0;
        }

        Long position = mVideoPositionRecord.get(recordKey(courseId, videoId, username));
        if (position == null) {
            VideoHistory video = null;
            // Database errors are logged and treated as no record, giving 0.
            try {
                video = CommonDatabaseHelper.getInstance(context).videoRecordDao()
                        .getVideoRecord(courseId, videoId, username);
            } catch (Exception e) {
                Log.e("tiaoshi", "db error");
            }

            if (video != null) {
                // The database value is returned but not cached, so repeated misses query the
                // database each time.
                position = video.getLastPlayTime();
            }

            if (position == null) {
                return 0;
            }
        }

        // Negative stored values are reported as 0.
        return position >= 0 ? position : 0;
    }

    /**
     * 保存视频播放记录(异步)
     *
     * @param context    上下文
     * @param courseId   视频所属课程id
     * @param videoId    视频id
     * @param position   播放的时间点
     */
    public static void saveLastPlayPosition(Context context, String courseId, String videoId,
                                            long position, String username) {
        // Starts at call time; errors are logged instead of reaching the caller.
        Completable.create(emitter -> {
            saveLastPlayPositionSync(context, courseId, videoId, position, username);
            emitter.onComplete();
        }).compose(RxTools.completableTransformer()).subscribe(() -> {
        }, throwable -> Log.e("tiaoshi", "save video record error"));
    }

    /**
     * 保存视频播放记录(同步)
     *
     * @param context    上下文
     * @param courseId   课程id
     * @param videoId    视频id
     * @param position   播放的时间点
     */
    public static void saveLastPlayPositionSync(Context context, String courseId,
                                                String videoId, long position, String username) {
        // Empty ids or a negative position skip both the cache and the database.
        if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(videoId) || position < 0) {
            return;
        }
        // The cache is written first, so reads see the new value even if the database write fails.
        mVideoPositionRecord.put(recordKey(courseId, videoId, username), position);

        VideoHistory video = CommonDatabaseHelper.getInstance(context)
                .videoRecordDao().getVideoRecord(courseId, videoId, username);
        if (video != null) {
            video.setLastPlayTime(position);
            CommonDatabaseHelper.getInstance(context).videoRecordDao().updateRecord(video);
        } else {
            video = new VideoHistory();
            video.setCourseId(courseId);
            video.setVideoId(videoId);
            video.setLastPlayTime(position);
            video.setUsername(username);
            CommonDatabaseHelper.getInstance(context).videoRecordDao().insertRecord(video);
        }

        // 数据库保存1000条 删除1000条之后的数据
        List<VideoHistory> videos = getLastVideoRecords(context, username);
        // Trims only past 1000 rows: with 1005 rows, subList(1000, 1005) deletes the last five in
        // the DAO's order in one call.
        if (EmptyHelper.isNotEmpty(videos) && videos.size() > MAX_DB_RECORD_SIZE) {
            CommonDatabaseHelper.getInstance(context).videoRecordDao()
                    .deleteRecords(videos.subList(MAX_DB_RECORD_SIZE, videos.size()));
        }
    }

    private static List<VideoHistory> getLastVideoRecords(Context context, String username) {
        return CommonDatabaseHelper.getInstance(context).videoRecordDao()
                .getLatestVideoRecords(username);
    }
}
