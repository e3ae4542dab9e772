/*
 * Narrows Plus50ManualBlacklistProcessor: the profiles it loads and resets also exclude those
 * storage marks as Samsung package disabling, besides force-polling ones. It passes false instead
 * of true to calculateBlockingComponentsFromBlacklistAndWhitelist and uses a narrower rule for
 * which recorded packages to re-enable; the rest is inherited.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import kotlin.collections.CollectionsKt;

@Singleton
public final class SamsungMdmV5ManualBlacklistProcessor extends Plus50ManualBlacklistProcessor {
    private final Function1<BlackListProfile, Boolean> filterBlacklistProfile;

    @Inject
    public SamsungMdmV5ManualBlacklistProcessor(final PackageManagerHelper packageManagerHelper, final ManualBlacklistStorage settingsStorage,
                                                final ApplicationControlManager appControlManager) {
        super(packageManagerHelper, settingsStorage, appControlManager);
        // Assigned after super() returns; the lambda reads settingsStorage only when invoked.
        filterBlacklistProfile = blackListProfile ->
                !this.settingsStorage.isSamsungPackageDisabling(blackListProfile.name()) && !this.settingsStorage.isForcePolling(blackListProfile.name());
    }

    @Override
    protected List<String> doRetrieveAllBlacklistToApply() {
        final List<String> blacklistToApply =
                ManualBlacklistUtil.calculateBlockingComponentsFromBlacklistAndWhitelist(getPackageManagerHelper(), getAllEnabledBlacklist(),
                        getAllEnabledWhitelist(), false);
        return blacklistToApply;
    }

    @Override
    protected Collection<String> findItemsToBeEnabled(final Collection<String> appliedBlacklist) {
        final Set<String> blacklist = getAllEnabledBlacklist();

        for (final String allowedComponent : getAllEnabledWhitelist()) {
            // Unlike the parent, an allowed activity frees only its plain package name, not the
            // .FORCEBLOCK variant, and the activity string itself is not removed.
            if (ManualBlacklistUtil.isActivity(allowedComponent)) {// whitelisted activity
                final String pkgName = ManualBlacklistUtil.getPackageName(allowedComponent);
                if (blacklist.contains(pkgName)) {
                    blacklist.remove(pkgName);
                }
            } else if (blacklist.contains(allowedComponent)) {// whitelisted application
                blacklist.remove(allowedComponent);
            }
        }

        final Collection<String> toBeEnabled = new ArrayList<String>();
        // Keeps appliedBlacklist order and duplicates. Example: applied [a, a.FORCEBLOCK], blocked
        // {a, a.FORCEBLOCK}, and an allowed activity whose package is a: only a is freed, so [a]
        // is returned, where the parent returns both.
        for (final String candidate : appliedBlacklist) {
            if (!blacklist.contains(candidate)) {
                toBeEnabled.add(candidate);
            }
        }

        return CollectionsKt.toList(toBeEnabled);
    }

    @Override
    protected List<BlackListProfile> getManagedProfileFromStorage() {
        return settingsStorage.getProfiles(filterBlacklistProfile);
    }

    @Override
    protected void resetManagedProfilesInStorage() {
        settingsStorage.resetProfiles(filterBlacklistProfile);
    }
}
