/*
 * Copies each MediaSessionCompat.QueueItem into a flat AudioEntityVersion22Compat holding media
 * id, URI text, title, duration and queue id, keeping the input order; an input that EmptyHelper
 * treats as empty yields an empty list.
 */
package com.huawei.common.library.audio.util;

import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioEntityFactory {

    public static ArrayList<AudioEntityVersion22Compat> buildForApi22(List<MediaSessionCompat.QueueItem> audioList) {
        ArrayList<AudioEntityVersion22Compat> audioSimpleList = new ArrayList<>();
        if (EmptyHelper.isNotEmpty(audioList)) {
            for (MediaSessionCompat.QueueItem next : audioList) {
                AudioEntityVersion22Compat audioSimple = new AudioEntityVersion22Compat();
                audioSimple.mMediaId = next.getDescription().getMediaId();
                Uri uri = next.getDescription().getMediaUri();
                // A missing URI becomes an empty string rather than null.
                audioSimple.mMediaUri = uri != null ? uri.toString() : "";
                audioSimple.mTitle = next.getDescription().getTitle();
                if (next.getDescription().getExtras() != null) {
                    // Without extras the duration stays at the field default of 0; with extras but
                    // no duration key, Bundle.getLong also gives 0.
                    audioSimple.mResourceTime = next.getDescription().getExtras().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                }
                audioSimple.mQueueId = next.getQueueId();
                audioSimpleList.add(audioSimple);
            }
        }
        return audioSimpleList;
    }
}
