/*
 * Implements the "DisableUnknownSources" feature with the platform user restriction
 * DISALLOW_INSTALL_UNKNOWN_SOURCES. A true feature state is the same as the restriction being set,
 * and both read and write go through the UserManager fetched from the injected Context.
 */
package app.restrictions2;

import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

import com.google.inject.Inject;

import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class UserManagerUnknownSourcesFeature extends SettingsBooleanFeature {

    private final UserManager userManager;

    @Inject
    public UserManagerUnknownSourcesFeature(SettingsStorage settingsStorage, Context context) {
        super(settingsStorage,
              DeviceFeature.createKey("DisableUnknownSources"));

        // Fetched from the Context once at construction and kept for the lifetime of the feature.
        this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public void setFeatureState(boolean enabled) {
        // For no_install_unknown_sources, a "disabled" flag - so here we pass through.
        userManager.setUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, enabled);
    }

    /**
     * A key missing from the restrictions Bundle reads as false, meaning unknown sources are not
     * disabled.
     */
    @Override
    public Boolean currentFeatureState() {
        // For no_install_unknown_sources, a "disabled" flag - so here we pass through.
        Bundle restrictions = userManager.getUserRestrictions();
        return restrictions.getBoolean(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    }
}
