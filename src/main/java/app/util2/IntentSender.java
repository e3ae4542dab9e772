package app.util2;

import android.content.Context;
import android.content.Intent;

/**
 * Hands an intent to the system as a broadcast.
 */
public final class IntentSender {

    private IntentSender() {
    }

    public static void send(final Context context, final Intent intent) {
        context.sendBroadcast(intent);
    }
}
