/*
 * Links an activity to local broadcasts so that the activity can be closed from elsewhere. The
 * receiver finishes the activity when the finish-unlock-session action arrives. Any other received
 * action is passed to an optional callback. registerActions subscribes the receiver to a list of
 * actions, and unregisterReceiver must be called when the owner is destroyed, as IdpLoginActivity
 * does in onDestroy. The activity is held only weakly, so this manager does not keep it alive.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.ref.WeakReference;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class LockdownUnlockSessionBroadcastManager {

    private static final Logger logger = LoggerFactory.getLogger(LockdownUnlockSessionBroadcastManager.class);
    /**
     * If the activity has already been garbage collected, get returns null and the finish
     * broadcast is ignored.
     */
    private final WeakReference<Activity> activityRef;
    private final LocalBroadcastManager broadcastManager;
    /**
     * May be null. When it is null, every action other than the finish action is dropped.
     */
    private final Function1<String, Unit> actionCallback;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The finish action is handled here and never reaches actionCallback.
            if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION")
            ) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    LockdownUnlockSessionBroadcastManager.this.finishIfActive(activity);
                }
            } else {
                // A null intent reaches the callback as a null action.
                if (actionCallback != null) actionCallback.invoke(intent != null ? intent.getAction() : null);
            }

        }
    };

    public LockdownUnlockSessionBroadcastManager(
            Activity activity,
            LocalBroadcastManager broadcastManager,
            Function1<? super String, Unit> actionCallback) {
        this.broadcastManager = broadcastManager;
        this.actionCallback = (Function1<String, Unit>) actionCallback;
        this.activityRef = new WeakReference<>(activity);
    }

    // Kotlin default-argument constructor: bit 4 of the mask leaves the callback out
    public LockdownUnlockSessionBroadcastManager(Activity activity, LocalBroadcastManager broadcastManager, Function1 actionCallback, int mask, DefaultConstructorMarker marker) {
        this(activity, broadcastManager, (mask & 4) != 0 ? null : actionCallback);
    }

    private final void finishIfActive(Activity activity) {
        // Finishing is skipped when the activity is already destroyed or finishing, so repeated
        // broadcasts do not finish it twice.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            logger.debug("Finishing activity via broadcast");
            activity.finish();
        } else {
            logger.debug("Either activity is already destroyed or finishing");
        }
    }

    /**
     * An empty list yields a filter with no actions, so the receiver gets nothing.
     */
    private final IntentFilter buildIntentFilter(List<String> actionsList) {
        IntentFilter intentFilter = new IntentFilter();

        for (String action: actionsList) {
            intentFilter.addAction(action);
        }

        return intentFilter;

    }

    public static void registerActions$default(LockdownUnlockSessionBroadcastManager lockdownUnlockSessionBroadcastManager, List list, int i, Object obj) {
        // Bit 1 set means no list was passed, so the receiver listens only for the
        // finish-unlock-session action.
        if ((i & 1) != 0)
            list = CollectionsKt.listOf("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION");
        lockdownUnlockSessionBroadcastManager.registerActions(list);
    }

    public final void registerActions(List<String> actionsList) {
        // Each call registers the same receiver object with a new filter. Calling this before
        // unregisterReceiver keeps the registration active until it is removed.
        broadcastManager.registerReceiver(receiver, buildIntentFilter(actionsList));
    }

    public final void unregisterReceiver() {
        // Unregistering the single receiver stops delivery for every action registered through
        // registerActions.
        broadcastManager.unregisterReceiver(receiver);
    }

    public static final LockdownUnlockSessionBroadcastManagerCompanion companion = new LockdownUnlockSessionBroadcastManagerCompanion(null);

    public static final class LockdownUnlockSessionBroadcastManagerCompanion {
        public LockdownUnlockSessionBroadcastManagerCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private LockdownUnlockSessionBroadcastManagerCompanion() {}
    }
}
