/*
 * Keeps device apps disabled through ApplicationControlManager according to the blocked and
 * allowed components of the stored blacklist profiles that settingsStorage does not mark as
 * force-polling. Profiles are held in the inherited in-memory list and persisted through
 * settingsStorage, which also records which packages have been disabled; that record is the
 * baseline every change is compared against. apply re-enables everything recorded, reloads the
 * profiles and disables the full computed list, while applyProfile and removeProfile only enable
 * entries no longer blocked and disable entries not yet recorded. The public mutators are all
 * synchronized on the instance, so message-bus events and direct calls do not interleave.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import kotlin.jvm.functions.Function1;

import app.text.Joiner2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import kotlin.collections.CollectionsKt;
import collections.CollectionUtils;

import kotlin.text.StringsKt;

@Subscriber
public class Plus50ManualBlacklistProcessor extends BaseManualBlacklistProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(Plus50ManualBlacklistProcessor.class);
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_BEGIN = "Begin";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_END = "End";
    private static final String RESTRICTION_TYPE = "hard";
    /**
     * Single shared instance through which the private Companion helpers are reached; the private
     * constructor prevents any other instance.
     */
    public static final Companion Companion = new Companion();
    private final ApplicationControlManager appControlManager;
    /**
     * Selects the profiles this processor loads and resets: those whose name settingsStorage does
     * not mark as force-polling. The lambda reads settingsStorage only when invoked, not when the
     * field is created.
     */
    private final Function1<BlackListProfile, Boolean> filter = blackListProfile ->
            !settingsStorage.isForcePolling(blackListProfile.name());

    @Inject
    public Plus50ManualBlacklistProcessor(PackageManagerHelper packageManagerHelper, ManualBlacklistStorage settingsStorage,
                                          ApplicationControlManager appControlManager) {
        super(packageManagerHelper, settingsStorage);
        this.appControlManager = appControlManager;
    }

    /**
     * This class is used as a utility class for tasks that are called from this class.
     */
    public static final class Companion {

        private Companion() {

        }

        /**
         * Removes every entry for which the same entry with the .FORCEBLOCK ending is also present.
         *
         * @param blacklist Complete Blacklist which is gathered from the policies
         */
        private void removeItemsDuplicatedByForceBlock(final List<String> blacklist) {
            // Entries ending exactly in .FORCEBLOCK (case-sensitive) are gathered first, so the
            // list is not modified while it is being iterated.
            List<String> removeList = new ArrayList<>();
            for (String forceBlockPackageName : blacklist) {
                if (StringsKt.endsWith(forceBlockPackageName, ".FORCEBLOCK", false)) {
                    removeList.add(forceBlockPackageName);
                }
            }
            // Each gathered entry loses its suffix and the plain names are removed; removeAll
            // drops every occurrence while the .FORCEBLOCK entries stay. Example: [a,
            // a.FORCEBLOCK, b] becomes [a.FORCEBLOCK, b].
            final Collection<String> collect = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(removeList, 10));
            for (String it : removeList) {
                collect.add(getStringWithoutForceBlockEnding(it));
            }
            blacklist.removeAll(collect);
        }


        private String getStringWithoutForceBlockEnding(final String input) {
            // 11 is the length of .FORCEBLOCK; the only caller passes strings already checked to
            // end with it, so the index is never negative. Example: com.app.FORCEBLOCK gives
            // com.app.
            return input.substring(0, input.length() - 11);
        }

    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature")
    })
    @Override
    public synchronized void apply() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_BEGIN);
        // Order matters: every package recorded as blocked is re-enabled first, so packages
        // dropped from profiles since the last run do not stay disabled; then the in-memory
        // profiles are replaced by the stored, filter-selected ones and the full list is disabled.
        initializeBlacklist();
        getBlackListProfiles().clear();
        getBlackListProfiles().addAll(getManagedProfileFromStorage());
        applyAllEnabledProfiles();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Subscriptions({
            @Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature")
    })
    @Override
    public synchronized void rollback() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_BEGIN);
        // Drops the in-memory profiles and re-enables every recorded package; unlike wipe, the
        // stored profiles are left in place, so a later apply loads them again.
        getBlackListProfiles().clear();
        initializeBlacklist();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    public synchronized void removeProfile(final String profileName) {
        LOGGER.info("begin {}", profileName);
        // Re-applies only when a profile with this name was actually removed; otherwise nothing on
        // the device changes.
        if (removeProfileIfExists(profileName)) {
            applyNewlyAddedPoliciesOnly();
        }
        LOGGER.info("end {}", profileName);
    }

    private void applyAllEnabledProfiles() {
        // Checks storage rather than the in-memory list; with no managed profiles stored nothing
        // is disabled.
        if (getManagedProfileFromStorage().isEmpty()) {
            LOGGER.warn(">>> Empty list - nothing to apply!");
            return;
        }
        final Collection<String> currentBlacklist = getAllBlacklistToApply();

        // In apply this runs right after every recorded package was re-enabled, so the whole list
        // is disabled from scratch.
        changeApplicationState(currentBlacklist, false);
    }

    private void applyNewlyAddedPoliciesOnly() {
        // First enables recorded packages that the current profiles no longer block, which also
        // drops them from the record.
        final Collection<String> itemsToBeEnabled = findItemsToBeEnabled(getAppliedBlacklist());
        changeApplicationState(itemsToBeEnabled, true);
        getAppliedBlacklist().removeAll(itemsToBeEnabled);
        // Storage is read again, so only entries of the full list not yet recorded as blocked are
        // disabled; already disabled packages are not passed a second time.
        final Collection<String> itemsToBeDisabled = findItemsToDisable(getAppliedBlacklist());
        changeApplicationState(itemsToBeDisabled, false);
    }

    /**
     * Enables or disables apps listed in blacklistPackages; updates settings storage.
     *
     * @param blacklistPackages list of apps to disable or enable
     * @param enable            true - apps in the list should be enabled; false - disabled
     */
    private void changeApplicationState(final Collection<String> blacklistPackages, final boolean enable) {
        LOGGER.debug("{} ({})", enable ? "enable" : "disable", Joiner2.withSeparator(", ").join(blacklistPackages));
        if (enable) {
            // Only packages absent from the collection returned by enableMultiApplications are
            // removed from the stored record; returned ones stay recorded.
            final Set<String> disabled = new HashSet<String>(blacklistPackages);
            disabled.removeAll(CollectionsKt.toSet(appControlManager.enableMultiApplications(blacklistPackages)));
            settingsStorage.removeBlockedActivities(disabled);
        } else {
            // Likewise only packages absent from the collection returned by
            // disableMultiApplications are added to the record. Example: input [a, b] with [b]
            // returned stores only a.
            final Set<String> disabled = new HashSet<String>(blacklistPackages);
            disabled.removeAll(CollectionsKt.toSet(appControlManager.disableMultiApplications(blacklistPackages)));
            settingsStorage.storeBlockedActivities(disabled);
        }
    }

    protected Collection<String> findItemsToBeEnabled(final Collection<String> appliedBlacklist) {
        // Starts from the union of the blocked components of all active profiles and then drops
        // whatever an allowed component covers.
        final Set<String> blacklist = getAllEnabledBlacklist();

        //enable app unless it's needed by a different profile
        for (String activity : getAllEnabledWhitelist()) {
            // An allowed activity frees its whole package, under both the plain and the
            // .FORCEBLOCK name.
            if (ManualBlacklistUtil.isActivity(activity)) {// whitelisted activity
                final String pkgName = ManualBlacklistUtil.getPackageName(activity);
                blacklist.remove(pkgName);
                blacklist.remove(pkgName + ".FORCEBLOCK");
            }
            // Every allowed entry is also removed exactly as written, which covers allowed
            // packages.
            blacklist.remove(activity);
        }
        // Keeps the order of appliedBlacklist. Example: applied [a, b], blocked {a, b}, allowed
        // {b} leaves {a}, so [b] is returned.
        final Collection<String> packages = new ArrayList<String>(appliedBlacklist);
        packages.removeAll(blacklist);
        return CollectionsKt.toList(packages);
    }

    private Collection<String> getAppliedBlacklist() {
        final Collection<String> storedBlacklist = settingsStorage.readBlockedActivities();
        LOGGER.debug("Blocked pkgs: {}", Joiner2.withSeparator(", ").join(storedBlacklist));
        return storedBlacklist;
    }

    private void initializeBlacklist() {
        // Re-enables every package recorded as blocked and drops from the record those not
        // returned by enableMultiApplications.
        changeApplicationState(getAppliedBlacklist(), true);
    }

    private Collection<String> findItemsToDisable(final Collection<String> appliedBlacklist) {
        // Rebuilds the full list on each call and removes everything already recorded as applied.
        final List<String> blacklist = getAllBlacklistToApply();
        blacklist.removeAll(appliedBlacklist);
        return CollectionsKt.toMutableList(blacklist);
    }

    protected List<String> doRetrieveAllBlacklistToApply() {
        // SamsungMdmV5ManualBlacklistProcessor overrides this and passes false as the last
        // argument.
        final List<String> blacklistToApply =
                ManualBlacklistUtil.calculateBlockingComponentsFromBlacklistAndWhitelist(getPackageManagerHelper(), getAllEnabledBlacklist(),
                        getAllEnabledWhitelist(), true);
        return blacklistToApply;
    }

    private List<String> getAllBlacklistToApply() {
        final List<String> blacklistToApply = doRetrieveAllBlacklistToApply();
        // Plain package names are dropped wherever the same name with .FORCEBLOCK is also present.
        Companion.removeItemsDuplicatedByForceBlock(blacklistToApply);
        LOGGER.debug("Sorted blacklist to apply {}",
                CollectionsKt.joinToString(blacklistToApply, " ", "", "", -1, "...", null));
        return blacklistToApply;
    }

    public final Set<String> getAllEnabledBlacklist() {
        return getAllEnabledList(new Function1<BlackListProfile, Set<String>>() {
            @Override
            public Set<String> invoke(BlackListProfile profile) {
                return profile.getBlockedComponents();
            }
        });
    }

    public final Set<String> getAllEnabledWhitelist() {
        return getAllEnabledList(new Function1<BlackListProfile, Set<String>>() {
            @Override
            public Set<String> invoke(BlackListProfile profile) {
                return profile.getAllowedComponents();
            }
        });
    }

    private Set<String> getAllEnabledList(Function1<? super BlackListProfile, ? extends Set<String>> selector) {
        // Merges the selected component sets of every active profile, so duplicates across
        // profiles collapse before refineComponentNames processes the built set.
        final Set<String> set = CollectionUtils.createSetBuilder();

        for (final BlackListProfile blackListProfile : getActiveBlackListProfiles()) {
            set.addAll(selector.invoke(blackListProfile));
        }

        //remove activity duplication
        return ManualBlacklistUtil.refineComponentNames(CollectionUtils.build(set));
    }

    @Override
    protected List<BlackListProfile> getManagedProfileFromStorage() {
        // Subclasses override this and resetManagedProfilesInStorage with a narrower filter.
        return settingsStorage.getProfiles(filter);
    }

    @Override
    protected void resetManagedProfilesInStorage() {
        settingsStorage.resetProfiles(filter);
    }

    @Override
    public String getRestrictionType() {
        return RESTRICTION_TYPE;
    }

    @Override
    public boolean isPackageBlocked(final String compName) {
        // Exact string match against a freshly computed list, so each call rebuilds it from the
        // current profiles.
        return getAllBlacklistToApply().contains(compName);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public synchronized void wipe() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_BEGIN);
        // Same re-enable step as rollback, but afterwards the filter-selected profiles are also
        // reset in storage.
        getBlackListProfiles().clear();
        initializeBlacklist();
        resetManagedProfilesInStorage();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    public synchronized void applyProfile(final BlackListProfile profile) {
        LOGGER.info("logger begin {}", profile.toString());
        // Replaces any profile of the same name; the boolean result is ignored here, unlike in
        // removeProfile.
        removeProfileIfExists(profile.name());
        getBlackListProfiles().add(profile);
        // Persisted before the incremental apply, so a later apply that reloads from storage
        // includes it.
        settingsStorage.storeProfile(profile);
        applyNewlyAddedPoliciesOnly();
        LOGGER.info("end {}", profile.toString());
    }
}
