/*
 * Holds the playback queue of MediaSessionCompat items and the index of the current one, and turns
 * that item into MediaMetadataCompat for a listener. setPlayingQueue replaces the queue and its
 * id, title, icon and type and resets the index to 0. setCurrentQueueItem, setCurrentQueueIndex
 * and skipQueuePosition move the index and then call updateMetadata, which sends the listener
 * either new metadata or an error when no item is at the index. The getters read the item at the
 * current index and fall back to null or 0 when there is none.
 */
package com.huawei.common.library.audio.playback;

import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class QueueManager {
    /**
     * Starts empty; setPlayingQueue stores the caller's own list, not a copy, so later changes the
     * caller makes to that list show up here.
     */
    private List<MediaSessionCompat.QueueItem> mPlayingQueue = new ArrayList<>();
    /**
     * Position of the current item in mPlayingQueue; getCurrentMusic checks it against the list
     * size before use, so a stale value yields null rather than an exception.
     */
    private int mCurrentIndex = 0;
    private MetadataUpdateListener mMetadataUpdateListener;
    private String mPlayingQueueType;
    private String mPlayingQueueId;
    private String mPlayingQueueIcon;
    private String mPlayingQueueTitle;

    public QueueManager(MetadataUpdateListener metadataUpdateListener) {
        this.mMetadataUpdateListener = metadataUpdateListener;
    }

    /**
     * True only for a non-null queue with 0 <= index < size; with 3 items it accepts 0, 1 and 2
     * and rejects -1 and 3.
     */
    private static boolean isIndexPlayable(int index, List<MediaSessionCompat.QueueItem> queue) {
        return (queue != null && index < queue.size() && index >= 0);
    }

    /**
     * Linear scan that compares queue ids, not media ids; it returns the position of the first
     * match, so with duplicate ids the earliest wins, and it returns -1 when nothing matches.
     */
    private static int getMusicIndexOnQueue(Iterable<MediaSessionCompat.QueueItem> queue, long id) {
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            if (id == item.getQueueId()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    void setPlayingQueue(String playingQueueId, String playingQueueTitle, String playingQueueIcon, List<MediaSessionCompat.QueueItem> newQueue, String playingQueueType) {
        mPlayingQueueId = playingQueueId;
        mPlayingQueueTitle = playingQueueTitle;
        mPlayingQueueIcon = playingQueueIcon;
        mPlayingQueue = newQueue;
        // The index is reset without calling updateMetadata, so no metadata is sent for the new
        // first item until a mover or updateMetadata runs.
        mCurrentIndex = 0;
        mMetadataUpdateListener.onQueueUpdated(playingQueueId, mPlayingQueueTitle, newQueue);
        mPlayingQueueType = playingQueueType;
    }

    void setCurrentQueueItem(long queueId) {
        // An unknown queue id gives -1, which setCurrentQueueIndex ignores, so the current item
        // and its metadata stay as they were.
        int index = getMusicIndexOnQueue(mPlayingQueue, queueId);
        setCurrentQueueIndex(index);
    }

    void setCurrentQueueIndex(int index) {
        // Out-of-range indexes are dropped without notice; only an accepted index triggers a
        // metadata update.
        if (index >= 0 && index < mPlayingQueue.size()) {
            mCurrentIndex = index;
            updateMetadata();
        }
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public MediaSessionCompat.QueueItem getCurrentMusic() {
        if (!isIndexPlayable(mCurrentIndex, mPlayingQueue)) {
            return null;
        }
        return mPlayingQueue.get(mCurrentIndex);
    }

    boolean skipQueuePosition(int amount) {
        // An empty queue cannot move, so no change is reported.
        if (EmptyHelper.isEmpty(mPlayingQueue)) {
            return false;
        }
        int index = mCurrentIndex + amount;
        // Moving before the start jumps to the last item whatever the amount: with 5 items, index
        // 1 and amount -3 give -2, which becomes 4.
        if (index < 0) {
            index = mPlayingQueue.size() - 1;
        } else {
            // Moving forward wraps by modulo: with 5 items, index 4 and amount 1 give 5 % 5 = 0,
            // the first item.
            index = index % mPlayingQueue.size();
        }
        if (!isIndexPlayable(index, mPlayingQueue)) {
            return false;
        }
        // Returns true only when the position really changed; in a one-item queue, amount 1 gives
        // 1 % 1 = 0, the same index, so the result is false and no metadata is sent.
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            updateMetadata();
            return true;
        }
        return false;
    }

    /**
     * 更新媒体信息
     */
    public void updateMetadata() {
        MediaSessionCompat.QueueItem currentMusic = getCurrentMusic();

        // No item at the current index (an empty queue or a stale index) is reported as a retrieve
        // error instead of metadata.
        if (currentMusic == null) {
            this.mMetadataUpdateListener.onMetadataRetrieveError();
            return;
        }

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentMusic.getDescription().getMediaId());
        // The cast requires the description title to be a String or null.
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, (String) currentMusic.getDescription().getTitle());
        if (currentMusic.getDescription().getExtras() != null) {
            // Bundle.getLong gives 0 when the extras lack the duration key.
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentMusic.getDescription().getExtras().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        }
        if (currentMusic.getDescription().getIconUri() != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, String.valueOf(currentMusic.getDescription().getIconUri()));
        }
        // The queue icon string travels in the artist key and the queue type in the writer key, so
        // receivers of this metadata must read them from there.
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mPlayingQueueIcon);
        builder.putString(MediaMetadataCompat.METADATA_KEY_WRITER, mPlayingQueueType);

        this.mMetadataUpdateListener.onMetadataChanged(builder.build());
    }

    public String getPlayingQueueIcon() {
        return mPlayingQueueIcon;
    }

    public List<MediaSessionCompat.QueueItem> getPlayingQueue() {
        return mPlayingQueue;
    }

    public String getPlayingQueueTitle() {
        return mPlayingQueueTitle;
    }

    public String getPlayingQueueId() {
        return mPlayingQueueId;
    }

    public String getCurrentMusicId() {
        MediaSessionCompat.QueueItem item = getCurrentMusic();
        if (item != null) {
            return item.getDescription().getMediaId();
        }
        return null;
    }

    public String getCurrentMusicUrl() {
        MediaSessionCompat.QueueItem item = getCurrentMusic();
        if (item != null) {
            Uri mediaUri = item.getDescription().getMediaUri();
            if (mediaUri != null) {
                return mediaUri.toString();
            }
        }
        return null;
    }

    public String getCurrentMusicName() {
        MediaSessionCompat.QueueItem item = getCurrentMusic();
        if (item != null) {
            CharSequence mediaTitle = item.getDescription().getTitle();
            if (mediaTitle != null) {
                return mediaTitle.toString();
            }
        }
        return null;
    }

    /**
     * Returns 0 rather than null when there is no current item.
     */
    public Long getCurrentMusicQueueId() {
        MediaSessionCompat.QueueItem item = getCurrentMusic();
        if (item != null) {
            return item.getQueueId();
        }
        return 0L;
    }

    /**
     * 资源时长
     */
    public Long getCurrentMusicDuration() {
        MediaSessionCompat.QueueItem item = getCurrentMusic();
        if (item != null && item.getDescription() != null && item.getDescription().getExtras() != null) {
            // Gives 0 when there is no current item, no extras, or no duration key in the extras.
            return item.getDescription().getExtras().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        }
        return 0L;
    }

    /**
     * updateMetadata calls onMetadataChanged or onMetadataRetrieveError; setPlayingQueue calls
     * onQueueUpdated.
     */
    public interface MetadataUpdateListener {

        void onMetadataChanged(MediaMetadataCompat metadata);

        void onMetadataRetrieveError();

        void onQueueUpdated(String queueId, String title, List<MediaSessionCompat.QueueItem> newQueue);
    }
}
