/*
 * Keeps device shortcuts in step with the stored MitaNo list, asking the user to pin one shortcut
 * at a time. apply syncs the saved set with the current list, disables shortcuts of entries that
 * left the list, re-enables disabled ones still listed, and schedules a pending action if any
 * listed entry is not yet pinned. Each pin request registers pinnedReceiver and gives the shortcut
 * manager an IntentSender that broadcasts SHORTCUT_PINNED_ACTION. On that broadcast the receiver
 * is unregistered and addNextShortcut pins the next unpinned entry, or cancels the pending action
 * when none is left. Shortcut ids are MitaNo hashCode strings.
 */
package net.quaritor.mobicontrol.mitano;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import app.feature.FeatureException;

import app.broadcast.ReceiverRegistrar;

import com.google.common.collect.Sets;
import com.google.inject.Inject;

import execution.Pipeline;
import execution.SimpleTask;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.storage2.FileStoreApi;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mitano.MitaNo;
import mitano.MitaNoActionHandler;
import mitano.MitaNoSettingsStore;
import mitano.MitaNoShortcutManager;

/*
 * On Android 8.0+, API does not support wiping previously created MitaNo shortcuts
 * Instead the idea is to create new shortcuts and disable the ones that are wiped.
 * To create a shortcut, 8.0+ API asks user permission to pin a shortcut.
 * In order to continue creating other shortcuts, a receiver is registered
 * for the broadcast sent after a MitaNo has been pinned.
 * On receiving the intent registered to the broadcast, MitaNoProcessor continues processing the next MitaNo.
 */
public class Generic80MitaNoProcessor extends BaseMitaNoProcessor {
    /**
     * The receiver's IntentFilter, its action check and the PendingIntent in requestPin all use
     * this value, so they must stay the same.
     */
    private static final String SHORTCUT_PINNED_ACTION = "net.quaritor.mobicontrol.SHORTCUT_PINNED";

    // receiving timeout after which unregister the receiver
    private static final int RECEIVER_TIMEOUT_MS = 30 * 60 * 1000;

    private static final Logger LOGGER = LoggerFactory.getLogger(Generic80MitaNoProcessor.class);

    /**
     * True from registration in requestPin until onShortcutPinned or the timeout unregisters
     * pinnedReceiver; it keeps the receiver from being registered or unregistered twice.
     */
    private boolean receiverRegistered;

    private final ReceiverRegistrar broadcastReceiverRegistrar;
    private final Context context;
    private final Pipeline executor;
    private final MitaNoSettingsStore shortcutStore;
    private final MitaNoActionHandler pendingAction;
    /**
     * Runs the unregister timeout; removeCallbacksAndMessages(null) drops every callback queued on
     * this handler, not just that timeout.
     */
    private final Handler handler;
    private final MitaNoShortcutManager shortcutRegistry;

    @Inject
    public Generic80MitaNoProcessor(final Context context,
                                     final Pipeline executor,
                                     final MitaNoSettingsStore shortcutStore,
                                     final FileStoreApi fileStore,
                                     final MitaNoActionHandler pendingAction,
                                     final Handler handler,
                                     final MitaNoShortcutManager shortcutRegistry,
                                     final ReceiverRegistrar broadcastReceiverRegistrar) {
        super(context, executor, shortcutStore, fileStore);
        this.context = context;
        this.executor = executor;
        this.shortcutStore = shortcutStore;
        this.pendingAction = pendingAction;
        this.handler = handler;
        this.shortcutRegistry = shortcutRegistry;
        this.broadcastReceiverRegistrar = broadcastReceiverRegistrar;
    }

