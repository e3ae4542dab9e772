/*
 * Blocks and unblocks app launches on Sony devices through the DevicePolicies application list 0,
 * acting on behalf of the device admin. Disabling adds the package to that list, enabling removes
 * it, and the launch check tests membership. A package counts as launch-enabled exactly when it is
 * not listed. These are overrides of hooks in ApplicationControlManagerWithSettingsControl, which
 * also receives the manual blacklist processor and the never-block list manager.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyApplicationControlManager extends ApplicationControlManagerWithSettingsControl {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonyApplicationControlManager.class);

    private final DevicePolicies devicePolicies;
    private final ComponentName admin;

    @Inject
    public SonyApplicationControlManager(final @Admin ComponentName admin, final DevicePolicies devicePolicies,
                                         final ManualBlacklistProcessor manualBlacklistProcessor,
                                         final NeverBlockListManager neverBlockListManager) {
        super(manualBlacklistProcessor, neverBlockListManager);
        this.devicePolicies = devicePolicies;
        this.admin = admin;
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(final String packageName) {
        boolean result;
        try {
            // Listing means blocked, hence the negation. Any Throwable is treated as enabled, so a
            // failing vendor call never reports an app as blocked.
            result = !devicePolicies.isApplicationListed(admin, packageName, 0);
        } catch (final Throwable e) {
            LOGGER.warn("Failed to check if application launch is enabled, assuming it is", e);
            result = true;
        }
        return result;
    }

    @Override
    public void doDisableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        LOGGER.debug("begin - packageName: {}", packageName);
        try {
            // The package is wrapped in a one-element array. List index 0 here must match the
            // check and the removal for the three methods to agree.
            devicePolicies.addApplicationsToList(admin, new String[]{packageName}, 0);
        } catch (final Throwable e) {
            LOGGER.error("Failed to disable application launch", e);
            throw new ApplicationControlManagerException(String.format("Failed to disable application launch %s", packageName), e, packageName);
        }
        LOGGER.debug("end");
    }

    @Override
    public void doEnableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        LOGGER.debug("begin - packageName: {}", packageName);
        try {
            devicePolicies.removeApplicationsFromList(admin, new String[]{packageName}, 0);
        } catch (final Exception e) {
            LOGGER.error("Failed to enable application launch", e);
            throw new ApplicationControlManagerException(String.format("Failed to enable application launch %s", packageName), e, packageName);
        }
        LOGGER.debug("end");
    }
}
