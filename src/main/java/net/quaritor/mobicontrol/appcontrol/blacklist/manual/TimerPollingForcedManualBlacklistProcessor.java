/*
 * Timer-polling processor that manages every stored profile flagged for force polling, whatever
 * its Samsung package disabling flag. Loading and resetting share one filter, so they cover the
 * same profiles, while the parent class does the polling work.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import kotlin.jvm.functions.Function1;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

public final class TimerPollingForcedManualBlacklistProcessor extends TimerPollingManualBlacklistProcessor {

    private final Function1<BlackListProfile, Boolean> filter;

    @Inject
    public TimerPollingForcedManualBlacklistProcessor(final PackageManagerHelper packageManagerHelper,
                                                      final ManualBlacklistStorage settingsStorage,
                                                      final ManualBlacklistManager pollingManager) {
        super(packageManagerHelper, settingsStorage, pollingManager);
        // Unlike the Samsung variant's filter, this one also matches a profile flagged for both
        // force polling and package disabling.
        this.filter = (blackListProfile) -> settingsStorage.isForcePolling(blackListProfile.name());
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
