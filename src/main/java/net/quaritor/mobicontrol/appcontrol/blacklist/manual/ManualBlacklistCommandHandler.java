/*
 * Keeps the manual blacklist split across two profiles. The default profile, named
 * "manualblacklist", belongs to the injected processor. A second profile and its processor,
 * supplied by subclasses, hold entries found on the never-block list read at construction. Every
 * public mutator fetches both profiles, edits them, then applies the default one and afterwards
 * the second through their processors. Blocked entries are routed by membership in the never-block
 * list, while allowances, removals and the enabled state go to both. A post-startup subscription
 * sorts existing blocked entries between the two profiles again.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.common.collect.ImmutableSet;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.NeverBlockListManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public abstract class ManualBlacklistCommandHandler {
    static final String NAME_FOR_DEFAULT = "manualblacklist";
    private static final Logger LOGGER = LoggerFactory.getLogger(ManualBlacklistCommandHandler.class);

    private final ManualBlacklistProcessor defaultManualBlacklistProcessor;
    /**
     * An ImmutableSet read once in the constructor, so every routing decision in this instance
     * uses the list as it was at construction.
     */
    private final ImmutableSet<String> neverHardBlockList;

    ManualBlacklistCommandHandler(ManualBlacklistProcessor defaultManualBlacklistProcessor,
                                  NeverBlockListManager neverBlockListManager) {
        this.defaultManualBlacklistProcessor = defaultManualBlacklistProcessor;
        neverHardBlockList = neverBlockListManager.getNeverBlockList();
    }

    /**
     * Sets the flag on the profile first, so the same applyProfile call carries it to the
     * processor.
     */
    static void setEnabledAndApplyBlacklistProfile(ManualBlacklistProcessor processor, BlackListProfile profile, boolean enabled) {
        profile.setEnabled(enabled);
        processor.applyProfile(profile);
    }

    /**
     * Each allowed entry goes into both profiles, so it takes effect whichever profile holds the
     * matching blocked entry.
     */
    public void addAllowedActivity(String[] allowedActivities) {
        BlackListProfile defaultProfile = getDefaultProfile();
        BlackListProfile neverBlockListProfile = getNeverBlockListProfile();

        for (String componentName : allowedActivities) {
            neverBlockListProfile.addAllowedComponent(componentName);

            defaultProfile.addAllowedComponent(componentName);
        }

        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(neverBlockListProfile);
    }

    /**
     * Routing is by exact string: if only "com.a" is on the never-block list, "com.a" goes to the
     * second profile while "com.a/.Main" stays in the default one.
     */
    public void addBlacklistedPackages(String[] packageNames) {
        LOGGER.debug("Adding to the Black list packageNames: packageNames.length[{}]", packageNames.length);

        BlackListProfile defaultProfile = getDefaultProfile();
        BlackListProfile neverBlockListProfile = getNeverBlockListProfile();

        for (String packageName : packageNames) {
            if (neverHardBlockList.contains(packageName)) {
                neverBlockListProfile.addBlockedComponent(packageName);
            } else {
                defaultProfile.addBlockedComponent(packageName);
            }
        }

        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(neverBlockListProfile);
    }

    /**
     * Moves blocked entries to the profile the never-block list calls for. With the list {com.a},
     * default {com.a, com.b} and second {com.c}, the first pass moves com.a out and the second
     * moves com.c back, giving default {com.b, com.c} and second {com.a}. Each loop iterates an
     * ImmutableSet copy because its body removes entries from the profile being scanned.
     */
    void checkNeverBlockListAndReApplyManualBlacklist() {
        LOGGER.debug("start");

        BlackListProfile defaultProfile = getDefaultProfile();

        BlackListProfile neverBlockListProfile = getNeverBlockListProfile();

        // move components of the default manual blacklist that are in the NBL to the never-block-list manual blacklist
        for (String componentName : ImmutableSet.copyOf(defaultProfile.getBlockedComponents())) {
            if (neverHardBlockList.contains(componentName)) {
                LOGGER.debug("component<{}> is newly added to NBL. Must use never-block-list manual blacklist", componentName);
                defaultProfile.removeBlockedComponent(componentName);
                neverBlockListProfile.addBlockedComponent(componentName);
            }
        }

        // move components that are no longer in the NBL back to the default manual blacklist
        for (String componentName : ImmutableSet.copyOf(neverBlockListProfile.getBlockedComponents())) {
            if (!neverHardBlockList.contains(componentName)) {
                LOGGER.debug("component<{}> is no longer in NBL. Must use default manual blacklist", componentName);
                neverBlockListProfile.removeBlockedComponent(componentName);
                defaultProfile.addBlockedComponent(componentName);
            }
        }

        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(neverBlockListProfile);
    }

    BlackListProfile getDefaultProfile() {
        return defaultManualBlacklistProcessor.getProfile(NAME_FOR_DEFAULT);
    }

    /**
     * Subclasses supply the second profile; each call here fetches it again rather than caching
     * it.
     */
    abstract BlackListProfile getNeverBlockListProfile();

    /**
     * The processor that applies the second profile; its getRestrictionType() labels that
     * profile's entries in logBlacklistedPackages.
     */
    abstract ManualBlacklistProcessor getNeverBlockListManualBlacklistProcessor();

    // log manual blacklist
    public void logBlacklistedPackages() {
        BlackListProfile defaultProfile = getDefaultProfile();
        BlackListProfile neverBlockListProfile = getNeverBlockListProfile();

        String neverBlockListRestrictionName = getNeverBlockListManualBlacklistProcessor().getRestrictionType();

        // One info line lists the blocked and allowed entries of both profiles, each joined with
        // commas.
        LOGGER.info("blacklisted packages(default): {} | blacklisted packages({}): {} | allowed packages(default): {} | allowed packages({}): {}",
                StringUtils.join(defaultProfile.getBlockedComponents(), ","), neverBlockListRestrictionName,
                StringUtils.join(neverBlockListProfile.getBlockedComponents(), ","), StringUtils.join(defaultProfile.getAllowedComponents(), ","),
                neverBlockListRestrictionName, StringUtils.join(neverBlockListProfile.getAllowedComponents(), ","));
    }

    /**
     * Runs the sorting pass once the post-startup message arrives on the message bus.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onLifecyclePostStartup() {
        checkNeverBlockListAndReApplyManualBlacklist();
    }

    /**
     * Mirrors addAllowedActivity: each entry is removed from both profiles before both are
     * applied.
     */
    public void removeAllowedActivity(String[] allowedActivities) {
        BlackListProfile defaultProfile = getDefaultProfile();
        BlackListProfile neverBlockListProfile = getNeverBlockListProfile();

        for (String componentName : allowedActivities) {
            neverBlockListProfile.removeAllowedComponent(componentName);
            defaultProfile.removeAllowedComponent(componentName);
        }

        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(neverBlockListProfile);
    }

    /**
     * Touches only blocked entries; allowed entries in either profile stay.
     */
    public void removeBlacklistedPackages(String[] packageNames) {
        LOGGER.debug("Removing from the Black list packages: packageNames.length[{}]", packageNames.length);

        BlackListProfile defaultProfile = getDefaultProfile();

        // components are removed from both profiles, wherever they currently are
        BlackListProfile neverBlockListProfile = getNeverBlockListProfile();

        for (String packageName : packageNames) {
            neverBlockListProfile.removeBlockedComponent(packageName);
            defaultProfile.removeBlockedComponent(packageName);
        }

        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(neverBlockListProfile);
    }

    public void resetBlacklist() {
        // Both stores are wiped before turning off. turnOffApplicationBlacklist fetches the
        // profiles again, so the disabled state is applied to what the processors hold after the
        // wipe.
        defaultManualBlacklistProcessor.wipe();
        getNeverBlockListManualBlacklistProcessor().wipe();

        turnOffApplicationBlacklist();

    }

    public void turnOffApplicationBlacklist() {
        setEnabledAndApplyBlacklistProfile(defaultManualBlacklistProcessor, getDefaultProfile(), false);
        setEnabledAndApplyBlacklistProfile(getNeverBlockListManualBlacklistProcessor(), getNeverBlockListProfile(), false);
        LOGGER.debug("Application Black List turned Off");
    }

    public void turnOnApplicationBlacklist() {
        // Enables the default profile first, then the second, each applied through its own
        // processor.
        setEnabledAndApplyBlacklistProfile(defaultManualBlacklistProcessor, getDefaultProfile(), true);
        setEnabledAndApplyBlacklistProfile(getNeverBlockListManualBlacklistProcessor(), getNeverBlockListProfile(), true);
        LOGGER.debug("Application Black List turned On");
    }
}
