/*
 * Keeps Azure conditional access state in settings storage across three namespaces. The device,
 * tenant and user ids live in one section; the SSO tokens, pending-update flag and notify type are
 * single values; the heartbeat interval and test-client flag sit in a settings section. Compliance
 * info is loaded lazily into a field, and setComplianceInfo and clearComplianceInfo keep that
 * field in step with storage. The test-client flag is read once and then kept for the instance's
 * lifetime. Missing values fall back to empty strings, false, 180 minutes or SHARED_USER.
 */
package azure.compliance;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.TimeUnit;

import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import comm.messages.NotifyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages Azure Conditional Access settings in the storage.
 */
@Singleton
public class AzureConditionalAccessManager {
    /**
     * Section holding the three compliance ids; clearComplianceInfo deletes the whole section at
     * once.
     */
    private static final String CONDITIONAL_ACCESS_NAMESPACE = "AzureConditionalAccess";
    private static final String SSO_NAMESPACE = "AzureSso";
    private static final String SETTINGS_NAMESPACE = "AzureConditionalAccessSettings";
    private static final String HEARTBEAT_INTERVAL_KEY = "HeartbeatIntervalInMinutes";

    private static final Logger LOG = LoggerFactory.getLogger(AzureConditionalAccessManager.class);

    private static final String TENANT_ID_KEY = "TenantId";
    private static final String USER_ID_KEY = "UserId";
    private static final String DEVICE_ID_KEY = "DeviceId";
    private static final String TEST_CLIENT_KEY = "TestClient";
    /**
     * Default for absent strings, and the value hasDeviceId treats as having no id.
     */
    private static final String EMPTY_STRING = "";

    private static final SettingsKey ACCESS_TOKEN_KEY = SettingsKey.of(SSO_NAMESPACE, "AccessToken");
    private static final SettingsKey IDENTITY_TOKEN_KEY = SettingsKey.of(SSO_NAMESPACE, "IdentityToken");
    private static final SettingsKey PENDING_UPDATE_KEY = SettingsKey.of(SSO_NAMESPACE, "PendingUpdate");
    private static final SettingsKey NOTIFY_TYPE_KEY = SettingsKey.of(SSO_NAMESPACE, "NotifyType");

    private final SettingsStorage storage;
    /**
     * In-memory copy of the stored ids; null means not loaded yet, so the next getComplianceInfo
     * reads storage again.
     */
    private ComplianceInfo complianceInfo;
    /**
     * Boxed so null can mean not read yet; nothing resets it, so later storage changes to the flag
     * are not seen by this instance.
     */
    private Boolean testClientCache;

    @Inject
    public AzureConditionalAccessManager(SettingsStorage storage) {
        this.storage = storage;
    }

    public void clearComplianceInfo() {
        LOG.debug("Clearing compliance info");
        storage.deleteSection(CONDITIONAL_ACCESS_NAMESPACE);
        // Dropping the cache keeps the next read consistent with the deleted section, which then
        // yields three empty ids.
        complianceInfo = null;
    }

    public void clearPendingUpdate() {
        storage.deleteValue(PENDING_UPDATE_KEY);
    }

    public void clearTokens() {
        storage.deleteValue(ACCESS_TOKEN_KEY);
        storage.deleteValue(IDENTITY_TOKEN_KEY);
    }

    public ComplianceInfo getComplianceInfo() {
        if (complianceInfo == null) {
            final SettingsSection section = storage.getSection(CONDITIONAL_ACCESS_NAMESPACE);
            // Each absent entry becomes an empty string, so with nothing stored the cached info
            // holds three empty ids rather than nulls.
            complianceInfo = new ComplianceInfo(section.getEntry(DEVICE_ID_KEY).asString().or(EMPTY_STRING),
                    section.getEntry(TENANT_ID_KEY).asString().or(EMPTY_STRING),
                    section.getEntry(USER_ID_KEY).asString().or(EMPTY_STRING));
        }
        return complianceInfo;
    }

    public long getHeartbeatIntervalMinutes() {
        // With no stored interval this returns TimeUnit.HOURS.toMinutes(3), that is 180 minutes.
        return storage.getSection(SETTINGS_NAMESPACE)
                .getEntry(HEARTBEAT_INTERVAL_KEY).asLong()
                .or(TimeUnit.HOURS.toMinutes(3));
    }

    public NotifyType getNotifyType() {
        // Stored as an int; when absent, SHARED_USER's int code is used and converted back through
        // fromInt.
        return NotifyType.fromInt(storage
                .getValue(NOTIFY_TYPE_KEY).asInteger()
                .or(NotifyType.SHARED_USER.toInt()));
    }

    public String getAccessToken() {
        return storage.getValue(ACCESS_TOKEN_KEY).asString().or(EMPTY_STRING);
    }

    public String getIdentityToken() {
        return storage.getValue(IDENTITY_TOKEN_KEY).asString().or(EMPTY_STRING);
    }

    public boolean hasDeviceId() {
        // Goes through getComplianceInfo, so it may trigger the lazy load; false when the stored
        // id is empty or absent.
        return !EMPTY_STRING.equals(getComplianceInfo().getDeviceId());
    }

    public boolean isPendingUpdate() {
        return storage.getValue(PENDING_UPDATE_KEY).asBoolean().or(false);
    }

    public void setComplianceInfo(ComplianceInfo complianceInfo) {
        // The field is set first, then all three ids are put into the section and written with a
        // single saveSection call.
        this.complianceInfo = complianceInfo;
        final SettingsSection section = storage.getSection(CONDITIONAL_ACCESS_NAMESPACE);
        section.putEntry(USER_ID_KEY, StorageValue.of(complianceInfo.getUserId()));
        section.putEntry(TENANT_ID_KEY, StorageValue.of(complianceInfo.getTenantId()));
        section.putEntry(DEVICE_ID_KEY, StorageValue.of(complianceInfo.getDeviceId()));
        storage.saveSection(section);
    }

    public void setNotifyType(NotifyType notifyType) {
        storage.setValue(NOTIFY_TYPE_KEY, StorageValue.of(notifyType.toInt()));
    }

    public void setAccessToken(String value) {
        storage.setValue(ACCESS_TOKEN_KEY, StorageValue.of(value));
    }

    public void setIdentityToken(String value) {
        storage.setValue(IDENTITY_TOKEN_KEY, StorageValue.of(value));
    }

    public void markPendingUpdate() {
        // Stays set until clearPendingUpdate deletes it; after that isPendingUpdate reads the
        // default false again.
        storage.setValue(PENDING_UPDATE_KEY, StorageValue.of(true));
    }

    public boolean isTestClient() {
        if (testClientCache == null) {
            testClientCache = storage.getSection(SETTINGS_NAMESPACE)
                    .getEntry(TEST_CLIENT_KEY)
                    .asBoolean()
                    .or(false);
        }
        return testClientCache;
    }
}
