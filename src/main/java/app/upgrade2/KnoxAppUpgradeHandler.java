/*
 * Handler that maps enable and disable onto the disable-update blacklist of the Knox
 * ApplicationPolicy, splitting the package string on commas. It holds no state beyond the injected
 * policy.
 */
package app.upgrade2;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnoxAppUpgradeHandler implements AppUpgradeHandler {

    private static final String SEPARATOR = ",";
    private static final Logger LOG = LoggerFactory.getLogger(KnoxAppUpgradeHandler.class);

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public KnoxAppUpgradeHandler(ApplicationPolicy applicationPolicy){
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public boolean enable(String packages) {
        boolean result;

        // Unlike disable, this method accepts an empty string, which clears the whole blacklist
        // and allows upgrades for every package again.
        if (packages.isEmpty()) {
            LOG.debug("Enable app upgrade for all packages..");
            result = applicationPolicy.clearDisableUpdateBlackList();
        }
        else {
            // String.split drops trailing empty strings but keeps inner ones, so "a,,b" passes
            // ["a", "", "b"] to the policy.
            List<String> packageList = Arrays.asList(packages.split(SEPARATOR));
            LOG.debug("Enable app upgrade for : {}", packageList);
            result = applicationPolicy.removePackagesFromDisableUpdateBlackList(packageList);
        }
        return result;
    }

    @Override
    public boolean disable(String packages) {
        // Empty input skips the policy entirely and returns false.
        boolean result = false;

        if (!packages.isEmpty()) {
            List<String> packageList = Arrays.asList(packages.split(SEPARATOR));
            LOG.debug("Disable app upgrade for : {}", packageList);
            result = applicationPolicy.addPackagesToDisableUpdateBlackList(packageList);
        }

        return result;
    }
}
