/*
 * Stores and reads the last play position of each audio item for the current user, and finds the
 * last audio played inside a course. Reads first check a 100-entry in-memory LRU cache keyed by
 * user name plus audio id, then query the audio DAO. Saves write the cache first, then update or
 * insert the database row, and then trim the user's rows to 1000. The Rx wrappers run the
 * synchronous methods inside a subscription instead of on the calling code directly.
 */
package com.huawei.common.library.db.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.library.db.CommonDatabaseHelper;
import com.huawei.common.library.db.entity.AudioHistory;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.RxTools;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

/**
 * 音频播放历史数据库操作类
 */
public class AudioRecordBiz {
    private static final int MAX_RECORD_SIZE = 100;
    /**
     * Rows kept per user in the database; the save trims every row from this index on.
     */
    private static final int MAX_DB_RECORD_SIZE = 1000;

    /**
     * Keyed by user name and audio id. A hit returns at once, without reading the database.
     */
    private static LruCache<String, Long> mAudioPositionRecord = new LruCache<>(MAX_RECORD_SIZE);

    /**
     * 获取音频播放记录(同步)
     *
     * @param context 上下文
     * @param audioId 音频ID
     */
    public static long getLastPlayPosition(Context context, String audioId) {
        // An empty or null id returns 0 without touching the cache or database.
        if (TextUtils.isEmpty(audioId)) {
            return 0;
        }

        // Including the user name keeps positions separate per account; a null name becomes the
        // text "null" in the key.
        Long position = mAudioPositionRecord.get(getUserName() + "/" + audioId);
        if (position == null) {
            AudioHistory video;
            try {
                // On a cache miss the database is read, but the position found there is not put
                // back into the cache, so the next call reads the database again.
                video = CommonDatabaseHelper.getInstance(context)
                        .audioRecordDao().getAudioRecord(audioId, getUserName());
                if (video != null) {
                    // Reading counts as access: the row's last access time is refreshed and
                    // written back before the position is taken.
                    video.setLastAccessTime(System.currentTimeMillis());
                    CommonDatabaseHelper.getInstance(context).audioRecordDao().updateRecord(video);
                    position = video.getLastPlayTime();
                }
            } catch (Exception e) {
                // Any database failure, including one in the update above, is swallowed here;
                // position stays null and the method returns 0.
                Log.e("tiaoshi", "db error");
            }

            if (position == null) {
                return 0;
            }
        }

        // Stored negative values are reported as 0, e.g. -5 becomes 0 while 42000 stays 42000.
        return position >= 0 ? position : 0;
    }

    /**
     * 获取音频播放记录
     *
     * @param context 上下文
     * @param audioId 音频ID
     */
    public static Observable<Long> rxGetLastPlayPosition(Context context, String audioId) {
        // Emits exactly one value, 0 when nothing is stored, then completes.
        return Observable.create((ObservableEmitter<Long> emitter) -> {
            emitter.onNext(getLastPlayPosition(context, audioId));
            emitter.onComplete();
        }).compose(RxTools.ioToMain());
    }

    /**
     * 保存音频播放记录(异步)
     *
     * @param context    上下文
     * @param courseId   音频所属课程id
     * @param audioId    音频id
     * @param position   播放的时间点
     */
    public static void saveLastPlayPosition(Context context, String courseId,
                                                        String audioId, long position) {
        // Subscribes at once, so the save starts at call time and the caller gets no result back.
        Completable.create(emitter -> {
            saveLastPlayPositionSync(context, courseId, audioId, position);
            emitter.onComplete();
        }).compose(RxTools.completableTransformer()).subscribe();
    }

    /**
     * 保存音频播放记录(同步)
     *
     * @param context    上下文
     * @param courseId   课程id
     * @param audioId    音频id
     * @param position   播放的时间点
     */
    public static void saveLastPlayPositionSync(Context context, String courseId,
                                                            String audioId, long position) {
        // Empty ids or a negative position save nothing, not even to the cache.
        if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(audioId) || position < 0) {
            return;
        }
        // The cache is updated before the database, so a read right after this sees the new
        // position even if the write below fails.
        mAudioPositionRecord.put(getUserName() + "/" + audioId, position);

        AudioHistory audio = CommonDatabaseHelper.getInstance(context)
                .audioRecordDao().getAudioRecord(audioId, getUserName());
        // An existing row gets the new position and access time; otherwise a new row is inserted
        // carrying the course id and user name.
        if (audio != null) {
            audio.setLastPlayTime(position);
            audio.setLastAccessTime(System.currentTimeMillis());
            CommonDatabaseHelper.getInstance(context).audioRecordDao().updateRecord(audio);
        } else {
            audio = new AudioHistory();
            audio.setCourseId(courseId);
            audio.setAudioId(audioId);
            audio.setLastPlayTime(position);
            audio.setLastAccessTime(System.currentTimeMillis());
            audio.setUsername(getUserName());
            CommonDatabaseHelper.getInstance(context).audioRecordDao().insertRecord(audio);
        }
        // 数据库保存1000条
        List<AudioHistory> audios = getLastAudioRecords(context, getUserName());
        // Keeps the first MAX_DB_RECORD_SIZE rows in the order the DAO returns and deletes every
        // later one; with 1003 rows, indices 1000 to 1002 are deleted one call at a time.
        if (EmptyHelper.isNotEmpty(audios)) {
            for (int i = 0; i < audios.size(); i++) {
                if (i >= MAX_DB_RECORD_SIZE) {
                    AudioHistory record = audios.get(i);
                    CommonDatabaseHelper.getInstance(context).audioRecordDao().deletRecord(record);
                }
            }
        }
    }

    /**
     * Returns the audio id of the DAO's latest record for this user and course, or null when none
     * exists or the query throws.
     */
    private static String getLastPlayMusicInQueue(Context context, String courseId) {
        AudioHistory music = null;
        try {
            music = CommonDatabaseHelper.getInstance(context)
                    .audioRecordDao().getLatestAudioRecord(getUserName(), courseId);
        } catch (Exception e) {
            Log.i("tiaoshi", "db error");
        }
        if (music != null) {
            return music.getAudioId();
        }

        return null;
    }

    /**
     * 获取课程内上次播放的音频
     *
     * @param context  上下文
     * @param courseId 课程id
     * @return 音频id
     */
    public static Observable<String> rxGetLastPlayMusicInQueue(Context context, String courseId) {
        // Completes without an item when no audio was found, so subscribers must handle the empty
        // case.
        return Observable.create((ObservableEmitter<String> emitter) -> {
            String music = getLastPlayMusicInQueue(context, courseId);
            if (music != null) {
                emitter.onNext(music);
                emitter.onComplete();
            } else {
                emitter.onComplete();
            }
        }).compose(RxTools.ioToMain());
    }

    private static List<AudioHistory> getLastAudioRecords(Context context, String username) {
        return CommonDatabaseHelper.getInstance(context).audioRecordDao()
                .getLatestAudioRecords(username);

    }


    /**
     * 获取用户的唯一ID
     *
     * @return 用户唯一ID
     */
    public static String getUserName() {
        // Every cache key and row in this class is scoped by this value, read fresh on each call.
        return CAppProxy.INSTANCE.getEnvironment().getUserName();
    }
}
