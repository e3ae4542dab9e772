/*
 * Wraps PendingIntent.getActivity with the injected context and a fixed request code of 0, so
 * callers choose only the intent and the flags. Because the request code never varies, matching
 * intents resolve to the same pending intent.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

public class PendingIntentFactory {

    private final Context context;

    @Inject
    public PendingIntentFactory(final Context context) {
        this.context = context;
    }

    public PendingIntent getActivityPendingIntent(final Intent intent, final int flags) {
        //noinspection UnspecifiedImmutableFlag
        return PendingIntent.getActivity(context, 0, intent, flags);
    }
}
