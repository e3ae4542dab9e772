/*
 * BatteryOptimizationController for Samsung Knox that changes the battery optimization whitelist
 * through ApplicationPolicy. Changes name the target by an AppIdentity built from the package
 * name, while isWhitelisted only checks package names in the returned list. Status 0 counts as
 * success. Any other status is turned into text by describeError, then logged on removal or thrown
 * on add.
 */
package app.battery;

import com.google.inject.Inject;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.application.ApplicationPolicy;

import knox.AppIdentityFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungAppIdentityController implements BatteryOptimizationController {
    private static final Logger LOG =
            LoggerFactory.getLogger(SamsungAppIdentityController.class);
    private final AppIdentityFactory appIdentityProvider;
    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungAppIdentityController(
            final AppIdentityFactory appIdentityProvider,
            final ApplicationPolicy applicationPolicy) {
        this.appIdentityProvider = appIdentityProvider;
        this.applicationPolicy = applicationPolicy;
    }

    // Maps the whitelist result codes to readable text.
    private static String describeError(int errorCode) {
        // Only -3 and -1 have their own text. Any other nonzero code, such as -2, reads as unknown
        // error.
        switch (errorCode) {
            case -3:
                return "signature mismatch";
            case -1:
                return "invalid input";
            default:
                return "unknown error";
        }
    }
    @Override
    public void removeFromWhitelist(String packageName) {
        // Removal has no SecurityException handling, so such an exception from either call reaches
        // the caller.
        AppIdentity appIdentity = appIdentityProvider.createAppIdentity(packageName);
        int status = applicationPolicy.removePackageFromBatteryOptimizationWhiteList(appIdentity);

        if (status != 0) {
            LOG.error("Failed to stop agent battery optimization exclusion: {} ({})",
                    describeError(status), status);
        }
    }

    @Override
    public boolean isWhitelisted(String packageName) {
        return applicationPolicy.getPackagesFromBatteryOptimizationWhiteList().contains(packageName);
    }

    @Override
    public void addToWhitelist(String packageName) throws BatteryOptimizationException {
        // The identity is created before the try, so an exception from createAppIdentity is not
        // wrapped in BatteryOptimizationException.
        AppIdentity appIdentity = appIdentityProvider.createAppIdentity(packageName);
        try {
            int status = applicationPolicy.addPackageToBatteryOptimizationWhiteList(appIdentity);

            // For example, status -3 throws with a message ending in "signature mismatch (-3)".
            if (status != 0) {
                throw new BatteryOptimizationException(
                        String.format("Failed to start agent battery optimization exclusion: %s (%d)",
                                describeError(status), status));
            }
        } catch (SecurityException e) {
            throw new BatteryOptimizationException("Failed to start agent battery optimization exclusion with SecurityException", e);
        }
    }
}
