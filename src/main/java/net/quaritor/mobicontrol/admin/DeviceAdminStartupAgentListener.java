/*
 * Listens for the device-ready configuration message. When the agent was started by an installer
 * and admin is not yet active, it either requests silent admin enabling or posts the admin pending
 * notification. Silent enabling needs both a matching signature from the package checker and
 * vendor support for silent admin in the agent configuration; otherwise the notification path is
 * taken. The installer flag is a boolean in settings storage, written through
 * setStartWithInstallerOrINI and treated as false when unset.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import app.afw.AfwPackageChecker;

import app.policy.AgentConfiguration;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions(@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
public class DeviceAdminStartupAgentListener implements MessageReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceAdminStartupAgentListener.class);

    /**
     * Settings entry in the Info section, read as a boolean; an absent value counts as false.
     */
    static final SettingsKey START_WITH_INSTALLER = SettingsKey.of("Info", "StartWithInstaller");

    private final MessageBus messageBus;
    private final AfwPackageChecker signatureDetector;
    private final AdminNotificationManager deviceAdminNotificationManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final SettingsStorage storage;
    private final AgentConfiguration agentConfiguration;

    @Inject
    public DeviceAdminStartupAgentListener(MessageBus messageBus,
                                           AfwPackageChecker signatureDetector,
                                           AdminNotificationManager deviceAdminNotificationManager,
                                           DeviceAdministrationManager deviceAdministrationManager,
                                           SettingsStorage storage,
                                           AgentConfiguration agentConfiguration) {
        this.messageBus = messageBus;
        this.signatureDetector = signatureDetector;
        this.deviceAdminNotificationManager = deviceAdminNotificationManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.storage = storage;
        this.agentConfiguration = agentConfiguration;
    }

    private boolean isStartWithInstallerOrINI() {
        LOGGER.debug("start with installer");
        return storage.getValue(START_WITH_INSTALLER).asBoolean().or(Boolean.FALSE);
    }

    private boolean isVendorSilentAdminSupported() {
        return agentConfiguration.getConfiguration().getVendor().isSilentDeviceAdmin();
    }

    public void handleInstallerDeviceAdminActivation() {
        // Nothing happens when the flag is false or admin is already active, so a repeated ready
        // message after activation sends nothing.
        if (isStartWithInstallerOrINI() && !deviceAdministrationManager.isAdminActive()) {
            // Both conditions are required. For example, a matched signature on a vendor without
            // silent admin support still gets the notification.
            if (signatureDetector.isSignatureMatched() && isVendorSilentAdminSupported()) {
                LOGGER.debug("Agent started by a plus installer");
                messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
            } else {
                LOGGER.debug("Agent started by an Elm or a generic installer");
                deviceAdminNotificationManager.addNotification();
            }
        }
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOGGER.debug("Config Device Ready");
        handleInstallerDeviceAdminActivation();
    }

    /**
     * Stores the flag that the next device-ready message checks.
     */
    public void setStartWithInstallerOrINI(boolean value) {
        LOGGER.debug("set to {}", value);
        storage.setValue(START_WITH_INSTALLER, StorageValue.of(value));
    }
}
