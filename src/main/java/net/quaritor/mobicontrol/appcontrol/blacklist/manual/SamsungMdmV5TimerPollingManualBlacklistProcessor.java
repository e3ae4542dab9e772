/*
 * Timer-polling processor for Samsung devices that differs from its parent only in which stored
 * profiles it manages. It takes profiles flagged for force polling but not for Samsung package
 * disabling, leaving those to the package-disabling processor. Loading and resetting use the same
 * filter, so both cover the same profile set.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import kotlin.jvm.functions.Function1;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

public final class SamsungMdmV5TimerPollingManualBlacklistProcessor extends TimerPollingManualBlacklistProcessor {

    private final Function1<BlackListProfile, Boolean> filter;

    /**
     * Construct {@link SamsungMdmV5TimerPollingManualBlacklistProcessor} instance
     *
     * @param packageManagerHelper - instance of {@link PackageManagerHelper}
     * @param settingsStorage - storage of the blacklist profiles
     */
    @Inject
    public SamsungMdmV5TimerPollingManualBlacklistProcessor(final PackageManagerHelper packageManagerHelper,
                                                            final ManualBlacklistStorage settingsStorage,
                                                            final ManualBlacklistManager pollingManager) {
        super(packageManagerHelper, settingsStorage, pollingManager);
        // Worked cases: a profile flagged for both package disabling and force polling yields
        // false and is left out. One with package disabling false and force polling true yields
        // true. Any profile without force polling yields false.
        this.filter = (blackListProfile) -> {
            if ((settingsStorage.isSamsungPackageDisabling(blackListProfile.name()) == false) && settingsStorage.isForcePolling(blackListProfile.name())) {
                return true;
            } else {
                return false;
            }
        };
    }

    @Override
    protected List<BlackListProfile> getManagedProfileFromStorage() {
       return settingsStorage.getProfiles(filter);
    }

    @Override
    protected void resetManagedProfilesInStorage() {
        settingsStorage.resetProfiles(filter);
    }
}
