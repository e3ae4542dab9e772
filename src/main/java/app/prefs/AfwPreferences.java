package app.prefs;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/**
 * The agent's Android for Work state, kept in the preference store {@value #STORE_NAME}: the
 * provisioning stage, whether the device is COPE (a company-owned device with a work profile),
 * and the flags the provisioning steps leave for later starts. Before anything is stored the stage
 * is {@link ProvisionStage#NOT_PROVISION} and every flag is false.
 *
 * <p>The COPE flag is read under several names by its callers (isCope, isCopeDevice,
 * isCopeEnabled, isCopeManagedDevice, isFlagSet, hasProfileAgent, isEnabled,
 * isInManagedDeviceWithWorkProfileMode); so is the stage (getStage, getProvisionStage,
 * getProvisioningStage).
 */
public class AfwPreferences {

    static final String STORE_NAME = "afw_preferences";
    static final String STAGE_KEY = "provision_stage";
    static final String COPE_KEY = "is_cope";
    static final String WIPE_REQUIRED_KEY = "wipe_required";
    static final String COPE_RESTRICTIONS_KEY = "cope_default_restrictions_applied";
    static final String EXCHANGE_CONFIGURED_KEY = "exchange_configured";
    static final String WORK_PROFILE_DISABLED_KEY = "work_profile_disabled";
    static final String EXCHANGE_ID_KEY = "exchange_id";
    static final String EXCHANGE_EMAIL_KEY = "exchange_email";
    static final String EXCHANGE_ACCOUNT_ID_KEY = "exchange_account_id";
    static final String EXCHANGE_POLICY_HASH_KEY = "exchange_policy_hash";
    static final String SNAPSHOT_SENT_KEY = "snapshot_sent";

    private final PreferenceStore store;

    @Inject
    public AfwPreferences(ValueLookup storageProvider) {
        store = storageProvider.resolveDefault(STORE_NAME);
    }

    public int getProvisionStage() {
        return store.getInt(STAGE_KEY, ProvisionStage.NOT_PROVISION.getStage());
    }

    public int getStage() {
        return getProvisionStage();
    }

    public int getProvisioningStage() {
        return getProvisionStage();
    }

    public ProvisionStage getProvisionState() {
        return ProvisionStage.fromInt(getProvisionStage()).or(ProvisionStage.NOT_PROVISION);
    }

    public void setProvisionStage(ProvisionStage stage) {
        store.applyEdits(new PreferenceEditor(false).putInt(STAGE_KEY, stage.getStage()));
    }

    public void setProvisioningStage(ProvisionStage stage) {
        setProvisionStage(stage);
    }

    /** True once provisioning has completed. */
    public boolean isProvisioned() {
        return getProvisionStage() == ProvisionStage.COMPLETED_PROVISION.getStage();
    }

    public boolean isAfwProvisioned() {
        return isProvisioned();
    }

    public void setCope(boolean cope) {
        putBoolean(COPE_KEY, cope);
    }

    public boolean isCope() {
        return store.getBoolean(COPE_KEY, false);
    }

    public boolean isCopeDevice() {
        return isCope();
    }

    public boolean isCopeEnabled() {
        return isCope();
    }

    public boolean isCopeManagedDevice() {
        return isCope();
    }

    public boolean isFlagSet() {
        return isCope();
    }

    public boolean hasProfileAgent() {
        return isCope();
    }

    public boolean isEnabled() {
        return isCope();
    }

    public boolean isInManagedDeviceWithWorkProfileMode() {
        return isCope();
    }

    public boolean isWipeRequired() {
        return store.getBoolean(WIPE_REQUIRED_KEY, false);
    }

    public void setWipeRequired(boolean required) {
        putBoolean(WIPE_REQUIRED_KEY, required);
    }

    /** True while the COPE work profile is turned off. */
    public boolean isWorkProfileDisabled() {
        return store.getBoolean(WORK_PROFILE_DISABLED_KEY, false);
    }

    public void setWorkProfileDisabled(boolean disabled) {
        putBoolean(WORK_PROFILE_DISABLED_KEY, disabled);
    }

    /**
     * Stored by the COPE device owner with the snapshot that a settled change of its work
     * profile's connection sends (agent.messaging.CopeManagedDeviceCopeServiceManager).
     */
    public void setSnapshotSent(boolean sent) {
        putBoolean(SNAPSHOT_SENT_KEY, sent);
    }

    public boolean isCopeDefaultRestrictionsApplied() {
        return store.getBoolean(COPE_RESTRICTIONS_KEY, false);
    }

    public void setCopeDefaultRestrictionsApplied(boolean applied) {
        putBoolean(COPE_RESTRICTIONS_KEY, applied);
    }

    public void setExchangeConfigured(boolean configured) {
        putBoolean(EXCHANGE_CONFIGURED_KEY, configured);
    }

    /*
     * The Gmail Exchange account's state (app.exchange.ExchangeEmailPolicy): its Exchange device
     * id, e-mail address, account id and policy hash. "Account created" is the Exchange configured
     * flag that the activation sets (email.sync.ExchangeActivationHandler).
     */
    public String getExchangeId() {
        return store.getString(EXCHANGE_ID_KEY, null);
    }

    public void setExchangeId(String exchangeId) {
        putString(EXCHANGE_ID_KEY, exchangeId);
    }

    public String getEmailAddress() {
        return store.getString(EXCHANGE_EMAIL_KEY, null);
    }

    public void setEmailAddress(String emailAddress) {
        putString(EXCHANGE_EMAIL_KEY, emailAddress);
    }

    public String getAccountId() {
        return store.getString(EXCHANGE_ACCOUNT_ID_KEY, null);
    }

    public void setAccountId(String accountId) {
        putString(EXCHANGE_ACCOUNT_ID_KEY, accountId);
    }

    public String getPolicyHash() {
        return store.getString(EXCHANGE_POLICY_HASH_KEY, null);
    }

    public void setPolicyHash(String policyHash) {
        putString(EXCHANGE_POLICY_HASH_KEY, policyHash);
    }

    public boolean isAccountCreated() {
        return store.getBoolean(EXCHANGE_CONFIGURED_KEY, false);
    }

    public void setAccountCreated(boolean created) {
        setExchangeConfigured(created);
    }

    /** The Exchange state is whole: an account marked created has its Exchange id. */
    public boolean isConfigValid() {
        return !isAccountCreated() || getExchangeId() != null;
    }

    /** Clears the Exchange account's state (the provisioning state stays). */
    public void clear() {
        store.applyEdits(new PreferenceEditor(false).remove(EXCHANGE_ID_KEY).remove(EXCHANGE_EMAIL_KEY)
                .remove(EXCHANGE_ACCOUNT_ID_KEY).remove(EXCHANGE_POLICY_HASH_KEY).remove(EXCHANGE_CONFIGURED_KEY));
    }

    private void putString(String key, String value) {
        store.applyEdits(value == null ? new PreferenceEditor(false).remove(key)
                : new PreferenceEditor(false).putString(key, value));
    }

    private void putBoolean(String key, boolean value) {
        store.applyEdits(new PreferenceEditor(false).putBoolean(key, value));
    }
}
