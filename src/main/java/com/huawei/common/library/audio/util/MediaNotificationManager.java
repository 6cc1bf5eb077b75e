/*
 * Keeps a foreground media notification for MusicPlayService in step with the service's media
 * session and turns taps on its buttons into transport commands. The constructor binds a
 * MediaControllerCompat to the service's session token and builds one broadcast PendingIntent per
 * action. startNotification reads the current metadata and playback state, shows the notification
 * through startForeground, and registers both the controller callback and this receiver. From then
 * on the callback rebuilds the notification on each metadata or state change and removes it on a
 * stopped or empty state, while onReceive maps the pause, play, next and stop broadcasts to the
 * controller's TransportControls.
 */
package com.huawei.common.library.audio.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.huawei.common.base.R;
import com.huawei.common.base.proxy.CEdxCourseCache;
import com.huawei.common.library.audio.MusicPlayService;
import com.huawei.common.library.audio.playback.PlaybackManager;
import com.huawei.common.library.audio.playback.QueueManager;
import com.huawei.common.utils.router.CommonIntentProxy;

import java.util.ArrayList;
import java.util.List;

public class MediaNotificationManager extends BroadcastReceiver {

    /**
     * Actions carried by the notification buttons' broadcasts; startNotification registers for
     * exactly these four and onReceive switches on them.
     */
    public static final String ACTION_PAUSE = "com.huawei.it.ilearning.edx.music.pause";
    public static final String ACTION_PLAY = "com.huawei.it.ilearning.edx.music.play";
    public static final String ACTION_NEXT = "com.huawei.it.ilearning.edx.music.next";
    public static final String ACTION_STOP = "com.huawei.it.ilearning.edx.music.stop";
    /**
     * Shared by all PendingIntents here; the four broadcasts stay distinct because their actions
     * differ.
     */
    private static final int REQUEST_CODE = 100;
    private static final String channelId = "media";
    private static final String channelName = "Audio player";
    private static final int importance = NotificationManager.IMPORTANCE_DEFAULT;
    private static final String TAG = "MediaNotificationManager";
    /**
     * The same id is used for startForeground, notify and cancel, so each update replaces the one
     * notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 412;
    private final NotificationManager mNotificationManager;
    private final PendingIntent mPauseIntent, mPlayIntent, mNextIntent, mStopIntent;
    private MusicPlayService mMusicPlayService;
    private MediaControllerCompat mMediaController;
    private MediaControllerCompat.TransportControls mTransportControls;
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;
    private MediaSessionCompat.Token mSessionToken;
    /**
     * True between a successful startNotification and stopNotification; it also decides whether
     * updateSessionToken registers the callback on a new controller.
     */
    private boolean mStarted = false;
    private final MediaControllerCompat.Callback mMediaControlCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(
                        PlaybackStateCompat state) {
                    // A null state is ignored and the last known one is kept.
                    if (state == null) {
                        return;
                    }
                    mPlaybackState = state;
                    // Any state other than stopped or none keeps the notification and redraws it,
                    // so paused swaps the button to play; stopped or none removes the notification
                    // and unregisters this callback.
                    if (state.getState() != PlaybackStateCompat.STATE_STOPPED &&
                            state.getState() != PlaybackStateCompat.STATE_NONE) {
                        resetNotification();
                    } else {
                        stopNotification();
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // Stored before redrawing because createNotification and getRemoteViews read
                    // the title from mMetadata.
                    mMetadata = metadata;
                    resetNotification();
                }

                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    try {
                        // The service may supply a new token after the old session ends;
                        // re-reading it moves the controller and this callback to the new session.
                        updateSessionToken();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };

    public MediaNotificationManager(MusicPlayService service) throws RemoteException {
        mMusicPlayService = service;
        // Must run before startNotification, which uses mMediaController; if the service has no
        // token yet, the controller stays null.
        updateSessionToken();
        mNotificationManager = (NotificationManager) mMusicPlayService.getSystemService(Context.NOTIFICATION_SERVICE);
        String pkg = mMusicPlayService.getPackageName();
        // setPackage keeps these broadcasts inside the app; FLAG_UPDATE_CURRENT reuses an existing
        // PendingIntent for the same action.
        mPauseIntent = PendingIntent.getBroadcast(mMusicPlayService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicPlayService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicPlayService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicPlayService, REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token sessionToken = mMusicPlayService.getSessionToken();
        // Acts only on a change: null to a token, or a token to a different token or to null. The
        // old controller's callback is removed first so events from the old session stop arriving.
        if (mSessionToken == null && sessionToken != null ||
                mSessionToken != null && !mSessionToken.equals(sessionToken)) {
            if (mMediaController != null) {
                mMediaController.unregisterCallback(mMediaControlCallback);
            }
            mSessionToken = sessionToken;
            if (mSessionToken != null) {
                mMediaController = new MediaControllerCompat(mMusicPlayService, mSessionToken);
                mTransportControls = mMediaController.getTransportControls();
                // Before start the callback is left off because startNotification registers it
                // itself.
                if (mStarted) {
                    mMediaController.registerCallback(mMediaControlCallback);
                }
            }
        }
    }

    public void startNotification() {
        if (!mStarted) {
            // Takes the current values because the callback reports only later changes, and
            // createNotification needs metadata to exist.
            mMetadata = mMediaController.getMetadata();
            mPlaybackState = mMediaController.getPlaybackState();

            Notification notification = createNotification();
            // Without metadata nothing is registered and mStarted stays false, so a later call can
            // try again.
            if (notification != null) {
                mMediaController.registerCallback(mMediaControlCallback);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_STOP);

                // Registered only after the notification exists; stopNotification undoes this only
                // when mStarted is true.
                mMusicPlayService.registerReceiver(this, filter);

                mMusicPlayService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }

    public void stopNotification() {
        if (mStarted) {
            // Cleared first so that a repeated call does nothing.
            mStarted = false;
            mMediaController.unregisterCallback(mMediaControlCallback);
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mMusicPlayService.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // ignore if the receiver is not registered.
            }
            // Passing true also removes the notification shown by startForeground.
            mMusicPlayService.stopForeground(true);
        }
    }

    private Notification createNotification() {
        // No metadata means no notification; callers treat null as nothing to show.
        if (mMetadata == null || mMetadata.getDescription() == null) {
            return null;
        }

        MediaDescriptionCompat description = mMetadata.getDescription();
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require a channel; creating one again with an existing id is
            // allowed, so this runs on every rebuild.
            createNotificationChannel(channelId, channelName, importance);
            notificationBuilder = new NotificationCompat.Builder(mMusicPlayService, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(mMusicPlayService);
        }
        // MediaStyle links the notification to the session token, setOnlyAlertOnce keeps redraws
        // after play, pause or track changes silent, and the custom view replaces the standard
        // layout.
        notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mSessionToken))
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentIntent(createContentIntent())
                .setContentTitle(description.getTitle())
                .setContentText(description.getTitle())
                .setOngoing(true)
                .setCustomContentView(getRemoteViews());
        return notificationBuilder.build();
    }

    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) mMusicPlayService.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    private RemoteViews getRemoteViews() {
        RemoteViews notificationLayout = new RemoteViews(mMusicPlayService.getPackageName(), R.layout.layout_media_notification);
        // Reads the display title key, which QueueManager.updateMetadata fills.
        notificationLayout.setTextViewText(R.id.tv_title, mMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        notificationLayout.setTextColor(R.id.tv_title, getNotificationTextColor(mMusicPlayService));
        // Only the playing state shows pause and sends ACTION_PAUSE; any other state, including a
        // missing one, shows play and sends ACTION_PLAY.
        if (mPlaybackState != null && mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            notificationLayout.setImageViewResource(R.id.btn_play_pause, com.huawei.common.base.R.drawable.bg_btn_media_notification_pause);
            notificationLayout.setOnClickPendingIntent(R.id.btn_play_pause, mPauseIntent);
        } else {
            notificationLayout.setImageViewResource(R.id.btn_play_pause, com.huawei.common.base.R.drawable.bg_btn_media_notification_play);
            notificationLayout.setOnClickPendingIntent(R.id.btn_play_pause, mPlayIntent);
        }
        notificationLayout.setOnClickPendingIntent(R.id.btn_next, mNextIntent);
        notificationLayout.setOnClickPendingIntent(R.id.btn_exit, mStopIntent);
        return notificationLayout;
    }

    /**
     * Builds an empty notification to get the platform's default content layout, inflates it, and
     * copies the color of its title view so the custom title matches the system look; black is
     * used when there is no default layout.
     */
    private static int getNotificationTextColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        if (notification.contentView == null) {
            return Color.BLACK;
        }
        int layoutId = notification.contentView.getLayoutId();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);

        // com.android.internal.R.id.title
        TextView title = viewGroup.findViewById(android.R.id.title);
        if (title != null) {
            return title.getCurrentTextColor();
        }
        // Falls back to scanning the layout when no view has the title id.
        return findTextColor(viewGroup);
    }

    private static int findTextColor(ViewGroup viewGroup) {
        List<TextView> textViews = new ArrayList<>();
        findTextView(viewGroup, textViews);

        TextView mTextView = null;
        for (TextView textView : textViews) {
            // Text size is never negative, so this keeps the last TextView in depth-first order;
            // for views with sizes 14 and 12 found in that order, the one with size 12 is chosen.
            if (textView.getTextSize() > -1) {
                mTextView = textView;
            }
        }
        if (mTextView != null) {
            return mTextView.getCurrentTextColor();
        }
        return Color.BLACK;
    }

    /**
     * Depth-first walk that appends every TextView, subclasses included, in child order; a group's
     * children are visited before its later siblings.
     */
    private static void findTextView(View view, List<TextView> textViews) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                View child = viewGroup.getChildAt(j);
                findTextView(child, textViews);
            }
        } else if (view instanceof TextView) {
            textViews.add((TextView) view);
        }
    }

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent();
        // Opens the audio screen chosen for the service's course type; FLAG_ACTIVITY_SINGLE_TOP
        // reuses that screen if it is already on top.
        openUI.setAction(CommonIntentProxy.getAudioPlayIntentProxy(mMusicPlayService.getCourseType()));
        openUI.setPackage(mMusicPlayService.getPackageName());
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        QueueManager queueManager = mMusicPlayService.getQueueManager();
        if (queueManager != null) {
            Bundle bundle = new Bundle();
            bundle.setClassLoader(mMusicPlayService.getClassLoader());
            bundle.putString("new_queue_id", queueManager.getPlayingQueueId());
            bundle.putString("new_queue_title", queueManager.getPlayingQueueTitle());
            bundle.putString("new_queue_icon", queueManager.getPlayingQueueIcon());
            //不少于200条时存入缓存，不放到Intent
            if (queueManager.getPlayingQueue().size() < PlaybackManager.MAX_BUNDLE_AUDIO_COUNT) {
                bundle.putParcelableArrayList("new_queue", (ArrayList<? extends Parcelable>) queueManager.getPlayingQueue());
            } else {
                CEdxCourseCache.INSTANCE.saveCourseAudioList(queueManager.getPlayingQueueId(), queueManager.getPlayingQueue());
            }
            bundle.putBoolean("id_from_audio", mMusicPlayService.isFromAudioCourse());
            bundle.putString("course_type", mMusicPlayService.getCourseType());
            openUI.putExtras(bundle);
        }
        // FLAG_CANCEL_CURRENT replaces the previous content intent, so its extras show the queue
        // as it is at this rebuild.
        return PendingIntent.getActivity(mMusicPlayService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Redraws with the latest metadata and state; does nothing while metadata is missing.
     */
    public void resetNotification() {
        Notification notification = createNotification();
        if (notification != null) {
            if (mNotificationManager != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Each known action becomes one TransportControls command on the current session; unknown
        // actions are only logged.
        switch (action) {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                mTransportControls.play();
                break;
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_STOP:
                mTransportControls.stop();
                break;
            default:
                Log.w("MediaNotfiication", "Action=" + action);
                break;
        }
    }
}
