/*
 * Upgrade listener that, on an OS upgrade, removes every package from the Knox force-stop
 * blacklist in one call. It then adds each of those packages to the battery-optimization
 * whitelist. The account-addition cleanup for agent upgrades is inherited from
 * AccountAdditionCleanup.
 */
package garvanix;

import app.battery.BatteryOptimizationController;
import app.battery.BatteryOptimizationException;

import com.samsung.android.knox.accounts.EmailPolicy;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForceStopBlacklistCleanup extends AccountAdditionCleanup {
    private static final Logger LOG = LoggerFactory.getLogger(ForceStopBlacklistCleanup.class);
    private final ApplicationPolicy applicationPolicy;
    private final BatteryOptimizationController batteryOptimizationList;

    @Inject
    public ForceStopBlacklistCleanup(ApplicationPolicy applicationPolicy, BatteryOptimizationController batteryOptimizationList,
                                     EmailPolicy emailPolicy) {
        super(emailPolicy);
        this.applicationPolicy = applicationPolicy;
        this.batteryOptimizationList = batteryOptimizationList;
    }

    @Override
    public void onOsUpgrade() {
        List<String> packagesFromForceStopBlackList = applicationPolicy.getPackagesFromForceStopBlackList();
        // A null or empty list leaves both policies untouched and only logs.
        if (null != packagesFromForceStopBlackList && !packagesFromForceStopBlackList.isEmpty()) {
            // The boolean result is only logged; the whitelisting below runs whether or not the
            // removal succeeded.
            boolean removePackagesFromForceStopBlackList = applicationPolicy.removePackagesFromForceStopBlackList(packagesFromForceStopBlackList);
            LOG.debug("Removing apps from force stop blackList, AppList - {} , results - {}", packagesFromForceStopBlackList,
                    removePackagesFromForceStopBlackList);
            for (String app : packagesFromForceStopBlackList) {
                // Each package is tried on its own. For a list of two packages, if the first
                // throws BatteryOptimizationException, the second is still whitelisted.
                try {
                    batteryOptimizationList.addToWhitelist(app);
                    LOG.debug("Adding {} into battery optimize prevention list", app);
                } catch (BatteryOptimizationException e) {
                    LOG.debug("Exception while adding app into battery optimization list : ", e);
                }
            }
        } else {
            LOG.debug("Nothing to clear on OS upgrade.");
        }
    }
}
