package net.quaritor.mobicontrol.admin;

import android.content.Context;

import com.google.inject.Inject;

import audit.AuditSink;

import app.broadcast.ReceiverRegistrar;

import agent.messaging.DeviceOwnerServiceWrapper;

import ds.message.BusMessageFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;

import net.quaritor.mobicontrol.ui.UiNavigator;

import strings.StringRetriever;

import toast.ToastManager;

/**
 * {@link AndroidAdminModeManager} implementation which also forwards admin mode changes to the managed device service.
 */
public class Cope80ManagedProfileAdminModeManager extends AndroidAdminModeManager {
    /**
     * These argument arrays are sent through uninstallApps to forward the admin mode state to the
     * managed device service.
     */
    final static String[] ADMIN_MODE_ON = {"_adminmode", "on"};
    final static String[] ADMIN_MODE_OFF = {"_adminmode", "off"};

    private final DeviceOwnerServiceWrapper managedDeviceServiceProxy;

    /**
     * Constructor which sets {@link AdminModeStorage} and registers the admin mode shutdown receiver.
     *
     * @param persistentStorage          {@link AdminModeStorage} stores admin mode enabled/disabled
     * @param context                    {@link Context} the context
     * @param stringRetriever            {@link StringRetriever} string retriever
     * @param busMessageFactory          {@link BusMessageFactory} bus message factory
     * @param toastManager               {@link ToastManager} the toast manager
     * @param messageBus                 {@link MessageBus} the message bus
     * @param managedDeviceServiceProxy {@link DeviceOwnerServiceWrapper} the device owner service
     * @param uiNavigator                {@link UiNavigator} the ui navigator
     * @param broadcastManager           {@link ReceiverRegistrar} the broadcast manager
     * @param auditSink                  {@link AuditSink} the audit sink
     */
    @Inject
    Cope80ManagedProfileAdminModeManager(final AdminModeStorage persistentStorage,
                                         final Context context,
                                         final StringRetriever stringRetriever,
                                         final BusMessageFactory busMessageFactory,
                                         final ToastManager toastManager,
                                         final MessageBus messageBus,
                                         final DeviceOwnerServiceWrapper managedDeviceServiceProxy,
                                         final UiNavigator uiNavigator,
                                         final ReceiverRegistrar broadcastManager,
                                         final AuditSink auditSink) {
        super(persistentStorage, context, stringRetriever, busMessageFactory, toastManager, messageBus, uiNavigator, broadcastManager, auditSink);
        this.managedDeviceServiceProxy = managedDeviceServiceProxy;
    }

    /**
     * Each mode change runs the parent logic first and then forwards the new state. If the parent
     * throws, nothing is forwarded.
     */
    @Override
    protected void enterAdminModeInternal() {
        super.enterAdminModeInternal();
        managedDeviceServiceProxy.uninstallApps(ADMIN_MODE_ON);
    }

    @Override
    public void enterAdminModeSilently() throws MessageBusException {
        super.enterAdminModeSilently();
        managedDeviceServiceProxy.uninstallApps(ADMIN_MODE_ON);
    }

    @Override
    public void enterUserModeInternal() {
        super.enterUserModeInternal();
        managedDeviceServiceProxy.uninstallApps(ADMIN_MODE_OFF);
    }

    @Override
    public void enterUserModeSilently() throws MessageBusException {
        super.enterUserModeSilently();
        managedDeviceServiceProxy.uninstallApps(ADMIN_MODE_OFF);
    }

    /**
     * Parent handling runs first for every message. Incoming state changes call super's internal
     * methods directly, so they apply locally without being forwarded back.
     */
    @Override
    public void receive(final Message2 message) {
        super.receive(message);
        // Acts only when the requested state differs from the current one, so repeated state
        // messages change nothing.
        if (message.isOf("net.quaritor.mobicontrol.COPE_ADMIN_MODE_STATE", "adminModeOn") && !isAdminMode()) {
            super.enterAdminModeInternal();
        } else if (message.isOf("net.quaritor.mobicontrol.COPE_ADMIN_MODE_STATE", "adminModeOff") && isAdminMode()) {
            super.enterUserModeInternal();
        }
    }
}
