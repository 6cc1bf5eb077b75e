/*
 * Builds a media-session playback queue from a course tree. It collects the leaf components that
 * pass the video check and keeps those whose video data has a non-empty audio URL. Each one
 * becomes a QueueItem carrying the audio URI, the display title, a media id derived from the block
 * id, and the audio duration in its extras.
 */
package com.huawei.common.library.audio.util;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.model.course.CourseComponentExtKt;
import com.huawei.common.base.model.course.VideoData;
import com.huawei.common.utils.CommonUtils;
import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioUtil {

    /**
     * 所有音频
     */
    public static List<MediaSessionCompat.QueueItem> getCourseAudioList(CourseComponent mCourseComponent) {
        List<CourseComponent> all = new ArrayList<>();
        CourseComponentExtKt.fetchAllMatchedLeafComponents(mCourseComponent, all, CourseComponentExtKt::isVideo);

        List<MediaSessionCompat.QueueItem> audioList = new ArrayList<>();
        if (EmptyHelper.isNotEmpty(all)) {
            // 初始化播放列表
            int mediaId = 0;
            for (int i = 0; i < all.size(); i++) {

                CourseComponent child = all.get(i);
                // Leaves whose data is not VideoData are skipped without advancing mediaId.
                if (child.getData() instanceof VideoData) {

                    VideoData videoData = (VideoData) child.getData();
                    if (!TextUtils.isEmpty(videoData.audioUrl)) {
                        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                        builder.setMediaUri(Uri.parse(videoData.audioUrl));
                        builder.setTitle(child.getDisplayName());
                        builder.setMediaId(CommonUtils.getAudioSectionId(child.getBlockId()));
                        Bundle bundle = new Bundle();
                        // The duration goes under the standard metadata duration key, so a
                        // consumer of the queue can read it back from the description extras.
                        bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, videoData.audioDuration);
                        builder.setExtras(bundle);
                        audioList.add(new MediaSessionCompat.QueueItem(builder.build(), mediaId));
                        mediaId++;
                    }
                }
            }
        }
        return audioList;
    }
}
