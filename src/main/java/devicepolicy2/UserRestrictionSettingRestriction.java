/*
 * Builds on GlobalSettingFeature but replaces how state is applied: setFeatureState writes "1" or
 * "0" for the global setting through DeviceDpmWrapper. The base still receives every argument,
 * including the setting name and the inversion flag.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;
import app.settings.SettingsKey;
import device.policy.DeviceDpmWrapper;

/**
 * Controls changes of a global setting based on a policy by writing the corresponding setting value.
 */
public class UserRestrictionSettingRestriction extends GlobalSettingFeature {

    /**
     * Copies of the setting name and inversion flag that are also handed to the base, kept here
     * for setFeatureState.
     */
    private final String settingName2;
    private final DeviceDpmWrapper settingsWriter;
    private final boolean inverted2;

    public UserRestrictionSettingRestriction(ComponentName adminComponentName,
                                             SettingsStorage settingsStorage,
                                             SettingsKey settingKey,
                                             DevicePolicyManager devicePolicyManager,
                                             Context context,
                                             Boolean defaultState,
                                             Boolean forceDefaultState,
                                             String settingName,
                                             boolean invertedStates,
                                             DeviceDpmWrapper settingsWriter) {
        // The base also receives the default and forced-default states; this class never reads
        // them.
        super(adminComponentName, settingsStorage, settingKey, devicePolicyManager, context, defaultState, forceDefaultState, settingName, invertedStates);
        this.settingName2 = settingName;
        this.inverted2 = invertedStates;
        this.settingsWriter = settingsWriter;
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureControlException {
        // Inversion flips the feature state into the setting value. With invertedStates true,
        // enabled=true gives realState=false.
        boolean realState = inverted2 ? !enabled : enabled;
        // Following that example, the setting is written as "0"; without inversion, enabled=true
        // writes "1".
        settingsWriter.setGlobalSetting(settingName2, realState ? "1" : "0");
    }
}
