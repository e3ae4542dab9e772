/*
 * Supplies the Android UI side of admin mode. Each dialog request starts AdminModeDialogActivity
 * in this app with an integer dialog_type extra: 1 asks for admin mode, 2 shows progress with a
 * message resource id, and 3 closes the progress dialog. An invalid lockdown password shows a
 * toast, and the main screen opens through UiNavigator. The constructor registers a shutdown
 * receiver that calls the inherited setAdminMode(false) and then posts a shut_down message on the
 * bus, so admin mode is back at its default before the device powers off.
 */
package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import audit.AuditSink;

import app.broadcast.ReceiverRegistrar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ds.message.BusMessageFactory;

import app.messagebus.MessageBus;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strings.StringRetriever;

import toast.ToastManager;

import app.util2.DeviceInfo2;

/**
 * Admin mode (password/lockdown) implementation of {@link AdminModeManager}.
 */
public class AndroidAdminModeManager extends AdminModeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidAdminModeManager.class);

    /**
     * Compared ignoring case against the reported manufacturer to decide whether the quickboot
     * power-off action is also watched.
     */
    private static final String HTC = "htc";
    /**
     * Extra power-off broadcast that is watched only on devices whose manufacturer matches HTC.
     */
    private static final String ACTION_QUICKBOOT_POWEROFF = "android.intent.action.QUICKBOOT_POWEROFF";

    private final MessageBus messageBus;
    private final Context context;
    private final ToastManager toastManager;
    private final UiNavigator uiNavigator;
    private final ReceiverRegistrar broadcastReceiverRegistrar;

    /**
     * Constructor.
     *  @param persistentStorage         {@link AdminModeStorage}
     * @param context                   {@link Context}
     * @param stringRetriever           {@link StringRetriever}
     * @param busMessageFactory         {@link BusMessageFactory}
     * @param toastManager              {@link ToastManager}
     * @param messageBus                {@link MessageBus}
     * @param uiNavigator               {@link UiNavigator}
     * @param broadcastReceiverRegistrar    {@link ReceiverRegistrar}
     * @param auditSink     {@link AuditSink}
     */
    @Inject
    public AndroidAdminModeManager(final AdminModeStorage persistentStorage,
                                   final Context context,
                                   final StringRetriever stringRetriever,
                                   final BusMessageFactory busMessageFactory,
                                   final ToastManager toastManager,
                                   final MessageBus messageBus,
                                   final UiNavigator uiNavigator,
                                   final ReceiverRegistrar broadcastReceiverRegistrar,
                                   final AuditSink auditSink) {

        super(persistentStorage, stringRetriever, busMessageFactory, messageBus, auditSink);
        this.messageBus = messageBus;
        this.toastManager = toastManager;
        this.context = context;
        this.uiNavigator = uiNavigator;
        this.broadcastReceiverRegistrar = broadcastReceiverRegistrar;
        // Registration runs inside the constructor, so every instance that is created registers
        // its own shutdown receiver at once.
        registerShutdownReceiver(context);
    }

    private void registerShutdownReceiver(final Context context) {
        BroadcastReceiverWrapper shutdownReceiver = new BroadcastReceiverWrapper() {
            @Override
            public void onProcess(final Context context, final Intent intent) {
                // The action is checked because the same receiver object can be registered under
                // two filters; any other intent leaves admin mode untouched.
                if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()) || ACTION_QUICKBOOT_POWEROFF.equals(intent.getAction())) {
                    LOGGER.warn("**** Restoring admin mode to default at shutdown intent={} ****", intent);
                    // Admin mode is turned off first, then the shutdown message is sent on the
                    // bus.
                    setAdminMode(false);
                    messageBus.sendMessage("net.quaritor.mobicontrol.service.shut_down");
                }
            }
        };

        // The standard shutdown filter is registered on every device, with the receiver marked
        // exported.
        broadcastReceiverRegistrar.registerReceiver(context, shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN), Context.RECEIVER_EXPORTED);

        // Registers the same receiver a second time, with the quickboot filter, only when the
        // manufacturer matches; elsewhere that action is never received.
        if (HTC.equalsIgnoreCase(DeviceInfo2.getManufacturer())) {
            broadcastReceiverRegistrar.registerReceiver(context, shutdownReceiver, new IntentFilter(ACTION_QUICKBOOT_POWEROFF), Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Builds an explicit intent aimed at AdminModeDialogActivity in this app's own package and
     * copies each map entry in as an int extra. FLAG_ACTIVITY_NEW_TASK is required because the
     * context here is not an Activity, and Android rejects startActivity from a non-Activity
     * context without that flag. setFlags replaces any flags set earlier.
     */
    private void startAdminModeDialogWithExtra(final Map<String, Integer> mapData) {
        Intent intent = new Intent("net.quaritor.mobicontrol.admin.PASSWORD_DIALOG");
        intent.setComponent(new ComponentName(context.getPackageName(), "net.quaritor.mobicontrol.ui.AdminModeDialogActivity"));
        for (Map.Entry<String, Integer> entry : mapData.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void attemptAdminMode() {
        // dialog_type 1 opens the dialog that asks to enter admin mode.
        startAdminModeDialogWithExtra(Collections.singletonMap("dialog_type", 1));
    }

    @Override
    protected void closeProgressDialog() {
        // dialog_type 3 tells the dialog activity to close its progress dialog; no other extra is
        // sent.
        startAdminModeDialogWithExtra(Collections.singletonMap("dialog_type", 3));
    }

    @Override
    protected void showLockdownInvalidPassword() {
        toastManager.showToast(R.string.lockdown_invalid_password);
    }

    @Override
    protected void startMainActivity() {
        uiNavigator.startScreen(UiNavigator.Screen.MAIN);
    }

    /**
     * A string resource id rather than resolved text, stored as int so it fits the Map<String,
     * Integer> extras.
     */
    private static final int ENTERING_ADMIN_MODE = R.string.entering_admin_mode;

    @Override
    protected void startProgressDialog() {
        // A mutable map is needed here because two extras are sent, unlike the single-entry maps
        // used for types 1 and 3.
        final Map<String, Integer> mapData = new HashMap<>();
        mapData.put("dialog_type", 2);
        mapData.put("progress_message", ENTERING_ADMIN_MODE);

        startAdminModeDialogWithExtra(mapData);
    }
}
