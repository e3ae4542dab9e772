/*
 * Instance wrapper over ContextCompat.registerReceiver, giving callers an object to call instead
 * of the static helper. Both methods null-check context and intentFilter through Kotlin's
 * Intrinsics, which throws before anything is registered, and return what ContextCompat returns:
 * the current sticky Intent matching the filter, or null.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class ReceiverRegistrar {
    public final Intent registerReceiver(final Context context,
                                         final BroadcastReceiver receiver,
                                         final IntentFilter intentFilter,
                                         final int flags) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intentFilter, "intentFilter");
        // flags must carry ContextCompat's exported or not-exported choice; receiver itself is not
        // null-checked here.
        return ContextCompat.registerReceiver(context, receiver, intentFilter, flags);
    }

    public final Intent registerReceiverWithHandler(final Context context,
                                                    final BroadcastReceiver receiver,
                                                    final IntentFilter intentFilter,
                                                    final String broadcastPermission,
                                                    final Handler scheduler,
                                                    final int flags) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intentFilter, "intentFilter");
        // broadcastPermission limits which senders can deliver, and scheduler is the Handler whose
        // thread runs onReceive, null meaning the main thread.
        return ContextCompat.registerReceiver(context, receiver, intentFilter, broadcastPermission, scheduler, flags);
    }
}
