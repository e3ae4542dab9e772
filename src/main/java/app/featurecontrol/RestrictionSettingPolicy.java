/*
 * A GlobalSettingsManager whose writes go through a DeviceDpmWrapper. writeSetting turns the
 * SettingsKey into a setting name with the inherited getSettingName and stores the value unchanged
 * as a global setting.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import device.policy.DeviceDpmWrapper;
import devicepolicy2.SettingsKey;

public class RestrictionSettingPolicy extends GlobalSettingsManager {

    private final DeviceDpmWrapper restrictionStore;

    @Inject
    public RestrictionSettingPolicy(@Admin final ComponentName admin, final Context context, final DevicePolicyManager devicePolicyManager, final DeviceDpmWrapper restrictionStore) {
        // The admin, context and policy manager go to the parent; only the wrapper is kept here,
        // and only writeSetting uses it.
        super(admin, context, devicePolicyManager);

        this.restrictionStore = restrictionStore;
    }

    @Override
    public void writeSetting(SettingsKey key, String value) {
        restrictionStore.setGlobalSetting(getSettingName(key), value);
    }
}
