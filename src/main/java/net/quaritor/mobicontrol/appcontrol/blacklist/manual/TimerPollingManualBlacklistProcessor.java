/*
 * Keeps the inherited in-memory list of manual blacklist profiles in step with storage, and pushes
 * the merged blocked and allowed package sets of the active profiles to the manual blacklist
 * manager. apply reloads every profile from storage when a post-startup message or a feature
 * "apply" message arrives. rollback and wipe push empty sets, and wipe also resets storage.
 * applyProfile and removeProfile change one profile and then push the full sets again. The
 * mutating public methods are synchronized on the instance, so a change to the list and the push
 * that follows it never interleave with another call.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

@Singleton
@Subscriber
public class TimerPollingManualBlacklistProcessor extends BaseManualBlacklistProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimerPollingManualBlacklistProcessor.class);
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "Begin";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_END = "End";
    private static final String RESTRICTION_TYPE = "soft";

    private final ManualBlacklistManager manualBlacklistManager;

    @Inject
    public TimerPollingManualBlacklistProcessor(final PackageManagerHelper packageManagerHelper,
                                                final ManualBlacklistStorage settingsStorage, final ManualBlacklistManager manualBlacklistManager) {
        super(packageManagerHelper, settingsStorage);
        this.manualBlacklistManager = manualBlacklistManager;
    }

    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature")
    })
    public synchronized void apply() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        // The list is cleared before reloading, so a repeated apply replaces the profiles instead
        // of appending duplicates.
        getBlackListProfiles().clear();
        final List<BlackListProfile> managedProfileList = getManagedProfileFromStorage();
        // On this path the manager is not called at all, so settings pushed earlier are not
        // replaced here, unlike rollback, which pushes empty sets.
        if (managedProfileList.isEmpty()) {
            LOGGER.warn(">>> Empty list - nothing to apply!");
        } else {
            getBlackListProfiles().addAll(managedProfileList);
            // Both sets are built from the profiles that the base class reports as active, not
            // directly from the list filled above.
            manualBlacklistManager.applyBlacklistSettings(getAllBlockedPackages(), getAllAllowedPackages());
        }
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    @Subscriptions({
            @Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature")
    })
    public synchronized void rollback() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        // Storage is left untouched, so a later apply restores the stored profiles.
        manualBlacklistManager.applyBlacklistSettings(SetsKt.emptySet(), SetsKt.emptySet());
        getBlackListProfiles().clear();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.agentWipe")
    })
    public synchronized void wipe() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        manualBlacklistManager.applyBlacklistSettings(SetsKt.emptySet(), SetsKt.emptySet());
        getBlackListProfiles().clear();
        // This is what separates wipe from rollback: after the reset, the next apply reads an
        // empty list and only logs a warning.
        resetManagedProfilesInStorage();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    public synchronized void applyProfile(final BlackListProfile profile) {
        LOGGER.info("Begin {}", profile.toString());
        // A profile with the same name is dropped first, so applying "A" twice leaves one entry
        // "A" and not two.
        removeProfileIfExists(profile.name());
        getBlackListProfiles().add(profile);
        // The profile is persisted so that apply, after a restart, loads it again from storage.
        settingsStorage.storeProfile(profile);
        manualBlacklistManager.applyBlacklistSettings(getAllBlockedPackages(), getAllAllowedPackages());
        LOGGER.info("End");
    }

    @Override
    public synchronized void removeProfile(final String profileName) {
        LOGGER.info("Begin {}", profileName);
        removeProfileIfExists(profileName);
        // The sets are pushed again without the removed profile. A package it blocked stays
        // blocked if another active profile also lists it.
        manualBlacklistManager.applyBlacklistSettings(getAllBlockedPackages(), getAllAllowedPackages());
        LOGGER.info("End");
    }

    @Override
    protected List<BlackListProfile> getManagedProfileFromStorage() {
        return settingsStorage.getProfiles();
    }

    @Override
    protected void resetManagedProfilesInStorage() {
        settingsStorage.resetProfiles(null);
    }

    @Override
    public String getRestrictionType() {
        return RESTRICTION_TYPE;
    }

    /**
     * Concatenates the blocked components of every active profile into a list, then toSet removes
     * duplicates. For example, {a,b} and {b,c} give {a,b,c}. With no active profiles the result is
     * empty.
     */
    public final Collection<String> getAllBlockedPackages() {
        final List<String> packages = new ArrayList<>();
        for (BlackListProfile profile : getActiveBlackListProfiles()) {
            final Set<String> blockedComponents = profile.getBlockedComponents();
            CollectionsKt.addAll(packages, blockedComponents);
        }
        return CollectionsKt.toSet(packages);
    }

    /**
     * Built the same way as getAllBlockedPackages, but from the allowed components.
     */
    private Collection<String> getAllAllowedPackages() {
        final List<String> packages = new ArrayList<>();
        for (BlackListProfile profile : getActiveBlackListProfiles()) {
            final Set<String> allowedComponents = profile.getAllowedComponents();
            CollectionsKt.addAll(packages, allowedComponents);
        }
        return CollectionsKt.toSet(packages);
    }
}
