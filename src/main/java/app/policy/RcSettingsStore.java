package app.policy;

import android.os.Build;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;
import app.util2.Enums;

import app.text.Joiner2;

import strings.StringKey;

import java.util.Set;

/**
 * Basic data store for RC related configuration. Acts as facade to write read to/from preferences.
 */
public class RcSettingsStore {
    /**
     * Holds the RcApi name under its own key. clearRc removes only this key, so the cached MDM
     * configuration is kept.
     */
    private static final String RC_PREF_KEY = "rc";
    static final String APP_KEY = "app";
    static final String ACTIVE_MDMS_KEY = "activeMdms";
    static final String DORMANT_MDMS_KEY = "dormantMdms";
    static final String VENDOR_KEY = "vendor";
    static final String SIGNATURE_KEY = "signature";
    static final String RC_SIGNATURE_KEY = "rc_signature";
    static final String SAMSUNG_LEGACY_KEY = "samsungLegacy";
    static final String PLATFORM_KEY = "platform";
    static final String MODEL_KEY = "model";

    /**
     * Must match the ";" split in parseMdmSet, or saved MDM sets will not read back. MDM names
     * therefore must not contain ";".
     */
    private static final Joiner2 SEPARATOR = Joiner2.on(";");

    private final PreferenceStore preferences;

    @Inject
    public RcSettingsStore(final ValueLookup preferences) {
        // Every key in this class is stored in the preference store resolved under APP_KEY.
        this.preferences = preferences.resolveDefault(APP_KEY);
    }

    private static Set<DeviceModel2> parseMdmSet(String string) {
        return DeviceModel2.forNames(string.split(";"));
    }

    private void saveDormantMdms(Set<DeviceModel2> dormantMdms) {
        preferences.apply(new PreferenceEditor(false)
                .putString(DORMANT_MDMS_KEY, SEPARATOR.join(Enums.toNames(dormantMdms))));
    }

    /**
     * Explicitly tells the DS to no longer consider the given MDM as a dormant one.
     * @param mdm active MDM backend that is no longer considered dormant
     */
    public void removeDormantMdm(final DeviceModel2 mdm) {
        // The set is changed in place, so getDormantMdms must return a mutable set. Removing an
        // MDM that is not present rewrites the same set.
        final Set<DeviceModel2> dormantMdmNames = getDormantMdms();
        dormantMdmNames.remove(mdm);
        saveDormantMdms(dormantMdmNames);
    }

    /**
     * Clear entire cached RC API configuration regardless of MDM. After this call,
     * {@link #getRcApi()} will report {@link Optional#absent()}.
     */
    public void clearRc() {
        PreferenceEditor editor = new PreferenceEditor(false);
        editor.remove(RC_PREF_KEY);

        preferences.apply(editor);
    }

    public Set<DeviceModel2> getDormantMdms() {
        return parseMdmSet(preferences.getString(DORMANT_MDMS_KEY, ""));
    }

    /**
     * Returns the current cached RC-API configuration for a detected MDM.
     * @return configuration for current MDM. Absent if no MDM detection was yet performed.
     */
    public Optional<ApiConfiguration> getActiveConfiguration() {
        // Both keys are required. saveConfiguration always writes them, so having both present
        // marks a completed detection.
        final String activeMdmNames = preferences.getString(ACTIVE_MDMS_KEY, null);
        final String vendorName = preferences.getString(VENDOR_KEY, null);

        if (activeMdmNames != null && vendorName != null) {
            // Defaults apply when a value was never stored: ICE_CREAM_SANDWICH platform, unsigned
            // DS, no model.
            final int platformVersion = preferences.getInt(PLATFORM_KEY, Build.VERSION_CODES.ICE_CREAM_SANDWICH);
            final boolean platformSignedDs = preferences.getBoolean(SIGNATURE_KEY, false);
            final String model = preferences.getString(MODEL_KEY, null);
            final String dormantMdmNames = preferences.getString(DORMANT_MDMS_KEY, "");
            // An unknown vendor name falls back to Vendor2.GENERIC.
            final Optional<Vendor2> vendor = Vendor2.forName(vendorName);
            final Optional<DeviceModel> deviceModel = DeviceModel.forName(model);

            final Set<DeviceModel2> activeMdms = parseMdmSet(activeMdmNames);
            final Set<DeviceModel2> dormantMdms = parseMdmSet(dormantMdmNames);

            final boolean hasRcSignature = preferences.getBoolean(RC_SIGNATURE_KEY, false);
            // When SAMSUNG_LEGACY_KEY was never stored, the flag is derived from the active MDM
            // set instead.
            final boolean samsungLegacy = preferences.getBoolean(SAMSUNG_LEGACY_KEY,
                    EnterpriseClassProbe.containsSamsungMdm4(activeMdms));

            return Optional.of(new ApiConfiguration(vendor.or(Vendor2.GENERIC),
                    platformVersion, platformSignedDs, hasRcSignature, samsungLegacy, deviceModel, activeMdms, activeMdms,
                    dormantMdms, StringKey.EMPTY));
        }
        return Optional.absent();
    }

