/*
 * Ties the "DisableInstallationFromUnknownSourcesPersonal" setting to the
 * UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES restriction through DeviceDpmWrapper, with both
 * Boolean arguments to RestrictionFeature set to FALSE.
 */
package devicepolicy2;

import android.os.UserManager;

import com.google.inject.Inject;

import device.policy.DeviceDpmWrapper;

import app.settings.SettingsStorage;

public class DisableUnknownSourcesPersonalFeature extends RestrictionFeature {

    @Inject
    protected DisableUnknownSourcesPersonalFeature(SettingsStorage settingsStorage,
                                                   DeviceDpmWrapper deviceWrapper) {
        super("DisableInstallationFromUnknownSourcesPersonal",
                UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, settingsStorage,
                Boolean.FALSE, Boolean.FALSE, deviceWrapper);
    }
}
