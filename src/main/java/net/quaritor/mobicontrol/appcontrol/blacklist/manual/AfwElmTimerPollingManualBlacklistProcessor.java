/*
 * Polling-based manual blacklist processor that manages only the stored profiles not marked for
 * Samsung package disabling. One filter built in the constructor decides which profiles belong to
 * it. That filter is applied both when profiles are loaded from storage and when they are reset,
 * so the two paths always cover the same set.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import kotlin.jvm.functions.Function1;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

public final class AfwElmTimerPollingManualBlacklistProcessor extends TimerPollingManualBlacklistProcessor {
	private final Function1<BlackListProfile, Boolean> filter;

	@Inject
	public AfwElmTimerPollingManualBlacklistProcessor(final PackageManagerHelper packageManagerHelper, final ManualBlacklistStorage settingsStorage, final ManualBlacklistManager pollingManager) {
		super(packageManagerHelper, settingsStorage, pollingManager);
		// only profiles not handled by Samsung package disabling are managed here
		filter = blackListProfile -> {
			return !settingsStorage.isSamsungPackageDisabling(blackListProfile.name());
		};
	}

	@Override
	protected List<BlackListProfile> getManagedProfileFromStorage() {
		// Profiles flagged for Samsung package disabling are excluded here and left to the other
		// processor.
		return settingsStorage.getProfiles(filter);
	}

	@Override
	protected void resetManagedProfilesInStorage() {
		// The reset uses the same filter, so Samsung-disabling profiles in storage are left
		// untouched.
		settingsStorage.resetProfiles(filter);
	}
}
