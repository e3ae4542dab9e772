/*
 * Applies a device configuration message from the server to local settings and answers it. handle
 * first syncs enrollment approval from the message. Only when approval is not pending does
 * processConfigMessage copy connection settings, location, catalog URL, account data, feature
 * toggles, registration data, attestation support and message-signing keys into storage. Whatever
 * the approval state, finaliseDeviceConfig then runs, the protocol version may be raised from a
 * header flag, and the message is answered. Subclasses change behaviour through the finalise,
 * location and catalog-URL hooks, and read storage through getStorage.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.macro.DeviceLocationMacro;

import app.util2.KeyValueStore;

import java.util.List;
import java.util.Map;

import app.agent.EnrollmentManager;

import enrollment.approval.EnrollmentApprovalManager;

import kotlin.text.StringsKt;

import net.quaritor.comm.CommConfig;
import net.quaritor.mobicontrol.appcontrol.FailedInstallationStatusHandler;

import app.catalog.AppCatalogSettings;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import comm.messages.CommConstants;
import comm.messages.CommDevConfigMsg;

import app.attestation5.AttestationManager;

import antivirus.services.ServicesStorage;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettingsImpl;

import app.accounts.ConnectionSettings2;

public class DeviceConfigHandler extends MessageHandlerBase<CommDevConfigMsg> {
    /**
     * Holds the static helpers used by handle; the private constructor makes this the only
     * instance.
     */
    public static final Companion COMPANION = new Companion();
    private static final Logger LOGGER;
    private final ConnectionSettings connectionSettings;
    /**
     * Private, so subclasses reach it only through getStorage.
     */
    private final SettingsStorage storage;
    private final ConnectionSettings2 socketConnectionSettings;
    private final ServicesStorage sotiServicesStorage;
    private final EnrollmentApprovalManager enrollmentApprovalStateStorage;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Writes every key and value of the settings map to the debug log, one entry per line.
         */
        private final void printDeviceConfiguration(KeyValueStore settings) {
            Map<String, Object> hashtable = settings.getMap();
            for (Map.Entry<String, Object> entry : hashtable.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                DeviceConfigHandler.LOGGER.debug("conf: [{},{}]", key, value);
            }
        }

        /**
         * Tests the top bit of the header flags: Integer.MIN_VALUE is 0x80000000, so flags
         * 0x80000001 match and 0x00000001 do not. A match sets the shared protocol version to
         * COMM2. Without the bit, the version is left as it is and is never lowered here.
         */
        private final void checkAndChangeForComm2(CommDevConfigMsg msg) {
            DeviceConfigHandler.LOGGER.debug("Current COMM is COMM{}", Integer.valueOf(CommConfig.COMPANION.getVersion()));
            if ((msg.getHeader().getFlags() & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                CommConfig.COMPANION.setVersion(CommConfig.VERSION_COMM2);
                DeviceConfigHandler.LOGGER.debug("Current COMM was changed to COMM{}", Integer.valueOf(CommConfig.VERSION_COMM2));
            }
        }

    }

    static {
        Logger logger = LoggerFactory.getLogger(DeviceConfigHandler.class);
        LOGGER = logger;
    }

    @Inject
    public DeviceConfigHandler(MessageBus messageBus, ConnectionSettings connectionSettings, SettingsStorage storage, ConnectionSettings2 socketConnectionSettings, ServicesStorage sotiServicesStorage, EnrollmentApprovalManager enrollmentApprovalStateStorage) {
        super(messageBus);
        this.connectionSettings = connectionSettings;
        this.storage = storage;
        this.socketConnectionSettings = socketConnectionSettings;
        this.sotiServicesStorage = sotiServicesStorage;
        this.enrollmentApprovalStateStorage = enrollmentApprovalStateStorage;
    }

    /**
     * Empty hook, called on every config message, including those whose settings were skipped
     * because approval is pending.
     */
    protected void finaliseDeviceConfig(KeyValueStore settings) {
    }

    /**
     * Lets subclasses read stored values before the base class overwrites them.
     */
    protected final SettingsStorage getStorage() {
        return this.storage;
    }

    /**
     * A null URL leaves the stored value untouched instead of clearing it.
     */
    protected void setAppCatalogUrl(String appCatalogUrl) {
        if (appCatalogUrl != null) {
            this.storage.put(AppCatalogSettings.CATALOG_URL_FLAG, StorageValue.of(appCatalogUrl));
        }
    }

    /**
     * A null location means the message carried none, and the stored value is kept.
     */
    protected void setDeviceLocation(SettingsKey key, String location) {
        if (location != null) {
            this.storage.put(key, StorageValue.of(location));
        }
    }

    @Override // net.quaritor.comm.handlers.MessageHandlerBase
    protected void handle(CommDevConfigMsg msg) {
        // For this message type, the destination is its settings store.
        KeyValueStore settings = msg.getDestination();
        EnrollmentApprovalManager enrollmentApprovalManager = this.enrollmentApprovalStateStorage;
        // Must run before isPending, so that the check sees the approval state carried by this
        // message.
        enrollmentApprovalManager.syncSettings(settings);
        if (!this.enrollmentApprovalStateStorage.isPending()) {
            processConfigMessage(msg);
        }
        // Runs even when the settings were not applied.
        finaliseDeviceConfig(settings);
        // The version switch comes after the settings are applied and before the reply is sent.
        COMPANION.checkAndChangeForComm2(msg);
        // Notifications get an outgoing message instead of a response; every other message is
        // answered as a request.
        if (msg.isNotification()) {
            sendMessage(msg);
        } else {
            sendResponse(msg);
        }
    }

    private final void handleFailedInstallationStatusSupport(String value) {
        // Any value other than "0", such as "1", counts as supported; the caller has already
        // skipped null and empty values.
        boolean failedInstallationStatusSupported = !"0".equals(value);
        this.storage.put(FailedInstallationStatusHandler.Companion.getFailedInstallationStatusSupported(), StorageValue.of(failedInstallationStatusSupported));
    }

    private final void handlePlayIntegritySupportStatus(String value) {
        // Same rule, where "0" means off. A missing stored value reads as false, so a first "1"
        // counts as a change.
        boolean newStatus = !"0".equals(value);
        SettingsStorage settingsStorage = this.storage;
        SettingsKey settingsKey = AttestationManager.PLAY_INTEGRITY_KEY;
        boolean oldStatus = settingsStorage.get(settingsKey).asBoolean().or(Boolean.FALSE);
        if (oldStatus != newStatus) {
            // The cancel message goes out only on a false-to-true change. Storage is written only
            // when the value changes, before the message: its receiver schedules the Play
            // Integrity attestation only when the server's support is stored.
            this.storage.put(settingsKey, StorageValue.of(newStatus));
            if (!oldStatus) {
                this.messageBus.dispatch(Message2.create("net.quaritor.mobicontrol.CANCEL_SAFETYNET_DAILY_JOB"));
            }
        }
    }

    private final void handleSignKey(String value) {
        // Null, empty, or the two-character string of two double quotes all set the key to an
        // empty string; any other value is stored as given.
        if (value != null && value.length() != 0 && !value.equals("\"\"")) {
            this.storage.put(CommConstants.SIGN_KEY_SETTING, StorageValue.of(value));
            LOGGER.debug("Received pub key for DS messages verification");
            return;
        }
        this.storage.put(CommConstants.SIGN_KEY_SETTING, StorageValue.of(""));
        LOGGER.debug("Removed pub key for DS messages verification");
    }

    private final void handleSignKeyId(Integer value) {
        LOGGER.debug("Received sign key id value = [{}]", value);
        // A null result from findInt is stored as 0.
        this.storage.put(CommConstants.SIGN_KEY_ID_SETTING, StorageValue.of(value != null ? value.intValue() : 0));
    }

    /**
     * Most fields follow one rule: a null or empty value leaves storage unchanged, so a key absent
     * from the message never clears an earlier setting. Location and catalog URL go through the
     * overridable setters, so subclasses can redirect or extend those writes.
     */
    private final void processConfigMessage(CommDevConfigMsg msg) {
        KeyValueStore settings = msg.getDestination();
        COMPANION.printDeviceConfiguration(settings);
        this.connectionSettings.loadFromKeyValueStore(settings);
        this.socketConnectionSettings.loadFrom(settings);
        SettingsKey locationKey = DeviceLocationMacro.LOCATION_KEY;
        // Message entries are looked up by the settings key's group name.
        String location = settings.getString(locationKey.getGroup());
        setDeviceLocation(locationKey, location);
        setAppCatalogUrl(settings.getString(AppCatalogSettings.CATALOG_URL_FLAG.getGroup()));
        String webRootActivationState = settings.getString("WebRootActivationState");
        // An empty activation state is ignored rather than stored.
        if (webRootActivationState != null && webRootActivationState.length() != 0) {
            this.storage.put(EnrollmentManager.COMPANION.getActivationStateKey(), StorageValue.of(webRootActivationState));
        }
        SettingsKey accountTypeKey = ConnectionSettingsImpl.ACCOUNT_TYPE_KEY;
        String accountType = settings.getString(accountTypeKey.getGroup());
        if (accountType != null && accountType.length() != 0) {
            this.storage.put(accountTypeKey, StorageValue.of(accountType));
        }
        SettingsKey tokenRequestUrlKey = ConnectionSettingsImpl.ACCOUNT_REQUEST_TOKEN_URL_KEY;
        String tokenRequestUrl = settings.getString(tokenRequestUrlKey.getGroup());
        if (tokenRequestUrl != null && tokenRequestUrl.length() != 0) {
            // The token URL is written through the connection settings object, not directly to
            // storage.
            this.connectionSettings.setAccountRequestTokenUrl(tokenRequestUrl);
        }
        String toggleValue = settings.getString("Toggle");
        if (toggleValue != null && toggleValue.length() != 0) {
            // Example: "a,,b" splits into "a", "" and "b". The empty piece is skipped, and keys
            // with group Toggle and names a and b are set true. Toggles are only set here, never
            // removed.
            List<String> toggles = StringsKt.split(toggleValue, new String[]{","}, false, 0);
            for (String toggle : toggles) {
                if (toggle.length() > 0) {
                    this.storage.put(SettingsKey.of("Toggle", toggle), StorageValue.of(true));
                }
            }
        }
        String deviceRegistrationCode = settings.getString("RegCode");
        if (deviceRegistrationCode != null && deviceRegistrationCode.length() != 0) {
            // Registration code and installation id are written only when non-empty.
            this.sotiServicesStorage.setRegCode(deviceRegistrationCode);
        }
        String installationId = settings.getString("InstallationID");
        if (installationId != null && installationId.length() != 0) {
            this.sotiServicesStorage.setInstallationId(installationId);
        }
        String playIntegritySupported = settings.getString("PlayIntegritySupported");
        if (playIntegritySupported != null && playIntegritySupported.length() != 0) {
            handlePlayIntegritySupportStatus(playIntegritySupported);
        }
        // Presence is tested with getObject instead of the emptiness checks above, so an empty
        // SignKey still reaches handleSignKey and clears the stored key.
        if (settings.getObject("SignKey") != null) {
            handleSignKey(settings.getString("SignKey"));
        }
        if (settings.getObject("SignKeyId") != null) {
            // The id is likewise handled whenever the entry is present, and a null from findInt
            // becomes 0.
            handleSignKeyId(settings.findInt("SignKeyId"));
        }
        String failedInstallationStatus = settings.getString("FailedInstallationStatusSupported");
        if (failedInstallationStatus != null && failedInstallationStatus.length() > 0) {
            handleFailedInstallationStatusSupport(failedInstallationStatus);
        }
    }
}
