/*
 * Receives bus messages and decides whether to turn on device admin without user interaction. The
 * "admin" preference store carries state between starts: the last agent version code and the last
 * OS version string. Detection must run before the two store calls at the end of startup, because
 * once they write the current values every comparison reports no change. Startup enables admin on
 * a scheduled executor, while ENABLE_SILENT does it synchronously.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import app.util2.BuildConfigConstants;
import app.util2.BuildInformation;
import app.util2.KeyValueStore;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.agent.SetupSource;

import net.quaritor.mobicontrol.pendingaction.PendingActionProcessor;

import app.policy.AgentConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.AgentUpgradeEvent;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * <p>
 * Handles agent startup and silent admin activation requests. On startup, the version code stored
 * under the "enabled" key and the stored OS version are compared with the current ones; when they
 * differ, an upgrade notification is published. Device admin is then enabled silently (after a short
 * delay) when the setup configuration requests it, the agent was upgraded or the vendor supports
 * silent activation. The current version code and OS version are stored afterwards.
 * On ENABLE_SILENT, device admin is enabled right away if the vendor supports silent activation.
 * </p>
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lifecycle.startup"),
        @Subscription("net.quaritor.mobicontrol.admin.ENABLE_SILENT")
})
public class MdmDeviceAdminLifecycleListener implements MessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(MdmDeviceAdminLifecycleListener.class);

    private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "Begin";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_END = "End";

    static final String ADMIN_PREFERENCES = "admin";
    // Despite its name, this key holds the agent version code as an int. Its absence marks the
    // first start.
    static final String ENABLED_KEY = "enabled";
    static final String OS_VERSION_KEY = "os_version";
    // Setup-settings key whose int value must be exactly 1 to request silent activation.
    static final String SILENT_ADMIN_ACTIVATION_KEY = "Device.SilentAdminActivation";
    private static final String CURRENT_VERSION = "currentVersion";
    private static final String STORED_VERSION = "storedVersion";

    // Delay in seconds before the scheduled enableAdmin call on the startup path.
    private static final long ADMIN_ENABLE_DELAY = 5;

    private final AgentConfiguration agentConfiguration;
    private final BuildConfigConstants buildConfigConstants;
    private final BuildInformation buildInformation;

    private final SetupSource mcSetupFinder;
    private final PreferenceStore prefsStorage;
    private final MdmDeviceAdministrationManager mdmAdministrationManager;
    private final MessageBus messageBus;
    private final ScheduledExecutorService scheduledExecutorService;
    private final PendingActionProcessor pendingActionProcessor;
    private final AdminContext adminContext;

    /**
     * @param buildConfigConstants       stores application version code
     * @param buildInformation           stores OS version
     * @param mcSetupFinder              provides the setup settings
     * @param mdmAdministrationManager   enables device admin
     * @param agentConfiguration         provides access to application's agent configuration
     * @param messageBus                 message bus to send messages to
     * @param scheduledExecutorService   scheduler thread to initiate silent activation of administrator mode
     * @param pendingActionProcessor     lets to change its silent status
     * @param adminContext               sets silent activation flag that indicates activation under silent MDM mode
     * @param valueLookup                set of storages by constant value
     */
    @Inject
    public MdmDeviceAdminLifecycleListener(BuildConfigConstants buildConfigConstants,
                                           BuildInformation buildInformation,
                                           SetupSource mcSetupFinder,
                                           MdmDeviceAdministrationManager mdmAdministrationManager,
                                           AgentConfiguration agentConfiguration,
                                           MessageBus messageBus,
                                           ScheduledExecutorService scheduledExecutorService,
                                           PendingActionProcessor pendingActionProcessor,
                                           AdminContext adminContext,
                                           ValueLookup valueLookup) {
        this.buildConfigConstants = buildConfigConstants;
        this.buildInformation = buildInformation;
        this.mcSetupFinder = mcSetupFinder;
        this.mdmAdministrationManager = mdmAdministrationManager;
        this.agentConfiguration = agentConfiguration;
        this.messageBus = messageBus;
        this.scheduledExecutorService = scheduledExecutorService;
        this.pendingActionProcessor = pendingActionProcessor;
        this.adminContext = adminContext;

        prefsStorage = valueLookup.resolveDefault(ADMIN_PREFERENCES);
    }

    // Builds an OS_UPGRADE message with a null second argument and a bundle holding the previous
    // and current OS version strings.
    private static Message2 createOsUpgradeMessage(String storedVersion, String currentVersion) {
        MessageBundle bundle = new MessageBundle();
        bundle.putString(STORED_VERSION, storedVersion);
        bundle.putString(CURRENT_VERSION, currentVersion);
        return new Message2("net.quaritor.mobicontrol.OS_UPGRADE", null, bundle);
    }

    // Marks the pending-action processor silent at once, then returns before admin is enabled. A
    // DeviceAdminException raised in the delayed task is only logged, so the caller never learns
    // of the failure.
    private void enableDeviceAdmin() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        pendingActionProcessor.setDeviceAdminSilent(true);

        // admin is enabled after a delay, not synchronously
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    mdmAdministrationManager.enableAdmin();
                } catch (DeviceAdminException e) {
                    LOGGER.error("Error enabling admin mode", e);
                }
            }
        }, ADMIN_ENABLE_DELAY, TimeUnit.SECONDS);

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    private void handleAgentStartup() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);

        // Both checks compare against values saved on the previous start, so they must run before
        // the store calls below.
        if (isAgentUpgrade()) {
            sendAgentUpgradeNotification();
        }

        if (isOsUpgrade()) {
            sendOsUpgradeNotification();
        }

        if (shouldEnableAdminSilently()) {
            LOGGER.debug("- enabling admin silently");
            adminContext.setSilentlyActivated(true);
            enableDeviceAdmin();
        } else {
            LOGGER.debug("- no silent admin activation required");
        }

        // Both values are written whether or not admin gets enabled. For example, stored code 120
        // and running code 121 publish an agent upgrade event (120, 121) and enable admin
        // silently. Code 121 is then stored, so the next start sees no upgrade.
        LOGGER.debug("- storing activation state");
        storeAdminEnabledState();
        storeOsVersion();

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    // Returns true only when a version code was stored earlier and differs from the running one,
    // including a lower running code. A missing key means first start and yields false.
    private boolean isAgentUpgrade() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);

        if (prefsStorage.contains(ENABLED_KEY)) {
            int storedVersion = prefsStorage.getInt(ENABLED_KEY, 0);
            int actualVersion = buildConfigConstants.getVersionCode();
            LOGGER.debug("- upgrade storedVersion: {}, actualVersion: {}", storedVersion, actualVersion);
            return storedVersion != actualVersion;
        } else {
            LOGGER.debug("- first agent start - manual admin activation");
            return false;
        }
    }

    // Reads the setup settings on each call. A missing key defaults to 0, so only an explicit 1
    // enables; a value such as 2 does not.
    private boolean isSilentActivationConfigExists() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        KeyValueStore settings = mcSetupFinder.readSettings();
        boolean configSilentActivation = settings.getInt(SILENT_ADMIN_ACTIVATION_KEY, 0) == 1;
        LOGGER.debug("- end - configSilentActivation? {}", configSilentActivation);
        return configSilentActivation;
    }

    private boolean isVendorSilentAdminSupported() {
        return agentConfiguration.getConfiguration().getVendor().isSilentDeviceAdmin();
    }

    // Checks the stored key again, so no event is sent on first start. The event carries the
    // stored and running version codes.
    private void sendAgentUpgradeNotification() {
        if (prefsStorage.contains(ENABLED_KEY)) {
            Message2 message = AgentUpgradeEvent.createUpgradeEvent(
                    prefsStorage.getInt(ENABLED_KEY, 0),
                    buildConfigConstants.getVersionCode());
            LOGGER.debug("Sending upgrade notification - {}", message);
            messageBus.publish(message);
        }
    }

    // Publishes only when an OS version was stored before, so the empty default is never sent.
    private void sendOsUpgradeNotification() {
        if (prefsStorage.containsKey(OS_VERSION_KEY)) {

            Message2 message = createOsUpgradeMessage(
                    prefsStorage.getString(OS_VERSION_KEY, ""),
                    buildInformation.getOsVersion());
            LOGGER.debug("Sending upgrade notification - {}", message);
            messageBus.publish(message);
        }
    }

    // Evaluation short-circuits from setup setting to upgrade check to vendor. isAgentUpgrade runs
    // again here and still sees the old stored code, because storing happens after this call.
    private boolean shouldEnableAdminSilently() {
        return isSilentActivationConfigExists() || isAgentUpgrade() || isVendorSilentAdminSupported();
    }

    // Stores the running version code, which the next start's isAgentUpgrade compares against.
    private void storeAdminEnabledState() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        prefsStorage.apply(new PreferenceEditor(false).putInt(ENABLED_KEY, buildConfigConstants.getVersionCode()));
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    private void storeOsVersion() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        prefsStorage.apply(new PreferenceEditor(false).putString(OS_VERSION_KEY, buildInformation.getOsVersion()));
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    // Compares stored and current OS strings exactly, so "9" stored with "10" running counts as an
    // upgrade. No stored value means first start and returns false.
    protected boolean isOsUpgrade() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        if (prefsStorage.containsKey(OS_VERSION_KEY)) {
            String storedVersion = prefsStorage.getString(OS_VERSION_KEY, "");
            LOGGER.debug("- upgrade storedVersion: {}, actualVersion: {}", storedVersion, buildInformation.getOsVersion());
            return !(storedVersion.equals(buildInformation.getOsVersion()));
        } else {
            LOGGER.debug("- first agent start");
            return false;
        }
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOGGER.debug("- message: {}", message);
        if (message.hasAction("net.quaritor.mobicontrol.lifecycle.startup")) {
            handleAgentStartup();
        } else if (message.hasAction("net.quaritor.mobicontrol.admin.ENABLE_SILENT") && isVendorSilentAdminSupported()) {
            adminContext.setSilentlyActivated(true);
            try {
                mdmAdministrationManager.enableAdmin();
            } catch (DeviceAdminException e) {
                LOGGER.error("Error enabling admin mode", e);
            }
        }
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }
}
