/*
 * Translates between the app's BroadcastAction values and the Android screen on and off intent
 * actions, so callers can listen for those broadcasts without handling intents. register builds an
 * intent filter from the requested actions, wraps the callback in a receiver that maps each
 * received intent back to its action, and hands both to the registrar; unregister passes straight
 * through to the registrar.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import java.util.Map;

import maps.MapInverter;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import app.featurecontrol.BroadcastReceiverRegistrar;

import net.quaritor.mobicontrol.broadcastreceiver.ProtectedBroadcastReceiver;

public final class AndroidBroadcastReceiverAdapter implements BroadcastReceiverAdapter {
    public static final Companion Companion = new Companion();
    private static final java.util.Map<BroadcastAction, String> actionToIntentMap = MapsKt.mapOf(
        TuplesKt.to(BroadcastAction.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_OFF),
        TuplesKt.to(BroadcastAction.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_ON)
    );
    /**
     * Reverse of the table above, used by the receiver to turn an intent action string back into a
     * BroadcastAction.
     */
    static final java.util.Map<String, BroadcastAction> intentToActionMap =
        MapInverter.invert(actionToIntentMap);
    private final BroadcastReceiverRegistrar broadcastReceiverHelper;

    @Inject
    public AndroidBroadcastReceiverAdapter(final BroadcastReceiverRegistrar broadcastReceiverHelper) {
        this.broadcastReceiverHelper = broadcastReceiverHelper;
    }

    @Override
    public void register(final Function1<? super BroadcastAction, Unit> processAction,
                         final BroadcastAction... actions) {
        final IntentFilter intentFilter = new IntentFilter();
        for (final BroadcastAction action : actions) {
            // Each requested action is looked up in the forward table to get the intent action
            // string the filter matches on.
            intentFilter.addAction(actionToIntentMap.get(action));
        }
        final ProtectedBroadcastReceiver broadcastReceiver = new ProtectedBroadcastReceiver() {
            @Override
            public void onProcess(final Context context, final Intent intent) {
                final BroadcastAction action = intentToActionMap.get(intent.getAction());
                // Intents whose action has no entry in the reverse table are dropped without
                // calling the callback.
                if (action != null) {
                    processAction.invoke(action);
                }
            }
        };
        broadcastReceiverHelper.registerFilters(broadcastReceiver, intentFilter);
    }

    @Override
    public void unregister() {
        broadcastReceiverHelper.unregister();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
