package com.zenvovo.imda.sdk.notifications;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.security.InvalidParameterException;

import androidx.core.app.NotificationCompat;

/**
 * The helper class used for adding MDA specific extras to notifications.
 */
public class MdaNotificationBuilder {

    /**
     * Static helpers only.
     */
    private MdaNotificationBuilder() {
    }

    /**
     * Sets the call stage for the notification.
     *
     * @param notificationBuilder The notification builder instance.
     * @param stageName           The name of the call stage.
     */
    public static void setCallStage(NotificationCompat.Builder notificationBuilder, String stageName) {
        if (notificationBuilder == null) {
            throw new IllegalArgumentException("notificationBuilder parameter is null");
        }

        if(stageName == null) {
            throw new IllegalArgumentException("stageName parameter is null");
        }

        // Starts from the builder's current extras when there are any and writes them back with
        // setExtras, so the other keys in that bundle are kept alongside the new one.
        Bundle extras = notificationBuilder.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        // Overwrites any call stage set earlier.
        extras.putString("MDA_EXTRA_CALL_STAGE", stageName);
        notificationBuilder.setExtras(extras);
    }

    /**
     * Sets semantic action for the notification action.
     *
     * @param actionBuilder  The notification action builder instance.
     * @param actionResponse The semantic action, must be positive.
     */
    public static void setSemanticAction(NotificationCompat.Action.Builder actionBuilder, int actionResponse) {
        if (actionBuilder == null) {
            throw new IllegalArgumentException("actionBuilder parameter is null");
        }

        // Zero and negative values are rejected.
        if (actionResponse <= 0) {
            throw new InvalidParameterException("semanticAction parameter must be positive value, got " + actionResponse);
        }

        // For Android P and above..
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            actionBuilder.setSemanticAction(actionResponse);
        } else {
            // For Android O and below..
            Bundle extras = actionBuilder.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putInt("MDA_EXTRA_SEMANTIC_ACTION", actionResponse);

            actionBuilder.addExtras(extras);
        }
    }

    /**
     * Sets the URI of sound for the notification.
     *
     * @param notificationBuilder The notification builder instance.
     * @param soundUri            uri of the sound for notification
     */
    public static void setSoundUri(NotificationCompat.Builder notificationBuilder, Uri soundUri) {
        if (notificationBuilder == null) {
            throw new IllegalArgumentException("notificationBuilder parameter is null");
        }

        if(soundUri == null) {
            throw new IllegalArgumentException("soundUri parameter is null");
        }

        Bundle extras = notificationBuilder.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        // Stored as the Uri's string form.
        extras.putString("MDA_EXTRA_SOUND_URI", soundUri.toString());
        notificationBuilder.setExtras(extras);
    }


    /**
     * Sets specific vibration pattern for the notification. Pattern should be passed as array of longs.
     * See {@link android.os.Vibrator#vibrate(long[], int)}
     *
     * @param notificationBuilder The notification builder instance.
     * @param vibrationPattern    vibration pattern of long values.
     */
    public static void setVibrationPattern(NotificationCompat.Builder notificationBuilder, long[] vibrationPattern) {
        if (notificationBuilder == null) {
            throw new IllegalArgumentException("notificationBuilder parameter is null");
        }

        Bundle extras = notificationBuilder.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        // The pattern is not checked, so null or empty is stored as is. Values follow
        // Vibrator.vibrate: alternating off and on durations in milliseconds, starting with an
        // initial delay.
        extras.putLongArray("MDA_EXTRA_VIBRATION_PATTERN", vibrationPattern);
        notificationBuilder.setExtras(extras);
    }

    /**
     * Disables sound for the notification.
     *
     * @param notificationBuilder The notification builder instance.
     */
    public static void skipSound(NotificationCompat.Builder notificationBuilder) {
        if (notificationBuilder == null) {
            throw new IllegalArgumentException("notificationBuilder parameter is null");
        }

        Bundle extras = notificationBuilder.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        // Shares its key with setSoundUri, so whichever of the two runs last decides the sound.
        extras.putString("MDA_EXTRA_SOUND_URI", "vendor-mobile://notification/skip-sound");
        notificationBuilder.setExtras(extras);
    }

}
