/*
 * BatteryOptimizationController backed by the Samsung Knox ApplicationPolicy force-stop blacklist:
 * adding, checking and removing a package all act on that list, passing a one-element list.
 * Removal failures are only logged, while add failures become BatteryOptimizationException.
 */
package app.battery;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnoxBatteryOptimizationController implements BatteryOptimizationController {
    private static final Logger LOG =
            LoggerFactory.getLogger(KnoxBatteryOptimizationController.class);
    private final ApplicationPolicy applicationPolicy;

    @Inject
    public KnoxBatteryOptimizationController(final ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public void removeFromWhitelist(final String packageName) {
        try {
            boolean result =
                    applicationPolicy.removePackagesFromForceStopBlackList(
                            Collections.singletonList(packageName));

            // A false result means Knox did not apply the change, but removal still returns
            // normally.
            if (!result) {
                LOG.error("Failed to stop agent battery optimization inclusion");
            }
        } catch (SecurityException e) {
            LOG.error("Failed to stop agent battery optimization inclusion", e);
        }
    }

    @Override
    public boolean isWhitelisted(final String packageName) {
        try {
            // A SecurityException is logged and reported as not whitelisted, so callers cannot
            // tell it apart from a package that is absent from the list.
            return applicationPolicy.getPackagesFromForceStopBlackList().contains(packageName);
        } catch (SecurityException e) {
            LOG.error("Failed to fetch battery optimization inclusion list", e);
        }
        return false;
    }

    @Override
    public void addToWhitelist(final String packageName) throws BatteryOptimizationException {
        try {
            boolean result =
                    applicationPolicy.addPackagesToForceStopBlackList(
                            Collections.singletonList(packageName));

            // A false result and a SecurityException both raise the same message, with the
            // exception kept as the cause, so BatteryOptimizeCommand turns either one into a
            // script failure.
            if (!result) {
                throw new BatteryOptimizationException("Failed to start agent battery optimization exclusion");
            }
        } catch (SecurityException e) {
            throw new BatteryOptimizationException("Failed to start agent battery optimization exclusion", e);
        }
    }
}
