/*
 * Keeps the agent's enrollment state and reacts to lifecycle and enrollment messages from the
 * message bus. Persistent flags and the user name live in SettingsStorage, and identity and
 * servers come from the connection settings and the deployment server storage. Auth data, the
 * pending Password and the active flag exist only in memory. At post startup it loads certificates
 * and, if the agent is not yet configured, tries the setup source and then the backup.
 * Configuration-ready, cancel and wipe messages then record audit events and clear credentials or
 * stored enrollment data.
 */
package app.agent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettingsImpl;
import app.accounts.ConnectionSettings2;
import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.EnrollmentSettings;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageDispatchers;
import app.messagebus.Priority;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.FileUtils2;
import app.util2.KeyValueStore;
import app.util2.Password;
import app.util2.StringUtils;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import comm.messages.CommConstants;

import bramemex.BrameMexManager;

import java.util.Date;
import java.util.Map;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.ssl.RootCertificateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class EnrollmentManager {

    /**
     * Gives static access to the activation key; its lifecycle hooks are empty.
     */
    public static final EnrollmentManagerCompanion COMPANION = new EnrollmentManagerCompanion();
    /**
     * Returned by getAgentName when the connection settings hold no device name.
     */
    private static final String DEFAULT_DEVICE_NAME = "SyveTro %AUTONUM%";

    private static final Logger LOG = LoggerFactory.getLogger(EnrollmentManager.class);
    /**
     * Assigned once in the static block below.
     */
    private static final SettingsKey ACTIVATION_STATE_KEY;
    public static final SettingsKey USER_NAME_KEY;
    public static final SettingsKey CONFIG_READY_KEY;
    public static final SettingsKey COPE_CONFIG_READY_KEY;

    /**
     * Replaced through setPendingTask, which clears the old task first. resetAuthData and
     * onPostStartup clear it but keep the reference.
     */
    private Password pendingTask;
    /**
     * Set true only by applyMcSetup when the setup source returns entries, and false when it
     * returns none.
     */
    private boolean enrollmentActive;


    public static final class EnrollmentManagerCompanion {

        private EnrollmentManagerCompanion() {
        }

        /**
         * Static and empty, like onStop and onReset, so calling any of them has no effect.
         */
        public static void onStart() {
        }

        public static void onStop() {
        }

        public static void onReset() {
        }

        public final SettingsKey getActivationStateKey() {
            return EnrollmentManager.getActivationStateKey();
        }
    }
    private final SettingsStorage storage;
    private final MessageBus messageBus;
    private final SetupSource mcSetupFinder;
    private final ConnectionSettings connectionSettings;
    private final RootCertificateManager rootCertificateManager;
    private final BrameMexManager connectionSettingsBackupService;
    private final DeployServerManager deploymentServerStorage;
    private final ConnectionSettings2 socketConnectionSettings;
    private final EnrollmentSettings enrollmentSettings;
    private final AuditSink auditLogger;
    /**
     * Taken at construction, so it marks when the injector built this singleton.
     */
    final private long startTime;
    /**
     * Starts as null until onPostStartup or a reset sets it to an empty string.
     */
    private String authData;

    @Inject
    public EnrollmentManager(SettingsStorage storage,
                             MessageBus messageBus,
                             SetupSource mcSetupFinder,
                             ConnectionSettings connectionSettings,
                             RootCertificateManager rootCertificateManager,
                             BrameMexManager connectionSettingsBackupService,
                             DeployServerManager deploymentServerStorage,
                             ConnectionSettings2 socketConnectionSettings,
                             EnrollmentSettings enrollmentSettings,
                             AuditSink auditLogger) {

        this.storage = storage;
        this.messageBus = messageBus;
        this.mcSetupFinder = mcSetupFinder;
        this.connectionSettings = connectionSettings;
        this.rootCertificateManager = rootCertificateManager;
        this.connectionSettingsBackupService = connectionSettingsBackupService;
        this.deploymentServerStorage = deploymentServerStorage;
        this.socketConnectionSettings = socketConnectionSettings;
        this.enrollmentSettings = enrollmentSettings;
        this.auditLogger = auditLogger;
        this.startTime = System.currentTimeMillis();
    }

    private final void activateEnrollment() {
        enrollmentActive = true;
    }

    static {
        // The activation state has its own section; the other keys below sit in "_private".
        SettingsKey forSectionAndKey = SettingsKey.of("Activation", "State");
        ACTIVATION_STATE_KEY = forSectionAndKey;

        SettingsKey forSectionAndKey2 = SettingsKey.of("_private", "UserName");
        USER_NAME_KEY = forSectionAndKey2;

        SettingsKey forSectionAndKey3 = SettingsKey.of("_private", "configReady");
        CONFIG_READY_KEY = forSectionAndKey3;

        SettingsKey forSectionAndKey4 = SettingsKey.of("_private", "copeConfigReady");
        COPE_CONFIG_READY_KEY = forSectionAndKey4;
    }

    public static final SettingsKey getActivationStateKey() {
        return ACTIVATION_STATE_KEY;
    }

    private final void deactivateEnrollment() {
        enrollmentActive = false;
    }

    private final void clearAuthData() {
        authData = "";
    }

    /**
     * Stamps the event with the current time before handing it to the audit sink.
     */
    private final void recordAudit(
            AuditEventType eventType,
            AuditOutcome outcome,
            String details) {

        AuditEvent auditEvent = new AuditEvent(new Date(), eventType, outcome, details);
        auditLogger.log(auditEvent);

    }

    public final void setConfigReceived(boolean configReceived) {
        LOG.debug("Config Received = {}", configReceived);
        // Stored persistently, so the flag survives restarts until onAgentWipe deletes it.
        storage.setValue(CONFIG_READY_KEY, StorageValue.of(configReceived));
    }

    public final void setCopeConfigReady(boolean configReceived) {
        LOG.debug("Config Cope Ready");
        storage.setValue(COPE_CONFIG_READY_KEY, StorageValue.of(configReceived));
    }

    public final void setConnectionFlag(boolean enable) {
        // isSocketEnabled reads back this same internal-mode setting.
        this.connectionSettings.setInternalMode(enable);
    }

    public final void setAuthData(String authData) {
        this.authData = authData;
    }

    public final void setUserName(String userName) {
        this.storage.setValue(USER_NAME_KEY, StorageValue.of(userName));
    }

    public final void setPendingTask(Password task) {
        Password previous = this.pendingTask;
        // clear() is called on the outgoing task before its reference is replaced.
        if (previous != null) {
            previous.clear();
        }
        this.pendingTask = task;
    }

    public final void setDeviceId(String deviceId) {
        // Values that StringUtils.isNotEmpty rejects leave the stored device id unchanged.
        if (StringUtils.isNotEmpty(deviceId)) {
            this.connectionSettings.setDeviceId(deviceId);
        }
    }

    public final Optional<DeploymentServer> getDeploymentServer() {
        // A null from firstPreferred becomes absent.
        return Optional.fromNullable(this.deploymentServerStorage.getAllServers().firstPreferred());
    }

    public final String getDeviceClass() {
        // An absent device class gives an empty string.
        Object value = this.connectionSettings.getDeviceClass().or("");
        return (String) value;
    }



    public final String getAgentName() {
        Object value = this.connectionSettings.getDeviceName().or(DEFAULT_DEVICE_NAME);
        return (String) value;
    }



    public final long getStartTime() {
        return startTime;
    }



    public final KeyValueStore getMcSetup() {
        // Reads the setup source anew on each call; nothing is cached here.
        return mcSetupFinder.readSettings();
    }

    public final String getSiteName() {
        Object value = this.connectionSettings.getSiteName().or("");
        return (String) value;
    }

    public final String getAuthData() {
        return authData;
    }

    public final String getUserName() {
        // After resetAuthData the stored name is an empty string, which this returns just as it
        // would for an absent name.
        Object value = storage.getValue(USER_NAME_KEY).asString().or("");
        return (String) value;
    }

    public final Password getPendingTask() {
        return pendingTask;
    }

    public final boolean isConfigured() {
        LOG.debug("begin");
        // Runs first, before any of the settings below are read.
        connectionSettings.syncAccess();
        LOG.debug("continuing");
        boolean hasServers = deploymentServerStorage.hasServers();
        String siteName = connectionSettings.getSiteName().orNull();
        String deviceClass = connectionSettings.getDeviceClass().orNull();
        String agentName = connectionSettings.getDeviceName().orNull();
        boolean hasIdentity = false;
        // Identity needs a non-empty device name or device class, and the site name is only
        // logged. Example: servers present, name null and class "Sales" give true; no servers give
        // false whatever the names.
        if ((agentName != null && agentName.length() != 0) || (deviceClass != null && deviceClass.length() != 0)) {
            hasIdentity = true;
        }
        LOG.debug("hasDs: {}, siteName: {}, deviceClass: {}, agentName: {}", Boolean.valueOf(hasServers), siteName, deviceClass, agentName);
        boolean configured = hasServers && hasIdentity;
        LOG.debug("end - configuredFlag?: {}", Boolean.valueOf(configured));
        return configured;
    }

    public final boolean isConfigReady() {
        // A missing key reads as false, as it does after a wipe deletes it.
        Object value = this.storage.getValue(CONFIG_READY_KEY).asBoolean().or(Boolean.FALSE);
        return ((Boolean) value).booleanValue();
    }

    public final boolean isCopeConfigReady() {
        Object value = this.storage.getValue(COPE_CONFIG_READY_KEY).asBoolean().or(Boolean.FALSE);
        return ((Boolean) value).booleanValue();
    }

    public final boolean isSocketEnabled() {
        return this.connectionSettings.isInternalMode();
    }

    public final boolean hasDeviceId() {
        CharSequence deviceId = (CharSequence) this.connectionSettings.getDeviceId().orNull();
        // Null and empty ids both count as missing.
        return !(deviceId == null || deviceId.length() == 0);
    }






    public final boolean isEnrollmentActive() {
        return this.enrollmentActive;
    }

    /**
     * Synchronized so two calls cannot interleave the clearing and writing of settings.
     */
    public final synchronized void applyMcSetup() {
        KeyValueStore mcSetup = this.mcSetupFinder.readSettings();
        // A null or empty setup turns the active flag off and leaves all storage untouched.
        if (mcSetup == null || mcSetup.size() == 0) {
            deactivateEnrollment();
            return;
        }
        activateEnrollment();
        // Enrollment settings are cleared before any setup value is written.
        this.enrollmentSettings.clearSettings();
        Map map = mcSetup.getMap();
        for (Map.Entry entry : (Iterable<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Each key is parsed into a SettingsKey, and every value is stored in its string form
            // whatever its type.
            this.storage.setValue(SettingsKey.parse(key), StorageValue.of(value.toString()));
        }
        // Listeners hear of the new setup only after all values are stored.
        this.messageBus.postMessage(Message2.create("net.quaritor.mobicontrol.agent.mcsetup.set"), MessageDispatchers.safeDispatcher());
        // Comes last, after the setup values are in storage.
        this.rootCertificateManager.importCertificatesFromSettingsStorage();
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.AGENT_CERTIFICATE")})
    public final void onAgentCertificateMessage(Message2 message) {
        // Actions other than success and failed record nothing.
        if (message.matchesAction("success")) {
            recordAudit(AuditEventType.HTTPS_VALIDATION_OVERRIDE, AuditOutcome.SUCCESS, "");
        } else if (message.matchesAction("failed")) {
            recordAudit(AuditEventType.HTTPS_VALIDATION_OVERRIDE, AuditOutcome.FAILURE, "");
        }
    }

    @Subscriptions({@Subscription(value = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", withPriority = Priority.HIGH)})
    public final void onConfigDeviceReady() {
        // Read before the flag is set, so the enrollment audit is written only when the flag was
        // false. Example: the first ready message writes an audit; a repeat after a restart does
        // not, until a wipe deletes the flag.
        boolean isConfigReady = isConfigReady();
        setConfigReceived(true);
        LOG.debug("Enrollment complete, clearing auth data");
        resetAuthData();
        if (!isConfigReady) {
            // The host name comes from the socket connection settings at the time of the message.
            recordAudit(AuditEventType.ENROLLMENT, AuditOutcome.SUCCESS, "Deployment Server: " + this.socketConnectionSettings.getConnectedHostName());
        }
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")})
    public final void onPostStartup() throws MessageDeliveryException {
        // The pending task and auth data are cleared before certificates or setup are touched.
        Password task = this.pendingTask;
        if (task != null) {
            task.clear();
        }
        clearAuthData();
        this.rootCertificateManager.importCertificatesFromSettingsStorage();
        // Falls back to the mc setup file first, then to the connection settings backup
        if (!isConfigured()) {
            // The second check sees the values that applyMcSetup has just stored.
            applyMcSetup();
            if (!isConfigured()) {
                this.connectionSettingsBackupService.restore();
            }
        }
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    public final void onAgentWipe() {
        // Audited first, before any data is removed.
        recordAudit(AuditEventType.UNENROLLMENT, AuditOutcome.SUCCESS, "");
        this.connectionSettings.clear();
        this.socketConnectionSettings.clearKeys();
        this.enrollmentSettings.clearSettings();
        this.deploymentServerStorage.clearAll();
        this.storage.deleteKey(ConnectionSettingsImpl.SERVER_NAME_KEY);
        this.storage.deleteKey(CONFIG_READY_KEY);
        this.storage.deleteKey(COPE_CONFIG_READY_KEY);
        this.storage.deleteKey(ACTIVATION_STATE_KEY);
        this.storage.deleteKey(CommConstants.SIGN_KEY_SETTING);
        // Whole sections are removed, along with every key they contain.
        this.storage.deleteSection("Device");
        this.storage.deleteSection("Info");
        this.storage.deleteSection("auditLogging");
        // Runs last and writes an empty user name back into storage after the deletions.
        resetAuthData();
    }

    public final void deleteMcSetupFile() {
        try {
            String setupPath = this.mcSetupFinder.findSetupPath();
            // A null or empty path deletes nothing.
            if (setupPath == null || setupPath.length() == 0) {
                return;
            }
            FileUtils2.deleteFile(setupPath);
        } catch (SdCardException e) {
            LOG.debug("Failed to delete mcsetup.ini file ", e);
        }
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.EVENT_CANCEL")})
    public final void resetAuthData() {
        LOG.debug("Resetting auth data");
        // The name is overwritten with an empty string rather than deleted.
        setUserName("");
        Password task = this.pendingTask;
        if (task != null) {
            task.clear();
        }
        clearAuthData();
    }
}
