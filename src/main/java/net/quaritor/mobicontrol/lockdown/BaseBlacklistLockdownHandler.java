/*
 * Bridges the manual blacklist interface to two collaborators. Lockdown start and end events go to
 * a lockdown listener, and profile and package work goes to a manual blacklist processor.
 * Subclasses supply the remaining interface methods, including the isActive value that
 * applyProfile stamps onto each profile.
 */
package net.quaritor.mobicontrol.lockdown;

import lockdown.LockdownListener;
import lockdown.ManualBlacklistManager;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

/**
 * Base implementation of the blacklist manager for lockdown
 */
public abstract class BaseBlacklistLockdownHandler implements ManualBlacklistManager {

    /**
     * Receives profiles and package names.
     */
    private final ManualBlacklistProcessor blacklistProcessor;
    /**
     * Notified when lockdown is enabled or disabled.
     */
    private final LockdownListener packageDisablingHelper;

    BaseBlacklistLockdownHandler(ManualBlacklistProcessor blacklistProcessor,
                                        LockdownListener packageDisablingHelper) {
        this.blacklistProcessor = blacklistProcessor;
        this.packageDisablingHelper = packageDisablingHelper;
    }

    @Override
    public void enable() {
        packageDisablingHelper.onLockdownStart();
    }

    @Override
    public void disable() {
        packageDisablingHelper.onLockdownEnd();
    }

    @Override
    public void addPackage(String packageName) {
        // The given package name is forwarded to the processor's removeProfile call.
        blacklistProcessor.removeProfile(packageName);
    }

    @Override
    public void applyProfile(final BlackListProfile profile) {
        // The profile's Samsung package disabling flag is set from the subclass's isActive before
        // the processor sees it, so the processor always receives the current active state.
        profile.setSamsungPackageDisabling(isActive());
        blacklistProcessor.applyProfile(profile);
    }
}
