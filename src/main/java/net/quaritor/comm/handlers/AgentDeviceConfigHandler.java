/*
 * Adds two connection-aware steps to the base device-config handling. When a config message is
 * finished, the serialized settings go out in a config-ready bus message, and auto-connect is
 * switched on, but only while the controller reports a live connection. When a device location is
 * written, the new value is compared with the stored one, and a location-changed message is posted
 * only if they differ.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettings2;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import antivirus.services.ServicesStorage;
import communication.ConnectionController;
import enrollment.approval.EnrollmentApprovalManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for DEVICE_CONFIG communication message.
 */
public class AgentDeviceConfigHandler extends DeviceConfigHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentDeviceConfigHandler.class);

    private final ConnectionController communicationManager;

    @Inject
    public AgentDeviceConfigHandler(ConnectionSettings connectionSettings, SettingsStorage storage,
                                    ConnectionSettings2 socketConnectionSettings,
                                    ServicesStorage sotiServicesStorage,
                                    ConnectionController communicationManager,
                                    MessageBus messageBus,
                                    EnrollmentApprovalManager enrollmentApprovalStateStorage) {
        super(messageBus, connectionSettings, storage, socketConnectionSettings, sotiServicesStorage, enrollmentApprovalStateStorage);
        this.communicationManager = communicationManager;
    }

    /**
     * Packs the whole settings store into one serialized string under the "settings" key and
     * leaves the status empty.
     */
    private static Message2 createMessage(KeyValueStore settings) {
        MessageBundle messageBundle = new MessageBundle();
        messageBundle.putString("settings", settings.serialize());
        return Message2.create("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", "", messageBundle);
    }

    @Override
    protected void finaliseDeviceConfig(final KeyValueStore settings) {
        // When there is no connection, the ready message and the auto-connect change are both
        // skipped for this config, and nothing is queued to send later.
        if (communicationManager.isConnected()) {
            communicationManager.setAutoConnect(true);
            messageBus.post(createMessage(settings), MessageDispatchers.safeDispatcher());
        } else {
            LOGGER.warn("Received device config message, but are not connected to a server! Not sending device config ready to avoid a race condition.");
        }
    }

    @Override
    protected void setDeviceLocation(SettingsKey key, String location) {
        // This is read before super writes the new value, or the comparison would always see the
        // new value. An absent entry counts as the empty string, so a first empty location posts
        // nothing.
        String previousLocation = getStorage().get(key).asString().or("");

        super.setDeviceLocation(key, location);

        // The change message is posted after the store is written, so a receiver that reads the
        // location sees the new value.
        if (!previousLocation.equals(location)) {
            messageBus.post(Message2.create("net.quaritor.mobicontrol.settings.DEVICE_LOCATION_CHANGED"), MessageDispatchers.safeDispatcher());
        }
    }
}
