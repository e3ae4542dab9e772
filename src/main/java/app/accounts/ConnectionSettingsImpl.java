/*
 * Keeps the agent's enrolment and connection settings in a SettingsStorage under fixed group/name
 * keys, and moves them to and from backups and key-value imports. readFrom and
 * loadFromKeyValueStore pass most values through the public setters, so a subclass that overrides
 * those setters also sees restored and imported values. Deploy server addresses and the server
 * version are handled through ServerUpgradeHelper and DeployServerManager keys, and internal mode
 * through InternalModeSettings. A one-permit semaphore lets callers serialise work with lock and
 * unlock, and syncAccess waits for the current holder to finish.
 */
package app.accounts;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

import app.codec.UriPartsFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.backup.BackupStorage;
import app.agent.EnrollmentManager;
import app.util2.Password;

import comm.messages.CommConstants;

/**
 * Guice creates one instance per injector, so all callers that inject it share the same semaphore
 * and the same view of the store.
 */
@Singleton
public class ConnectionSettingsImpl implements ConnectionSettings {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionSettingsImpl.class);

    public static final SettingsKey SERVER_NAME_KEY = SettingsKey.of("Enrolment", "ServerName");
    public static final SettingsKey ACCOUNT_TYPE_KEY = SettingsKey.of("Device", "AndroidAccountType");
    public static final SettingsKey ACCOUNT_REQUEST_TOKEN_URL_KEY = SettingsKey.of("Device", "AndroidAccountRequestTokenUrl");
    public static final SettingsKey DEVICE_ID_KEY = SettingsKey.of("_private", "DeviceID");
    public static final SettingsKey IS_PRODUCTION_KEY = SettingsKey.of("_private", "IsProduction");

    static final SettingsKey DEVICE_NAME_KEY = SettingsKey.of("Device", "DeviceName");
    static final SettingsKey DEVICE_CLASS_KEY = SettingsKey.of("Device", "DeviceClass");
    static final SettingsKey SITE_NAME_KEY = SettingsKey.of("Info", "SiteName");
    static final SettingsKey METHOD_KEY = SettingsKey.of("Info", "Method");
    static final SettingsKey UUID_KEY = SettingsKey.of("Device", "UUID");
    static final SettingsKey ENROLLED_USER_EMAIL_KEY = SettingsKey.of("Device", "EnrolledUserEmail");
    static final SettingsKey SKIP_GOOGLE_ACCOUNT_ADDITION_KEY = SettingsKey.of("Info", "SkipGoogleAccountAddition");
    static final SettingsKey ENROLLED_KEY = SettingsKey.of("Info", "Enrolled");


    private static final SettingsKey CERT_ID_KEY = SettingsKey.of("Comm", "CertId");
    private static final SettingsKey ENROLLMENT_ID_KEY = SettingsKey.of("Info", "EnrollmentID");

    private static final SettingsKey DEPLOY_SERVER1_KEY = SettingsKey.of("Connection", "DeploySvr1");
    private static final SettingsKey ADD_DEVICE_RULE_ID_KEY = SettingsKey.of("Device", "AddDeviceRuleId");

    /**
     * Exclusive upper bound for the group loop, so only groups 1 to 4 are read.
     */
    private static final int MAX_DEPLOY_SERVER_GROUPS = 5;

    private final SettingsStorage store;
    private final InternalModeSettings internalMode;
    private final UriPartsFactory encryptor;
    private final ServerUpgradeHelper serverUpgrade;
    /**
     * Holds one permit and is not reentrant, so a thread that calls lock twice without unlock
     * blocks itself.
     */
    private final Semaphore lock;

    /**
     * Besides serving as loop starts, FIRST_INDEX is the code 1 that keeps production on in a
     * restore, and INITIAL_INDEX is the code 0 that leaves the skip flag alone.
     */
    private static final int FIRST_INDEX = 1;
    private static final int INITIAL_INDEX = 0;

    @Inject
    public ConnectionSettingsImpl(SettingsStorage settingsStorage,
                                  InternalModeSettings internalModeSettings,
                                  UriPartsFactory uriPartsFactory,
                                  ServerUpgradeHelper serverUpgradeHelper) {
        this.store = settingsStorage;
        this.internalMode = internalModeSettings;
        this.encryptor = uriPartsFactory;
        this.serverUpgrade = serverUpgradeHelper;

        lock = new Semaphore(1);
    }

    /**
     * Static, so callers that hold only a SettingsStorage can use it. The map is keyed by each
     * SettingsKey's getKey() and contains only whichever of site name, device class and device
     * name are stored. If none are stored, the map is empty.
     */
    public static Map<String, String> readDeviceInfo(final SettingsStorage settingsStorage) {
        final Map<String, String> deviceInfo = new HashMap<>();

        final Optional<String> siteName = readSiteName(settingsStorage);
        if (siteName.isPresent()) {
            deviceInfo.put(SITE_NAME_KEY.getKey(), siteName.get());
        }

        final Optional<String> deviceClass = readDeviceClass(settingsStorage);
        if (deviceClass.isPresent()) {
            deviceInfo.put(DEVICE_CLASS_KEY.getKey(), deviceClass.get());
        }

        final Optional<String> deviceName = readDeviceName(settingsStorage);
        if (deviceName.isPresent()) {
            deviceInfo.put(DEVICE_NAME_KEY.getKey(), deviceName.get());
        }

        return deviceInfo;
    }

    private static Optional<String> readDeviceClass(SettingsStorage settingsStorage) {
        return settingsStorage.get(DEVICE_CLASS_KEY)
                .asString();
    }

    private static Optional<String> readDeviceName(SettingsStorage settingsStorage) {
        return settingsStorage.get(DEVICE_NAME_KEY)
                .asString();
    }

    private static Optional<String> readSiteName(SettingsStorage settingsStorage) {
        return settingsStorage.get(SITE_NAME_KEY)
                .asString();
    }


    /*
        DSVer definition
     */
    @Override
    public String getDeviceVersion() {
        // Returns an empty string when no version is stored. updateDeviceVersion then passes that
        // to updateVersion as the current version.
        return store.get(ServerUpgradeHelper.DEVICE_VERSION_KEY)
                .asString().or("");
    }

    @Override
    public void setServerParams(String deployServer1, String siteName, String deviceClass) {
        // Writes straight to the CommConstants keys and DEPLOY_SERVER1_KEY without going through
        // the overridable setters, so a subclass's setter logic does not run here.
        store.put(CommConstants.DEVICE_CLASS_SETTING, StorageValue.of(deviceClass));
        store.put(CommConstants.SITE_NAME_SETTING, StorageValue.of(siteName));
        store.put(DEPLOY_SERVER1_KEY, StorageValue.of(deployServer1));
    }

    @Override
    public void setEnrollmentId(String enrollmentId) {
        // A null id removes the stored id instead of storing a null value.
        Optional<String> enrollId = Optional.fromNullable(enrollmentId);

        if (enrollId.isPresent())
            store.put(ENROLLMENT_ID_KEY, StorageValue.of(enrollId.get()));
        else
            clearEnrollmentId();
    }

    @Override
    public void setDeviceClass(String deviceClass) {
        store.put(DEVICE_CLASS_KEY, StorageValue.of(deviceClass));
    }

    public String getDeployServer1() {
        return store.get(DEPLOY_SERVER1_KEY).asString().or("");
    }

    /**
     * Reads the stored version before updateVersion overwrites it, so the comparison sees the old
     * version against the new one.
     */
    protected void updateDeviceVersion(String serverVersion) {
        serverUpgrade.updateVersion(getDeviceVersion(),serverVersion);
    }

    private void activatePrimary(){
        serverUpgrade.activatePrimary();
    }


    @Override
    public Optional<String> getSiteName() {
        return readSiteName(store);
    }

    @Override
    public Optional<String> getDeviceClass() {
        return readDeviceClass(store);
    }

    /**
     * Backup entries are keyed by each SettingsKey's group. The first five values are applied only
     * when present, so missing ones keep the current settings. Email and token URL are passed even
     * when null, which removes the stored values.
     */
    @Override
    public void readFrom(BackupStorage backupStorage) {
        // Restore BackupStorage related settings
        Preconditions.actIfNotNull(backupStorage.getString(SITE_NAME_KEY.getGroup()), this::setSiteName);
        Preconditions.actIfNotNull(backupStorage.getString(DEVICE_CLASS_KEY.getGroup()), this::setDeviceClass);
        Preconditions.actIfNotNull(backupStorage.getString(ConnectionSettingsImpl.DEVICE_ID_KEY.getGroup()), this::setDeviceIdFromBackup);
        Preconditions.actIfNotNull(backupStorage.getString(DEVICE_NAME_KEY.getGroup()), this::setDeviceName);
        Preconditions.actIfNotNull(backupStorage.getString(UUID_KEY.getGroup()), this::setUuid);
        setEnrolledUserEmail(backupStorage.getString(ConnectionSettingsImpl.ENROLLED_USER_EMAIL_KEY.getGroup()));
        // The int code goes through fromInt, so a code that names no constant restores
        // GOOGLE_MANAGED_ACCOUNTS.
        setAccountType(AndroidWorkAccountType.fromInt(backupStorage.getInt(ACCOUNT_TYPE_KEY.getGroup())));
        setAccountRequestTokenUrl(backupStorage.getString(ACCOUNT_REQUEST_TOKEN_URL_KEY.getGroup()));
        // A stored 1 turns the skip flag on, and 0 leaves it unchanged.
        enableSkipGoogleAccount(backupStorage.getInt(SKIP_GOOGLE_ACCOUNT_ADDITION_KEY.getGroup()));
        // Any value but 1, such as the 0 that writeTo stores for non-production, switches
        // production off.
        disableProductionIfNeeded(backupStorage.getInt(IS_PRODUCTION_KEY.getGroup()));
    }

    /**
     * Adds a log line and then delegates to setDeviceId, so any override of setDeviceId still
     * applies.
     */
    private void setDeviceIdFromBackup(String deviceId) {
        LOG.info("BrameMexStorage setting deviceId");
        setDeviceId(deviceId);
    }

    /**
     * Removes the enrolment and account keys, resets internal mode and clears the client's server
     * version. Device id, UUID, method, add-device rule id, the enrolled and production flags and
     * the deploy server keys keep their values.
     */
    @Override
    public void clear() {
        LOG.debug("ConnectionSettings...");
        store.remove(SITE_NAME_KEY);
        store.remove(DEVICE_CLASS_KEY);
        store.remove(DEVICE_NAME_KEY);
        store.remove(ENROLLMENT_ID_KEY);
        store.remove(ServerUpgradeHelper.DEVICE_VERSION_KEY);
        store.remove(CERT_ID_KEY);
        store.remove(ENROLLED_USER_EMAIL_KEY);
        internalMode.resetInternalMode();
        store.remove(ACCOUNT_TYPE_KEY);
        store.remove(SKIP_GOOGLE_ACCOUNT_ADDITION_KEY);
        store.remove(ACCOUNT_REQUEST_TOKEN_URL_KEY);
        serverUpgrade.resetClient();
    }

    @Override
    public void writeTo(BackupStorage backupStorage) {
        final Optional<String> siteName = getSiteName();
        if (siteName.isPresent()) {
            backupStorage.put(SITE_NAME_KEY.getGroup(), siteName.get());
        }

        final Optional<String> deviceClass = getDeviceClass();
        if (deviceClass.isPresent()) {
            backupStorage.put(DEVICE_CLASS_KEY.getGroup(), deviceClass.get());
        }

        final Optional<String> deviceName = getDeviceName();
        if (deviceName.isPresent()) {
            backupStorage.put(DEVICE_NAME_KEY.getGroup(), deviceName.get());
        }

        final Optional<String> deviceId = getDeviceId();
        if (deviceId.isPresent()) {
            backupStorage.put(DEVICE_ID_KEY.getGroup(), deviceId.get());
        }

        // Production defaults to true when unset, so fresh settings are backed up as 1. Flags are
        // stored as 1/0 ints, which readFrom reads back.
        int isProduction = isProduction() ? 1 : 0;
        backupStorage.putInt2(IS_PRODUCTION_KEY.getGroup(), isProduction);

        final Optional<String> enrolledUserEmail = getEnrolledUserEmail();
        if (enrolledUserEmail.isPresent()) {
            backupStorage.put(ENROLLED_USER_EMAIL_KEY.getGroup(), enrolledUserEmail.get());
        }

        AndroidWorkAccountType accountType = getAccountType();
        // Stored as the enum's int code, which readFrom decodes with fromInt.
        backupStorage.putInt2(ACCOUNT_TYPE_KEY.getGroup(), accountType.toInt());

        int skipAdditionGoogleAccount = isSkipGoogleAccountAddition() ? 1 : 0;
        backupStorage.putInt2(SKIP_GOOGLE_ACCOUNT_ADDITION_KEY.getGroup(), skipAdditionGoogleAccount);
        Optional<String> accountRequestTokenUrl = getAccountRequestTokenUrl();
        if (accountRequestTokenUrl.isPresent()) {
            backupStorage.put(ACCOUNT_REQUEST_TOKEN_URL_KEY.getGroup(), accountRequestTokenUrl.get());
        }
        // getUuid creates and stores a random UUID when none exists, so writing a backup can also
        // create one.
        backupStorage.put(UUID_KEY.getGroup(), getUuid());
    }

    @Override
    public Optional<String> getEnrollmentId() {
        return store.get(ENROLLMENT_ID_KEY).asString();
    }

    @Override
    public void setUuid(String uuid){
        store.put(UUID_KEY, StorageValue.of(uuid));
    }

    @Override
    public void setAccountRequestTokenUrl(String accountRequestTokenUrl) {
        // A null URL removes the key instead of storing null.
        if (accountRequestTokenUrl == null) {
            store.remove(ACCOUNT_REQUEST_TOKEN_URL_KEY);
            return;
        }
        store.put(ACCOUNT_REQUEST_TOKEN_URL_KEY, StorageValue.of(accountRequestTokenUrl));
    }

    @Override
    public Optional<String> getDeviceId() {
        return store.get(DEVICE_ID_KEY).asString();
    }

    @Override
    public Optional<String> getDeviceName() {
        return readDeviceName(store);
    }

    @Override
    public boolean isSkipGoogleAccountAddition() {
        // Reads as false when the flag was never stored.
        return store.get(SKIP_GOOGLE_ACCOUNT_ADDITION_KEY).asBoolean().or(false);
    }

    @Override
    public boolean isEnrolled() {
        return store.get(ENROLLED_KEY).asBoolean().or(false);
    }

    @Override
    public void setEnrolled(boolean enrolled) {
        store.put(ENROLLED_KEY, StorageValue.of(enrolled));
    }

    private boolean isProduction() {
        // Unlike the other flags, this one defaults to true when unset.
        return store.get(IS_PRODUCTION_KEY).asBoolean().or(true);
    }

    @Override
    public void setDeviceId(String deviceId) {
        LOG.info("Setting deviceId: {}", deviceId);
        store.put(DEVICE_ID_KEY, StorageValue.of(deviceId));
    }

    @Override
    public void generateDeviceId() {
        // Goes through setDeviceId so that subclass overrides also see the generated id.
        setDeviceId(UUID.randomUUID().toString());
    }

    @Override
    public void setSiteName(String siteName) {
        store.put(SITE_NAME_KEY, StorageValue.of(siteName));
    }

    @Override
    public void setAddDeviceRuleId(int addAddRuleId) {
        store.put(ADD_DEVICE_RULE_ID_KEY, StorageValue.of(addAddRuleId));
    }

    /**
     * Deploy servers are imported only when some key starts with DeploySvr or PDS. The primary
     * section is cleared first, so old and new addresses do not mix. The remaining values are
     * applied only when present.
     */
    @Override
    public void loadFromKeyValueStore(KeyValueStore keyValueStore) {
        if (hasDeployServers(keyValueStore)) {
            activatePrimary();
            readDeployServers(keyValueStore);
            readDeployServerGroups(keyValueStore);
        }

        String deviceId = keyValueStore.getString(ConnectionSettingsImpl.DEVICE_ID_KEY.getGroup());

        if (deviceId != null) {
            LOG.info("KeyValueString setting deviceId");
            setDeviceId(deviceId);
        }

        final String deviceName = keyValueStore.getString(DEVICE_NAME_KEY.getGroup());

        if (deviceName != null) {
            LOG.info("Renaming device to: {}", deviceName);
            setDeviceName(deviceName);
        }

        final String deviceClass = keyValueStore.getString(DEVICE_CLASS_KEY.getGroup());
        if (deviceClass != null) {
            setDeviceClass(deviceClass);
        }

        // Unlike the other values, this flag is always written, as false when the import lacks it,
        // and it goes directly to the store instead of through a setter.
        SettingsKey isNotAbleToRemove = SKIP_GOOGLE_ACCOUNT_ADDITION_KEY;
        boolean isNotAbleToRemoveStringValue = keyValueStore.getBoolean(isNotAbleToRemove.getGroup(), false);
        store.put(isNotAbleToRemove, StorageValue.of(isNotAbleToRemoveStringValue));

        final String accountRequestTokenUrl = keyValueStore.getString(ACCOUNT_REQUEST_TOKEN_URL_KEY.getGroup());
        if (accountRequestTokenUrl != null) {
            setAccountRequestTokenUrl(accountRequestTokenUrl);
        }

        // findInt returns null when the code is absent, which leaves the stored account type
        // unchanged.
        Integer accountTypeValue = keyValueStore.findInt(ACCOUNT_TYPE_KEY.getGroup());
        if (accountTypeValue != null) {
            setAccountType(AndroidWorkAccountType.fromInt(accountTypeValue));
        }

        String deviceVersion = keyValueStore.getString(ServerUpgradeHelper.DEVICE_VERSION_KEY.getGroup());
        if (deviceVersion != null) {
            // Only runs when the import carries a version. It may broadcast an upgrade notice.
            updateDeviceVersion(deviceVersion);
        }
    }

    /**
     * A key such as "DeploySvr3" or "PDS1" is enough to trigger the deploy server import.
     */
    private static boolean hasDeployServers(KeyValueStore keyValueStore) {
        for (String key : keyValueStore.getMap().keySet()) {
            if (key.startsWith("DeploySvr")
                    || key.startsWith("PDS")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads DeploySvr1, DeploySvr2 and onward, stopping at the first missing index. With
     * DeploySvr1, 2 and 4 present, 1 and 2 are stored and 4 is ignored.
     */
    private void readDeployServers(KeyValueStore keyValueStore) {
        int index = FIRST_INDEX;
        String deploySer = "DeploySvr" + index;
        String address = keyValueStore.getString(deploySer);
        while (address != null) {
            LOG.debug("deploySer:{}, address:{}", deploySer, address);

            storeDeployServer(address, index);

            index++;
            deploySer = "DeploySvr" + index;
            address = keyValueStore.getString(deploySer);
        }
    }

    /**
     * For each group from 1 to 4, reads the group prefix plus 1, 2 and onward until the first
     * missing index. The do-while always tries index 1, so an empty group costs one lookup.
     */
    private void readDeployServerGroups(KeyValueStore keyValueStore) {
        for (int groupIndex = FIRST_INDEX; groupIndex < MAX_DEPLOY_SERVER_GROUPS; groupIndex++) {
            String groupPrefix = DeployServerManager.sectionKeyFor(groupIndex);

            String deviceServerKey;
            String address;
            int deployServersIndex = INITIAL_INDEX;
            do {
                deployServersIndex++;
                deviceServerKey = groupPrefix + deployServersIndex;
                address = keyValueStore.getString(deviceServerKey);
                if (address != null) {
                    LOG.debug("deploySer:{}, address:{}", deviceServerKey, address);
                    storeDeployServerAddress(groupIndex, deployServersIndex, address);
                    // Assume sequential ordering
                }
            } while (address != null);
        }
    }

    private void storeDeployServer(String address, int index) {
        // The address string is stored unparsed under DeployServerManager.deployKeyAt(index).
        store.put(DeployServerManager.deployKeyAt(index), StorageValue.of(address));
    }

    private void disableProductionIfNeeded(int isProduction) {
        // Otherwise the existing or default value of true is kept
        if(isProduction != FIRST_INDEX)
            store.put(IS_PRODUCTION_KEY, StorageValue.of(false));
    }

    private void storeDeployServerAddress(int groupIndex, int serverIndex, String address) {
        store.put(DeployServerManager.keyFor(groupIndex, serverIndex), StorageValue.of(address));
    }

    private void enableSkipGoogleAccount(int isNotAbleToRemove) {
        // Otherwise the existing or default value of false is kept
        if (isNotAbleToRemove != INITIAL_INDEX)
            store.put(SKIP_GOOGLE_ACCOUNT_ADDITION_KEY, StorageValue.of(true));
    }

    @Override
    public void lock() {
        // Waits for the single permit without reacting to interrupts. Every call must be paired
        // with unlock.
        lock.acquireUninterruptibly();
    }

    @Override
    public void clearEnrollmentId() {
        store.remove(ENROLLMENT_ID_KEY);
    }

    @Override
    public void setAccountType(AndroidWorkAccountType accountType) {
        // A null type throws NullPointerException at toInt before anything is stored.
        store.put(ACCOUNT_TYPE_KEY, StorageValue.of(accountType.toInt()));
    }

    @Override
    public AndroidWorkAccountType getAccountType() {
        // An unset key reads as -1, which gives SKIP_GOOGLE_ACCOUNT. A stored code matching no
        // constant gives GOOGLE_MANAGED_ACCOUNTS.
        int accountType = store.get(ACCOUNT_TYPE_KEY).asInteger().or(-1);
        AndroidWorkAccountType message = AndroidWorkAccountType.fromInt(accountType);
        LOG.debug("AndroidWorkGoogleAccountType:{}", message.name());
        return message;
    }

    @Override
    public void setMethod(int method) {
        store.put(METHOD_KEY, StorageValue.of(method));
    }

    @Override
    public void setEnrolledUserEmail(String enrolledUserEmail) {
        // A null email removes the stored one.
        if (enrolledUserEmail == null)
            store.remove(ENROLLED_USER_EMAIL_KEY);
        else
            store.put(ENROLLED_USER_EMAIL_KEY, StorageValue.of(enrolledUserEmail));
    }

    @Override
    public boolean isInternalMode() {
        return internalMode.isInternalMode();
    }

    @Override
    public Optional<String> getAccountRequestTokenUrl() {
        return store.get(ACCOUNT_REQUEST_TOKEN_URL_KEY).asString();
    }

    @Override
    public void setCertId(String certId) {
        store.put(CERT_ID_KEY, StorageValue.of(certId));
    }

    @Override
    public Optional<String> getEnrolledUserEmail() {
        return store.get(ENROLLED_USER_EMAIL_KEY).asString();
    }

    @Override
    public void setDeviceName(String deviceName) {
        LOG.info("Renaming device to: {}", deviceName);
        store.put(DEVICE_NAME_KEY, StorageValue.of(deviceName));
    }

    @Override
    public void unlock() {
        // Must only follow a matching lock. A Semaphore release without an acquire adds a permit,
        // which would let two holders in at once.
        lock.release();
    }

    @Override
    public String getUuid() {
        String uuid = store.get(UUID_KEY)
                .asString().or("");
        // Lazily creates and stores a random UUID when none is stored or the stored one is empty,
        // so later calls return that same value.
        if (StringUtils.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            setUuid(uuid);
        }
        return uuid;
    }

    @Override
    public String getCertId() {
        return store.get(CERT_ID_KEY)
                .asString().or("");
    }

    @Override
    public void setInternalMode(boolean isInternalMode) {
        internalMode.setInternalMode(isInternalMode);
    }

    @Override
    public ServerWrapper getServerConnection() {
        // Needs both the device id and the token URL. Either one missing throws
        // IllegalStateException.
        if (!getDeviceId().isPresent()) {
            throw new java.lang.IllegalStateException("[ConnectionSettings] Must be a valid DeviceId!");
        }

        Optional<String> value = store.get(ACCOUNT_REQUEST_TOKEN_URL_KEY)
                .asString()
                .or(Optional.<String>absent());

        if (!value.isPresent()) {
            throw new java.lang.IllegalStateException("[ConnectionSettings] Key " + ACCOUNT_REQUEST_TOKEN_URL_KEY + " must be defined!");
        }

        final String serverAccount = value.get();
        // Every '!' is removed from the URL before it is handed to the factory, for example "a!b!"
        // becomes "ab".
        return new ServerWrapper(encryptor.create(serverAccount.replace("!", "")));
    }

    /**
     * The enrolment's manager, reached lazily: it injects these settings itself.
     */
    @Inject
    private Provider<EnrollmentManager> enrollment;

    @Override
    public Optional<String> getUserName() {
        // Read from the EnrollmentManager's key in this same store.
        return store.get(EnrollmentManager.USER_NAME_KEY).asString();
    }

    @Override
    public Optional<String> getPassword() {
        // The manager is resolved through the Provider at call time. A null or empty password
        // gives absent; otherwise the result is a new String built from its chars.
        Password password = enrollment.get().getPendingTask();
        if (password == null || password.isEmpty()) {
            return Optional.absent();
        }
        return Optional.of(new String(password.unsafeChars()));
    }

    // Waits until any current holder of the lock has released it
    @Override
    public void syncAccess() {
        // Acquires and releases at once, so it returns only after any current holder has called
        // unlock.
        lock();
        unlock();
    }
}
