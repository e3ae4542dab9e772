/*
 * Sets and reads the unknown-sources restriction through the INSTALL_NON_MARKET_APPS secure
 * setting. Writes go through DevicePolicyManager.setSecureSetting as the device admin, while reads
 * use the context's content resolver. The setting holds 1 when non-market installs are allowed and
 * 0 when they are blocked, so the restriction counts as applied exactly when the value reads 0.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager to apply or clear 'install non-marketplace apps' restriction through the secure setting.
 */
public class AfwManagedProfileUnknownSourcesRestrictionManager extends UnknownSourcesRestrictionManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwManagedProfileUnknownSourcesRestrictionManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName deviceAdmin;
    private final Context context;

    @Inject
    public AfwManagedProfileUnknownSourcesRestrictionManager(Context context,
                                                             @Admin ComponentName deviceAdmin,
                                                             DevicePolicyManager devicePolicyManager) {
        this.context = context;
        this.deviceAdmin = deviceAdmin;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public void disableRestrictionForCurrentUser() {
        LOGGER.debug("Disable unknown sources restriction");
        devicePolicyManager.setSecureSetting(deviceAdmin, Settings.Secure.INSTALL_NON_MARKET_APPS, "1");
    }

    @Override
    public void enableRestrictionForCurrentUser() {
        LOGGER.debug("Enable unknown sources restriction");
        devicePolicyManager.setSecureSetting(deviceAdmin, Settings.Secure.INSTALL_NON_MARKET_APPS, "0");
    }

    @Override
    public boolean isRestrictionAppliedForCurrentUser() {
        // Defaults to false, so a setting that cannot be found reports the restriction as not
        // applied.
        boolean retVal = false;

        try {
            // For example, a stored value of 0 returns true and a value of 1 returns false; any
            // non-zero value counts as unrestricted.
            retVal = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 0;
        } catch (Settings.SettingNotFoundException e) {
            LOGGER.error("Exception while getting INSTALL_NON_MARKET_APPS value", e);
        }

        return retVal;
    }
}