    /**
     * Returns the cached identifier of an RC-API that might not correspond to an officially supported {@link RcApi}
     * entry but used in some place to support legacy code at least.
     *
     * @return resolved identifier for RC API. Absent if no RC API detection was done yet.
     */
    public Optional<RcApi> getRcApi() {
        // Reads only RC_PREF_KEY. saveRcApi writes it and clearRc removes it; saveConfiguration
        // never touches it.
        return RcApi.forName(preferences.getString(RC_PREF_KEY, null));
    }

    /**
     * Saves all relevant properties of the given DS configuration that refers to the current MDM.
     * @param dsConfig current detected DS configuration with active MDM restrictions
     */
    public void saveConfiguration(ApiConfiguration dsConfig) {
        final PreferenceEditor editor = new PreferenceEditor(false);

        // preferences for multi-mdm support
        editor.putString(ACTIVE_MDMS_KEY, SEPARATOR.join(dsConfig.getActiveMdmNames()));
        // Overwrites whatever addDormantMdm or removeDormantMdm stored before.
        editor.putString(DORMANT_MDMS_KEY, SEPARATOR.join(dsConfig.getDormantMdmNames()));

        editor.putString(VENDOR_KEY, dsConfig.getVendor().name());
        editor.putInt(PLATFORM_KEY, dsConfig.getPlatformVersion());
        editor.putBoolean(SIGNATURE_KEY, dsConfig.isSigned());
        editor.putBoolean(RC_SIGNATURE_KEY, dsConfig.hasRcSignature());
        editor.putBoolean(SAMSUNG_LEGACY_KEY, dsConfig.isSamsungLegacy());

        // Nothing in this class removes MODEL_KEY. A configuration without a model therefore keeps
        // the previously saved model.
        if (dsConfig.getModel().isPresent()) {
            editor.putString(MODEL_KEY, dsConfig.getModel().get().name());
        }
        preferences.apply(editor);
    }

    /**
     * Saves the canonical identifier of a RC API previously detected as compatible for the current MDM.
     * @param rcApi supported RC API for current MDM
     */
    public void saveRcApi(RcApi rcApi) {
        // Stored by enum constant name, so renaming a constant makes saved values unreadable
        // through forName.
        preferences.apply(new PreferenceEditor(false).putString(RC_PREF_KEY, rcApi.name()));
    }

    /**
     * Explicitly tells the DS to treat the given MDM as a dormant one. The given MDM must not necessarily be the
     * same as detected by detecting the current active Android Enterprise Policy Plugin backend - a dormant MDM is
     * still accepted and active on the server side.
     * @param mdm not(!) active MDM backend that should be treat as dormant
     */
    public void addDormantMdm(final DeviceModel2 mdm) {
        // The set is changed in place. Adding an MDM that is already dormant leaves the stored set
        // unchanged.
        final Set<DeviceModel2> dormantMdmNames = getDormantMdms();
        dormantMdmNames.add(mdm);
        saveDormantMdms(dormantMdmNames);
    }
}
