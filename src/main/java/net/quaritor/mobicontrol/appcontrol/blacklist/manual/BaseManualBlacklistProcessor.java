/*
 * Shared base for manual blacklist processors. It keeps an in-memory, insertion-ordered set of
 * profiles alongside a storage object. Name lookups and the single-component block check use the
 * in-memory set, considering only enabled profiles for the check. getProfile and the
 * profile-plus-package check read from storage instead. Subclasses decide which stored profiles
 * they manage through the two abstract hooks.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import kotlin.collections.CollectionsKt;

public abstract class BaseManualBlacklistProcessor implements ManualBlacklistProcessor {
	private final PackageManagerHelper packageManagerHelper;
	/**
	 * A LinkedHashSet keeps insertion order and drops profiles that are equal by equals.
	 */
	private final Collection<BlackListProfile> blackListProfiles;

	protected final ManualBlacklistStorage settingsStorage;

	@Inject
	public BaseManualBlacklistProcessor(final PackageManagerHelper packageManagerHelper, final ManualBlacklistStorage settingsStorage) {
		this.packageManagerHelper = packageManagerHelper;
		this.settingsStorage = settingsStorage;
		this.blackListProfiles = new LinkedHashSet<>();
	}

	/**
	 * Scans in insertion order and returns the first profile whose name matches, or null if none
	 * does. Objects.equals lets a null name match a null argument.
	 */
	public final BlackListProfile findProfileByName(final String profileName) {
		Iterator<BlackListProfile> iterator = this.blackListProfiles.iterator();
		BlackListProfile profile;

		do {
			if (!iterator.hasNext()) {
				return null;
			}
			profile = iterator.next();
		} while (!Objects.equals(profile.name(), profileName));

		return profile;
	}

	/**
	 * Keeps only enabled profiles, in set order, and returns them as a new list.
	 */
	protected final List<BlackListProfile> getActiveBlackListProfiles() {
		Iterable iterable = this.blackListProfiles;
		Collection destination = new ArrayList();

		for (Object element : iterable) {
			if (((BlackListProfile) element).isEnabled()) {
				destination.add(element);
			}
		}

		return CollectionsKt.toList(destination);
	}

	/**
	 * Returns the live set, so a caller's changes alter this processor's state.
	 */
	public final Collection<BlackListProfile> getBlackListProfiles() {
		return this.blackListProfiles;
	}

	protected final PackageManagerHelper getPackageManagerHelper() {
		return this.packageManagerHelper;
	}

	@Override
	public BlackListProfile getProfile(final String name) {
		return this.settingsStorage.readProfileByName(name);
	}

	protected abstract List<BlackListProfile> getManagedProfileFromStorage();

	@Override
	public boolean isPackageBlocked(final String profileName, final String packageName) {
		// Reads the profile from storage, not from the in-memory set.
		return this.settingsStorage.readProfileByName(profileName).getBlockedComponents().contains(packageName);
	}

	protected abstract void resetManagedProfilesInStorage();

	public final boolean removeProfileIfExists(final String profileName) {
		// The storage entry is removed first, even when the profile is not held in memory.
		this.settingsStorage.removeByProfileName(profileName);
		BlackListProfile existingProfile = this.findProfileByName(profileName);
		// The result reports only whether an in-memory profile was found and removed.
		if (existingProfile == null) {
			return false;
		} else {
			this.blackListProfiles.remove(existingProfile);
			return true;
		}
	}

	@Override
	public boolean isPackageBlocked(final String compName) {
		List<BlackListProfile> blockedProfiles = this.getActiveBlackListProfiles();
		boolean result;
		// With no enabled profiles, nothing is blocked.
		if (blockedProfiles != null && blockedProfiles.isEmpty()) {
			result = false;
		} else {

			boolean isPackageBlocked = false;
			for (BlackListProfile element : blockedProfiles) {
				// Stops at the first enabled profile that lists the component. For example, with
				// profiles A{x} and B{y}, checking y scans A and then matches B.
				if (element.getBlockedComponents().contains(compName)) {
					isPackageBlocked = true;
					break;
				}
			}

			result = isPackageBlocked;
		}

		return result;
	}
}
