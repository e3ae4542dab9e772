/*
 * Enforces manual blacklist profiles by writing package names into the Knox ApplicationPolicy
 * prevent-start list. It loads only the profiles that ManualBlacklistStorage marks for Samsung
 * package disabling into the inherited in-memory profile list. After each change,
 * applyBlacklistSettings rebuilds the blocked set from the profiles' blocked and allowed
 * components and compares it with the list already on the device. Message-bus subscriptions call
 * apply at startup and on feature apply, rollback on feature rollback, and wipe on agent wipe;
 * applyProfile and removeProfile are invoked directly.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import kotlin.jvm.functions.Function1;

import app.text.Joiner2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

/**
 * Implements blacklisting on Samsung devices by disabling the selected packages. Used on Samsung MDM5 and higher.
 */
@Subscriber
public final class SamsungMdmV5PackageDisablingManualBlacklistProcessor extends BaseManualBlacklistProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungMdmV5PackageDisablingManualBlacklistProcessor.class);

    /**
     * Value reported by getRestrictionType.
     */
    private static final String RESTRICTION_TYPE = "package-disabling";
    /**
     * Rollback keeps only this package inside the surviving profiles.
     */
    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "Begin";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_END = "End";

    private final ApplicationPolicy applicationPolicy;
    /**
     * Matches stored profiles whose name storage flags as Samsung package disabling. Loading and
     * resetting both use it, so this processor touches only those profiles.
     */
    private final Function1<BlackListProfile, Boolean> filter;

    /**
     * Construct {@link SamsungMdmV5PackageDisablingManualBlacklistProcessor} instance
     *
     * @param applicationPolicy    samsung knox API class to communicate with Samsung device
     * @param packageManagerHelper instance of {@link PackageManagerHelper}
     * @param settingsStorage      storage of the blacklist profiles
     */
    @Inject
    public SamsungMdmV5PackageDisablingManualBlacklistProcessor(final ApplicationPolicy applicationPolicy,
                                                                final PackageManagerHelper packageManagerHelper,
                                                                final ManualBlacklistStorage settingsStorage) {
        super(packageManagerHelper, settingsStorage);

        this.applicationPolicy = applicationPolicy;
        this.filter = (blackListProfile) -> settingsStorage.isSamsungPackageDisabling(blackListProfile.name());
    }

    /**
     * Updates the device list by difference instead of clearing it. For example, device [a, b] and
     * wanted [b, c] removes [a] and adds [c], leaving b in place. A SecurityException is logged
     * and swallowed, so callers continue with their in-memory profiles already changed.
     */
    private void applyBlacklistSettings() {
        try {
            // calculate packages to be applied
            final List<String> packages = getPackagesToBeBlocked();

            // remove from app deny list
            final List<String> apps = applicationPolicy.getPackagesFromPreventStartBlackList();
            // The copy keeps removeAll from changing the list that the policy returned.
            final List<String> toBeRemoved = new ArrayList<>(apps);
            toBeRemoved.removeAll(packages);
            applicationPolicy.removePackagesFromPreventStartBlackList(toBeRemoved);

            // Runs after toBeRemoved is built, because this mutates packages. It drops entries
            // already on the device so only new ones are added.
            packages.removeAll(apps);
            applicationPolicy.addPackagesToPreventStartBlackList(packages);
        } catch (final SecurityException securityException) {
            LOGGER.error("Security Exception", securityException);
        }
    }

    /**
     * Used by wipe; empties the whole prevent-start list rather than computing a difference.
     */
    private void clearBlacklistSettings() {
        try {
            applicationPolicy.clearPreventStartBlackList();
        } catch (final SecurityException securityException) {
            LOGGER.error("Security Exception", securityException);
        }
    }

    /**
     * Concatenates the extractor's output over every active profile, then removes duplicates
     * through a mutable set. With no active profiles it returns an empty set.
     */
    private Set<String> getActivePackages(final Function1<BlackListProfile, Set<String>> extractor) {
        final List<String> components = new ArrayList<>();
        final Iterable<BlackListProfile> blackListProfiles = getActiveBlackListProfiles();
        for (final BlackListProfile blackListProfile: blackListProfiles) {
            components.addAll(extractor.invoke(blackListProfile));
        }
        return CollectionsKt.toMutableSet(components);
    }

    private Set<String> getAllAllowedPackages() {
        return getActivePackages(BlackListProfile::getAllowedComponents);
    }

    private Set<String> getAllBlockedPackages() {
        return getActivePackages(BlackListProfile::getBlockedComponents);
    }

    /**
     * Hands the merged blocked and allowed sets to the utility, then reduces the resulting
     * components to package names, which are then logged space-separated.
     */
    private List<String> getPackagesToBeBlocked() {
        final List<String> components = ManualBlacklistUtil.calculateBlockingComponentsFromBlacklistAndWhitelist(getPackageManagerHelper(),
                getAllBlockedPackages(), getAllAllowedPackages(), true);
        final List<String> refinedComponents = refinePackageNamesFromComponents(components);
        LOGGER.debug("Sorted blacklist to apply {}", Joiner2.on(" ").join(refinedComponents));
        return refinedComponents;
    }

    /**
     * Skips every component that starts with the agent's own package name (a case-sensitive prefix
     * match), so the agent cannot disable itself. The remaining components are collected into a
     * HashSet of package names, which gives one entry per package name and no preserved order.
     */
    private List<String> refinePackageNamesFromComponents(final List<String> components) {
        final Set<String> refinedPackages = new HashSet<>();
        for (String component: components) {
            if (StringsKt.startsWith(component, getPackageManagerHelper().getPackageName(), false)) {
                LOGGER.warn("Cannot block any part of MobiControl using Samsung package disabling lockdown");
                continue;
            }
            refinedPackages.add(ManualBlacklistUtil.getPackageName(component));
        }
        return new ArrayList<>(refinedPackages);
    }

    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature")
    })
    public void apply() {
        // Rebuilds the in-memory profiles from storage. When storage holds none,
        // applyBlacklistSettings is not called, so the device list is left as it is.
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        // Clear existing Blacklist profiles
        getBlackListProfiles().clear();

        List<BlackListProfile> blackListProfiles = getManagedProfileFromStorage();

        if (blackListProfiles.isEmpty()) {
            LOGGER.warn(">>> Empty list - nothing to apply!");
        } else {
            getBlackListProfiles().addAll(blackListProfiles);
            applyBlacklistSettings();
        }

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    public void applyProfile(final BlackListProfile profile) {
        LOGGER.info("- begin {}", profile.toString());
        // Removing by name first keeps one profile per name. The profile is then added, persisted
        // and applied to the device.
        removeProfileIfExists(profile.name());
        getBlackListProfiles().add(profile);
        settingsStorage.storeProfile(profile);
        applyBlacklistSettings();
        LOGGER.info(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    protected List<BlackListProfile> getManagedProfileFromStorage() {
        return settingsStorage.getProfiles(filter);
    }

    @Override
    public String getRestrictionType() {
        return RESTRICTION_TYPE;
    }

    @Override
    public void removeProfile(String profileName) {
        // Recomputes from the remaining profiles. If the blocked set comes back empty, the
        // difference step removes every package currently on the device list and adds none.
        LOGGER.info("- begin {}", profileName);
        removeProfileIfExists(profileName);
        applyBlacklistSettings();
        LOGGER.info(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    protected void resetManagedProfilesInStorage() {
        settingsStorage.resetProfiles(filter);
    }

    @Override
    @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    public void rollback() {
        // Drops each profile that lists Chrome in neither its allowed nor its blocked components,
        // strips the survivors down to their Chrome entries, and re-applies. Profiles are edited
        // in place and storage is not written here.
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);

        final Set<String> chromeOnlySet = ImmutableSet.of(CHROME_PACKAGE);

        // retainAll keeps the profiles for which the predicate returns true.
        CollectionsKt.retainAll(getBlackListProfiles(), blackListProfile -> blackListProfile.getAllowedComponents().contains(CHROME_PACKAGE) ||
                blackListProfile.getBlockedComponents().contains(CHROME_PACKAGE));

        // From the remaining profiles, remove everything but Chrome
        for (final BlackListProfile blackListProfile: getBlackListProfiles()) {
            blackListProfile.getAllowedComponents().retainAll(chromeOnlySet);
            blackListProfile.getBlockedComponents().retainAll(chromeOnlySet);
        }

        applyBlacklistSettings();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        // Order: device list first, then in-memory profiles, then the stored profiles that match
        // the filter.
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        clearBlacklistSettings();
        getBlackListProfiles().clear();
        resetManagedProfilesInStorage();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }
}
