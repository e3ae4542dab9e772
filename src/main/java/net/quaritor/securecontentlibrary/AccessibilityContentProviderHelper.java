/*
 * Answers accessibility-polling commands passed through a content provider query, returning a
 * cursor with one column and one row whose single value is the outcome as text. The query method
 * reads the first selection argument. A start command registers a local broadcast receiver and
 * starts polling, and a stop command unregisters the receiver and stops polling. The receiver
 * built in the constructor offers a second way to stop: while polling is active, a local stop
 * broadcast stops polling and unregisters the receiver.
 */
package net.quaritor.securecontentlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import telvefen.TelveFen;
import lockdown.AccessibilityNativeSettings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AccessibilityContentProviderHelper {

    private final AccessibilityNativeSettings lockdownAccessibilityManager;
    private final TelveFen accessibilityContentProviderManager;
    private final LocalBroadcastManager localBroadcastManager;
    /**
     * Built once per helper and reused, so every register and unregister call refers to this same
     * instance.
     */
    private final BroadcastReceiver stopAccessibilityReceiver;

    private static final Logger LOGGER = LoggerFactory.getLogger(AccessibilityContentProviderHelper.class);
    private static final String ACTION_RESULT_KEY = "action_result";
    private static final String START_ACCESSIBILITY_ACTION = "start_accessibility";
    private static final String STOP_ACCESSIBILITY_ACTION = "stop_accessibility";

    @Inject
    public AccessibilityContentProviderHelper(
            AccessibilityNativeSettings lockdownAccessibilityManager,
            TelveFen accessibilityContentProviderManager,
            LocalBroadcastManager localBroadcastManager) {
        this.lockdownAccessibilityManager = lockdownAccessibilityManager;
        this.accessibilityContentProviderManager = accessibilityContentProviderManager;
        this.localBroadcastManager = localBroadcastManager;

        stopAccessibilityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent yields a null action, which fails the equals check below, so the
                // receiver does nothing.
                final String action = intent == null ? null : intent.getAction();
                if ("net.quaritor.mobicontrol.STOP_ACCESSIBILITY_POLLING".equals(action)) {
                    // Acts only while polling is reported active; after stopping, it unregisters
                    // itself, so later broadcasts are not received until another start command
                    // registers it again.
                    if (lockdownAccessibilityManager.isPollingActive()) {
                        LOGGER.debug("Broadcast received, Calling from stopTelveFen()");
                        accessibilityContentProviderManager.stopPolling();
                        unregisterStopReceiver();
                    }
                }
            }
        };
    }

    /**
     * Builds one column named by key and one row holding value; for example, key action_result
     * with value true gives a single cell reading true.
     */
    private Cursor createResultCursor(String key, String value) {
        String[] columns = new String[]{key};
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    private void registerStopReceiver() {
        // Registers only when polling is not already active, so a repeated start command while
        // polling runs does not register the receiver a second time.
        if(!lockdownAccessibilityManager.isPollingActive()){
            localBroadcastManager.registerReceiver(stopAccessibilityReceiver, new IntentFilter("net.quaritor.mobicontrol.STOP_ACCESSIBILITY_POLLING"));
        }
    }

    private void unregisterStopReceiver() {
        // An IllegalArgumentException from unregistering becomes a warning, so the stop path still
        // goes on to the polling call.
        try {
            localBroadcastManager.unregisterReceiver(stopAccessibilityReceiver);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Receiver was not registered or already unregistered");
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public Cursor query(String selection, String[] selectionArgs, String authority) {
        LOGGER.debug("Selction : {} Authority :{}",selection,authority);
        // Missing selection arguments, or canChangeAccessibility returning true, short-circuit to
        // a false result without touching polling or the receiver.
        if (selectionArgs == null || selectionArgs.length == 0 || lockdownAccessibilityManager.canChangeAccessibility()) {
            return createResultCursor(ACTION_RESULT_KEY, "false");
        } else {
            LOGGER.debug("Execute Query for : {}", (Object) selectionArgs);
            // Only the first selection argument is read; any further arguments are ignored.
            String action = selectionArgs[0];
            if (START_ACCESSIBILITY_ACTION.equals(action)) {
                // Registration comes before startPolling because registerStopReceiver skips
                // registering whenever isPollingActive reports true.
                registerStopReceiver();
                // The result cell is startPolling's boolean return written as text, either true or
                // false.
                return createResultCursor(ACTION_RESULT_KEY, String.valueOf(accessibilityContentProviderManager.startPolling()));
            } else if (STOP_ACCESSIBILITY_ACTION.equals(action)) {
                unregisterStopReceiver();
                return createResultCursor(ACTION_RESULT_KEY, String.valueOf(accessibilityContentProviderManager.stopPolling()));
            } else {
                // Any other action string, including null, yields false.
                return createResultCursor(ACTION_RESULT_KEY, "false");
            }
        }
    }
}