    /**
     * Ignores any other action and queues onShortcutPinned on the executor, the same pipeline that
     * apply and wipe use.
     */
    private final BroadcastReceiver pinnedReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (SHORTCUT_PINNED_ACTION.equals(intent.getAction())) {
                executor.execute(new SimpleTask<Void, MobiControlException>() {
                    @Override
                    protected void executeInternal() {
                        onShortcutPinned();
                    }
                });
            }
        }
    };

    /**
     * A shortcut id is the decimal string of the MitaNo's hashCode. For example, hashCode -42
     * gives "-42". List order is kept.
     */
    private static List<String> toShortcutIds(final List<MitaNo> shortcuts) {
        List<String> ids = new LinkedList<>();
        for (MitaNo mitaNo : shortcuts) {
            ids.add(String.valueOf(mitaNo.hashCode()));
        }
        return ids;
    }

    /**
     * True when at least one listed id is missing from the pinned ids; an empty list gives false,
     * because containsAll of an empty list is true.
     */
    private boolean hasPendingShortcuts() {
        boolean pending = !shortcutRegistry.getPinnedShortcutIds().containsAll(toShortcutIds(shortcutStore.loadMitaNoList()));
        LOGGER.debug("Display a pending action {}", pending);
        return pending;
    }

    /**
     * Runs syncStoredShortcuts first, so entries dropped from the list are disabled before the
     * re-enable pass, then enables each disabled id that is still listed; disabled ["1", "2"] with
     * listed ["2", "3"] enables only "2".
     */
    private void retainRegisteredShortcuts() {
        LOGGER.debug("Start");
        syncStoredShortcuts();
        List<String> disabledShortcuts = shortcutRegistry.getDisabledShortcutIds();
        List<String> storedShortcuts = toShortcutIds(shortcutStore.loadMitaNoList());
        List<String> shortcutsToEnable = new LinkedList<>();
        for (String shortcutId : disabledShortcuts) {
            if (storedShortcuts.contains(shortcutId)) {
                shortcutsToEnable.add(shortcutId);
            }
        }
        if (!shortcutsToEnable.isEmpty()) {
            shortcutRegistry.enableShortcuts(shortcutsToEnable);
        }
    }

    private void syncStoredShortcuts() {
        LOGGER.debug("Start");
        // Saves the current MitaNo list as the stored set and disables the shortcuts
        // of the previously stored WebClips that are no longer in the list.
        Set<MitaNo> shortcutsFromStore = shortcutStore.loadMitaNoSet();
        List<MitaNo> shortcutsFromManager = shortcutStore.loadMitaNoList();
        List<String> shortcutsToDisable = new LinkedList<>();

        // Removing each listed entry leaves only those stored before but no longer listed, matched
        // by MitaNo equals and hashCode; stored {A, B} with list [B, C] leaves {A}, saves {B, C}
        // and disables A's id.
        for (MitaNo shortcut : shortcutsFromManager) {
            if (shortcutsFromStore.contains(shortcut)) {
                shortcutsFromStore.remove(shortcut);
            }
        }
        shortcutStore.saveWebClips(Sets.newHashSet(shortcutsFromManager));

        for (MitaNo mitaNo : shortcutsFromStore) {
            shortcutsToDisable.add(String.valueOf(mitaNo.hashCode()));
        }
        if (!shortcutsToDisable.isEmpty()) {
            shortcutRegistry.disableShortcuts(shortcutsToDisable);
        }
    }

    /**
     * Clears queued handler work so only the new timeout remains, then unregisters pinnedReceiver
     * after 30 minutes (1,800,000 ms) if it is still registered.
     */
    private void scheduleReceiverUnregister() {
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (receiverRegistered) {
                    context.unregisterReceiver(pinnedReceiver);
                    receiverRegistered = false;
                }
            }
        }, RECEIVER_TIMEOUT_MS);
    }


    /**
     * Stops the timeout and unregisters before asking for the next pin; requestPin then registers
     * again and restarts the timeout.
     */
    void onShortcutPinned() {
        LOGGER.debug("broadcast SHORTCUT_PINNED received");
        // remove receiving timeout
        handler.removeCallbacksAndMessages(null);
        if (receiverRegistered) {
            // unregister the receiver once the previously pinned MitaNo has been handled
            context.unregisterReceiver(pinnedReceiver);
            receiverRegistered = false;
        }
        addNextShortcut();
    }

    /**
     * Requests a pin for the first entry in list order whose id is not pinned, then returns, so
     * the next request waits for the pinned broadcast. When every listed entry is pinned, or the
     * list is empty, the pending action is cancelled.
     */
    void addNextShortcut() {
        LOGGER.debug("Start");
        List<MitaNo> shortcutsFromStore = shortcutStore.loadMitaNoList();
        List<String> pinnedShortcuts = shortcutRegistry.getPinnedShortcutIds();
        for (MitaNo shortcut: shortcutsFromStore) {
            if (!pinnedShortcuts.contains(String.valueOf(shortcut.hashCode()))) {
                requestPin(shortcut);
                return;
            }
        }
        LOGGER.debug("All shortcuts are added. Remove the pending action");
        pendingAction.cancelCreate();
    }

    /**
     * If pinning is unsupported it logs and returns without syncing or scheduling; otherwise the
     * pending action is scheduled only when hasPendingShortcuts finds an unpinned entry.
     */
    @Override
    public void apply() throws FeatureException {
        executor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                LOGGER.debug("Applying webclips");
                if (!shortcutRegistry.isPinShortcutSupported()) {
                    LOGGER.error("RequestPinShortcut is NOT supported");
                    return;
                }
                retainRegisteredShortcuts();
                if (hasPendingShortcuts()) {
                    pendingAction.scheduleCreate();
                }
            }
        });
    }

    /**
     * Registers pinnedReceiver only when it is not registered yet, and each new registration
     * restarts the timeout. The PendingIntent uses request code 0 and the same action on every
     * call.
     */
    @Override
    void requestPin(MitaNo mitaNo) {
        LOGGER.debug("Start");
        if (!receiverRegistered) {
            broadcastReceiverRegistrar.registerReceiver(
                    context,
                    pinnedReceiver,
                    new IntentFilter(SHORTCUT_PINNED_ACTION),
                    Context.RECEIVER_NOT_EXPORTED
            );
            receiverRegistered = true;
            scheduleReceiverUnregister();
        }
        PendingIntent shortcutPinnedEventListener = PendingIntent.getBroadcast(
                context, 0, new Intent(SHORTCUT_PINNED_ACTION), PendingIntent.FLAG_IMMUTABLE);
        shortcutRegistry.requestPinShortcut(mitaNo, shortcutPinnedEventListener.getIntentSender());
    }

    /**
     * Clears the stored list and state, then disables every currently pinned shortcut instead of
     * removing it; the receiver, the timeout and the pending action are left as they are.
     */
    @Override
    public void wipe() throws FeatureException {
        executor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                LOGGER.debug("Wiping web clips");

                shortcutStore.clearWebClips();
                shortcutStore.clearState();

                List<String> shortcutsToDisable = shortcutRegistry.getPinnedShortcutIds();

                shortcutRegistry.disableShortcuts(shortcutsToDisable);
            }
        });
    }
}
