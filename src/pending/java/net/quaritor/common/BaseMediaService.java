/*
 * Base for foreground services that capture the screen through MediaProjection. onCreate registers
 * projectionReceiver with the local broadcast helper and gets the projection manager. On API 26
 * and later it also creates a notification channel whose id is the notification title.
 * onStartCommand puts the service in the foreground with a notification that shows media action
 * buttons when a subclass supplies them. A PROJECTION_COMPLETED broadcast with a nonzero result
 * makes the projection available and calls the subclass's onMediaProjectionReady; a zero result
 * stops the service.
 */
package net.quaritor.common;

import screenrecord.IconResourceIds;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import media.MediaStyle;
import localbroadcast.LocalBroadcastHelper;

import net.quaritor.media.MediaCaptureParams;

import notification.NotificationSupport;

public abstract class BaseMediaService extends Service {
    @TargetApi(26)
    protected void createChannel(NotificationManager n, String id, String name) {
        // The id is used as both channel id and visible name, and the name argument becomes the
        // description; the notification builders pass getNotificationTitle as the channel id, so
        // the two must match.
        NotificationChannel c = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);
        c.setDescription(name);
        c.enableLights(true);
        c.setLightColor(Color.BLUE);
        c.enableVibration(true);
        n.createNotificationChannel(c);
    }

    /**
     * Opens the class from getPendingNotificationClass. With request code 0 and
     * FLAG_CANCEL_CURRENT, a matching earlier PendingIntent is cancelled and replaced each time.
     */
    private PendingIntent createNotificationPendingIntent(String action) {
        Intent intent = new Intent(this, getPendingNotificationClass());
        if (action != null) {
            intent.setAction(action);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        return PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Subclasses may widen this filter; the receiver still checks the action before acting.
     */
    protected IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_PROJECTION_COMPLETED);
    }

    /**
     * When the "audio_param" extra is absent, the builder's defaults are used, so callers always
     * get a non-null parameter object.
     */
    protected MediaCaptureParams.AudioParam getOptionalAudioParam(Intent intent) {
        boolean hasAudioParam = intent.hasExtra("audio_param");
        MediaCaptureParams.AudioParam param = hasAudioParam ?
                (MediaCaptureParams.AudioParam) intent.getParcelableExtra("audio_param") :
                MediaCaptureParams.AudioParam.builder().build();
        return param;
    }

    /**
     * Same rule as the audio parameter, for the "video_param" extra.
     */
    protected MediaCaptureParams.VideoParam getOptionalVideoParam(Intent intent) {
        boolean hasVideoParam = intent.hasExtra("video_param");
        MediaCaptureParams.VideoParam param = hasVideoParam ?
                (MediaCaptureParams.VideoParam) intent.getParcelableExtra("video_param") :
                MediaCaptureParams.VideoParam.builder().build();

        return param;
    }

    /**
     * Returns null when pendingIntentClassName is null or empty, or when the class cannot be
     * loaded; the latter is logged as a warning.
     */
    protected Class<?> getPendingNotificationClass() {
        if (!TextUtils.isEmpty(pendingIntentClassName)) {
            try {
                return Class.forName(pendingIntentClassName);
            } catch (ClassNotFoundException e) {
                Log.w(getClass().getCanonicalName(), "Failed getting pending intent, err=" + e.getMessage());
            }
        }
        return null;
    }

    protected NotificationSupport.NotificationStyle getMediaStyle() {
        return new MediaStyle();
    }

    protected abstract void onMediaProjectionReady();

    /**
     * Ongoing and not auto-cancelled, so the user cannot swipe it away; a content intent is
     * attached only when a target class resolves.
     */
    private Notification makeBasicNotification(String title) {
        NotificationSupport.NotificationBuilder n = new NotificationSupport.NotificationBuilder(this, getNotificationTitle())
                .setPriority(1)
                .setSmallIcon(IconResourceIds.NOTIFICATION_ICON)
                .setOngoing(true)
                .setAutoCancel(false)
                .setTicker(getNotificationTitle())
                .setContentTitle(getNotificationTitle())
                .setContentText(title)
                .setContentIntent(getPendingNotificationClass() != null ? createNotificationPendingIntent(null) : null);
        return n.build();
    }

    /**
     * Creates a notification with the given media actions.
     */
    private Notification makeNotificationWithMediaActions(String title, MediaAction... mediaActions) {
        // Unlike the basic notification, this one never gets a content intent; taps are handled
        // only through the action buttons.
        NotificationSupport.NotificationBuilder n = new NotificationSupport.NotificationBuilder(this, getNotificationTitle())
                .setPriority(1)
                .setSmallIcon(IconResourceIds.NOTIFICATION_ICON)
                .setOngoing(true)
                .setAutoCancel(false);

        n = n.setStyle(getMediaStyle())
                .setTicker(getNotificationTitle())
                .setContentTitle(getNotificationTitle())
                .setContentText(title)
                .setContentIntent(null);

        if (mediaActions != null && mediaActions.length > 0) {
            for (MediaAction a : mediaActions) {
                n.addAction(a.getIcon(), a.getTitle(), a.getPendingIntent());
            }
        }

        return n.build();
    }

    /**
     * The default of null makes makeNotification fall back to the basic notification.
     */
    protected MediaAction[] getMediaActions() {
        return null;
    }

    protected Notification makeNotification(String title) {
        MediaAction[] mediaActions = getMediaActions();
        // A null or empty array both select the basic notification.
        return mediaActions != null && mediaActions.length > 0
                ? makeNotificationWithMediaActions(title, mediaActions)
                : makeBasicNotification(title);
    }

    /**
     * Action of the broadcast that carries the user's answer to the screen capture request.
     */
    public static final String ACTION_PROJECTION_COMPLETED = "net.quaritor.media.PROJECTION_COMPLETED";

    /**
     * Obtains the media projection from the broadcast result, or stops the service when it was refused.
     */
    protected final BroadcastReceiver projectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_PROJECTION_COMPLETED.equals(intent.getAction())) {
                // A missing "media_projection_result" extra reads as 0 and is handled like a
                // refusal, stopping the service.
                final int result = intent.getIntExtra("media_projection_result", 0);
                if (result != 0) {
                    final Intent projectionIntent = intent.getParcelableExtra("media_projection_intent");
                    // The projection is created on a later turn of the current looper. On a first
                    // grant, onMediaProjectionReady runs only after mediaProjection is set.
                    if (mediaProjection == null) {
                        new Handler(Looper.myLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mediaProjection = mediaProjectionManager.getMediaProjection(result, projectionIntent);
                                keepMediaProjectionOnStopped = false;
                                onMediaProjectionReady();
                            }
                        });
                    } else {
                        // An existing projection is reused as is, and the flag records that it was
                        // not newly created by this receiver.
                        keepMediaProjectionOnStopped = true;
                        onMediaProjectionReady();
                    }
                } else {
                    // Refusal ends the service; onDestroy then leaves the foreground and
                    // unregisters this receiver.
                    stopSelf();
                }
            }
        }
    };

    protected abstract String getNotificationTitle();

    protected abstract String getNotificationDescription();

    /**
     * Capture parameters for subclasses to fill, for example from getOptionalAudioParam and
     * getOptionalVideoParam.
     */
    protected MediaCaptureParams.AudioParam audioParam;
    protected MediaCaptureParams.VideoParam videoParam;
    protected MediaProjectionManager mediaProjectionManager;
    protected LocalBroadcastHelper localBroadcastManager;
    protected MediaProjection mediaProjection;
    /**
     * Set by projectionReceiver: false after it creates a projection, true when it found one
     * already set.
     */
    protected boolean keepMediaProjectionOnStopped = false;
    /**
     * Null by default, which leaves the notification without a content intent.
     */
    protected String pendingIntentClassName;

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastHelper.getInstance(this);
        // Registered before any start command so a projection result cannot arrive unheard;
        // onDestroy unregisters it.
        localBroadcastManager.registerReceiver(projectionReceiver, getIntentFilter());

        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        NotificationManager n = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (n != null) {
            // Notification channels exist only from API 26, so older versions skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(n, getNotificationTitle(), getNotificationTitle());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start id doubles as the foreground notification id. START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        startForeground(startId, makeNotification(getNotificationDescription()));
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        localBroadcastManager.unregisterReceiver(projectionReceiver);
    }

    /**
     * A projection set here makes the receiver take its reuse branch on the next grant instead of
     * creating a new one.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Immutable icon, label and intent for one button that makeNotificationWithMediaActions adds
     * to the notification.
     */
    public static class MediaAction {
        int getIcon() {
            return icon;
        }

        PendingIntent getPendingIntent() {
            return pendingIntent;
        }

        CharSequence getTitle() {
            return title;
        }

        private final int icon;

        private final CharSequence title;

        private final PendingIntent pendingIntent;

        public MediaAction(int icon, CharSequence title, PendingIntent pendingIntent) {
            this.icon = icon;
            this.title = title;
            this.pendingIntent = pendingIntent;
        }
    }
}
