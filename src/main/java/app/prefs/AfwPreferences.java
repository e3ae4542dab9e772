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

    public boolean isCopeDefaultRestrictionsApplied() {
        return store.getBoolean(COPE_RESTRICTIONS_KEY, false);
    }

    public void setCopeDefaultRestrictionsApplied(boolean applied) {
        putBoolean(COPE_RESTRICTIONS_KEY, applied);
    }

    public void setExchangeConfigured(boolean configured) {
        putBoolean(EXCHANGE_CONFIGURED_KEY, configured);
    }

    private void putBoolean(String key, boolean value) {
        store.applyEdits(new PreferenceEditor(false).putBoolean(key, value));
    }
}
